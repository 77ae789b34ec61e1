/*
 * A full-screen error panel for the reader. refreshByErrorCode chooses between an offline
 * container and a chapter-error container and re-applies the reader theme. It reports retry clicks
 * and completed touches to a ReadErrCallback set by the host. The back button opens the home page
 * on a tab chosen from the stored login sex.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class BookReadErrorLayout extends FrameLayout implements View.OnClickListener {

    LinearLayout mOfflineContainer;
    LinearLayout mChapterErrorContainer;

    private View mRoot;

    public BookReadErrorLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public BookReadErrorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookReadErrorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_error_handle_item, this);
        mOfflineContainer = mRoot.findViewById(R.id.offline_container);
        mChapterErrorContainer = mRoot.findViewById(R.id.chapter_error_container);

        // Routes clicks on the back and retry buttons to onClick.
        DisplayUtils.setOnClickListener(this, mRoot, R.id.back_to_book_city, R.id.retry);

        setWillNotDraw(true);

        // Returning true consumes every touch on the two containers, so touches do not reach views
        // behind the panel. The callback fires only on ACTION_UP, once per tap.
        OnTouchListener onTouchListener = (v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (mCallback != null) {
                    mCallback.onTouch();
                }
            }
            return true;
        };

        mChapterErrorContainer.setOnTouchListener(onTouchListener);
        mOfflineContainer.setOnTouchListener(onTouchListener);
    }


    public interface ReadErrCallback {
        void onRetry();

        void onTouch();
    }

    /**
     * May be null; both uses check for that, so retry and touch events are dropped until
     * setCallback is called.
     */
    ReadErrCallback mCallback;

    public void setCallback(ReadErrCallback callback) {
        mCallback = callback;
    }

    /**
     * Code 21021 shows the offline container and -1 shows the chapter-error container. Any other
     * code makes the panel visible but leaves both containers as they were.
     */
    public void refreshByErrorCode(int errorCode) {
        DisplayUtils.visible(this);
        if (errorCode == 21021) {
            DisplayUtils.visible(mOfflineContainer);
            DisplayUtils.gone(mChapterErrorContainer);
        } else if (errorCode == -1) {
            DisplayUtils.gone(mOfflineContainer);
            DisplayUtils.visible(mChapterErrorContainer);
        }

        changeTheme();
    }

    /**
     * The stored reading theme is applied first. In night mode theme 5 is then applied over it.
     */
    public void changeTheme() {
        ThemeManager.setReaderTheme(SettingManager.getInstance().getReadTheme(), mRoot);
        if (SettingManager.getInstance().isNight()) {
            ThemeManager.setReaderTheme(5, mRoot);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Login sex "1" picks sub tab 1, "2" picks sub tab 2, and any other value picks 0.
        // tab_index is always "1".
        if (id == R.id.back_to_book_city) {
            int tabIndex = 0;
            if (MMKVUserManager.getInstance().getLoginSex().equals(String.valueOf(1))) {
                tabIndex = 1;
            } else if (MMKVUserManager.getInstance().getLoginSex().equals(String.valueOf(2))) {
                tabIndex = 2;
            }
            Map<String, String> params = new HashMap<>();
            params.put("tab_index", "1");
            params.put("sub_tab_index", "" + tabIndex);
            ARouterUtils.toActivity("/home/page", params);
        } else if (id == R.id.retry) {
            if (mCallback != null) {
                mCallback.onRetry();
            }
        }
    }
}
