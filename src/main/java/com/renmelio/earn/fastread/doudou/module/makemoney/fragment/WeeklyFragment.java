/*
 * Shows a weekly reward panel with a 7-step sign-in progress row and three reading tiers with
 * thresholds 350, 700 and 1100. The presenter loads a WeeklyBean through getWeeklyInfo and hands
 * it back to showContent, which puts each tier in a progress, claimable or claimed state. Tapping
 * a claimable tier calls receiveTask, marks that tier claimed locally and posts UpdateInfoEvent;
 * OperationH5Fragment reacts to that event by refetching and reloading. Pull-to-refresh reloads
 * the data, as do task, login, successful bind and sign-in-status-0 events. EventBus registration
 * and the presenter view both start in onCreateView and end in onDestroyView.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.WeeklyBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.ReceiveParams;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's weekly view, set through setWeeklyView, so the presenter drives
 * showContent, showError, showLoading and dismissLoading.
 */
@SuppressLint("SetTextI18n")
public class WeeklyFragment extends BaseFragment implements View.OnClickListener, ContentView<BaseResult<WeeklyBean>> {

    TextView m2CoinBean;
    TextView mContinueSignProgress;
    TwinklingRefreshLayout mSwipeRefresh;

    TextView m5CoinBean;
    TextView m350MinLabel;
    TextView label8;
    TextView m350MinProgress;

    TextView m10CoinBean;
    TextView m700MinLabel;
    TextView m700MinProgress;

    TextView m20CoinBean;
    TextView m1100MinLabel;
    TextView m1100MinProgress;

    ProgressBar progressBar1;
    ProgressBar progressBar2;
    ProgressBar progressBar3;
    ProgressBar progressBar4;

    SuperTextView btn1;
    SuperTextView btn2;
    SuperTextView btn3;
    SuperTextView btn4;

    /**
     * Latest server data. It is null until showContent receives non-null data, and claim clicks do
     * nothing while it is null. A successful claim sets the matching receive_time field to 1, so a
     * second tap on that tier fails the claim check.
     */
    WeeklyBean mWeeklyBean;
    MakeMoneyPresenter mPresenter;
    /**
     * Created on first use in showLoading and reused afterwards.
     */
    LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly_make_money_layout, null);
        // initView must run before init, because init hands mSwipeRefresh to SwipeRefreshHelper
        // and starts the first request.
        initView(view);
        EventBus.getDefault().register(this);
        init();
        return view;
    }

    private void init() {
        mPresenter = new MakeMoneyPresenter(lifeCyclerSubject);
        mPresenter.setWeeklyView(this);
        // Pull-to-refresh repeats the same request. The refresh indicator is stopped in
        // showContent or showError.
        SwipeRefreshHelper.init(mSwipeRefresh, () ->
                mPresenter.getWeeklyInfo());

        mPresenter.getWeeklyInfo();
    }

    @Override
    public void onClick(View v) {
        // A fresh params object per click; only the claim branches fill receive_type.
        ReceiveParams params = new ReceiveParams();
        int id = v.getId();
        if (id == R.id.btn_1) {

        } else if (id == R.id.btn_2) {
            // A claim is allowed only when read_350 has reached 350 and receive_time_350 is zero
            // or below. For example, read_350 = 349 makes the tap do nothing.
            if (mWeeklyBean != null && mWeeklyBean.read_350 >= 350 && mWeeklyBean.receive_time_350 <= 0) {
                params.receive_type = ReceiveParams.RECEIVE_TIME_350;
                showLoading("");
                // onResponse does not inspect the Boolean, so any successful response is shown as
                // claimed.
                mPresenter.receiveTask(params, new INetCommCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        m350MinProgress.setText("已领取");
                        mWeeklyBean.receive_time_350 = 1;
                        jobFinish(btn2, 2, progressBar2, m350MinProgress);
                        dismissLoading();
                        // UpdateInfoEvent is posted on success and on error, so listeners refresh
                        // either way. The loading dialog is also dismissed on both paths.
                        EventBus.getDefault().post(new UpdateInfoEvent());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        dismissLoading();
                        EventBus.getDefault().post(new UpdateInfoEvent());
                    }
                });
            }
        } else if (id == R.id.btn_3) {
            if (mWeeklyBean != null && mWeeklyBean.read_700 >= 700 && mWeeklyBean.receive_time_700 <= 0) {
                params.receive_type = ReceiveParams.RECEIVE_TIME_700;
                showLoading("");
                mPresenter.receiveTask(params, new INetCommCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        m700MinProgress.setText("已领取");
                        mWeeklyBean.receive_time_700 = 1;
                        jobFinish(btn3, 2, progressBar3, m700MinProgress);
                        dismissLoading();
                        EventBus.getDefault().post(new UpdateInfoEvent());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        dismissLoading();
                        EventBus.getDefault().post(new UpdateInfoEvent());
                    }
                });
            }
        } else if (id == R.id.btn_4) {
            if (mWeeklyBean != null) {
                // Same claim rule as the other tiers, with the 1100 threshold.
                if (mWeeklyBean.read_1100 >= 1100L && mWeeklyBean.receive_time_1100 <= 0) {
                    params.receive_type = ReceiveParams.RECEIVE_TIME_1100;
                    showLoading("");
                    mPresenter.receiveTask(params, new INetCommCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            m1100MinProgress.setText("已领取");
                            mWeeklyBean.receive_time_1100 = 1;
                            jobFinish(btn4, 2, progressBar4, m1100MinProgress);
                            dismissLoading();
                            EventBus.getDefault().post(new UpdateInfoEvent());
                        }

                        @Override
                        public void onError(int code, String msg) {
                            dismissLoading();
                            EventBus.getDefault().post(new UpdateInfoEvent());
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void updateViews() {
        super.updateViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes setWeeklyView and the EventBus registration made in onCreateView.
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTaskEvent(TaskEvent event) {
        mPresenter.getWeeklyInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent event) {
        if (event.code == BindEvent.SUCCESS) {
            mPresenter.getWeeklyInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindInfo(BindInfo info) {
        if (info.result) {
            mPresenter.getWeeklyInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInEvent(SignInEvent event) {
        // Only sign-in status 0 triggers a reload; other statuses are ignored.
        if (event.status == 0) {
            mPresenter.getWeeklyInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        mPresenter.getWeeklyInfo();
    }

    @Override
    public void showLoading(String msg) {
        // The dialog keeps the message from its first creation; later msg values are not applied
        // to the reused dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), msg);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showContent(BaseResult<WeeklyBean> result) {
        // The refresh indicator is stopped before the null check, so it ends even when the
        // response carries no data.
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
        WeeklyBean data = result.result.data;
        // With no data, all views and mWeeklyBean keep their previous state.
        if (data == null)
            return;

        mWeeklyBean = data;

        int color1 = Color.parseColor("#ff232b71");
        //continuous sign
        if (data.sign_in_info > 0) {
            mContinueSignProgress.setText("进度 " + data.sign_in_info + "/7");
            progressBar1.setMax(7);
            progressBar1.setProgress(data.sign_in_info);
        } else {
            mContinueSignProgress.setText("领取奖励");
        }

        // Tier state is chosen in order: a positive receive_time means claimed (status 2), then
        // reaching the threshold means claimable (status 1), otherwise the tier shows progress
        // text and bar.
        if (data.receive_time_350 > 0) {
            jobFinish(btn2, 2, progressBar2, m350MinProgress);
        } else if (data.read_350 >= 350) {
            jobFinish(btn2, 1, progressBar2, m350MinProgress);
        } else {
            m350MinProgress.setText("进度 " + BookUtils.getPercentStr(data.read_350, 350));
            m350MinProgress.setTextColor(color1);
            // Integer percent, truncated. For example, read_350 = 175 gives 175*100/350 = 50, and
            // 349 gives 99, not 100.
            progressBar2.setProgress(data.read_350 * 100 / 350);
        }

        if (data.receive_time_700 > 0) {
            jobFinish(btn3, 2, progressBar3, m700MinProgress);
        } else if (data.read_700 >= 700) {
            jobFinish(btn3, 1, progressBar3, m700MinProgress);
        } else {
            // For example, read_700 = 500 gives 50000/700 = 71.
            progressBar3.setProgress(data.read_700 * 100 / 700);
            m700MinProgress.setText("进度 " + BookUtils.getPercentStr(data.read_700, 700));
            m700MinProgress.setTextColor(color1);
        }

        if (data.receive_time_1100 > 0) {
            jobFinish(btn4, 2, progressBar4, m1100MinProgress);
        } else if (data.read_1100 >= 1100) {
            jobFinish(btn4, 1, progressBar4, m1100MinProgress);
        } else {
            // For example, read_1100 = 1000 gives 100000/1100 = 90.
            progressBar4.setProgress(data.read_1100 * 100 / 1100);
            m1100MinProgress.setText("进度 " + BookUtils.getPercentStr(data.read_1100, 1100));
            m1100MinProgress.setTextColor(color1);
        }
    }

    /**
     * Swaps a tier's progress bar and progress text for its button. Status 1 draws a filled button
     * in the main color with no stroke and the claim text. Status 2 draws a white button with a
     * 1-unit grey stroke, grey text and the claimed label. Any other status only changes
     * visibility. Colors are read from mContext resources on every call.
     */
    private void jobFinish(SuperTextView bt, int status, ProgressBar progressBar, TextView min) {
        int mainColor = mContext.getResources().getColor(R.color.make_money_text_color0);
        int textColor = mContext.getResources().getColor(R.color.make_money_text_color1);
        int unableTextColor = mContext.getResources().getColor(R.color.make_money_text_color2);
        int solidWhiteColor = mContext.getResources().getColor(R.color.white);

        progressBar.setVisibility(View.GONE);
        bt.setVisibility(View.VISIBLE);
        min.setVisibility(View.GONE);
        switch (status) {
            case 1:
                bt.setStrokeColor(solidWhiteColor);
                bt.setText("领取奖励");
                bt.setSolid(mainColor);
                bt.setTextColor(textColor);
                bt.setStrokeWidth(0);
                break;
            case 2:
                bt.setSolid(solidWhiteColor);
                bt.setText("已领取");
                bt.setStrokeColor(unableTextColor);
                bt.setTextColor(unableTextColor);
                bt.setStrokeWidth(1);
                break;
        }
    }

    @Override
    public void showError(int code, String msg) {
        // Errors only stop the refresh indicator; the panel keeps whatever it last showed.
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
    }

    private void initView(View view) {
        label8 = view.findViewById(R.id.label8);
        progressBar1 = view.findViewById(R.id.progress1);
        m2CoinBean = view.findViewById(R.id.label2);
        mContinueSignProgress = view.findViewById(R.id.label3);
        btn1 = view.findViewById(R.id.btn_1);

        m350MinLabel = view.findViewById(R.id.label5);
        label8 = view.findViewById(R.id.label8);
        m5CoinBean = view.findViewById(R.id.label6);
        m350MinProgress = view.findViewById(R.id.label7);
        progressBar2 = view.findViewById(R.id.progress2);
        btn2 = view.findViewById(R.id.btn_2);

        m700MinLabel = view.findViewById(R.id.label9);
        m10CoinBean = view.findViewById(R.id.label10);
        m700MinProgress = view.findViewById(R.id.label11);
        progressBar3 = view.findViewById(R.id.progress3);
        btn3 = view.findViewById(R.id.btn_3);

        m1100MinLabel = view.findViewById(R.id.label13);
        m20CoinBean = view.findViewById(R.id.label14);
        m1100MinProgress = view.findViewById(R.id.label15);
        progressBar4 = view.findViewById(R.id.progress4);
        btn4 = view.findViewById(R.id.btn_4);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Registers this fragment as the click listener for all four tier buttons, which onClick
        // tells apart by view id.
        DisplayUtils.setOnClickListener(this, view, new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4});
    }
}
