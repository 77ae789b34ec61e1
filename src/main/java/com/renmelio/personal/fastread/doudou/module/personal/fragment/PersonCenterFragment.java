/*
 * Builds and runs the personal-center tab. It shows a signed-in header or a guest entry, and fills
 * the profile, balances and ad-free status from a user-info request. That request is started by
 * init, by swipe-to-refresh and by many EventBus events, and it leaves userData and mLoginState
 * behind. onClick reads those two fields to decide whether a menu item opens its screen or the
 * login screen. init registers the fragment with EventBus and attaches the presenter when the view
 * is created, and onDestroyView undoes both. The class also shows red points stored in
 * preferences, loads sign-in data and offers a customer-service dialog with copyable details.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.event.ReaderFinishEvent;
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent;
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ICancelRefreshing;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IMainHomeInterface;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ISwitchTab;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.pay.event.PayActionEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.common.fastread.doudou.common.view.TitlebarView;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserData;
import com.renmelio.personal.fastread.doudou.module.personal.dialog.NewUserDialog;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("SetTextI18n")
@Route(path = "/personal/home_personal_center_fragment")
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener, ContentView<UserBean>, ICancelRefreshing, ISwitchTab {
    /**
     * Milliseconds the payment-success dialog stays up before mRunnable dismisses it; paySuccess
     * schedules it with TimeUnit.MILLISECONDS, so 3000 means three seconds.
     */
    private static final int DELAY = 3000;

    /**
     * Appointment codes 0 to 3; the ad_status switch in updateUserInfo branches on the same four
     * values, but as literals.
     */
    private static final int APPOINT_DAY_NO = 0;                 //未预约
    private static final int APPOINT_DAY_YES = 1;                //已预约
    private static final int APPOINT_DAY_OVERDUE = 2;            //已过期
    private static final int APPOINT_DAY_FOR_EVER = 3;           //永久开通

    /**
     * View references bound in initView (llCash in onCreateView); they stay null until
     * onCreateView has run, and checkRedPoint tests mSignRedPoint against null for that reason.
     */
    ImageView mHeaderImg;
    TextView mUserName;
    TextView mUserId;
    TextView mAdStatus;
    TextView mBalance;
    TextView mMybeans;
    TextView mMycash;
    TwinklingRefreshLayout mSwipeRefresh;
    TitlebarView titlebarView;
    LinearLayout mLinCharge;
    LinearLayout mCharge;
    ImageView mSignRedPoint;
    ImageView mSettingsRedPoint;
    ImageView mFeedbackRedPoint;
    LinearLayout llCash;

    RelativeLayout login_userinfo;
    LinearLayout tourists_model;
    ImageView login_gift;

    /**
     * Host activity captured in onCreateView; the request callbacks, dialogs and click handlers
     * use it instead of calling getActivity() again.
     */
    private Activity mActivity;

    /**
     * Built at field initialisation with the base class's lifeCyclerSubject, attached in init and
     * detached in onDestroyView.
     */
    PersonCenterPresenter mPersonCenterPresenter = new PersonCenterPresenter(lifeCyclerSubject);

    /**
     * Last profile returned by the server; null until the first successful load, so every reader
     * in onClick guards against null or catches the failure.
     */
    private UserData userData;
    String mBindPhone = "";
    /**
     * Copy of the stored login state taken by each loadUserInfo call; onClick gates most entries
     * on it being 200, and it is 0 before the first load.
     */
    int mLoginState = 0;

    /**
     * The most recent payment-success dialog, which mRunnable dismisses.
     */
    private AlertDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_person_layout, container, false);
        initView(view);
        // Same view as titlebarView, which initView has already bound; this local is only used to
        // add the search icon.
        TitlebarView titleBar = view.findViewById(R.id.titleView);
        llCash = view.findViewById(R.id.llCash);

        ImageView searchIcon = new ImageView(getContext());
        searchIcon.setImageResource(R.mipmap.ic_search);
        titleBar.getRightContainer().addView(searchIcon);
        if (titleBar.getLeftContainer() != null) {
            titleBar.getLeftContainer().setOnClickListener(v -> {

            });
        }
        llCash.setOnClickListener(v -> {
            ARouterUtils.toActivity("/personal/cash_record");
        });
        // The coin balance opens the account screen (top-up and its records).
        view.findViewById(R.id.lin_charge).setOnClickListener(v -> ARouterUtils.toActivity("/login/my_account"));

        // Set before init() so that the request started there, and the event handlers registered
        // there, find mActivity assigned.
        mActivity = getActivity();

        searchIcon.setOnClickListener(v -> {
            ARouterUtils.toActivity("/book/search");
        });
        // init must run after initView, because it configures mSwipeRefresh and titlebarView;
        // checkRedPoint then reads the red-point views bound there.
        init();
        checkRedPoint();
        return view;
    }

    void initView(View view) {
        mHeaderImg = view.findViewById(R.id.header_img);
        mUserName = view.findViewById(R.id.user_name);
        mMybeans = view.findViewById(R.id.mybeans);
        mMycash = view.findViewById(R.id.mycash);
        mUserId = view.findViewById(R.id.user_id);
        mAdStatus = view.findViewById(R.id.tv_ad_status);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mBalance = view.findViewById(R.id.balance);
        titlebarView = view.findViewById(R.id.titleView);
        mLinCharge = view.findViewById(R.id.lin_charge);
        mCharge = view.findViewById(R.id.charge);
        mSignRedPoint = view.findViewById(R.id.person_sign_red_point);
        mSettingsRedPoint = view.findViewById(R.id.person_settings_red_point);
        mFeedbackRedPoint = view.findViewById(R.id.person_help_feedback_red_point);

        login_userinfo = view.findViewById(R.id.login_userinfo);
        tourists_model = view.findViewById(R.id.tourists_model);
        login_gift = view.findViewById(R.id.login_gift);
        // The ids listed here are the ones that onClick branches on; a new menu entry needs its id
        // both here and there.
        DisplayUtils.setOnClickListener(this, view, R.id.tourists_model, R.id.login_gift, R.id.charge, R.id.settings,
                R.id.bind_cash_account, R.id.download_center, R.id.read_preferences, R.id.profit, R.id.encashment,
                R.id.sign, R.id.person_info, R.id.vOnlineService, R.id.help_feedback);
    }


    /**
     * Switches the header between signed-in and guest views, then requests the profile. On data,
     * the views are updated and the bound phone is stored per user; onError and onComplete both
     * end the swipe-refresh animation, so it never stays spinning.
     */
    private void loadUserInfo() {
        /** 登录状态 */
        mLoginState = MMKVUserManager.getInstance().getLoginState();
        // Only a state of exactly 200 shows the user info block; every other value, including the
        // initial 0, shows the guest entry and the login gift.
        if (mLoginState == 200){
            DisplayUtils.gone(tourists_model, login_gift);
            DisplayUtils.visible(login_userinfo);
        } else {
            DisplayUtils.gone(login_userinfo);
            DisplayUtils.visible(tourists_model, login_gift);
        }


        // Each flag set to "1" asks the server to include that section; account info is what fills
        // the balances and ad status in updateUserInfo.
        Map<String, String> params = new HashMap<String, String>();
        params.put("get_master_info", "1"); //获取个人信息
        params.put("get_account_info", "1");//置获取账户信息
        params.put("get_phone_info", "1");//获取电话信息
        params.put("get_bind_info", "1");//获取绑定三方账号信息
        RetrofitHelper.getInstance().createService(PersonCenterService.class)
                .getUserBaseInfo(params)
                .compose(asyncRequest())
                .subscribe(new Observer<BaseResult<UserData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResult<UserData> userDataBaseResult) {
                        // A response without data changes nothing, but onComplete still stops the
                        // refresh.
                        if (userDataBaseResult.result.data != null) {
                            updateUserInfo(userDataBaseResult.result.data);
                            // The key carries the user id, so each account keeps its own phone;
                            // user 42 is stored under "user_bind_phone42".
                            StorageUtils.setPreference(mActivity, "config", "user_bind_phone" + userDataBaseResult.result.data.user_id,
                                    userDataBaseResult.result.data.phone);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the views keep whatever the previous
                        // successful load showed.
                        e.printStackTrace();
                        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
                    }

                    @Override
                    public void onComplete() {
                        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
                    }
                });
    }

    /**
     * Maps the server's sex code to a head drawable: 1 gives male, 2 gives female, and any other
     * value, including the 0 passed for an empty sex, gives the unknown head.
     */
    private int getUserHead(int sex) {
        int head = R.mipmap.ic_edit_head_unknow;
        switch (sex) {
            case 1://男
                head = R.mipmap.ic_edit_head_male;
                break;
            case 2://女
                head = R.mipmap.ic_edit_head_female;
                break;
            default://未知
                break;
        }
        return head;
    }

    /**
     * Caches the profile, then fills the header. When account_info is missing it returns early, so
     * the balances, the cached beans and sex, and the ad status keep their old values.
     */
    private void updateUserInfo(UserData userData) {
        if (userData == null) {
            return;
        }
        this.userData = userData;
        // An empty sex (no preference chosen yet) shows the unknown head.
        mHeaderImg.setImageResource(getUserHead(TextUtils.isEmpty(userData.sex) ? 0 : Integer.parseInt(userData.sex)));
        mUserName.setText(userData.nickname);
        mUserId.setText(getString(R.string.user_id, userData.user_id));
        if (userData.account_info == null) {
            return;
        }
        mBalance.setText(userData.account_info.account_balance);
        // Beans balance and sex are also written to MMKVUserManager alongside the on-screen text.
        MMKVUserManager.getInstance().setLoginBeans(userData.account_info.beans_balance);
        MMKVUserManager.getInstance().setLoginSex(userData.sex);
        mMybeans.setText(userData.account_info.beans_balance);
        // A balance that is null or not numeric makes the parse throw; the catch leaves rmb at 0,
        // which is shown as 0.00.
        float rmb = 0;
        try {
            rmb = Float.valueOf(userData.account_info.rmb_balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The raw balance is divided by 100 and formatted to two decimals, so "1234" shows 12.34
        // and "5" shows 0.05.
        String maxTwoDecimal = String.format("%1$.2f", rmb / 100);
        mMycash.setText(maxTwoDecimal);
        // Without ad data, mAdStatus keeps its previous text.
        if (this.userData.ad != null){
            switch (this.userData.ad.ad_status) {
                case 0: //未开通
                    mAdStatus.setText("未开通");
                    break;
                case 1://已开通
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // ad_end_time is multiplied by 1000 to turn seconds into the milliseconds
                    // SimpleDateFormat expects; the L suffix keeps that product in long
                    // arithmetic.
                    mAdStatus.setText("已开通至 " + sdf.format(this.userData.ad.ad_end_time * 1000L));
                    break;
                case 2://已过期
                    mAdStatus.setText("已过期");
                    break;
                case 3://永久开通
                    mAdStatus.setText("永久开通");
                    break;
                // Codes outside 0 to 3 leave the status text unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Registers for events, attaches the presenter, wires swipe-to-refresh to loadUserInfo, lays
     * out the title bar and starts the first load. EventBus throws if the same object registers
     * twice, which is why this runs once per view and onDestroyView unregisters.
     */
    private void init() {
        EventBus.getDefault().register(this);
        mPersonCenterPresenter.attachView(this);
        SwipeRefreshHelper.init(mSwipeRefresh, () -> loadUserInfo());

        titlebarView.setTitle("我的");
        // Clears the left container of the title bar, which removes its contents from the title
        // bar.
        titlebarView.getLeftContainer().removeAllViews();
        int statuBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        // The cast needs the title bar's parent to be a LinearLayout; the top margin pushes the
        // bar below the status bar, for example 24 px when the status bar is 24 px tall.
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) titlebarView.getLayoutParams();
        layoutParam.topMargin = statuBarHeight;
        titlebarView.setLayoutParams(layoutParam);
        loadUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent bindEvent) {
        // The new phone is written into userData before the reload, so clicks made while the
        // request is in flight already see it; when no profile has loaded yet, only the reload
        // runs.
        if (bindEvent.code == BindEvent.SUCCESS) {
            //绑定了手机号
            if (!TextUtils.isEmpty(bindEvent.data) && userData != null) {
                mBindPhone = bindEvent.data;
                userData.phone = mBindPhone;
            }
            loadUserInfo();
        }
    }

    /**
     * 支付事件统一处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayActionEvent(PayActionEvent payActionEvent) {
        loadUserInfo();
    }

    /**
     * 登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent loginEvent) {
        // Reads the state straight from MMKVUserManager because mLoginState is only refreshed by
        // the loadUserInfo call below. The new-user dialog needs both state 200 and is_new_user
        // equal to "1".
        int cahceLoginState = MMKVUserManager.getInstance().getLoginState();
        if (cahceLoginState == 200 && TextUtils.equals(loginEvent.is_new_user,"1")) {
            NewUserDialog.show(mActivity);
        }

        loadUserInfo();
        checkRedPoint();
    }

    /**
     * tourists_model and login_gift always open login. Charge, settings, downloads, profit,
     * encashment, sign and bind account open login instead when mLoginState is not 200, passing
     * the last known phone or "" when no profile has loaded. Reading preferences, profile, online
     * service and help open without any check.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tourists_model || id == R.id.login_gift) {
            ARouterUtils.toActivity("/personal/login_in", "phone", userData == null ? "" : userData.phone);
        } else if (id == R.id.charge) {
            if (mLoginState != 200){
                ARouterUtils.toActivity("/personal/login_in", "phone", userData == null ? "" : userData.phone);
            } else {
                ARouterUtils.toActivity("/personal/charge_no_ad");
            }
        } else if (id == R.id.settings) {
            if (mLoginState != 200){
                ARouterUtils.toActivity("/personal/login_in", "phone", userData == null ? "" : userData.phone);
            } else {
                ARouterUtils.toActivity("/personal/settings");
            }
        } else if (id == R.id.download_center) {
            if (mLoginState != 200){
                ARouterUtils.toActivity("/personal/login_in", "phone", userData == null ? "" : userData.phone);
            } else {
                ARouterUtils.toActivity("/download/download_center");
            }
        } else if (id == R.id.read_preferences) {
            ARouterUtils.toActivity("/personal/preferences", "isBack", false);
        } else if (id == R.id.profit) {
            if (mLoginState != 200){
                ARouterUtils.toActivity("/personal/login_in", "phone", userData == null ? "" : userData.phone);
            } else {
                ARouterUtils.toActivity("/personal/profit");
            }
        } else if (id == R.id.encashment) {
            if (mLoginState != 200){
                ARouterUtils.toActivity("/personal/login_in", "phone", userData == null ? "" : userData.phone);
            } else {
                // Phone is read before the balance, so a missing account_info or a non-integer
                // balance still keeps the phone and only leaves the count at 0. A null userData
                // throws on the first read and leaves phone null.
                String phone = null;
                int rmb_balance = 0;
                try {
                    phone = userData.phone;
                    // Integer.valueOf takes the raw balance, so "1234" passes 1234; a decimal
                    // string such as "12.5" throws and leaves 0.
                    rmb_balance = Integer.valueOf(userData.account_info.rmb_balance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.showMessage("绑定手机号后才能提现");
                    return;
                }
                // By this point userData is non-null, since a null profile gives an empty phone
                // and returns above. Both flags therefore come from the bind fields, where only 1
                // counts as bound.
                boolean isWeixin = true;  // 默认已绑定
                boolean isAlipay = true;  // 默认已绑定
                if (userData != null) {
                    isWeixin = userData.weixin_extract_bind == 1;
                    isAlipay = userData.alipay_extract_bind == 1;
                }
                HashMap params = new HashMap();
                if (!TextUtils.isEmpty(phone)){
                    params.put("phone", phone);
                }
                params.put("alipay", isAlipay);
                params.put("wechat", isWeixin);
                params.put("count", rmb_balance);
                // The phone, both bind flags and the raw balance count go to the withdrawal screen
                // as one map.
                ARouterUtils.toActivity("/personal/enchashment", params);
            }
        } else if (id == R.id.person_info) {
            ARouterUtils.toActivity("/personal/user_info");
        } else if (id == R.id.sign) {
            if (mLoginState != 200){
                ARouterUtils.toActivity("/personal/login_in", "phone", userData == null ? "" : userData.phone);
            } else {
                doShowSign();
            }
        } else if (id == R.id.bind_cash_account) {//绑定提现账号
            if (mLoginState != 200){
                ARouterUtils.toActivity("/personal/login_in", "phone", userData == null ? "" : userData.phone);
            } else {
                ARouterUtils.toActivity("/personal/bind_account");
            }
        } else if (id == R.id.vOnlineService) {
            showCustomServiceDialog();
        } else if (id == R.id.help_feedback) {
            startHelpFeedbackActivity(mActivity);
        }
    }

    /**
     * Static so it can be used without a fragment instance; the target is the base_jump_url string
     * followed by the help_feedback string.
     */
    public static void startHelpFeedbackActivity(Context context) {
        UrlRouter.from(context).jump(context.getString(R.string.base_jump_url) + context.getString(R.string.help_feedback));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRedPointEvent(RedPointEvent redPointEvent) {
        checkRedPoint();
    }

    /**
     * Returns early when the fragment has no live activity or the views are not bound yet. Each
     * red point is read from a per-user preference that defaults to false, meaning hidden, and the
     * host is then asked to refresh its own red point if it implements IMainHomeInterface.
     */
    private void checkRedPoint() {
        if (getActivity() == null || getActivity().isFinishing() || mSignRedPoint == null) {
            return;
        }
        // The key ends with the user id, for example "signed_today_42", so switching accounts
        // reads a different flag.
        Boolean signRed = StorageUtils.getPreference(getActivity(), "config", "signed_today_" + UserUtils.getUserId(), false);
        mSignRedPoint.setVisibility(signRed ? View.VISIBLE : View.GONE);  // 签到
        Boolean updateRed = StorageUtils.getPreference(getActivity(), "config", "version_update" + UserUtils.getUserId(), false);
        mSettingsRedPoint.setVisibility(updateRed ? View.VISIBLE : View.GONE);  // 设置页红点
        Boolean feedbackRed = StorageUtils.getPreference(getActivity(), "config", "is_read_feedback_" + UserUtils.getUserId(), false);
        mFeedbackRedPoint.setVisibility(feedbackRed ? View.VISIBLE : View.GONE);  // 反馈红点
        if (getActivity() instanceof IMainHomeInterface) {
            IMainHomeInterface activity = (IMainHomeInterface) getActivity();
            activity.setRedPoint();
        }
    }

    /**
     * Requests the user info with "1" and, when the response carries ad data, shows the
     * payment-success dialog with its end time.
     */
    private void getData() {
        RetrofitHelper.getInstance().createService(PersonCenterService.class).getUserInfo("1").compose(asyncRequest()).
                subscribe(new BaseObserver<UserBean>() {
                    @Override
                    public void onResponse(BaseResult<UserBean> baseResponse, UserBean userBean, Disposable d) {
                        if (baseResponse.result.data.ad != null) {
                            paySuccess(mContext, baseResponse.result.data.ad.ad_end_time);
                        }
                    }
                });
    }

    //支付成功
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if ((mDialog != null)) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                mDialog.dismiss();
            }
        }
    };

    /**
     * EventBus picks the subscriber by event class, so this BindInfo handler does not clash with
     * the BindEvent one of the same name. Priority 100 puts it ahead of lower-priority BindInfo
     * subscribers, and a false result skips the reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void handleBindEvent(BindInfo bindInfo) {
        if (!bindInfo.result) {
            return;
        }
        loadUserInfo();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSignInEvent(SignInEvent signInEvent) {
        this.loadUserInfo();
    }

    /**
     * Shows the dialog, keeps it in mDialog and posts mRunnable to the main thread DELAY ms later.
     * The button can close it sooner; a second call replaces mDialog, so the pending runnable
     * closes the newer dialog.
     */
    private void paySuccess(Context context, long endTime) {
        //显示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("免广告开通成功！");
        // The "M" and "d" in the pattern print month and day without zero padding.
        builder.setMessage("到期时间：" + BookUtils.formatServerTime(endTime, "yyyy-M-d HH:mm"));
        builder.setPositiveButton("知道了", (dialog, which) -> dialog.dismiss());
        mDialog = builder.show();
        //倒计时
        AndroidSchedulers.mainThread().scheduleDirect(mRunnable, DELAY, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the refresh animation when asked through ICancelRefreshing; the null check covers
     * calls that arrive before the view exists.
     */
    @Override
    public void cancel() {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.finishRefreshing();
        }
    }

    /**
     * Detaches the presenter and unregisters from EventBus, so no event reaches a fragment whose
     * views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPersonCenterPresenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the ID, the balance and a nickname. A non-empty "nick_name" preference wins over the
     * server nickname, while an empty one falls back to nickName.
     */
    private void showUserInfo(String nickName, String mBalanceNum, String headerImg) {
        mUserId.setText("ID：" + UserUtils.getUserId());
        mBalance.setText(mBalanceNum);
        String nick_name = StorageUtils.getPreference(Xutils.getContext(), "config", "nick_name", "");
        String header_img = StorageUtils.getPreference(Xutils.getContext(), "config", "header_img", "");
        String newNickName = !TextUtils.isEmpty(nick_name) ? nick_name : nickName;
        mUserName.setText(newNickName);
    }


    @Override
    public void showLoading(String message) {
    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showContent(UserBean userBean) {
        // A null bean changes nothing and leaves any refresh animation running; only showError
        // ends it without content.
        if (userBean != null) {
            showUserInfo(userBean.nickname, userBean.account_balance, userBean.headimgurl);
            SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
        }
    }

    @Override
    public void showError(int code, String msg) {
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts on resume and ends on pause under the class's simple name, so the
        // two calls must stay paired.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinishEvent(ReaderFinishEvent event) {
        loadUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEditInfo(UpdateInfoEvent event) {
        loadUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTaskEvent(TaskEvent event) {
        loadUserInfo();
        checkRedPoint();
    }

    /**
     * Shows a loading dialog while the presenter fetches sign-in data. On success the dialog
     * closes and the sign-in page opens with the data as a parcelable; on failure a toast appears.
     * The isShowing checks avoid dismissing a dialog that is already closed.
     */
    private void doShowSign() {
        final LoadingDialog dialog = new LoadingDialog(mActivity, "");
        dialog.show();
        mPersonCenterPresenter.getSignData(new BaseObserver<SignInData>() {
            @Override
            public void onResponse(BaseResult<SignInData> baseResponse, SignInData signInData, Disposable d) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ARouter.getInstance().build("/sign_in/page").withParcelable("data", signInData).navigation();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ToastUtil.showMessage("获取签到信息失败,请稍后再试");
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Required by ISwitchTab; this tab does nothing when the host switches tabs.
     */
    @Override
    public void switchTab(int tab) {

    }

    /**
     * Delegates to the static version with the host activity captured in onCreateView.
     */
    public void showCustomServiceDialog() {
        showCustomServiceDialog(mActivity);
    }

    @SuppressLint("RtlHardcoded")
    public static void showCustomServiceDialog(Activity context) {
        final String content = "ID:" + UserUtils.getUserId() +
                "\n版本：" + context.getResources().getString(R.string.app_name) + "v" +
                Utils.getVersionName(context) + "(Android)";
        CustomDialog dialog = CustomDialog.show(context,
                "联系客服",
                "您好，请将以下显示信息提供给客服，以便我们更好地为您服务。(长按复制以下信息)\n\n" +
                        content +
                        "\n\n客服QQ：" + MMKVDefaultManager.getInstance().getCustomerServiceQQ() +
                        "\n在线时间：09:00-12:00 13:00-18:00",
                new CustomDialog.Callback() {
                    @Override
                    public void onSure(Dialog dialog) {
                        if (dialog == null) {
                            return;
                        }
                        dialog.dismiss();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa" +
                                    "&uin=" + MMKVDefaultManager.getInstance().getCustomerServiceQQ()
                                    + "&version=1")));
                        } catch (Exception e) {
                            ToastUtil.showMessage("请安装手机QQ或TIM");
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, false, "取消", "在线沟通");
        // Left gravity keeps the multi-line details aligned as written.
        dialog.getContentTextView().setGravity(Gravity.LEFT);
        dialog.getContentTextView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the ID and version block is copied, not the whole dialog message.
                clipboard.setText(content);
                ToastUtil.showMessage("复制成功");
                return true;
            }
        });
    }
}
