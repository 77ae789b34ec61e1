/*
 * Shows an account screen with three tabs (charge, charge history and consume history) in a
 * ViewPager titled by a SlidingTabLayout. The AccountPresenter delivers third-party binding info
 * to showContent, which stores the WeChat, QQ and Weibo bind flags in the "config" preferences.
 * The activity registers on EventBus in init and unregisters in onDestroy, where the presenter
 * view is also detached. onResume and onPause bracket Umeng page timing using the class's simple
 * name.
 */
package com.renmelio.personal.fastread.doudou.module.login.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renmelio.common.fastread.doudou.base.baseadapter.CustomFragmentAdapter;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.view.tablayout.SlidingTabLayout;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.fragment.ChargeHistoryFragment;
import com.renmelio.personal.fastread.doudou.module.login.fragment.ConsumeHistoryFragment;
import com.renmelio.personal.fastread.doudou.module.personal.activity.ChargeFragment;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ThirdBindInfo;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.AccountPresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/login/my_account")
public class MyAccountActivity extends BaseActivity implements ContentView<BaseResult<ThirdBindInfo>> {

    SlidingTabLayout mTabLayout;
    ViewPager mPager;


    AccountPresenter mPresenter = new AccountPresenter(lifeCyclerSubject);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_layout);
        mTabLayout = findViewById(R.id.tab_layout);
        mPager = findViewById(R.id.pager);

        // init sets the title "账户" first, so the title set on the next line is the one left
        // showing.
        init();
        setTitle("金币充值");
    }

    private void init() {
        setTitle("账户");
        // Attaches this activity as the view for binding results; the matching detachView call
        // runs in onDestroy.
        mPresenter.setThirdBindView(this);

        List<Fragment> mTabs = new ArrayList<>();
        mTabs.add(ChargeFragment.newInstance(1));
        mTabs.add(new ChargeHistoryFragment());
        mTabs.add(new ConsumeHistoryFragment());

        // Titles must stay in the same order as mTabs, so the first title labels the charge
        // fragment.
        String[] mTypes = new String[]{"充值", "充值记录", "消费记录"};
        CustomFragmentAdapter adapter = new CustomFragmentAdapter(getSupportFragmentManager(), mTabs);
        mPager.setAdapter(adapter);
        mTabLayout.setViewPager(mPager, mTypes);
        EventBus.getDefault().register(this);
    }

    /**
     * Priority 99 delivers BindEvent here before lower-priority main-thread subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 99)
    public void handleBindEvent(BindEvent event) {
        int code = event.code;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mPresenter.detachView();
    }

    public static void actionStart(Context context) {
        ARouterUtils.toActivity("/login/my_account");
    }

    /**
     * Loading, error and dismiss callbacks from the presenter do nothing on this screen.
     */
    @Override
    public void showLoading(String message) {

    }

    @Override
    public void showContent(BaseResult<ThirdBindInfo> result) {
        // A result that fails BaseResult.isNotNull, or one with no data, leaves the stored flags
        // unchanged.
        if (!BaseResult.isNotNull(result)) {
            return;
        }
        ThirdBindInfo data = result.result.data;
        if (data == null)
            return;
        // Each flag is stored as true only when its field equals 1, so 0 or any other value stores
        // false.
        StorageUtils.setPreference(this, "config", "wx_login", data.is_weixin_bind == 1);
        StorageUtils.setPreference(this, "config", "qq_login", data.is_qq_bind == 1);
        StorageUtils.setPreference(this, "config", "sina_login", data.is_weibo_bind == 1);

        boolean not_show_wxpay = StorageUtils.getPreference(this, "config", "wx_login", false)
                || StorageUtils.getPreference(this, "config", "qq_login", false);

        if (!not_show_wxpay) {
            boolean not_show_zfbpay = StorageUtils.getPreference(this, "config", "sina_login", false);
        }
    }

    @Override
    public void showError(int errorCode, String message) {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
