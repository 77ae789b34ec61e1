package com.renmelio.books.fastread.doudou;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renmelio.testing.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BookCityTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void end() {
        AppRunner.finishAll();
    }

    static void click(View root, String text) throws Exception {
        View v = AppRunner.viewWithText(root, text);
        if (v == null) throw new AssertionError("no " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppRunner.run(500);
    }

    static Activity open(Activity from, String text) throws Exception {
        click(from.getWindow().getDecorView(), text);
        Activity a = AppRunner.follow(3000);
        AppRunner.run(3000);
        System.out.println("[tc] " + text + " -> " + a + " " + (a == null ? "" : AppRunner.visibleTexts(a)));
        return a;
    }

    static View page(Activity main, int i) {
        Fragment city = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(main.getString(R.string.book_city));
        for (Fragment f : city.getChildFragmentManager().getFragments())
            if (f.getTag().endsWith(":" + i)) return f.getView();
        return null;
    }

    @Test
    public void explore() throws Exception {
        AppRunner.launch();
        Activity main = AppRunner.follow(30_000);
        main.findViewById(R.id.rb_book_city).performClick();
        AppRunner.run(3000);
        click(main.getWindow().getDecorView(), "精选");
        AppRunner.run(5000);
        java.util.List<String> t = new java.util.ArrayList<>();
        System.out.println("[tc] sel " + AppRunner.visibleTexts(main));
        android.support.v7.widget.RecyclerView rv = page(main, 0).findViewById(R.id.recyler_view_bottom);
        System.out.println("[tc] lm " + rv.getLayoutManager() + " can " + rv.canScrollVertically(1) + " off " + rv.computeVerticalScrollOffset() + " lr " + rv.isLayoutRequested() + " supp " + rv.isLayoutSuppressed());
        rv.scrollBy(0, 10000);
        System.out.println("[tc] after off " + rv.computeVerticalScrollOffset() + " children " + rv.getChildCount());
        AppRunner.run(3000);
        System.out.println("[tc] bottom count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " h " + rv.getHeight() + " shown " + rv.isShown() + " vis " + rv.getVisibility());
        for (int i = 0; i < rv.getChildCount(); i++) System.out.println("[tc]  child " + rv.getChildAt(i) + " " + rv.getChildAt(i).getTop() + " " + rv.getChildAt(i).getHeight());
        for (String s : new String[]{"排行", "分类", "完本", "专题"}) {
            Activity a = open(main, s);
            if (s.equals("分类") && a != null) {
                android.widget.GridView g = a.findViewById(R.id.grid);
                System.out.println("[tc] grid " + g.getChildCount() + " " + g.getAdapter().getCount());
                g.getChildAt(0).performClick();
                Activity sub = AppRunner.follow(3000);
                AppRunner.run(3000);
                System.out.println("[tc] sub " + sub + " " + sub.getIntent().getExtras() + AppRunner.visibleTexts(sub));
            }
            if (s.equals("专题") && a != null) open(a, "宫斗宅斗精选");
        }
        main.findViewById(R.id.rb_find).performClick();
        AppRunner.run(3000);
        System.out.println("[tc] find " + AppRunner.visibleTexts(main));
    }
}
