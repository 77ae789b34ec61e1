package com.renmelio.books.fastread.doudou;

import android.app.Activity;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.testing.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookExploreTest {
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    static String next() {
        android.content.Intent i = org.robolectric.Shadows.shadowOf(AppRunner.app()).peekNextStartedActivity();
        return i == null ? null : i.getComponent() + " " + i.getExtras();
    }

    @Test
    public void explore() throws Exception {
        AppRunner.launch();
        Activity main = AppRunner.follow(30_000);
        AppRunner.run(2000);
        ARouter.getInstance().build("/book/detail").withString("book_id", "1002").navigation(main);
        Activity detail = AppRunner.follow(3000);
        AppRunner.run(1500);
        detail.findViewById(R.id.start_read).performClick();
        Activity reader = AppRunner.follow(3000);
        AppRunner.run(3000);
        System.out.println("[x] reader " + reader + " " + AppRunner.visibleTexts(reader).subList(0, 5));
        reader.finish();
        AppRunner.controller(reader).pause().stop().destroy();
        AppRunner.run(2000);
        detail.finish();
        AppRunner.controller(detail).pause().stop().destroy();
        AppRunner.run(1000);
        System.out.println("[x] main " + AppRunner.visibleTexts(main) + " next " + next());
        // detail 1001 to shelf
        ARouter.getInstance().build("/book/detail").withString("book_id", "1001").navigation(main);
        detail = AppRunner.follow(3000);
        AppRunner.run(1500);
        detail.findViewById(R.id.join_shelf).performClick();
        AppRunner.run(1500);
        // comment
        android.content.Intent ci = new android.content.Intent(detail, com.renmelio.books.fastread.doudou.module.book.activity.CommentActivity.class).putExtra("book_id", "1001");
        Activity c = AppRunner.start(ci);
        c.findViewById(R.id.submit).performClick();
        AppRunner.run(500);
        System.out.println("[x] comment empty " + AppRunner.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView().getContext() instanceof Activity ? c : c) + " dlg " + ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        ((android.widget.EditText) c.findViewById(R.id.edit_info)).setText("好看");
        c.findViewById(R.id.submit).performClick();
        AppRunner.run(1500);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("[x] comment " + org.robolectric.Shadows.shadowOf(d).getMessage() );
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("[x] comment finishing " + c.isFinishing());
        // chapter list from the detail header
        View mulu = AppRunner.viewWithText(detail.getWindow().getDecorView(), "目录");
        mulu.performClick();
        Activity ch = AppRunner.follow(3000);
        AppRunner.run(1500);
        RecyclerView rv = ch.findViewById(R.id.recyler_view);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppRunner.run(500);
        System.out.println("[x] chapter click next " + next());
        detail.finish();
        AppRunner.run(500);
        main.findViewById(R.id.rb_shelf).performClick();
        AppRunner.run(1000);
        System.out.println("[x] main2 " + AppRunner.visibleTexts(main));
        View more = AppRunner.viewWithText(main.getWindow().getDecorView(), "查看更多");
        System.out.println("[x] more " + more);
        org.robolectric.Shadows.shadowOf(AppRunner.app()).clearNextStartedActivities();
        // recent more footer
        RecyclerView rr = main.findViewById(R.id.recycler_recent_read);
        System.out.println("[x] recent row count " + rr.getAdapter().getItemCount());
        View last = rr.getLayoutManager().findViewByPosition(rr.getAdapter().getItemCount() - 1);
        System.out.println("[x] last " + last);
        if (last != null) last.performClick();
        Activity recent = AppRunner.follow(3000);
        AppRunner.run(1500);
        System.out.println("[x] recent " + AppRunner.visibleTexts(recent));
        RecyclerView rl = recent.findViewById(R.id.recyler_view);
        rl.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AppRunner.run(300);
        System.out.println("[x] recent edit " + AppRunner.visibleTexts(recent));
        rl.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRunner.run(300);
        recent.findViewById(R.id.shelf_del_btn).performClick();
        AppRunner.run(1500);
        System.out.println("[x] recent del " + AppRunner.visibleTexts(recent));
        // shelf edit: long press top card
        main.findViewById(R.id.root_container).performLongClick();
        AppRunner.run(300);
        System.out.println("[x] edit " + AppRunner.visibleTexts(main));
        AppRunner.viewWithText(main.getWindow().getDecorView(), "全选").performClick();
        AppRunner.run(300);
        main.findViewById(R.id.shelf_del_btn).performClick();
        AppRunner.run(1500);
        System.out.println("[x] deleted " + AppRunner.visibleTexts(main) + " toast " + ShadowToast.getTextOfLatestToast());
    }
}
