package com.renmelio.books.fastread.doudou;

import android.app.Activity;

import com.renmelio.testing.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookCityTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void end() {
        AppRunner.finishAll();
    }

    static void collect(android.view.View view, java.util.List<String> texts) {
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void explore() throws Exception {
        AppRunner.launch();
        Activity main = AppRunner.follow(30_000);
        main.findViewById(R.id.rb_book_city).performClick();
        AppRunner.run(5000);
        System.out.println("[tc] city " + AppRunner.visibleTexts(main));
        android.support.v4.app.Fragment city = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(main.getString(R.string.book_city));
        for (android.support.v4.app.Fragment f : city.getChildFragmentManager().getFragments()) {
            java.util.List<String> t = new java.util.ArrayList<>();
            collect(f.getView(), t);
            System.out.println("[tc] " + f + " " + f.getView().getWidth() + "x" + f.getView().getHeight() + " " + t);
        }
        main.findViewById(R.id.rb_find).performClick();
        AppRunner.run(3000);
        System.out.println("[tc] find " + AppRunner.visibleTexts(main));
    }
}
