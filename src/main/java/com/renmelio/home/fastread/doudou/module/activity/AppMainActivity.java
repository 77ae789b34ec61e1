/*
 * Runs the main home screen: a bottom tab bar whose five tab fragments (shelf, book city, make
 * money, find, personal) are built lazily through router paths and then kept, hidden and shown in
 * one container. Clicks, intent extras on create and on new intent, and back presses all switch
 * tabs through selectTab. selectTab hands off to showTabFragment, which records the current tab
 * and uses up the pending sub-tab index. A stored activity flag, read once in initViews, restyles
 * the tab bar and lets the make-money tab jump to a configured URL instead of opening its
 * fragment.
 */
package com.renmelio.home.fastread.doudou.module.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ICancelRefreshing;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IMainHomeInterface;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ISwitchTab;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.business.utils.PushUtils;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.hotfix.PatchUtils;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.versioncheck.VersionUpdateManager;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;
import com.renmelio.common.fastread.doudou.common.view.tablayout.TabEntity;
import com.renmelio.home.fastread.doudou.R;
import com.llew.huawei.verifier.LoadedApkHuaWei;

import java.util.List;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/home/page")
public class AppMainActivity extends BaseActivity implements View.OnClickListener,
                                                              IDisposeMessage, IMainHomeInterface,VersionUpdateManager.IVersionUpdate {
    /**
     * Index of the tab last passed to showTabFragment (0 to 4, matching the keys of tabEntities);
     * the back-key logic reads it.
     */
    private int currentTab = 0;
    /**
     * Set from outside through setEditable; while true and the shelf tab is current, back posts a
     * shelf event instead of leaving.
     */
    private boolean editable;
    /**
     * Starts at 0, so the first back press on the first tab is always more than 2000 ms after it
     * and only shows the exit toast.
     */
    private long lastBackPressTime = 0;
    private Toast exitToast;
    LinearLayout tabGroup;
    ImageView personRedPoint;

    /**
     * Keyed by tab index; each entry's text is also the tag its fragment is added under, so
     * showTabFragment can find it again. Index 2 is stored with id 0.
     */
    private SparseArray<TabEntity> tabEntities = new SparseArray<>();

    /**
     * True only when the stored activity state equals 1; read once in initViews, so changes to the
     * stored value take effect on the next creation.
     */
    private boolean activityEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before readIntentTabIndex, because selectTab uses tabGroup,
        // tabEntities and the tab views it fills in.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        checkAppVersion();
        readIntentTabIndex();
        initServices();
    }

    private void initServices() {
        PatchUtils.checkPatch();
        // Each service is looked up through the router and called only when the lookup is
        // non-null, so a build without that implementation skips the call instead of crashing.
        if (ARouter.getInstance().navigation(IMakeMoneyService.class) != null) {
            ARouter.getInstance().navigation(IMakeMoneyService.class).initMakeMoneyConfig();
        }
        if (ARouter.getInstance().navigation(ActivateService.class) != null) {
            ARouter.getInstance().navigation(ActivateService.class).activateService();
        }
        if (ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).initConfig();
        }
        PushUtils.setAliasTags(Xutils.getContext());
        // Runs last, after push aliases and tags are set.
        initCrashGuards();
    }

    private void initCrashGuards() {
        Utils.finalizeTimedOut();
        Utils.initVivoV3MaxCrashHander();
        LoadedApkHuaWei.hookHuaWeiVerifier(getApplication());
    }

    private void checkAppVersion() {
        // Registers this activity as the update listener before the check starts, so onCallBack
        // can receive the result of this check.
        VersionUpdateManager.getInstance().setUpdateOnClickListener(this);
        VersionUpdateManager.getInstance().checkVersion(this, false);
    }


    @Override
    protected void initStatusbar() {
        try {
            // On success the inherited title view is pushed down by the status bar height; the
            // cast throws if that view's parent does not use LinearLayout params.
            ImmersionBar.with(this).statusBarColor(R.color.color_status_color).init();
            int height = DisplayUtils.getStatusBarHeight(this);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
            layoutParams.topMargin = height;
            mTitle.setLayoutParams(layoutParams);
        } catch (Exception e) {
            // Any failure above, including the cast, falls back to the base status bar setup with
            // keyboard handling turned off.
            super.initStatusbar();
            mImmersionBar.keyboardEnable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readIntentTabIndex() {
        // Both extras are read as strings. A non-numeric value makes Integer.parseInt throw, and
        // an absent or empty one leaves the defaults: tab 0 and sub tab -1.
        String tabIndexStr = getIntent().getStringExtra("tab_index");
        String subIndexStr = getIntent().getStringExtra("sub_tab_index");
        int tabIndex = 0;
        if (!TextUtils.isEmpty(tabIndexStr)) {
            tabIndex = Integer.parseInt(tabIndexStr);
        }
        if (!TextUtils.isEmpty(subIndexStr)) {
            // Stored before selectTab so showTabFragment can pass it on. For example, tab_index
            // "1" with sub_tab_index "2" opens book city with sub tab 2, either as a router
            // argument or through switchTab.
            subTabIndex = Integer.parseInt(subIndexStr);
        }
        selectTab(tabIndex);
    }

    private void initViews() {
        goneTitlebar();
        tabGroup = findViewById(R.id.rg_tab);
        makeMoneyText = findViewById(R.id.tv_make_money);
        personRedPoint = findViewById(R.id.person_red_point);

        shelfImg = findViewById(R.id.rb_shelf_img);
        shelfImgContainer = findViewById(R.id.rb_shelf_img_container);
        shelfText = findViewById(R.id.rb_shelf_text);

        bookCityImg = findViewById(R.id.rb_book_city_img);
        bookCityImgContainer = findViewById(R.id.rb_book_city_img_container);
        bookCityText = findViewById(R.id.rb_book_city_text);

        findImg = findViewById(R.id.rb_find_img);
        findImgContainer = findViewById(R.id.rb_find_img_container);
        findText = findViewById(R.id.rb_find_text);

        personImg = findViewById(R.id.rb_person_img);
        personImgContainer = findViewById(R.id.rb_person_img_container);
        personText = findViewById(R.id.rb_person_text);

        DisplayUtils.setOnClickListener(this, this,
                R.id.rb_shelf,
                R.id.rb_book_city,
                R.id.rb_find,
                R.id.rb_person_parent,
                R.id.rg_tab,
                R.id.tv_make_money);

        // Insertion order defines the tab indices used everywhere else; selectTab assumes the
        // children of tabGroup are laid out in the same order.
        tabEntities.put(0, new TabEntity(R.id.rb_shelf, getString(R.string.shelf)));
        tabEntities.put(1, new TabEntity(R.id.rb_book_city, getString(R.string.book_city)));
        tabEntities.put(2, new TabEntity(0, getString(R.string.make_money)));
        tabEntities.put(3, new TabEntity(R.id.rb_find, getString(R.string.find)));
        tabEntities.put(4, new TabEntity(R.id.rb_person, getString(R.string.person)));

        exitToast = ToastCompat.makeText(Xutils.getContext(), "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT);
        // Must be read before applyActivityTabStyle, which returns at once when it is false.
        activityEnabled = MMKVDefaultManager.getInstance().getActivityState() == 1;

        applyActivityTabStyle();

        // When the module is off, the make-money label is blanked and onClick ignores taps on it.
        if(!MMKVDefaultManager.getInstance().isEnableMakeMoneyModule()){
            makeMoneyText.setText("");
        }
    }

    private void showTabFragment(int index) {
        // Looks the tab's fragment up by its tag (the tab text). It is null the first time a tab
        // is shown and after the fragment manager drops it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabEntities.get(index).getText());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!Utils.isEmptyList(fragments)) {
            // Hides every added fragment, the target included, and lets any that are refreshing
            // cancel. A later show in the same transaction wins, so only the target ends up
            // visible.
            for (Fragment added : fragments) {
                if (added != null && added.isAdded()) {
                    if (added instanceof ICancelRefreshing) {
                        ((ICancelRefreshing) added).cancel();
                    }
                    transaction.hide(added);
                }
            }
        }
        currentTab = index;
        // A reused fragment is told about the pending sub tab (possibly -1) through ISwitchTab
        // before it is shown, and the pending value is then cleared.
        if (fragment != null && fragment.isAdded()) {
            if (fragment instanceof ISwitchTab) {
                ((ISwitchTab) fragment).switchTab(subTabIndex);
            }
            transaction.show(fragment);
            subTabIndex = -1;
        } else {
            if (index == 0) {
                // The shelf route depends on a boolean resource, so different builds can swap in a
                // different shelf fragment under the same tag.
                fragment = (Fragment) ARouter.getInstance().build(getResources().getBoolean(R.bool.shelf_new_page) ? "/book/home_new_shelf_fragment" : "/book/home_shelf_fragment").navigation();
            } else if (index == 1) {
                fragment = (Fragment) ARouter.getInstance().build("/book/home_book_city_fragment").withInt("sub_tab_index", subTabIndex).navigation();
            } else if (index == 3) {
                fragment = (Fragment) ARouter.getInstance().build("/book/home_find_fragment").navigation();
            } else if (index == 4) {
                fragment = (Fragment) ARouter.getInstance().build("/personal/home_personal_center_fragment").navigation();
            } else if (index == 2) {
                // The make-money fragment always receives sub tab 1 on creation, whatever index
                // came from the intent.
                subTabIndex = 1;//默认值
                fragment = (Fragment) ARouter.getInstance().build("/make_money/home_make_money_fragment").withInt("sub_tab_index", subTabIndex).navigation();
                subTabIndex = -1;
            }
            // If the router returns null for the path, nothing is added and the tab shows an empty
            // container.
            if (fragment != null) {
                transaction.add(R.id.main_fragment, fragment, tabEntities.get(index).getText());
            }
            // The new fragment took the pending sub tab; it must not reach the next tab shown.
            subTabIndex = -1;
        }
        // Allows the commit even after state has been saved, as can happen when onNewIntent
        // triggers a switch; the cost is that the change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        // One page-view statistic is recorded on every call, including re-selecting the current
        // tab.
        if (index == 0) {
            AdPresenter.pvuvStatics(R.string.SJ);
        } else if (index == 1) {
            AdPresenter.pvuvStatics(R.string.SC);
        } else if (index == 3) {
            AdPresenter.pvuvStatics(R.string.FX);
        } else if (index == 4) {
            AdPresenter.pvuvStatics(R.string.WD);
        } else if (index == 2) {
            AdPresenter.pvuvStatics(R.string.ZQ);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is handled in layers: leave shelf edit mode, then return to the shelf tab, then
            // require a second press within 2000 ms, then prompt users who are not logged in.
            if (editable && currentTab == 0) {
                EventBus.getDefault().post(new ShelfEvent(1));
                return true;
            }
            if (currentTab != 0) {
                selectTab(0);
                return true;
            }
            // Example: a press at t=0 shows the toast and records 0; a press at t=1500 is within
            // 2000 ms and goes on to exit or the login prompt; a press at t=2500 would show the
            // toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                // The toast text is set again before each show, rather than relying on the text
                // given when it was created.
                exitToast.setText(new StringBuilder().append("再按一次退出").append(getString(R.string.app_name)));
                lastBackPressTime = System.currentTimeMillis();
                exitToast.show();
                return true;
            } else if (!MMKVUserManager.getInstance().isUserLogin()) {
                CommonDialog.show(this, "您的账号还未登录，处于高危状态！请立即绑定手机号，提升账号安全防止阅读记录等数据遗失！",
                        "马上登录", "残忍退出", new CustomDialog.Callback() {
                            @Override
                            public void onSure(Dialog dialog) {
                                ARouterUtils.toActivity("/personal/login_in", "phone", "");
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                return true;
            }
        }
        // Hides any exit toast still showing before the key is passed to the default handling.
        exitToast.cancel();
        return super.onKeyDown(keyCode, event);
    }


    protected FrameLayout shelfImgContainer;
    protected ImageView shelfImg;
    protected FrameLayout findImgContainer;
    protected ImageView findImg;
    protected FrameLayout bookCityImgContainer;
    protected ImageView bookCityImg;
    protected FrameLayout personImgContainer;
    protected ImageView personImg;
    protected TextView shelfText;
    protected TextView findText;
    protected TextView bookCityText;
    protected TextView personText;
    TextView makeMoneyText;

    @Override
    protected void onDestroy() {
        Utils.fixInputMethodManagerLeak(this);
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        // Runs after super.onDestroy and calls the lookup result directly, without the null check
        // used in initServices.
        ARouter.getInstance().navigation(BookBussinessService.class).clearReference();
        // Only a request; the runtime may ignore it.
        System.gc();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the launching intent and
        // readIntentTabIndex would read the old extras.
        setIntent(intent);
        readIntentTabIndex();
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void diposeMessage(MessageBean messageBean) {

    }

    /**
     * -1 means no pending sub tab. It is set from intent extras and cleared once a fragment has
     * consumed it.
     */
    private int subTabIndex = -1;

    public void selectTab(int index) {
        // currentTab is set to 2 before either early return. On those returns the tab bar
        // selection and the visible fragment stay as they were.
        if (index == 2) {
            currentTab = index;
            if (activityEnabled) {
                String activityMakeMoneyUrl = MMKVDefaultManager.getInstance().getActivityBottomTabJumpUrl();
                // With an empty URL the code falls through to the login check and then the normal
                // fragment path.
                if (!TextUtils.isEmpty(activityMakeMoneyUrl)) {
                    UrlRouter
                            .from(getActivity())
                            .jump(activityMakeMoneyUrl);
                    return;
                }
            }
            if (!MMKVUserManager.getInstance().isUserLogin()) {
                ARouterUtils.toActivity("/personal/login_in", "phone", "");
                return;
            }
        }

        // Marks only the child at the requested index as selected, relying on the child order
        // matching the tab indices.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            tabGroup.getChildAt(i).setSelected(i == index);
        }

        // Animates only on an actual change of tab. animateTabSelect itself does nothing unless
        // the activity style is on.
        if (currentTab != index) {
            if (index == 0) {
                animateTabSelect(shelfImg, shelfText);
            } else if (index == 1) {
                animateTabSelect(bookCityImg, bookCityText);
            } else if (index == 3) {
                animateTabSelect(findImg, findText);
            } else if (index == 4) {
                animateTabSelect(personImg, personText);
            } else if (index == 2) {
                AdPresenter.pvuvStatics(R.string.ZQ);
            }
        }

        showTabFragment(index);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_shelf) {
            selectTab(0);
        } else if (id == R.id.rb_book_city) {
            selectTab(1);
        } else if (id == R.id.rb_find) {
            selectTab(3);
        } else if (id == R.id.rb_person_parent) {
            selectTab(4);
        } else if (id == R.id.rg_tab) {
            // the tab bar itself does nothing
        } else if (id == R.id.tv_make_money) {
            if(MMKVDefaultManager.getInstance().isEnableMakeMoneyModule()){
                selectTab(2);
            }
        }
    }

    @Override
    public void onCallBack(boolean update) {
        //更新成功后是否有红点小标记
        StorageUtils.setPreference(this, "config", "version_update" + UserUtils.getUserId(), update);
        setRedPoint();
    }

    private void animateTabSelect(View v, TextView tabText) {

        if (!activityEnabled) {
            return;
        }

        // Resets every label, make-money included, to the unselected colour before colouring the
        // chosen one, so only one label stands out.
        DisplayUtils.setTextViewsColor(R.color.main_normal_unselect_color, personText, findText, bookCityText, shelfText, makeMoneyText);
        DisplayUtils.setTextViewsColor(R.color.main_activity_select_color, tabText);

        // Stops any rotation left on the other tab icons before starting the new one.
        DisplayUtils.clearAnimation(personImg, findImg, bookCityImg, shelfImg);

        if (v != null) {
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.tab_rotate);
            rotate.setInterpolator(new LinearInterpolator());
            v.startAnimation(rotate);
        }

    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setRedPoint() {
        // Each flag is read per user id with a default of false.
        boolean signInToday = StorageUtils.getPreference(getActivity(), "config", "signed_today_" + UserUtils.getUserId(), false);
        boolean versionUpdate = StorageUtils.getPreference(getActivity(), "config", "version_update" + UserUtils.getUserId(), false);
        boolean feedbackUnread = StorageUtils.getPreference(getActivity(), "config", "is_read_feedback_" + UserUtils.getUserId(), false);
        // The personal tab's red dot is shown when any one of the three flags is true and hidden
        // only when all are false.
        if (signInToday || versionUpdate ||feedbackUnread) {
            DisplayUtils.visible(personRedPoint);
        } else {
            DisplayUtils.gone(personRedPoint);
        }

    }

    private void applyActivityTabStyle() {
        if (!activityEnabled) {
            return;
        }
        DisplayUtils.setBackgroundRes(R.mipmap.ic_main_tab_activity_bg, shelfImgContainer, bookCityImgContainer, findImgContainer, personImgContainer);
        DisplayUtils.setTextViewsColor(R.color.main_tab_activity_color, shelfText, findText, personText, bookCityText);
        makeMoneyText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_activity_make_money, 0, 0);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.px_17);
        // One params object is shared by all four icons, so changing it later would move all of
        // them together.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        params.gravity = Gravity.CENTER_HORIZONTAL;

        personImg.setLayoutParams(params);
        findImg.setLayoutParams(params);
        bookCityImg.setLayoutParams(params);
        shelfImg.setLayoutParams(params);

        makeMoneyText.setTextColor(getResources().getColor(R.color.main_tab_activity_color));
        shelfImg.setImageResource(R.mipmap.ic_shelf_inside);
        bookCityImg.setImageResource(R.mipmap.ic_book_city_inside);
        findImg.setImageResource(R.mipmap.ic_find_inside);
        personImg.setImageResource(R.mipmap.ic_person_inside);

        RelativeLayout.LayoutParams makeMoneyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        makeMoneyParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.px_15);
        makeMoneyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        makeMoneyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        makeMoneyText.setLayoutParams(makeMoneyParams);


        // Marks the shelf label as selected because the screen opens on the shelf tab unless an
        // intent extra says otherwise.
        DisplayUtils.setTextViewsColor(R.color.main_activity_select_color, shelfText);

    }

    @Override
    protected String getSpecifyTag() {
        return "home_page";
    }
}
