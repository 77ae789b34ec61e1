/*
 * Shows the daily earning tasks: three reading-time rewards (30, 90 and 150) and a phone-binding
 * task, each with a status button. onCreateView finds the views, registers with EventBus and calls
 * init. init connects a MakeMoneyPresenter to this view and asks it for the day's data at start,
 * on pull-to-refresh, and when a task, bind, sign-in or login event arrives. The presenter answers
 * through showContent or showError; showContent caches the bean and styles each button through
 * setProgressViewColor. Button clicks check the cached bean before sending a receiveTask claim,
 * and onDestroyView detaches the presenter and unregisters from EventBus.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.EverydayBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.ReceiveParams;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EverydayFragment extends BaseFragment implements ContentView<BaseResult<EverydayBean>> {
    TextView m30MinLabel;
    TextView m2CoinBean;
    SuperTextView m30MinProgress;
    TextView m90MinLabel;
    TextView m4CoinBean;
    SuperTextView m90MinProgress;
    TextView m150MinLabel;
    TextView m8CoinBean;
    SuperTextView m150MinProgress;
    TextView mBindPhone;
    TextView mOneYuan;
    SuperTextView mBindPhoneProgress;
    TwinklingRefreshLayout mSwipeRefresh;
    MakeMoneyPresenter mPresenter;
    LoadingDialog loadingDialog;
    /**
     * Last bean delivered by showContent. It is null until the first successful load, and the
     * click handlers do nothing while it is null. The claim callbacks also write receive flags
     * into it so that repeated clicks are ignored until the next reload.
     */
    EverydayBean mEverydayBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_everyday_make_money_layout, null);
        initView(rootView);
        // Paired with the unregister in onDestroyView, so the subscriber methods below only run
        // while this view exists.
        EventBus.getDefault().register(this);
        init();
        return rootView;
    }

    private void init() {
        mPresenter = new MakeMoneyPresenter(lifeCyclerSubject);
        // Makes this fragment the target of showContent and showError for the results of
        // getEverydayInfo.
        mPresenter.setEverydayView(this);
        // Pull-to-refresh reloads the same data; showContent and showError both end the refresh
        // animation.
        SwipeRefreshHelper.init(mSwipeRefresh, () -> {
            mPresenter.getEverydayInfo();
        });
        mPresenter.getEverydayInfo();
        // One ReceiveParams object is shared by all three click handlers, and each handler sets
        // receive_type just before its own request.
        ReceiveParams params = new ReceiveParams();
        m30MinProgress.setOnClickListener(v -> {
            // Ignores the click until data has loaded, while fewer than 30 have been read, or once
            // the reward has been claimed. Example: read_30 = 29 returns here; read_30 = 30 with
            // receive_time_30 = 0 sends a RECEIVE_TIME_30 claim.
            if (mEverydayBean == null || mEverydayBean.read_30 < 30 || mEverydayBean.receive_time_30 > 0) return;
            showLoading("");
            params.receive_type = ReceiveParams.RECEIVE_TIME_30;
            mPresenter.receiveTask(params, new INetCommCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    dismissLoading();
                    // Marking the cached bean as claimed makes the guard above reject further
                    // clicks until a reload replaces the bean.
                    mEverydayBean.receive_time_30 = 1;
                    m30MinProgress.setText("已领取");
                    setProgressViewColor(m30MinProgress, 2);
                    // UpdateInfoEvent is posted after both success and error, so other subscribers
                    // refresh either way.
                    EventBus.getDefault().post(new UpdateInfoEvent());
                }

                @Override
                public void onError(int code, String msg) {
                    // On failure the cached bean and the button are left as they were, so the user
                    // can tap again.
                    dismissLoading();
                    EventBus.getDefault().post(new UpdateInfoEvent());
                }
            });
        });
        m90MinProgress.setOnClickListener(v -> {
            // Same guard as the 30 case with a threshold of 90; for example, read_90 = 89 ignores
            // the click.
            if (mEverydayBean == null || mEverydayBean.read_90 < 90 || mEverydayBean.receive_time_90 > 0) return;
            params.receive_type = ReceiveParams.RECEIVE_TIME_90;
            showLoading("");
            mPresenter.receiveTask(params, new INetCommCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    dismissLoading();
                    // Same local marking as the 30 reward, which blocks a second claim before the
                    // next reload.
                    mEverydayBean.receive_time_90 = 1;
                    m90MinProgress.setText("已领取");
                    setProgressViewColor(m90MinProgress, 2);
                    EventBus.getDefault().post(new UpdateInfoEvent());
                }

                @Override
                public void onError(int code, String msg) {
                    EventBus.getDefault().post(new UpdateInfoEvent());
                    dismissLoading();
                }
            });
        });
        m150MinProgress.setOnClickListener(v -> {
            // Same guard with a threshold of 150.
            if (mEverydayBean == null || mEverydayBean.read_150 < 150 || mEverydayBean.receive_time_150 > 0)
                return;
            showLoading("");
            params.receive_type = ReceiveParams.RECEIVE_TIME_150;
            mPresenter.receiveTask(params, new INetCommCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    dismissLoading();
                    mEverydayBean.receive_time_150 = 1;
                    m150MinProgress.setText("已领取");
                    setProgressViewColor(m150MinProgress, 2);
                    EventBus.getDefault().post(new UpdateInfoEvent());
                }

                @Override
                public void onError(int code, String msg) {
                    dismissLoading();
                    EventBus.getDefault().post(new UpdateInfoEvent());
                }
            });
        });
    }

    @Override
    protected void updateViews() {
        super.updateViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the presenter and unregistering here keeps later results and events from
        // reaching the destroyed views.
        mPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTaskEvent(TaskEvent event) {
        // Any task event triggers a reload, whatever it contains.
        mPresenter.getEverydayInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent event) {
        // Reloads only when the bind event reports SUCCESS.
        if (event.code == BindEvent.SUCCESS) {
            mPresenter.getEverydayInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindInfo(BindInfo info) {
        if (info.result) {
            mPresenter.getEverydayInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInEvent(SignInEvent event) {
        // Reloads only when the status is zero; any other status is ignored.
        if (event.status == 0x00) {
            mPresenter.getEverydayInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        mPresenter.getEverydayInfo();
    }


    @Override
    public void showLoading(String msg) {
        // The dialog is created once and then reused, so msg only takes effect on the first call;
        // later calls just show the same dialog again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), msg);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        // The null check lets this run safely before any dialog has been created, for example when
        // it is called from an error callback.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showContent(BaseResult<EverydayBean> data) {
        // Ends the refresh animation before the null check, so the animation also stops when the
        // response carries no bean.
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
        EverydayBean everydayBean = data.result.data;
        if (everydayBean == null) {
            return;
        }
        // The bean is cached before the buttons are styled, so the click guards see the same
        // values the buttons show.
        mEverydayBean = everydayBean;
        int readIcon = R.mipmap.ic_finish_task;
        int waitIccon = R.mipmap.ic_wait_task;
        int readColor = Color.parseColor("#ff232b71");
        int waitColor = Color.parseColor("#ffc66600");

        // Each reward takes one of three states, in priority order: claimed when its receive flag
        // is above 0 (state 2), claimable when the read count reaches the threshold (state 1),
        // otherwise pending (state 0). Example: receive_time_30 = 0 and read_30 = 45 give state 1
        // and the text for claiming the reward.
        if (everydayBean.receive_time_30 > 0) {
            m30MinProgress.setText("已领取");
            setProgressViewColor(m30MinProgress, 2);
        } else {
            if (everydayBean.read_30 >= 30) {
                setProgressViewColor(m30MinProgress, 1);
                m30MinProgress.setText("领取奖励");
            } else {
                setProgressViewColor(m30MinProgress, 0);
                m30MinProgress.setText("待完成");
            }
        }

        if (everydayBean.receive_time_90 > 0) {
            setProgressViewColor(m90MinProgress, 2);
            m90MinProgress.setText("已领取");
        } else {
            if (everydayBean.read_90 >= 90) {
                m90MinProgress.setText("领取奖励");
                setProgressViewColor(m90MinProgress, 1);
            } else {
                m90MinProgress.setText("待完成");
                setProgressViewColor(m90MinProgress, 0);
            }
        }

        if (everydayBean.receive_time_150 > 0) {
            setProgressViewColor(m150MinProgress, 2);
            m150MinProgress.setText("已领取");
        } else {
            if (everydayBean.read_150 >= 150) {
                setProgressViewColor(m150MinProgress, 1);
                m150MinProgress.setText("领取奖励");
            } else {
                setProgressViewColor(m150MinProgress, 0);
                m150MinProgress.setText("待完成");
            }
        }

        // Phone binding has only two states here. It never takes state 1, and its button has no
        // click handler.
        if (everydayBean.bind_phone > 0) {
            mBindPhoneProgress.setText("已绑定");
            setProgressViewColor(mBindPhoneProgress, 2);
        } else {
            setProgressViewColor(mBindPhoneProgress, 0);
            mBindPhoneProgress.setText("待完成");
        }

    }

    /**
     * Restyles a button for one of three states. State 0 uses a white fill with
     * make_money_text_color0 text and an outline of width 1. State 1 is filled with color0, uses
     * color1 text and has no outline. State 2 uses a white fill with color2 text and outline. Any
     * other value leaves the view unchanged. Colours are looked up through mContext on every call.
     */
    final void setProgressViewColor(SuperTextView textView, int progress) {
        int nor_stroke = mContext.getResources().getColor(R.color.make_money_text_color0);
        int nor_solid = mContext.getResources().getColor(R.color.make_money_text_color1);
        int can_stroke = mContext.getResources().getColor(R.color.make_money_text_color2);
        int can_solid = mContext.getResources().getColor(R.color.white);
        switch (progress) {
            case 0:
                textView.setSolid(can_solid);
                textView.setTextColor(nor_stroke);
                textView.setStrokeColor(nor_stroke);
                textView.setStrokeWidth(1f);
                break;
            case 1:
                textView.setStrokeColor(can_solid);
                textView.setSolid(nor_stroke);
                textView.setTextColor(nor_solid);
                textView.setStrokeWidth(0f);
                break;
            case 2:
                textView.setSolid(can_solid);
                textView.setStrokeColor(can_stroke);
                textView.setTextColor(can_stroke);
                textView.setStrokeWidth(1f);
                break;
        }
    }

    @Override
    public void showError(int code, String msg) {
        // Only ends the refresh; the buttons and the cached bean keep their previous values.
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
    }

    /**
     * Binds the fields to layout ids. init attaches listeners to the progress views, so this must
     * run before init.
     */
    private void initView(View rootView) {
        m30MinLabel = rootView.findViewById(R.id.label1);
        m2CoinBean = rootView.findViewById(R.id.label2);
        m30MinProgress = rootView.findViewById(R.id.label3);
        m90MinLabel = rootView.findViewById(R.id.label5);
        m4CoinBean = rootView.findViewById(R.id.label6);
        m90MinProgress = rootView.findViewById(R.id.label7);
        m150MinLabel = rootView.findViewById(R.id.label9);
        m8CoinBean = rootView.findViewById(R.id.label10);
        m150MinProgress = rootView.findViewById(R.id.label11);
        mBindPhone = rootView.findViewById(R.id.label13);
        mOneYuan = rootView.findViewById(R.id.label14);
        mBindPhoneProgress = rootView.findViewById(R.id.label15);
        mSwipeRefresh = rootView.findViewById(R.id.swipe_refresh);
    }
}
