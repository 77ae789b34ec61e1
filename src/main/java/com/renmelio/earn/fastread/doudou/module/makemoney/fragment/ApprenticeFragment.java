/*
 * Fragment for inviting apprentices. Through MakeMoneyPresenter it loads an invite code with share
 * data, a scrolling notice line and the apprentice list, then switches one container between a
 * gift explanation panel and an apprentice panel. onCreateView must bind the views before init,
 * because init adds to mContainer and styles mInviteCode, and init must create the presenter
 * before loadData uses it. getNums fills mApprenticeBeans, and onClick redraws rows from it when
 * the row count is out of step. A login event reloads everything, and the share payload's base64
 * QR image is written to a cache file.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.LetterSpacingTextView;
import com.renmelio.common.fastread.doudou.common.view.scrolllayout.ScrollTextView;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ApprenticeBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.InvitationBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.earn.fastread.doudou.module.makemoney.share.ShareDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("SetTextI18n")
public class ApprenticeFragment extends BaseFragment implements View.OnClickListener {

    FrameLayout mContainer;
    View mGiftExplainsLayout;
    LetterSpacingTextView mInviteCode;
    ScrollTextView mScrollText;
    LinearLayout mLampContainer;
    ImageView mApprenticeIndicator;

    View mApprenticeLayout;
    ImageView mGiftIndicator;
    TextView mApprenticeNum;
    MakeMoneyPresenter mPresenter;
    SwipeRefreshLayout mSwipeRefresh;
    LinearLayout mLinearContainer;
    List<ApprenticeBean> mApprenticeBeans = new ArrayList<>();
    ShareBean mShareBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apprentice_make_money_layout, null);
        initView(view);
        // The matching unregister is in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        init(view);
        loadData();
        return view;
    }

    private void init(View view) {
        // The gift panel is added at once and is the default view; the apprentice panel is added
        // lazily on its first tap.
        mGiftExplainsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gifts_explain_layout, null);
        mContainer.addView(mGiftExplainsLayout);

        // Pull-to-refresh reloads only the apprentice list, not the invite code or the notices.
        SwipeRefreshHelper.init(mSwipeRefresh, () -> {
            getNums();
        });

        view.findViewById(R.id.copy_invite_code).setOnLongClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", mInviteCode.getText().toString()));
            ToastUtil.showMessage("复制成功");
            // Returning false leaves the long press unconsumed, so the view's normal handling goes
            // on after the copy.
            return false;
        });
        mInviteCode.setSpacing(5.f);
        // The presenter receives the fragment's lifecycle subject and must exist before loadData
        // runs.
        mPresenter = new MakeMoneyPresenter(lifeCyclerSubject);
    }


    private void loadData() {
        mPresenter.getInvitationInfo(new INetCommCallback<InvitationBean>() {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onResponse(InvitationBean invitationBean) {
                if (invitationBean == null) return;
                mInviteCode.setText(invitationBean.invitation_code);
                mShareBean = invitationBean.share;
                // The QR image is saved only when share data came back; saveErcodeToSdcard also
                // skips an empty string.
                if (mShareBean != null) {
                    saveErcodeToSdcard(invitationBean.share.qrcode);
                }
            }
        });

        mPresenter.getNotifyList(new INetCommCallback<List<String>>() {
            @Override
            public void onError(int errorCode, String msg) {
                mLampContainer.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(List<String> notifys) {
                if (!Utils.isEmptyList(notifys)) {
                    mLampContainer.setVisibility(View.VISIBLE);
                    // Notices are joined with a run of spaces after each one, so ["a","b"] becomes
                    // a, gap, b, gap, with a trailing gap as well.
                    String content = "";
                    for (String notify : notifys) {
                        content = content + notify + "               ";
                    }
                    mScrollText.setText(content);
                } else {
                    mLampContainer.setVisibility(View.GONE);
                }
            }
        });
        // The apprentice list is loaded along with the other data, so the count label is filled
        // even before the panel opens.
        getNums();
    }

    private void getNums() {
        PageRequestParams params = new PageRequestParams();
        // Asks for a single page of up to 1000 entries; nothing here requests further pages.
        params.num = 1000;
        mPresenter.getApprenticeList(params, new INetCommCallback<List<ApprenticeBean>>() {
            @Override
            public void onResponse(List<ApprenticeBean> apprenticeBeans) {
                SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
                // An empty or null result clears the cached list in place, while a non-empty one
                // replaces the reference with the callback's list.
                if (Utils.isEmptyList(apprenticeBeans)) {
                    mApprenticeBeans.clear();
                } else {
                    mApprenticeBeans = apprenticeBeans;
                }
                // With three entries the label reads 我的徒弟(3); with none it shows the bare label,
                // and the size call is reached only when the new list is non-empty.
                mApprenticeNum.setText("我的徒弟" + (mApprenticeBeans.size() == 0 ? "" : "(" + apprenticeBeans.size() + ")"));
                refreshApprentices(mApprenticeBeans);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A failure only stops the spinner, leaving the previous list and label in place.
                SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
            }
        });
    }

    private void refreshApprentices(List<ApprenticeBean> apprenticeBeans) {
        // mLinearContainer stays null until the apprentice panel is first inflated, so until then
        // no rows are drawn and onClick redraws them later.
        if (mLinearContainer != null) {
            mLinearContainer.removeAllViews();
        } else {
            return;
        }
        if (Utils.isEmptyList(apprenticeBeans)) {
            return;
        }
        for (ApprenticeBean apprenticeBean : apprenticeBeans) {
            View child = LayoutInflater.from(getActivity()).inflate(R.layout.item_apprentice_layout, null);
            TextView nickName = child.findViewById(R.id.nick_name);
            TextView money = child.findViewById(R.id.money);
            TextView time = child.findViewById(R.id.time);
            nickName.setText(apprenticeBean.nick_name);
            // total_rmb is parsed as an int and divided by 100 with integer division, so "1250"
            // shows 12元; null or non-numeric text throws NumberFormatException.
            money.setText((Integer.parseInt(apprenticeBean.total_rmb) / 100) + "元");
            // reg_time_u is formatted as a date such as 2020.01.31.
            time.setText(Utils.timeStampToDate(apprenticeBean.reg_time_u, "yyyy.MM.dd"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLinearContainer.addView(child, layoutParams);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again refreshes the apprentice list.
        if (!hidden) {
            getNums();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent loginEvent) {
        loadData();//登录刷新数据
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Decodes the base64 image and writes it as JPEG at quality 100 to a fixed file named ercode
     * in the ercode cache directory, so each save replaces the last one.
     */
    private void saveErcodeToSdcard(String base64Image) {
        if (TextUtils.isEmpty(base64Image)) return;
        File target = Utils.getDiskCacheDir(getActivity(), "ercode");
        if (!target.exists()) target.mkdirs();
        File qrCodeFile = new File(target, "ercode");
        // If creating the file fails, the error is only printed, and the stream opened below then
        // fails inside the catch-all try.
        if (!qrCodeFile.exists()) {
            try {
                qrCodeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the decoded bitmap is null, compress throws inside the try and is caught, and the
        // null check below skips recycling.
        Bitmap bitmap = Utils.base64ToBitmap(base64Image);
        try {
            // try-with-resources closes the stream even when compressing fails.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(qrCodeFile))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bitmap is not used after writing, so its pixel memory is released here.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    private void initView(View view) {
        mScrollText = view.findViewById(R.id.scroll_text);
        mLampContainer = view.findViewById(R.id.lamp_container);
        mInviteCode = view.findViewById(R.id.invite_code);
        mGiftIndicator = view.findViewById(R.id.gift_indicator);
        mApprenticeNum = view.findViewById(R.id.apprentice_num);
        mApprenticeIndicator = view.findViewById(R.id.apprentice_indicator);
        mContainer = view.findViewById(R.id.container);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Routes taps on these four views to onClick.
        DisplayUtils.setOnClickListener(this, view, R.id.gift_explains, R.id.apprentice_indicator, R.id.apprentice_explains, R.id.share_view);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gift_explains) {
            DisplayUtils.visible(mGiftExplainsLayout, mGiftIndicator);
            DisplayUtils.gone(mApprenticeIndicator, mApprenticeLayout);
        } else if (id == R.id.apprentice_explains) {
            // The apprentice panel is inflated on its first tap, and mLinearContainer is bound so
            // refreshApprentices can draw into it.
            if (mApprenticeLayout == null) {
                mApprenticeLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_apprentice_layout, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DisplayUtils.dip2px(mContext, 14), 0, DisplayUtils.dip2px(mContext, 14), 0);
                mContainer.addView(mApprenticeLayout, layoutParams);
                mLinearContainer = mApprenticeLayout.findViewById(R.id.container);
            }
            // The list reloads only when the panel was hidden, that is, when switching back from
            // the gift panel.
            if (mApprenticeLayout.getVisibility() == View.GONE) {
                getNums();
            }
            DisplayUtils.gone(mGiftExplainsLayout, mGiftIndicator);
            DisplayUtils.visible(mApprenticeIndicator, mApprenticeLayout);
            // Redraws from the cached list when the counts differ. For example, if five entries
            // loaded before the panel existed, it has 0 rows against 5 entries and is rebuilt.
            if (mLinearContainer.getChildCount() != mApprenticeBeans.size()) {
                refreshApprentices(mApprenticeBeans);
            }
        } else if (view.getId() == R.id.share_view) {
            // mShareBean is passed as loaded and is still null if the invitation info has not
            // arrived.
            ShareDialog.show(getActivity(),mShareBean);
            // A limit of -1 makes the notice marquee repeat indefinitely; together with focus this
            // is set only after a share tap.
            mScrollText.setMarqueeRepeatLimit(-1);
            mScrollText.setFocusableInTouchMode(true);
            mScrollText.setFocusable(true);
        }
    }
}
