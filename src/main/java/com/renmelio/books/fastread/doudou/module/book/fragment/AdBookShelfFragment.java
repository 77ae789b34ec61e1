/*
 * Hosts the bookshelf tab: a three-column grid of shelf books under a header, a top banner ad, a
 * search and message menu, a sign-in button, and an edit mode for multi-select deletion.
 * ShelfPresenter loads the shelf and calls back into showShelfBookInfos and showContent. EventBus
 * events for shelf changes, login, bind, downloads, sign-in, red points and ad refresh all update
 * the single mBookInfos list that also backs the adapter, and each change is followed by an
 * adapter notify and often by saving the list. wrapBookList keeps an "add book" placeholder at the
 * end of that list, and mCheckCount tracks how many books are selected while editing. The launcher
 * badge shows the number of updated books, and the first badge update of each calendar day clears
 * the update flags instead.
 */
package com.renmelio.books.fastread.doudou.module.book.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.dl7.recycler.listener.OnRecyclerViewItemLongClickListener;
import com.dl7.recycler.divider.GridDivider;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookShelfAdapter;
import com.renmelio.books.fastread.doudou.module.book.bean.RecentBookInfo;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfTopData;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.presenter.ShelfPresenter;
import com.renmelio.books.fastread.doudou.module.book.presenter.ShelfView;
import com.renmelio.books.fastread.doudou.module.book.view.AdBookShelfHeaderLayout;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.badge.BadgeNumberManager;
import com.renmelio.common.fastread.doudou.common.badge.BadgeNumberManagerXiaoMi;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.business.event.AdRefreshEvent;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.DeleteDownLoadEvent;
import com.renmelio.common.fastread.doudou.common.business.event.DownloadProgressEvent;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IMainHomeInterface;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ISwitchTab;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMessageService;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.common.fastread.doudou.common.view.TitlebarView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under this ARouter path, so the fragment can be built through ARouter by path as well
 * as by class.
 */
@Route(path = "/book/home_shelf_fragment")
public class AdBookShelfFragment extends BaseFragment
        implements OnRecyclerViewItemClickListener, OnRecyclerViewItemLongClickListener, ShelfView,IDisposeMessage,ISwitchTab, EmptyLayout.OnRetryListener {

    /**
     * These view references are assigned by findViewById in onCreateView and are null before it
     * runs; initView and every event handler that touches views depend on them being set.
     */
    View mTitlePlaceHolder;
    FrameLayout mAdContainer;
    RecyclerView mRecylerView;
    EmptyLayout mEmptyLayout;
    TwinklingRefreshLayout mSwipeRefresh;
    Button mShelfDelBtn;
    TitlebarView mTitle;
    ImageView mSign;

    /**
     * The same column count is given to the grid layout helper and to the GridDivider in initView.
     */
    public static final int MAX_COLUMN = 3;

    /**
     * Both presenters take the base class's lifeCyclerSubject at field initialization, but only
     * mShelfPresenter is attached to this view in onCreate, so shelf and header results come back
     * through the ShelfView callbacks below.
     */
    private ShelfPresenter mShelfPresenter = new ShelfPresenter(lifeCyclerSubject);
    private BookPresenter mBookPresenter = new BookPresenter(lifeCyclerSubject);

    /**
     * Built in onCreateView over mBookInfos and before initView, which adds the header and
     * attaches the adapter to the RecyclerView.
     */
    private BookShelfAdapter mAdapter;
    private LinearLayout mMenuLayout;
    private TextView mSelectAll;
    private TextView mCancelAll;
    private ImageView mTabPoint;
    private AdBookShelfHeaderLayout mHeaderLayout;
    /**
     * This list is handed to the adapter at construction and is afterwards changed only in place
     * (clear, addAll, add, remove), with an adapter notify after each change.
     */
    private List<BookInfo> mBookInfos = new ArrayList<>();
    //是否第一次进入首页，不是才展示广告
    private boolean isFirst = true;
    /**
     * Number of shelf books with is_updated set. showShelfBookInfos recounts it, and a code 6
     * ShelfEvent decrements it when it clears a set flag, so a caller clamps it to zero before
     * passing it to updateAppCount.
     */
    private int mUpdateBookCount;

    /**
     * Selected book count in edit mode: processSelectAll sets it, processCancelAll resets it to 0,
     * processCheck moves it by one, and processDelBooks refuses to run while it is 0.
     */
    private int mCheckCount;
    /**
     * A new dialog is made for each delete request in processDelBooks; the code 11 or 12
     * ShelfEvent that reports the delete result dismisses it.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Chooses how showContent applies the next ShelfTopData. A code 8 or 4 ShelfEvent sets it to
     * true, which refreshes only the recent-read section; loadShelfInfo sets it back to false,
     * which refreshes the whole header.
     */
    private boolean isRefreshRecentRead = false;

    /**
     * Latest sign-in data taken from a RedPointEvent and passed as the "data" parcelable when the
     * sign button opens the sign-in page; it stays null until such an event supplies it.
     */
    private SignInData mSignInBean;

    /**
     * onActivityCreated sets this to false when the stored badge date differs from today and to
     * true otherwise. The next updateAppCount call then clears all update flags once and sets it
     * back to true.
     */
    private boolean mIsUpdateBadge = false;

    /**
     * Attaches the shelf presenter, asks the config service to check red points, and reads whether
     * this is the first home view before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShelfPresenter.attachView(this);
        // The ConfigService is looked up through ARouter, and checkRedPoint runs only when an
        // implementation is found.
        if (ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).checkRedPoint();
        }
        // Read once here; when true, onActivityCreated skips the banner ad fetch.
        isFirst = SettingManager.getInstance().isFirstHomeView();
    }

    /**
     * Inflates the shelf layout, binds the views, builds the adapter and sets up the UI, then
     * subscribes to EventBus and the message service for the lifetime of the view.
     */
    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not applied; this is
        // what the InflateParams suppression covers.
        View view = inflater.inflate(R.layout.fragment_shelf_layout, null);
        mTitlePlaceHolder = view.findViewById(R.id.title_place_holder);
        mAdContainer = view.findViewById(R.id.adContainer);
        mRecylerView = view.findViewById(R.id.recyler_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mShelfDelBtn = view.findViewById(R.id.shelf_del_btn);
        mTitle = view.findViewById(R.id.title_layout);
        mSign = view.findViewById(R.id.shelf_sign);
        mAdapter = new BookShelfAdapter(getActivity(), mBookInfos);
        initView();
        // Paired with the unregister call in onDestroyView, so the @Subscribe handlers below run
        // only while the views they touch exist.
        EventBus.getDefault().register(this);
        if (ARouter.getInstance().navigation(IMessageService.class) != null) {
            // Registers this fragment as an IDisposeMessage, so incoming messages reach
            // diposeMessage, which shows the message dot.
            ARouter.getInstance().navigation(IMessageService.class).register(this);
        }
        return view;
    }

    /**
     * Builds the title bar, the header, the grid, pull-to-refresh, the menu and the edit-mode
     * buttons, and wires all click listeners; it expects the views and mAdapter from onCreateView
     * to be set.
     */
    private void initView() {
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        // Sizes the placeholder to the status bar height so the title sits below the status bar;
        // the cast requires the placeholder's layout params to be LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTitlePlaceHolder.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mTitlePlaceHolder.setLayoutParams(layoutParams);
        mTitle.goneLeftContainer();
        mTitle.getBack().setVisibility(View.GONE);
        mTitle.setTitle("书架");
        mTitle.getLeftContainer().setOnClickListener(null);
        // The header rows come before the books in the adapter, so click positions have
        // getHeaderViewsCount subtracted before they index mBookInfos.
        mHeaderLayout = new AdBookShelfHeaderLayout(getActivity());
        mAdapter.addHeaderView(mHeaderLayout);
        // Pull-to-refresh reloads without forcing, while onActivityCreated, login, bind and retry
        // all pass true.
        SwipeRefreshHelper.init(mSwipeRefresh, () -> loadShelfInfo(false));
        mRecylerView.addItemDecoration(new GridDivider(0, 0, MAX_COLUMN, true));
        RecyclerViewHelper.initRecyclerViewG(getActivity(), mRecylerView, mAdapter, MAX_COLUMN);
        // The menu goes into the right container first; the cancel button added later to the same
        // container takes its place in edit mode.
        mMenuLayout = addMenuLayout(mTitle.getRightContainer());
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mEmptyLayout.setRetryListener(this);

        // The select-all and cancel buttons are created once and hidden right away; showEditMode
        // shows them and cancelEditMode hides them again.
        mSelectAll = addEditModeBtn(mTitle.getLeftContainer(), "全选");
        mSelectAll.setOnClickListener(view -> this.processSelectAll());
        mCancelAll = addEditModeBtn(mTitle.getRightContainer(), "取消");
        mCancelAll.setOnClickListener(view -> this.processCancelAll());
        DisplayUtils.gone(mSelectAll, mCancelAll);
        mShelfDelBtn.setOnClickListener(view -> this.processDelBooks());
        // Records a statistics hit, then sends a logged-out user to the login route with an empty
        // phone value instead of the sign-in page.
        mSign.setOnClickListener((view) -> {
            AdPresenter.pvuvStatics(R.string.BOOKSHELF_QIANDAO);
            if (!MMKVUserManager.getInstance().isUserLogin()) {
                ARouterUtils.toActivity("/personal/login_in", "phone", "");
                return;
            }
            ARouter.getInstance().build("/sign_in/page")
                    .withParcelable("data", mSignInBean)
                    .navigation();
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Dispatches on event.code; each branch either changes the shared list and tells the adapter,
     * or forwards the work to a presenter.
     */
    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfEvent(ShelfEvent event) {
        // Code 1 leaves edit mode and clears every selection.
        if (event.code == 1) {
            processCancelAll();
        } else if (event.code == 11) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            List<String> selectedBooks = (List<String>) event.obj;
            for (String bookId : selectedBooks) {
                for (int i = 0; i < mBookInfos.size(); i++) {
                    BookInfo bookInfo = mBookInfos.get(i);
                    if (TextUtils.equals(bookId, bookInfo.book_id)) {
                        mBookInfos.remove(i);
                    }
                }
            }
            processCancelAll();
            mAdapter.notifyDataSetChanged();
            mShelfPresenter.saveNewShelfBooks(mBookInfos);
            SettingManager.getInstance().saveShelfInfos(mBookInfos);
            mSwipeRefresh.setEnableRefresh(true);
        } else if (event.code == 12) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                ToastUtil.showMessage(getActivity(), "删除失败");
            }
        } else if (event.code == 9) {
            BookInfo addBook = (BookInfo) event.obj;
            boolean isItemExist = false;
            for (BookInfo bookInfo : mBookInfos) {
                if (addBook.book_id.equals(bookInfo.book_id)) {
                    isItemExist = true;
                    break;
                }
            }
            if (!isItemExist) {
                mBookInfos.add(0, addBook);
                wrapBookList();
                mAdapter.notifyDataSetChanged();
                mShelfPresenter.saveNewShelfBooks(mBookInfos);
                SettingManager.getInstance().saveShelfInfos(mBookInfos);
            }
        } else if (event.code == 8 || event.code == 4) {
            isRefreshRecentRead = true;
            mShelfPresenter.getShelfTopInfo();
        } else if (event.code == 5) {
            String bookId = (String) event.obj;
            mBookPresenter.joinBookShelf(bookId);
        } else if (event.code == 6) {
            String bookId = (String) event.obj;
            for (int i = 0; i < mBookInfos.size(); i++) {
                BookInfo bookInfo = mBookInfos.get(i);
                if (TextUtils.equals(bookId, bookInfo.book_id)) {
                    if (mBookInfos.get(i).is_updated) {
                        mUpdateBookCount--;
                    }
                    mBookInfos.get(i).is_updated = false;
                    mAdapter.notifyItemChanged(i + mAdapter.getHeaderViewsCount());
                    DiskLruCacheUtils.put(SettingManager.getShelfBookKey(), mBookInfos, true);
                    break;
                }
            }
            // A negative counter is passed to the badge as 0.
            updateAppCount(mUpdateBookCount >= 0 ? mUpdateBookCount : 0);
        }
    }

    /**
     * A finished sign-in hides the sign button, writes false under the per-user "signed_today_"
     * preference key and refreshes the host activity's red point.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTaskEvent(TaskEvent event) {
        if (event.type == TaskEvent.SIGN_IN) {
            DisplayUtils.gone(mSign);
            StorageUtils.setPreference(getActivity(), "config", "signed_today_" + UserUtils.getUserId(), false);
            if (getActivity() != null && getActivity() instanceof IMainHomeInterface) {
                ((IMainHomeInterface) getActivity()).setRedPoint();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent event) {
        //刷新书架信息
        if (event.code == BindEvent.SUCCESS) {
            // Only a successful bind forces a reload; other bind codes are ignored.
            loadShelfInfo(true);
        }
    }

    /**
     * A login change first leaves edit mode, so no selection survives, then force-reloads the
     * shelf and checks red points again, as onCreate does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        processCancelAll();
        loadShelfInfo(true);
        if (ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).checkRedPoint();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgressEvent(DownloadProgressEvent event) {
        // Only the end of a download group refreshes the recent-read header and redraws the rows;
        // progress updates inside a group are ignored.
        if (event.isGroupFinish) {
            if (mHeaderLayout != null) {
                mHeaderLayout.refreshRecentRead();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteDownLoadEvent(DeleteDownLoadEvent event) {
        // Unlike a progress event, any download deletion refreshes the header and redraws the
        // rows.
        if (mHeaderLayout != null) {
            mHeaderLayout.refreshRecentRead();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the banner container before fetching the shelf-top ad; only a load failure hides it
     * again, and the other listener callbacks do nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAdRefreshEvent(AdRefreshEvent event) {
        DisplayUtils.visible(mAdContainer);
        AdUtils.fetchAdUtil(getActivity(), mAdContainer, null, ADConfigBean.POSITION_SHELF_TOP_BANNER_SJ_0, 1, 0, new BaseAdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoadFailed() {
                DisplayUtils.gone(mAdContainer);
            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onAdLoadSucceeded(View view) {

            }

            @Override
            public void onBackAd(Object bean) {

            }
        });
    }

    /**
     * Resets isRefreshRecentRead first, so the header data that arrives next refreshes the whole
     * header; isForceRefresh goes straight to the presenter.
     */
    private void loadShelfInfo(boolean isForceRefresh) {
        isRefreshRecentRead = false;
        mShelfPresenter.getContentInfo(isForceRefresh);
    }

    /**
     * Always refreshes the host's red point. A non-null obj1 replaces the cached sign-in data, and
     * a non-null obj2 is read as a signed flag: true hides the sign button and false shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRedPointEvent(RedPointEvent event) {
        if (getActivity() != null && getActivity() instanceof IMainHomeInterface) {
            ((IMainHomeInterface) getActivity()).setRedPoint();
        }
        if (event.obj1 != null) {
            mSignInBean = (SignInData) event.obj1;
        }
        if (event.obj2 != null && mSign != null) {
            boolean isSign = (boolean) event.obj2;
            mSign.setVisibility(isSign ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Starts the first forced shelf load, works out whether the badge may show counts today, and
     * fetches the banner unless this is the first home view.
     */
    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadShelfInfo(true);
        /**统计红点机制
         * 1、先获取已经存入本地的日期，获取这个日期唯一的一个数字OriginTime
         * 2、判断OriginTime 和当前的日期否是相等
         * 3、如果相等，则展示服务器更新数
         * 4、如果不相等，将现在的日期格式化，维护到本地去，同时给appCount一个值为0，将服务器有更新的书更新状态更新
         */
        String originTime = SettingManager.getInstance().getBadgeDate();
        // curDate is the year followed by the day of year padded to three digits, so day 36
        // becomes "036" after the year digits and every day of a year gives a distinct string.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int date = calendar.get(Calendar.DAY_OF_YEAR);
        String curDate = String.valueOf(year) + String.format("%1$03d", date);
        // On the first run of a new day the stored date moves to today and mIsUpdateBadge turns
        // false, so the next updateAppCount clears the update flags and sets the badge to 0.
        if (!TextUtils.equals(originTime, curDate)) {
            mIsUpdateBadge = false;
            SettingManager.getInstance().saveBadgeDate(curDate);
        } else {
            mIsUpdateBadge = true;
        }
        if (!isFirst) {
            // Here the ad is fetched with a null listener, unlike in handleAdRefreshEvent.
            AdUtils.fetchAdUtil(getActivity(), mAdContainer, null, ADConfigBean.POSITION_SHELF_TOP_BANNER_SJ_0, 1, 0, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery before the views go away.
        EventBus.getDefault().unregister(this);
        if (ARouter.getInstance().navigation(IMessageService.class) != null) {
            ARouter.getInstance().navigation(IMessageService.class).unregister(this);
        }
        // Releases the ad held in the container together with the view.
        AdUtils.destroyAd(mAdContainer);
    }

    /**
     * Applies a freshly loaded shelf: replaces the list contents, appends the add placeholder,
     * saves the list, recounts updated books and sets the badge. For example, three books of which
     * two are updated give mUpdateBookCount 2, and the badge shows 2 only if today's date was
     * already stored.
     */
    @Override
    public void showShelfBookInfos(List<BookInfo> bookInfos, boolean isShowLoading) {
        DisplayUtils.visible(mRecylerView);
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        mBookInfos.clear();
        mBookInfos.addAll(bookInfos);
        wrapBookList();
        mAdapter.notifyDataSetChanged();
        SettingManager.getInstance().saveShelfInfos(mBookInfos);
        mUpdateBookCount = 0;
        for (int i = 0; i < mBookInfos.size(); i++) {
            if (((BookInfo) mBookInfos.get(i)).is_updated) {
                mUpdateBookCount++;
            }
        }
        SettingManager.getInstance().saveShelfInfos(mBookInfos);
        updateAppCount(mUpdateBookCount);
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    /**
     * When mIsUpdateBadge is false, the count passed in is ignored. Every book's is_updated is
     * cleared, the list is written to the disk cache, the badge is set to 0 and mIsUpdateBadge
     * becomes true.
     */
    private void updateAppCount(int appCount) {
        if (!mIsUpdateBadge) {
            for (int i = 0; i < mBookInfos.size(); i++) {
                BookInfo bookInfo = mBookInfos.get(i);
                bookInfo.is_updated = false;
            }
            DiskLruCacheUtils.put(SettingManager.getShelfBookKey(), mBookInfos, true);
            appCount = 0;
            mIsUpdateBadge = true;
        }
        // The manufacturer string picks either BadgeNumberManager or the notification-based badge
        // in setXiaomiBadgeNumber.
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            BadgeNumberManager.from(mContext).setBadgeNumber(appCount);
        } else {
            setXiaomiBadgeNumber(appCount);
        }
    }

    /**
     * Sets the badge by posting a notification that carries the count. It returns early when the
     * fragment is detached or the count is 0 or less, so a count of 0 posts nothing.
     */
    private void setXiaomiBadgeNumber(int number) {
        if (getActivity() == null || number <= 0) {
            return;
        }
        NotificationManager notifyManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The content intent opens the in-app address made by joining two string resources and is
        // limited to this app's package; it uses request code 0 and no flags.
        Intent intent = new Intent();
        intent.setPackage(getActivity().getPackageName());
        intent.setData(Uri.parse(getActivity().getResources().getString(R.string.base_jump_url) + getActivity().getResources().getString(R.string.main)));
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
        Notification notification =
                new NotificationCompat.Builder(mContext).
                        setSmallIcon(mContext.getApplicationInfo().icon).
                        setWhen(System.currentTimeMillis()).setContentTitle(getResources().getString(R.string.app_name)).
                        setContentText("书籍有更新了").setTicker("ticker").setAutoCancel(true).
                        setContentIntent(pendingIntent).
                        build();
        // The count is attached to the notification before it is posted under the fixed id 1000,
        // so each post replaces the previous notification.
        BadgeNumberManagerXiaoMi.setBadgeNumber(notification, number);
        if (number > 0) {
            notifyManager.notify(1000, notification);
        }
    }

    /**
     * A partial refresh passes only zuijin_yuedu and skips a null result; a full refresh passes
     * shelfTopInfo unchanged, null included.
     */
    @Override
    public void showContent(ShelfTopData shelfTopInfo) {
        if (isRefreshRecentRead) {
            if (shelfTopInfo != null) {
                mHeaderLayout.refreshRecentRead(shelfTopInfo.zuijin_yuedu);
            }
        } else {
            mHeaderLayout.refresh(shelfTopInfo);
        }
    }

    @Override
    public void showError(int code, String msg) {
    }

    @Override
    public void showLoading(String s) {
        // Loading switches the empty layout to status 1 and ignores the message text;
        // dismissLoading hides the layout again.
        mEmptyLayout.setEmptyStatus(1);
    }

    @Override
    public void dismissLoading() {
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    /**
     * Needs network and at least one selection. It collects the ids of the selected real books,
     * scanning from the end, and asks BookPresenter to delete them; the result comes back as
     * ShelfEvent code 11 or 12. For example, selected ids a and b at indexes 0 and 1 give "b,a,"
     * which is trimmed to "b,a".
     */
    private void processDelBooks() {
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showMessage(getActivity(), getString(R.string.standard_net_tip));
            return;
        }
        if (mCheckCount == 0) {
            ToastUtil.showMessage(getActivity(), "请选择要删除的书本");
            return;
        }
        mLoadingDialog = new LoadingDialog(getActivity(), "加载中");
        mLoadingDialog.show();
        StringBuilder sb = new StringBuilder();
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            BookInfo bookInfo = mBookInfos.get(i);
            if (BookShelfAdapter.isInvalidBook(bookInfo.book_id)) {
                continue;
            }
            if (bookInfo.is_selected) {
                sb.append(bookInfo.book_id).append(",");
            }
        }
        // Handles the case where mCheckCount is non-zero but no valid book is selected; the dialog
        // is closed because no request is sent.
        if (sb.length() == 0) {
            mLoadingDialog.dismiss();
            return;
        }
        sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        mBookPresenter.delFromBookShelf(sb.toString());
    }

    /**
     * Scans from the end, removing "empty" entries until it meets the add placeholder, and stops
     * there; if no placeholder is found, one is appended. For example, [A, add, empty] becomes [A,
     * add], and [A, empty] becomes [A, add].
     */
    public void wrapBookList() {
        // Guards against a null list, which would otherwise fail on the size call below.
        if (mBookInfos == null) {
            mBookInfos = new ArrayList<>();
        }
        boolean hasAdd = false;
        // 得移除
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            BookInfo bookInfo = mBookInfos.get(i);
            if (BookInfo.SHELF_ADD_ID.equals(bookInfo.book_id)) {
                hasAdd = true;
                break;
            } else if ("empty".equals(bookInfo.book_id)) {
                mBookInfos.remove(i);
            }
        }

        // 需要补充一个
        if (!hasAdd) {
            mBookInfos.add(mBookInfos.size(), BookInfo.getShelfAdd());
        }
    }

    @Override
    public void onRetry() {
        loadShelfInfo(true);
    }

    /**
     * Opens the reader with full book details; an empty c_order defaults to chapter 1, and a
     * non-numeric c_order makes parseInt throw NumberFormatException.
     */
    private void startReaderActivity(BookInfo bookInfo) {
        ReaderInputParams params = new ReaderInputParams();
        int order = TextUtils.isEmpty(bookInfo.c_order) ? 1 : Integer.parseInt(bookInfo.c_order);
        params.book_id = bookInfo.book_id;
        params.book_title = bookInfo.book_title;
        params.content_id = bookInfo.content_id;
        params.order = order + "";
        ReaderJumpConfig.startReaderActivity(getActivity(), params);
    }

    //============================== 编辑功能的登场 ==================================//

    private void processSelectAll() {
        // Counts only real books, so the delete button shows the number of selectable books with
        // placeholders left out.
        mCheckCount = 0;
        for (BookInfo item : mBookInfos) {
            if (BookShelfAdapter.isInvalidBook(item.book_id)) {
                continue;
            }
            item.is_selected = true;
            mCheckCount++;
        }
        showDelInfo();
        mAdapter.setEditable(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode: restores the menu and title, clears selections, puts the placeholder back,
     * animates the delete button out and turns pull-to-refresh back on after a long click turned
     * it off. It runs on cancel, on ShelfEvent codes 1 and 11, and on login.
     */
    private void processCancelAll() {
        cancelEditMode();
        for (BookInfo item : mBookInfos) {
            if (BookShelfAdapter.isInvalidBook(item.book_id)) {
                continue;
            }
            item.is_selected = false;
        }
        mCheckCount = 0;
        showDelInfo();
        mAdapter.setEditable(false);
        mTitle.setTitle("书架");
        wrapBookList();
        mAdapter.notifyDataSetChanged();

        // The exit animation starts on the button in the same pass that sets it to gone.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
        mShelfDelBtn.startAnimation(animation);

        DisplayUtils.gone(mShelfDelBtn);
        mSwipeRefresh.setEnableRefresh(true);

    }

    // 处理选择状态变更
    private void processCheck(boolean checked) {
        // Called after the item's is_selected has already been toggled, so checked is its new
        // state.
        if (checked) {
            mCheckCount++;
        } else {
            mCheckCount--;
        }
        showDelInfo();
    }

    private void showDelInfo() {
        // The del_format string takes the selected count as a string argument.
        mShelfDelBtn.setText(getString(R.string.del_format, String.valueOf(mCheckCount)));
    }

    /**
     * 进入编辑模式
     */

    public void showEditMode() {
        // Besides swapping the menu for the edit buttons, it tells the host activity, when it
        // implements IMainHomeInterface, that editing is on.
        DisplayUtils.gone(mMenuLayout);
        DisplayUtils.visible(mSelectAll, mCancelAll);
        if (getActivity() instanceof IMainHomeInterface) {
            ((IMainHomeInterface) getActivity()).setEditable(true);
        }
    }

    /**
     * 取消编辑模式
     */
    public void cancelEditMode() {
        // Reverses showEditMode and tells the host activity that editing is off.
        DisplayUtils.visible(mMenuLayout);
        DisplayUtils.gone(mSelectAll, mCancelAll);
        if (getActivity() instanceof IMainHomeInterface) {
            ((IMainHomeInterface) getActivity()).setEditable(false);
        }

    }

    /**
     * 添加编辑模式操作按钮
     */

    private TextView addEditModeBtn(FrameLayout container, CharSequence txt) {
        // The 15dp text size is converted to pixels and set as COMPLEX_UNIT_PX, so it does not
        // follow the user's font scale.
        TextView tv = new TextView(getActivity());
        tv.setText(txt);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(mContext, 15));

        int width = DisplayUtils.dip2px(mContext, 44);
        int height = DisplayUtils.dip2px(mContext, 25);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // 设置居中模式
        params.gravity = Gravity.CENTER_VERTICAL;
        container.addView(tv, params);
        // The container is made visible so the button can show in it; the button's own visibility
        // then decides what appears.
        container.setVisibility(View.VISIBLE);
        return tv;
    }


    // 处理右边的搜索和消息按钮
    @SuppressLint("RtlHardcoded")
    private LinearLayout addMenuLayout(FrameLayout container) {
        // Builds a horizontal row holding a search icon and a message icon with an unread dot over
        // its top-right corner.
        LinearLayout layout = new LinearLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView input = new ImageView(getActivity());
        input.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setImageResource(R.mipmap.ic_shelf_search_btn);
        input.setOnClickListener((view) -> {
            AdPresenter.pvuvStatics(R.string.SJSEARCH);
            ARouterUtils.toActivity("/book/search");
        });

        layout.addView(input);


        FrameLayout msgLayout = new FrameLayout(getActivity());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The message slot sits 32dp to the right of the search icon and has a fixed width of
        // 22dp.
        params1.leftMargin = DisplayUtils.dip2px(getActivity(), 32);
        params1.width = DisplayUtils.dip2px(getActivity(), 22);
        layout.addView(
                msgLayout,
                params1);

        ImageView msg = new ImageView(getActivity());
        msg.setImageResource(R.mipmap.ic_shelf_msg_btn);
        msg.setOnClickListener(view -> {
            ARouterUtils.toActivity("/message/center");
            // Opening the message center hides the dot and saves -1 for tab 0, so the dot stays
            // hidden the next time this menu is built.
            DisplayUtils.gone(mTabPoint);
            AdPresenter.pvuvStatics(R.string.MESSAGE);
            SettingManager.getInstance().saveTabDot(0, -1);
        });

        msgLayout.addView(msg, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mTabPoint = new ImageView(getActivity());
        mTabPoint.setImageResource(R.mipmap.ic_tab_point);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.TOP | Gravity.RIGHT;
        msgLayout.addView(mTabPoint, params2);

        // A saved value of -1 means hidden, and any other value shows the dot; diposeMessage saves
        // 0.
        int toDot = SettingManager.getInstance().getTabDot(0);
        mTabPoint.setVisibility(toDot == -1 ? View.GONE : View.VISIBLE);

        return layout;
    }

    @Override
    public void diposeMessage(MessageBean bean) {
        // Any incoming message shows the dot and saves 0 for tab 0, so the dot is still shown when
        // the menu is rebuilt.
        DisplayUtils.visible(mTabPoint);
        SettingManager.getInstance().saveTabDot(0, 0);
    }

    /**
     * Maps the adapter position to a list index and ignores taps at or past the end of the list.
     */
    @Override
    public void onItemClick(View v, int i) {
        int index = i - mAdapter.getHeaderViewsCount();
        if (index >= mBookInfos.size()) {
            return;
        }
        // In edit mode, taps on placeholder entries do nothing; taps on real books toggle their
        // selection and update the count.
        if (mAdapter.isEditable() && BookShelfAdapter.isInvalidBook(mBookInfos.get(index).book_id)) {

        } else if (mAdapter.isEditable()) {
            // 编辑状态
            BookInfo bookInfo = mBookInfos.get(index);
            bookInfo.is_selected = !bookInfo.is_selected;
            processCheck(bookInfo.is_selected);
            mAdapter.notifyDataSetChanged();
            return;
        }

        if (index >= mBookInfos.size() || index < 0) {
            return;
        }
        // Outside edit mode, the add placeholder opens the home page at tab index 1, and "empty"
        // entries are ignored.
        if (BookInfo.SHELF_ADD_ID.equals(mBookInfos.get(index).book_id)) {
            ARouterUtils.toActivity("/home/page", "tab_index", String.valueOf(1));
            return;
        } else if ("empty".equals(mBookInfos.get(index).book_id)) {
            return;
        }
        // For a book read before, only book_id is passed; otherwise startReaderActivity also
        // passes the title, content id and chapter order.
        if (SettingManager.getInstance().isReadBook(mBookInfos.get(index).book_id)) {
            ReaderInputParams params = new ReaderInputParams();
            params.book_id = mBookInfos.get(index).book_id;
            ReaderJumpConfig.startReaderActivity(getActivity(), params);
        } else {
            startReaderActivity(mBookInfos.get(index));
        }
    }

    /**
     * Long click enters edit mode. While already editing it is consumed with no change, on a
     * placeholder entry it is consumed without entering edit mode, and at a position past the list
     * it returns false so the click is not consumed.
     */
    @Override
    public boolean onItemLongClick(View v, int i) {
        if (mAdapter.isEditable()) {
            return true;
        }
        int index = i - mAdapter.getHeaderViewsCount();
        if (index < mBookInfos.size()) {
            BookInfo bookInfo = mBookInfos.get(index);
            if (BookShelfAdapter.isInvalidBook(bookInfo.book_id)) {
                return true;
            }
        } else {
            // 这是 点一处 空白处的位置
            return false;
        }

        // On entering edit mode the title is blanked and the delete button slides in;
        // pull-to-refresh stays off until processCancelAll turns it back on.
        showEditMode();
        mAdapter.setEditable(true);
        mTitle.setTitle(" ");
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
        mShelfDelBtn.startAnimation(animation);
        DisplayUtils.visible(mShelfDelBtn);
        showDelInfo();
        mSwipeRefresh.setEnableRefresh(false);
        return true;
    }

    @Override
    public void switchTab(int tab) {

    }

    @Override
    public void showRecentBookInfos(BaseResult<ShelfTopData> result) {

    }

    @Override
    public void onDestroy() {
        // The ad is released before the base class's onDestroy runs.
        AdUtils.destroyAd(mAdContainer);
        super.onDestroy();
    }

    @Override
    public void showNewRecentBookInfos(BaseResult<List<RecentBookInfo>> result) {

    }

    @Override
    public void showAddToShelf(BookInfo bookInfo) {

    }
}
