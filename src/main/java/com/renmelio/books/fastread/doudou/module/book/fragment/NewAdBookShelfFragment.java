/*
 * Shows the user's bookshelf as a grid of MAX_COLUMN columns under a header view, with
 * pull-to-refresh, a multi-select delete mode, a top banner ad slot, a sign-in button and a
 * launcher badge counting books that have updates. ShelfPresenter loads the books and calls back
 * showShelfBookInfos and showContent, while EventBus events and message-service callbacks change
 * the lists in place afterwards. mBookInfos holds every book, and setTopBookcase copies it into
 * mNoTopBookInfos, the list the adapter draws, moving the first real book into the header; each
 * change to the set of books is therefore followed by setTopBookcase and an adapter notify. Event
 * subscriptions live from onCreateView until onDestroyView.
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
import com.renmelio.books.fastread.doudou.module.bookcity.listener.BookcaseTopListener;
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
 * 广告版书架
 */
@Route(path = "/book/home_new_shelf_fragment")
public class NewAdBookShelfFragment extends BaseFragment implements OnRecyclerViewItemClickListener, OnRecyclerViewItemLongClickListener,
        ShelfView, BookcaseTopListener, IDisposeMessage, ISwitchTab, EmptyLayout.OnRetryListener {

    /**
     * Column count used by both the grid divider and the grid layout manager in initView, so the
     * two stay aligned.
     */
    public static final int MAX_COLUMN = 3;
    View mTitlePlaceHolder;
    FrameLayout mAdContainer;
    TwinklingRefreshLayout mSwipeRefresh;
    RecyclerView mRecylerView;
    EmptyLayout mEmptyLayout;
    Button mShelfDelBtn;
    TitlebarView mTitle;

    private BookShelfAdapter mAdapter;
    private TextView mCancelAll;
    private TextView mSelectAll;
    private AdBookShelfHeaderLayout mHeaderLayout;
    private LinearLayout mMenuLayout;
    /**
     * Both presenters are built with the fragment's lifecycle subject at field init, before
     * onCreate attaches this fragment as the shelf view.
     */
    private ShelfPresenter mShelfPresenter = new ShelfPresenter(lifeCyclerSubject);
    private BookPresenter mBookPresenter = new BookPresenter(lifeCyclerSubject);
    /**
     * Full shelf in display order: index 0 is the book shown in the header, and wrapBookList keeps
     * the SHELF_ADD_ID entry at the end.
     */
    private List<BookInfo> mBookInfos = new ArrayList<>();
    /**
     * The adapter's backing list, shared by reference since onCreateView, so it is cleared and
     * refilled rather than replaced. Outside edit mode it is mBookInfos without its first real
     * book; in edit mode it is the whole of mBookInfos.
     */
    private List<BookInfo> mNoTopBookInfos = new ArrayList<>();
    /**
     * Number of selected books shown on the delete button; processDelBooks refuses to run while it
     * is zero.
     */
    private int mCheckCount;
    /**
     * Count of books with is_updated set, rebuilt in showShelfBookInfos and decremented by
     * ShelfEvent code 6; it feeds the launcher badge.
     */
    private int mUpdateBookCount;
    private ImageView mTabPoint;
    private LoadingDialog mLoadingDialog;
    /**
     * When true, the banner ad is not fetched in onActivityCreated; the value comes from
     * SettingManager in onCreate.
     */
    private boolean isFirst = true;
    /**
     * Makes showContent refresh only the recent-read part of the header; events 8 and 4 set it and
     * loadShelfInfo clears it.
     */
    private boolean isRefreshRecentRead = false; //是否只刷新最近在读
    /**
     * False when the stored badge date differed from today at startup. While false, the next
     * updateAppCount clears all update flags, sets the badge to 0 and sets this to true.
     */
    private boolean mIsUpdateBadge = false;
    private SignInData mSignInBean;
    ImageView mSign;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching here, before any view exists, lets presenter callbacks find this view; the
        // callbacks touch fields only filled in onCreateView.
        mShelfPresenter.attachView(this);
        // The config service is looked up through ARouter and may be absent, so the call is
        // guarded by a null check.
        if (ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).checkRedPoint();
        }
        isFirst = SettingManager.getInstance().isFirstHomeView();
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the parent are not applied to the
        // root; hence the lint suppression above.
        View view = inflater.inflate(R.layout.fragment_shelf_layout, null);
        mTitlePlaceHolder = view.findViewById(R.id.title_place_holder);
        mAdContainer = view.findViewById(R.id.adContainer);
        mRecylerView = view.findViewById(R.id.recyler_view);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mShelfDelBtn = view.findViewById(R.id.shelf_del_btn);
        mTitle = view.findViewById(R.id.title_layout);
        mSign = view.findViewById(R.id.shelf_sign);

        // The adapter must exist before initView, which adds the header view and listeners to it.
        mAdapter = new BookShelfAdapter(getActivity(), mNoTopBookInfos);
        initView();
        // Registration here is matched by the unregister in onDestroyView, so events reach this
        // fragment only while its views exist.
        EventBus.getDefault().register(this);
        if (ARouter.getInstance().navigation(IMessageService.class) != null) {
            ARouter.getInstance().navigation(IMessageService.class).register(this);
        }
        return view;
    }

    private void initView() {
        //顶部占位设置
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        // Sizes the placeholder to the status bar height so the title bar starts below it; the
        // cast assumes the placeholder sits in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitlePlaceHolder.getLayoutParams();
        lp.height = statusBarHeight;
        mTitlePlaceHolder.setLayoutParams(lp);
        //标题栏设置
        mTitle.goneLeftContainer();
        mTitle.getBack().setVisibility(View.GONE);
        mTitle.setTitle("书架");
        mTitle.getLeftContainer().setOnClickListener(null);

        mHeaderLayout = new AdBookShelfHeaderLayout(getActivity());
        mHeaderLayout.setTopListener(this);
        mAdapter.addHeaderView(mHeaderLayout);
        // Pull-to-refresh reloads the shelf with the cache flag set, the same call used on start,
        // retry, login and bind.
        SwipeRefreshHelper.init(mSwipeRefresh, () -> NewAdBookShelfFragment.this.loadShelfInfo(true));
        mRecylerView.addItemDecoration(new GridDivider(0, 0, MAX_COLUMN, true));
        RecyclerViewHelper.initRecyclerViewG(getActivity(), mRecylerView, mAdapter, MAX_COLUMN);
        // The search and message menu shares the right container with the edit-mode cancel button
        // added below; showEditMode and cancelEditMode toggle which one is visible.
        mMenuLayout = addMenuLayout(mTitle.getRightContainer());
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mEmptyLayout.setRetryListener(this);

        // goneLeftContainer hid the left container above, but addEditModeBtn makes its container
        // visible again so this button can be shown later.
        mSelectAll = addEditModeBtn(mTitle.getLeftContainer(), "全选");
        mSelectAll.setOnClickListener(view -> processSelectAll());
        mCancelAll = addEditModeBtn(mTitle.getRightContainer(), "取消");
        mCancelAll.setOnClickListener(view -> processCancelAll());
        // Edit buttons start hidden and appear only through showEditMode after a long press.
        DisplayUtils.gone(mSelectAll, mCancelAll);
        mShelfDelBtn.setOnClickListener(view -> processDelBooks());

        // Sign-in taps are counted, then a logged-out user is sent to login instead; otherwise the
        // sign-in page receives mSignInBean, which may still be null if no RedPointEvent has
        // carried sign-in data yet.
        mSign.setOnClickListener(view -> {
            AdPresenter.pvuvStatics(R.string.BOOKSHELF_QIANDAO);
            if (!MMKVUserManager.getInstance().isUserLogin()) {
                ARouterUtils.toActivity("/personal/login_in", "phone", "");
                return;
            }
            ARouter.getInstance().build("/sign_in/page").withParcelable("data", mSignInBean).navigation();
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShelfEvent(ShelfEvent event) {
        if (event.code == 1) { //取消编辑
            processCancelAll();
        } else if (event.code == 11) { //删除成功
            // Closes the dialog opened by processDelBooks once the deletion result arrives.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            // event.obj is the list of deleted book ids; each matching entry is removed from
            // mBookInfos before the list is saved through both the presenter and SettingManager.
            List<String> delIds = (List<String>) event.obj;
            for (int i = 0; i < delIds.size(); i++) {
                for (int j = 0; j < mBookInfos.size(); j++) {
                    if (TextUtils.equals(delIds.get(i), mBookInfos.get(j).book_id)) {
                        mBookInfos.remove(j);
                    }
                }
            }
            processCancelAll();
            setTopBookcase();
            mAdapter.notifyDataSetChanged();
            mShelfPresenter.saveNewShelfBooks(mBookInfos);
            SettingManager.getInstance().saveShelfInfos(mBookInfos);
            // Edit mode disabled pull-to-refresh, so it is turned back on here without the scroll
            // check that processCancelAll applies.
            mSwipeRefresh.setEnableRefresh(true);
        } else if (event.code == 12) { //删除失败
            // The failure toast is shown only when the loading dialog was still open.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                ToastUtil.showMessage(getActivity(), "删除失败");
            }
        } else if (event.code == 9) { //添加书籍
            // A book whose id is already on the shelf is ignored; a new one goes to index 0, so
            // setTopBookcase makes it the header book.
            BookInfo info = (BookInfo) event.obj;
            //判断是否已经在书架上了
            for (BookInfo bookInfo : mBookInfos) {
                if (info.book_id.equals(bookInfo.book_id)) {
                    return;
                }
            }
            mBookInfos.add(0, info);
            wrapBookList();
            setTopBookcase();
            mAdapter.notifyDataSetChanged();
            mShelfPresenter.saveNewShelfBooks(mBookInfos);
            SettingManager.getInstance().saveShelfInfos(mBookInfos);
        } else if (event.code == 8 || event.code == 4) {
            // Only the recent-read part of the header is refreshed: the flag tells showContent to
            // use the partial refresh when getShelfTopInfo answers.
            isRefreshRecentRead = true;
            mShelfPresenter.getShelfTopInfo();
        } else if (event.code == 5) { //加入书架
            String bookId = (String) event.obj;
            // event.obj is the book id handed to the book presenter's join call.
            mBookPresenter.joinBookShelf(bookId);
        } else if (event.code == 6) {
            // Finds the first book with the given id and clears its update flag; the count drops
            // only if the flag was set, so a repeated event does not count twice.
            String bookId = (String) event.obj;
            for (int i = 0; i < mBookInfos.size(); i++) {
                if (TextUtils.equals(bookId, mBookInfos.get(i).book_id)) {
                    if (mBookInfos.get(i).is_updated) {
                        mUpdateBookCount--;
                    }
                    mBookInfos.get(i).is_updated = false;
                    // The header book is not in the grid list: only the grid rows are notified.
                    if (mNoTopBookInfos.indexOf(mBookInfos.get(i)) >= 0)
                    mAdapter.notifyItemChanged(mNoTopBookInfos.indexOf(mBookInfos.get(i)) + mAdapter.getHeaderViewsCount());
                    // Saves the whole list to the disk cache under the shelf key so the cleared
                    // flag survives a restart.
                    DiskLruCacheUtils.put(SettingManager.getShelfBookKey(), mBookInfos, true);
                    break;
                }
            }
            // If the update count is below zero, the badge is given 0.
            updateAppCount(mUpdateBookCount >= 0 ? mUpdateBookCount : 0);
            // Re-run so the header picks up the cleared flag when the changed book is the header
            // book.
            setTopBookcase();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTaskEvent(TaskEvent event) {
        // After sign-in the button is hidden, a per-user preference keyed by the user id is set to
        // false, and the host activity redraws its red point if it implements IMainHomeInterface.
        if (event.type == TaskEvent.SIGN_IN) { //（签到成功后隐藏）
            DisplayUtils.gone(mSign);
            StorageUtils.setPreference(getActivity(), "config",
                    "signed_today_" + UserUtils.getUserId(), false);
            if (getActivity() != null && getActivity() instanceof IMainHomeInterface) {
                ((IMainHomeInterface) getActivity()).setRedPoint();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent event) {
        if (event.code == BindEvent.SUCCESS) {
            loadShelfInfo(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginEvent event) {
        // Leaves edit mode first, since the selection belonged to the previous account, then
        // reloads the shelf and rechecks red points.
        processCancelAll();
        loadShelfInfo(true);
        if (ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).checkRedPoint();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgressEvent(DownloadProgressEvent event) {
        // Only the end of a whole download group triggers a redraw; single progress updates are
        // ignored.
        if (event.isGroupFinish) { //通知一组下载完毕
            if (mHeaderLayout != null) {
                mHeaderLayout.refreshRecentRead();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeleteDownLoadEvent(DeleteDownLoadEvent event) {
        // Same redraw as a finished download group, so downloaded-state markers in the header and
        // grid are updated.
        if (mHeaderLayout != null) {
            mHeaderLayout.refreshRecentRead();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAdRefreshEvent(AdRefreshEvent event) {
        // The container is shown before loading and hidden again only if the ad fails; the other
        // callbacks leave it as is.
        DisplayUtils.visible(mAdContainer);
        AdUtils.fetchAdUtil(getActivity(), mAdContainer, null, ADConfigBean.POSITION_SHELF_TOP_BANNER_SJ_0, 1, 0, new BaseAdListener() {

            @Override
            public void onAdLoadFailed() {
                DisplayUtils.gone(mAdContainer);
            }

            @Override
            public void onBackAd(Object tag) {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoadSucceeded(View adView) {

            }

            @Override
            public void onADClosed() {

            }
        });
    }

    /**
     * Clearing the flag makes the next showContent call refresh the whole header rather than only
     * the recent-read part.
     */
    private void loadShelfInfo(boolean userCache) {
        isRefreshRecentRead = false;
        mShelfPresenter.getContentInfo(userCache);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRedPointEvent(RedPointEvent event) {
        if (getActivity() != null && getActivity() instanceof IMainHomeInterface) {
            ((IMainHomeInterface) getActivity()).setRedPoint();
        }
        // Either object may be null; each one updates only its own state, so an event can carry
        // sign-in data, the signed flag, or both.
        if (event.obj1 != null) {  //签到数据
            mSignInBean = (SignInData) event.obj1;
        }
        if (event.obj2 != null && mSign != null) {  //是否签到过
            boolean isSign = (boolean) event.obj2;
            // Already signed in hides the sign-in button; not signed in shows it.
            mSign.setVisibility(isSign ? View.GONE : View.VISIBLE);
        }
    }

    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts before the badge flag is set below.
        loadShelfInfo(true);
        //判断是否已经过了一天
        String date = SettingManager.getInstance().getBadgeDate();
        Calendar calendar = Calendar.getInstance();
        // Builds a per-day key from the year followed by the day of year padded to three digits,
        // e.g. day 7 becomes 007, so each day of one year gives a different string.
        String currentDate = String.valueOf(calendar.get(Calendar.YEAR)) +
                String.format("%1$03d", calendar.get(Calendar.DAY_OF_YEAR));
        // On a new day the stored date is replaced and mIsUpdateBadge stays false, so the next
        // updateAppCount clears update flags and the badge once.
        if (!TextUtils.equals(date, currentDate)) { //不是同一天
            mIsUpdateBadge = false;
            SettingManager.getInstance().saveBadgeDate(currentDate);
        } else {
            mIsUpdateBadge = true;
        }
        //显示书架广告
        if (!isFirst) {
            // The banner is skipped when isFirst is true and is fetched with no listener, so a
            // failed load leaves the container visible.
            AdUtils.fetchAdUtil(getActivity(), mAdContainer, null, ADConfigBean.POSITION_SHELF_TOP_BANNER_SJ_0, 1, 0, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from EventBus and the message service, matching the registrations in
        // onCreateView, then releases the ad in the container.
        EventBus.getDefault().unregister(this);
        if (ARouter.getInstance().navigation(IMessageService.class) != null) {
            ARouter.getInstance().navigation(IMessageService.class).unregister(this);
        }
        AdUtils.destroyAd(mAdContainer);
    }

    @Override
    public void showShelfBookInfos(List<BookInfo> result, boolean refresh) {
        DisplayUtils.visible(mRecylerView);
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        mBookInfos.clear();
        mBookInfos.addAll(result);
        wrapBookList();
        setTopBookcase();
        mAdapter.notifyDataSetChanged();

        // The count covers every book in mBookInfos, including the header book and the add entry.
        mUpdateBookCount = 0;
        for (int i = 0; i < mBookInfos.size(); i++) {
            if (mBookInfos.get(i).is_updated) {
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
     * Sets the launcher badge to cnt, except on the first call of a new day, which clears every
     * is_updated flag, saves the list to the disk cache and forces the badge to 0.
     */
    private void updateAppCount(int cnt) {
        if (!mIsUpdateBadge) { //不是同一天
            //重置
            for (int i = 0; i < mBookInfos.size(); i++) {
                mBookInfos.get(i).is_updated = false;
            }
            DiskLruCacheUtils.put(SettingManager.getShelfBookKey(), mBookInfos, true);
            cnt = 0;
            mIsUpdateBadge = true;
        }
        //设置角标数字
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {  //非小米手机
            BadgeNumberManager.from(mContext).setBadgeNumber(cnt);
        } else {  //小米手机
            setXiaomiBadgeNumber(cnt);
        }
    }

    /**
     * 小米手机设置角标数字
     */
    private void setXiaomiBadgeNumber(int cnt) {
        // Returns when detached or when there is nothing to show, so a zero count never posts a
        // notification and never clears one.
        if (getActivity() == null || cnt <= 0) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setPackage(getActivity().getPackageName());
        // The tap target is an intent for this package whose data URI joins two string resources.
        intent.setData(Uri.parse(getActivity().getResources().getString(R.string.base_jump_url)
                + getActivity().getResources().getString(R.string.main)));
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
        Notification notification = (new NotificationCompat.Builder(mContext))
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("书籍有更新了")
                .setTicker("ticker")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent).build();
        // The badge count is attached to the notification, and posting it with id 1000 replaces
        // any earlier badge notification with the same id.
        BadgeNumberManagerXiaoMi.setBadgeNumber(notification, cnt);
        if (cnt > 0) {
            notificationManager.notify(1000, notification);
        }
    }

    @Override
    public void showAddToShelf(BookInfo result) {

    }

    @Override
    public void showRecentBookInfos(BaseResult<ShelfTopData> result) {

    }

    /**
     * 获取书架置顶信息
     */
    @Override
    public void showContent(ShelfTopData result) { //包含有书架顶部刷新、最近在读
        // When isRefreshRecentRead is set only the recent-read block is refreshed, and a null
        // result is skipped; otherwise the whole header gets the result.
        if (isRefreshRecentRead) {
            if (result != null) {
                mHeaderLayout.refreshRecentRead(result.zuijin_yuedu);
            }
        } else {
            mHeaderLayout.refresh(result);
        }
    }

    @Override
    public void switchTab(int index) {

    }

    @Override
    public void showNewRecentBookInfos(BaseResult<List<RecentBookInfo>> result) {

    }

    @Override
    public void showLoading(String title) {
        // Switches the empty layout to its status 1 state; dismissLoading or showShelfBookInfos
        // hides it again.
        mEmptyLayout.setEmptyStatus(1);
    }

    @Override
    public void dismissLoading() {
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    @Override
    public void showError(int code, String errorMsg) {

    }

    /**
     * Deletes the selected books: it needs network and at least one checked book, shows a loading
     * dialog, and sends the ids as one comma-separated string.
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

        StringBuilder bookIds = new StringBuilder();
        // Walks from the end and skips invalid entries such as the add entry, so selected A and C
        // in [A, B, C, add] give "C,A," before trimming.
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            BookInfo bookInfo = mBookInfos.get(i);
            if (!BookShelfAdapter.isInvalidBook((bookInfo.book_id))) {
                if (bookInfo.is_selected) {
                    bookIds.append(bookInfo.book_id).append(",");
                }
            }
        }

        // No valid selected id means no request, so the dialog opened above is closed here.
        if (bookIds.length() == 0) {
            mLoadingDialog.dismiss();
            return;
        }
        // Drops the trailing comma: "C,A," becomes "C,A".
        String delIds = bookIds.substring(0, bookIds.length() - 1);
        mBookPresenter.delFromBookShelf(delIds);
    }

    /**
     * 处理书籍列表，移除空位并在末尾补上默认添加项
     */
    public void wrapBookList() {
        if (mBookInfos == null) {
            mBookInfos = new ArrayList<>();
        }

        boolean isExist = false;
        for (int i = mBookInfos.size() - 1; i >= 0; i--) {
            if (BookInfo.SHELF_ADD_ID.equals(mBookInfos.get(i).book_id)) {
                isExist = true;
                break;
            } else if ("empty".equals(mBookInfos.get(i).book_id)) {
                mBookInfos.remove(i);
            }
        }
        if (!isExist) {
            mBookInfos.add(mBookInfos.size(), BookInfo.getShelfAdd());
        }
    }

    @Override
    public void onRetry() {
        loadShelfInfo(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Adapter positions include header rows, so they are shifted back by the header count
        // before indexing mBookInfos.
        int realPosition = position - mAdapter.getHeaderViewsCount();
        if (realPosition >= mBookInfos.size()) {
            return;
        }
        // In edit mode the grid shows the whole of mBookInfos, so the position maps directly and a
        // tap toggles that book's selection; invalid entries fall through to the normal branch.
        if (mAdapter.isEditable() && !BookShelfAdapter.isInvalidBook(mBookInfos.get(realPosition).book_id)) {
            BookInfo info = mBookInfos.get(realPosition);
            info.is_selected = !info.is_selected;
            processCheck(info.is_selected);
            mAdapter.notifyDataSetChanged();
        } else {
            // 第一本书置顶显示在头部，列表位置需后移一位
            if (mBookInfos.size() != 1) {
                realPosition += 1;
            }
            if (realPosition >= mBookInfos.size() || realPosition < 0) {
                return;
            }
            // The add entry opens the home page on tab index 1 instead of a reader.
            if (BookInfo.SHELF_ADD_ID.equals(mBookInfos.get(realPosition).book_id)) {
                ARouterUtils.toActivity("/home/page", "tab_index", String.valueOf(1));
                return;
            }
            if ("empty".equals(mBookInfos.get(realPosition).book_id)) {
                return;
            }
            BookInfo info = mBookInfos.get(realPosition);
            // Books already read open by id alone; others open at their stored chapter through
            // startReaderActivity.
            if (SettingManager.getInstance().isReadBook(info.book_id)) {
                ReaderInputParams params = new ReaderInputParams();
                params.book_id = info.book_id;
                ReaderJumpConfig.startReaderActivity(getActivity(), params);
            } else {
                startReaderActivity(info);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Returning true consumes the press so no other long-click handling runs while already
        // editing.
        if (mAdapter.isEditable()) {
            return true;
        }
        int realPosition = position - mAdapter.getHeaderViewsCount();
        // 第一本书置顶显示在头部，列表位置需后移一位
        if (mBookInfos.size() != 1) {
            realPosition += 1;
        }
        if (realPosition >= 0 && realPosition < mBookInfos.size()) {
            // Invalid entries such as the add entry consume the press without entering edit mode.
            if (BookShelfAdapter.isInvalidBook(mBookInfos.get(realPosition).book_id)) {
                return true;
            }
            showEditMode();
            // The grid now holds every book, including the header book, so each one can be
            // selected; onItemClick maps positions without a shift from here on.
            mNoTopBookInfos.clear();
            mNoTopBookInfos.addAll(mBookInfos);
            mAdapter.setEditable(true);
            mTitle.setTitle(" ");
            Animation inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
            mShelfDelBtn.startAnimation(inAnim);
            DisplayUtils.visible(mShelfDelBtn);
            showDelInfo();
            // Pull-to-refresh is off while editing so a reload cannot replace the list under the
            // selection; processCancelAll or a finished delete turns it back on.
            mSwipeRefresh.setEnableRefresh(false);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the grid list from mBookInfos and moves its first entry to the header unless that
     * entry is the add entry, in which case the header gets null. E.g. [A, B, add] puts A in the
     * header and [B, add] in the grid.
     */
    private void setTopBookcase() {
        mNoTopBookInfos.clear();
        mNoTopBookInfos.addAll(mBookInfos);
        if (mNoTopBookInfos.size() > 0 && !BookInfo.SHELF_ADD_ID.equals(mNoTopBookInfos.get(0).book_id)) {
            BookInfo topInfo = mNoTopBookInfos.get(0);
            mHeaderLayout.setTopBookInfo(topInfo);
            mNoTopBookInfos.remove(0);
        } else {
            mHeaderLayout.setTopBookInfo(null);
        }
    }

    @Override
    public void setOnClickListener(BookInfo info) {
        if (SettingManager.getInstance().isReadBook(info.book_id)) {
            ReaderInputParams params = new ReaderInputParams();
            params.book_id = info.book_id;
            ReaderJumpConfig.startReaderActivity(getActivity(), params);
        } else {
            startReaderActivity(info);
        }
    }

    @Override
    public void setOnLongClickListener() {
        // A long press on the header book acts like a long press on the position just before the
        // grid, which maps to mBookInfos index 0, the header book.
        onItemLongClick(null, mAdapter.getHeaderViewsCount() - 1);
    }

    private void startReaderActivity(BookInfo info) {
        // A missing chapter order starts the reader at 1; otherwise the stored order is parsed and
        // passed back as a string.
        int index = TextUtils.isEmpty(info.c_order) ? 1 : Integer.parseInt(info.c_order);
        ReaderInputParams params = new ReaderInputParams();
        params.book_id = info.book_id;
        params.book_title = info.book_title;
        params.content_id = info.content_id;
        params.order = index + "";
        ReaderJumpConfig.startReaderActivity(getActivity(), params);
    }

    /**
     * 全选编辑
     */
    private void processSelectAll() {
        // Selects every valid book and sets the count directly rather than adding to it, so
        // pressing it twice does not double the number.
        int count = 0;
        for (BookInfo info : mBookInfos) {
            if (!BookShelfAdapter.isInvalidBook(info.book_id)) {
                info.is_selected = true;
                count++;
            }
        }
        mCheckCount = count;
        showDelInfo();
        mAdapter.setEditable(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 取消编辑
     */
    private void processCancelAll() {
        // Leaves edit mode: hides edit buttons, clears every selection and the count, restores the
        // title, re-splits header and grid so the header book leaves the grid again, and hides the
        // delete button with its exit animation.
        cancelEditMode();
        for (BookInfo info : mBookInfos) {
            if (!BookShelfAdapter.isInvalidBook(info.book_id)) {
                info.is_selected = false;
            }
        }
        mCheckCount = 0;
        showDelInfo();
        mTitle.setTitle("书架");
        wrapBookList();
        setTopBookcase();
        mAdapter.setEditable(false);
        Animation inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
        mShelfDelBtn.startAnimation(inAnim);
        DisplayUtils.gone(mShelfDelBtn);
        // Pull-to-refresh is re-enabled only when getRecyclerTopVertical reports a non-negative
        // value for the grid.
        if (SwipeRefreshHelper.getRecyclerTopVertical(mRecylerView) >= 0) {
            mSwipeRefresh.setEnableRefresh(true);
        }
    }

    /**
     * 勾选
     */
    private void processCheck(boolean isChecked) {
        // Keeps mCheckCount in step with a single toggle in onItemClick and updates the delete
        // button text.
        if (isChecked) {
            mCheckCount++;
        } else {
            mCheckCount--;
        }
        showDelInfo();
    }

    /**
     * 显示删除信息
     */
    private void showDelInfo() {
        // The count is formatted into the del_format string resource as text.
        mShelfDelBtn.setText(getString(R.string.del_format, String.valueOf(mCheckCount)));
    }

    /**
     * 显示编辑模式
     */
    public void showEditMode() {
        DisplayUtils.gone(mMenuLayout);
        DisplayUtils.visible(mSelectAll, mCancelAll);
        // The host activity is told about edit mode only when it implements IMainHomeInterface;
        // cancelEditMode sends the matching false.
        if (getActivity() instanceof IMainHomeInterface) {
            ((IMainHomeInterface) getActivity()).setEditable(true);
        }
    }

    /**
     * 取消编辑模式
     */
    public void cancelEditMode() {
        DisplayUtils.visible(mMenuLayout);
        DisplayUtils.gone(mSelectAll, mCancelAll);
        if (getActivity() instanceof IMainHomeInterface) {
            ((IMainHomeInterface) getActivity()).setEditable(false);
        }
    }

    /**
     * Adds a centred text button of 44 by 25 dp to the given title container; the 15 dp text size
     * is converted to pixels, so it is set in pixel units.
     */
    private TextView addEditModeBtn(FrameLayout layout, CharSequence text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(mContext, 15));
        int width = DisplayUtils.dip2px(mContext, 44);
        int height = DisplayUtils.dip2px(mContext, 25);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(textView, lp);
        // The container is made visible because the left one was hidden by goneLeftContainer in
        // initView.
        layout.setVisibility(View.VISIBLE);
        return textView;
    }

    /**
     * 用于编辑模式以外的菜单栏
     */
    @SuppressLint("RtlHardcoded")
    private LinearLayout addMenuLayout(FrameLayout container) {
        LinearLayout menuLayout = new LinearLayout(getActivity());
        menuLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams menuParams = new FrameLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(menuLayout, menuParams);
        // 添加搜索按钮
        ImageView searchView = new ImageView(getActivity());
        LinearLayout.LayoutParams searchParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchView.setLayoutParams(searchParams);
        searchView.setImageResource(R.mipmap.ic_shelf_search_btn);
        // Each search tap is counted for statistics before the search page opens.
        searchView.setOnClickListener(view -> {
            AdPresenter.pvuvStatics(R.string.SJSEARCH);
            ARouterUtils.toActivity("/book/search");
        });
        menuLayout.addView(searchView);
        // 添加消息按钮
        FrameLayout msgLayout = new FrameLayout(getActivity());
        LinearLayout.LayoutParams msgParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgParams.leftMargin = DisplayUtils.dip2px(getActivity(), 32);
        msgParams.width = DisplayUtils.dip2px(getActivity(), 22);
        menuLayout.addView(msgLayout, msgParams);
        ImageView msgView = new ImageView(getActivity());
        msgView.setImageResource(R.mipmap.ic_shelf_msg_btn);
        // Opening the message centre hides the red dot and stores -1 for tab 0, the value that
        // keeps the dot hidden on the next build of this menu.
        msgView.setOnClickListener(view -> {
            ARouterUtils.toActivity("/message/center");
            DisplayUtils.gone(mTabPoint);
            AdPresenter.pvuvStatics(R.string.MESSAGE);
            SettingManager.getInstance().saveTabDot(0, -1);
        });
        msgLayout.addView(msgView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mTabPoint = new ImageView(getActivity());
        mTabPoint.setImageResource(R.mipmap.ic_tab_point);
        FrameLayout.LayoutParams pointParams = new FrameLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pointParams.gravity = Gravity.TOP | Gravity.RIGHT;
        msgLayout.addView(mTabPoint, pointParams);
        // The dot shows for any stored tab-0 value other than -1; diposeMessage stores 0, so a new
        // message keeps it visible after a restart.
        boolean shouldShow = (SettingManager.getInstance().getTabDot(0) != -1);
        mTabPoint.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        return menuLayout;
    }

    @Override
    public void diposeMessage(MessageBean messageBean) {
        // Called by the message service while registered; it shows the red dot and stores 0 so the
        // dot stays on until the message centre is opened.
        DisplayUtils.visible(mTabPoint);
        SettingManager.getInstance().saveTabDot(0, 0);
    }

    @Override
    public void onDestroy() {
        // The ad is released before the superclass call; onDestroyView already released it once
        // for the same container.
        AdUtils.destroyAd(mAdContainer);
        super.onDestroy();
    }

}
