/*
 * Activity behind the download-center route, pairing a DownLoadCenterFragment with a title-bar
 * clear button and two storage labels. onCreate finds the size labels, shows the fragment and then
 * calls initData, which adds the clear button and fills in the remaining-storage text. Confirming
 * the clear dialog clears the fragment's list and the helper's stored books, then closes the
 * dialog. Other code reports the used space through setDownloadSize.
 */
package com.renmelio.download.fastread.doudou.module.download.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.FileUtils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;
import com.renmelio.download.fastread.doudou.R;
import com.renmelio.download.fastread.doudou.module.download.fragment.DownLoadCenterFragment;
import com.renmelio.download.fastread.doudou.module.download.utils.DownLoadHelper;

@SuppressLint("SetTextI18n")
@Route(path = "/download/download_center")
public class DownLoadCenterActivity extends BaseActivity {

    TextView mTvRight, mTvDownloadSize, mTvRemainingStorageSize;
    /**
     * Kept as a field so the clear confirmation can also empty the fragment's list, not only the
     * stored data.
     */
    DownLoadCenterFragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_center);

        mTvDownloadSize = findViewById(R.id.has_download_size);
        mTvRemainingStorageSize = findViewById(R.id.remaining_storage_size);
        mFragment = new DownLoadCenterFragment();
        showFragment(mFragment, "DownLoad_Center");
        // Runs after the labels are found because it writes mTvRemainingStorageSize.
        initData();
    }



    private void initData() {
        setTitle("下载中心");
        // The returned TextView is the clear button, added to the title bar's right container.
        mTvRight = addClearBtn(mTitle.getRightContainer(), "清空");
        mTvRight.setOnClickListener(v -> {
            CommonDialog.show(this, "是否清空全部已下载书籍？", new CustomDialog.Callback() {
                @Override
                public void onSure(Dialog dialog) {
                    // The fragment is emptied first, then DownLoadHelper clears the stored books,
                    // and only then is the dialog dismissed.
                    if (mFragment != null) {
                        mFragment.clearAllDownLoadBook();
                    }
                    DownLoadHelper.clearAllDownLoadBook();
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            }).setSureText("清空");
        });
        mTvRemainingStorageSize.setText("剩余：" + FileUtils.getReadSystem());
    }

    /**
     * Usable only after onCreate has assigned mTvDownloadSize; calling it earlier throws a
     * NullPointerException.
     */
    public void setDownloadSize(String size) {
        mTvDownloadSize.setText("已用：" + size);
    }

    @Override
    public int getContentId() {
        return R.id.download_content;
    }


    private TextView addClearBtn(FrameLayout container, CharSequence text) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#333333"));
        // dip2px turns 15dp into pixels, so the unit is given as PX to avoid scaling the size a
        // second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(this, 15));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(tv, layoutParams);
        // The container is made visible here so the added button shows whatever the container's
        // earlier visibility was.
        container.setVisibility(View.VISIBLE);
        return tv;
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, DownLoadCenterActivity.class);
        context.startActivity(intent);
    }
}
