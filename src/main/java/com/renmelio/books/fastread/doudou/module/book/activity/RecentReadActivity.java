/*
 * Lists the user's recently read books with paging, pull-to-refresh and a multi-select delete
 * mode. ShelfPresenter loads pages using the shared mParams and calls back showNewRecentBookInfos
 * or showError; mBookInfos is the list the adapter renders, merged without duplicate ids. A long
 * press enters edit mode, where taps toggle is_selected and mCheckCount, and the delete button
 * sends the chosen ids. A ShelfEvent with code 4 then leaves edit mode and reloads. EventBus
 * events trigger reloads or redraws, so the subscription lasts from init to onDestroy.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.listener.OnRecyclerViewItemClickListener;
import com.dl7.recycler.listener.OnRecyclerViewItemLongClickListener;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookRecentAdapter;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookShelfAdapter;
import com.renmelio.books.fastread.doudou.module.book.bean.RecentBookInfo;
import com.renmelio.books.fastread.doudou.module.book.bean.ShelfTopData;
import com.renmelio.books.fastread.doudou.module.book.presenter.ShelfPresenter;
import com.renmelio.books.fastread.doudou.module.book.presenter.ShelfView;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ShelfRequestParams;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.event.DeleteDownLoadEvent;
import com.renmelio.common.fastread.doudou.common.business.event.DownloadProgressEvent;
import com.renmelio.common.fastread.doudou.common.business.event.ReaderFinishEvent;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.common.fastread.doudou.common.view.TitlebarView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description : 最近阅读页面
 */

@Route(path = "/book/recent_read")
public class RecentReadActivity extends BaseActivity implements OnRecyclerViewItemClickListener, OnRecyclerViewItemLongClickListener, ShelfView {

  Button mShelfDelBtn;
  EmptyLayout mEmptyLayout;
  LoadingDialog mLoadingDialog;
  TextView mSelectAllTv;
  RecyclerView mRecylerView;
  BookRecentAdapter mAdapter;
  TwinklingRefreshLayout mSwipeRefresh;
  List<RecentBookInfo> mBookInfos = new ArrayList<>();
  TitlebarView mTitleLayout;
  /**
   * Built at construction with the base class's lifecycle subject; its view is attached in init
   * and detached in onDestroy.
   */
  ShelfPresenter mShelfPresenter = new ShelfPresenter(lifeCyclerSubject);
  /**
   * Paging state shared by every load path: page is the next page to request and num the page
   * size, set to 20 in init.
   */
  ShelfRequestParams mParams = new ShelfRequestParams();
  /**
   * Number of selected books, kept in step with the is_selected flags by processCheck and
   * processSelectAll and reset by processCancelAll; a delete is refused while it is zero.
   */
  int mCheckCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_shelf_layout);
    mRecylerView = findViewById(R.id.recyler_view);
    mEmptyLayout = findViewById(R.id.empty_layout);
    mSwipeRefresh = findViewById(R.id.swipe_refresh);
    mShelfDelBtn = findViewById(R.id.shelf_del_btn);
    mTitleLayout = findViewById(R.id.title_layout);
    findViewById(R.id.shelf_del_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        processDelBooks();
      }
    });
    // Hides the layout's own title bar; the page title and edit-mode buttons go into the base
    // activity's mTitle instead.
    mTitleLayout.setVisibility(View.GONE);
    init();

  }

  /**
   * Joins the selected ids from last to first. For example, selected ids a, b, c at positions 0..2
   * give "c,b,a". The loading dialog is closed by ShelfEvent code 4, or by dismissLoading when the
   * delete fails.
   */
  public void processDelBooks() {
    if (mCheckCount == 0) {
      ToastUtil.showMessage(this, "请选择要删除的书本");
      return;
    }
    mLoadingDialog = new LoadingDialog(this, "加载中");
    mLoadingDialog.show();
    String mBookIds = "";
    for (int i = mBookInfos.size() - 1; i >= 0; i--) {
      RecentBookInfo info = mBookInfos.get(i);
      if (info.is_selected) {
        mBookIds = mBookIds + info.book_id + ",";
      }
    }
    // Stops when no item in the current list is flagged even though the count is non-zero.
    if (TextUtils.isEmpty(mBookIds)) {
      mLoadingDialog.dismiss();
      return;
    }
    // Drops the trailing comma, so "c,b,a," becomes "c,b,a".
    mBookIds = mBookIds.substring(0, mBookIds.length() - 1);
    mShelfPresenter.deleteRecentBook(mBookIds);
  }

  private void init() {
    setTitle("最近阅读");
    mShelfPresenter.attachView(this);
    mAdapter = new BookRecentAdapter(this, mBookInfos);
    mAdapter.setOnItemLongClickListener(this);
    mAdapter.setOnItemClickListener(this);
    mAdapter.setRequestDataListener(
        () -> {
          // Load-more is ignored while editing. A page still at 1 is moved to 2 first, so a
          // load-more never asks for the first page again.
          if (mAdapter.isEditable()) {
            return;
          }
          if (mParams.page == 1) {
            mParams.page++;
          }
          mShelfPresenter.getRecentInfos(mParams);
        }
    );
    mEmptyLayout.setRetryListener(() -> {
      // Retry restarts from the first page and shows the loading state until a callback replaces
      // it.
      mParams.page = 1;
      showLoading(null);
      mShelfPresenter.getRecentInfos(mParams);
    });
    mParams.page = 1;
    mParams.num = 20;
    SwipeRefreshHelper.init(mSwipeRefresh, () -> {
      // Pull-to-refresh restarts from page 1, so showNewRecentBookInfos clears the list before
      // adding the new results.
      mParams.page = 1;
      mShelfPresenter.getRecentInfos(mParams);
    });
    RecyclerViewHelper.initRecyclerViewG(this, mRecylerView, false, mAdapter, 3);
    showLoading(null);
    mShelfPresenter.getRecentInfos(mParams);
    // Registered after the first request is sent and unregistered in onDestroy.
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mShelfPresenter.detachView();
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleShelfEvent(ShelfEvent event) {
    switch (event.code) {
      // Code 4 is the only code handled. It closes the dialog opened by processDelBooks, reloads
      // from page 1 and removes the edit-mode title buttons.
      case 4:
        mLoadingDialog.dismiss();
        processCancelAll();
        cancelEditMode();
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleFinishEvent(ReaderFinishEvent event) {
    // Reloads the list from page 1 when the reader closes.
    mParams.page = 1;
    mShelfPresenter.getRecentInfos(mParams);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleDeleteDownLoadEvent(DeleteDownLoadEvent event) {
    mAdapter.notifyDataSetChanged();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleDownloadProgressEvent(DownloadProgressEvent event) {
    // Only a finished group redraws the list; intermediate progress events are ignored.
    if (event.isGroupFinish) {
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onItemClick(View view, int position) {
    // Adapter positions count header views, so one header turns position 3 into list index 2.
    int i = position - mAdapter.getHeaderViewsCount();
    // In edit mode a tap toggles selection, but a book that isInvalidBook flags skips that branch
    // and falls through to open the reader.
    if (mAdapter.isEditable() && !BookShelfAdapter.isInvalidBook(mBookInfos.get(i).book_id)) {
      RecentBookInfo info = mBookInfos.get(i);
      info.is_selected = !info.is_selected;
      processCheck(info.is_selected);
      mAdapter.notifyDataSetChanged();
      return;
    }

    //开始阅读
    if (i < mBookInfos.size()) {
      RecentBookInfo recentInfo = mBookInfos.get(i);
      int size = 1;
      // The chapter order defaults to 1 when c_order is empty.
      if (!TextUtils.isEmpty(recentInfo.c_order)) {
        size = Integer.parseInt(recentInfo.c_order);
      }
      //判断本地是否存在
      if (SettingManager.getInstance().isReadBook(recentInfo.book_id)) {
        ReaderInputParams readerInputParams = new ReaderInputParams();
        readerInputParams.book_id = recentInfo.book_id;
        ReaderJumpConfig.startReaderActivity(this, readerInputParams);
      } else {
        ReaderInputParams readerInputParams = new ReaderInputParams();
        readerInputParams.book_id = recentInfo.book_id;
        readerInputParams.content_id = recentInfo.content_id;
        readerInputParams.order = size + "";
        readerInputParams.book_title = recentInfo.book_title;
        ReaderJumpConfig.startReaderActivity(this, readerInputParams);
      }
    }
  }

  @Override
  public boolean onItemLongClick(View view, int position) {
    // Already editing: the long press is consumed with no change.
    if (mAdapter.isEditable()) {
      return true;
    }
    mSwipeRefresh.finishRefreshing();
    int i = position - mAdapter.getHeaderViewsCount();
    // A long press past the data returns false, leaving the event unconsumed.
    if (i < mBookInfos.size()) {
      showEditMode();
      mAdapter.setEditable(true);
      Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
      mShelfDelBtn.startAnimation(animation);
      DisplayUtils.visible(mShelfDelBtn);
      showDelInfo();
      // Refresh and load-more stay off while editing; processCancelAll turns both back on.
      mSwipeRefresh.setEnableRefresh(false);
      mAdapter.enableLoadMore(false);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void showNewRecentBookInfos(BaseResult<List<RecentBookInfo>> baseResult) {
    // Page 1 replaces the list. An empty result clears it and shows empty status 3; otherwise the
    // list is cleared and the adapter's no-more-data flag reset before the new items are added.
    if (mParams.page == 1) {
      //空页面
      if (Utils.isEmptyList(baseResult.result.data)) {
        mEmptyLayout.setEmptyStatus(3);
        SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
        mBookInfos.clear();
        mAdapter.notifyDataSetChanged();
        return;
      } else {
        mBookInfos.clear();
        mAdapter.setIsNoMoreData(false);
      }
    }

    // Later pages append through addAll, which skips ids already present.
    addAll(baseResult.result.data);
    if (mEmptyLayout != null) {
      mEmptyLayout.hide();
    }

    SwipeRefreshHelper.swipeRefreshCompleted(mSwipeRefresh, mAdapter);
    //根据情况判断显示完毕
    if (mParams.page >= baseResult.result.total_page) {
      mAdapter.noMoreData();
    } else {
      mParams.page++;
    }
    mAdapter.notifyDataSetChanged();
  }

  private void addAll(List<RecentBookInfo> shelfBookList) {
    if (Utils.isEmptyList(shelfBookList)) {
      return;
    }
    for (RecentBookInfo shelfBook : shelfBookList) {
      // Linear scan per incoming book; the first matching book_id wins and later duplicates are
      // dropped.
      boolean isExist = false;
      for (RecentBookInfo bookInfo : mBookInfos) {
        if (TextUtils.equals(bookInfo.book_id, shelfBook.book_id)) {
          isExist = true;
          break;
        }
      }
      if (!isExist) {
        mBookInfos.add(shelfBook);
      }
    }
  }

  /**
   * Left empty; this page takes its data only through showNewRecentBookInfos.
   */
  @Override
  public void showRecentBookInfos(BaseResult<ShelfTopData> baseResult) {

  }

  @Override
  public void showShelfBookInfos(List<BookInfo> bookInfos, boolean isLoadMore) {

  }

  @Override
  public void showError(int code, String msg) {
    // Errors only change the empty layout when nothing is listed: status 3 for CODE_NO_DATA, 2
    // otherwise. With items on screen the error shows nothing.
    if (Utils.isEmptyList(mBookInfos)) {
      if (code == BaseObserver.CODE_NO_DATA) {
        mEmptyLayout.setEmptyStatus(3);
      } else {
        mEmptyLayout.setEmptyStatus(2);
      }
    }
  }

  @Override
  public void showContent(ShelfTopData data) {
  }

  @Override
  public void showAddToShelf(BookInfo bookInfo) {
  }

  @Override
  public void showLoading(String msg) {
    // Status 1 is the loading state; msg is not used.
    mEmptyLayout.setEmptyStatus(1);
  }

  @Override
  public void dismissLoading() {
    if (mEmptyLayout != null) {
      mEmptyLayout.hide();
    }
    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
      mLoadingDialog.dismiss();
    }
  }

  /**
   * Adds a fixed-size, vertically centred label to the given title container and returns it so the
   * caller can attach a click listener.
   */
  private TextView addEditModeBtn(FrameLayout left, CharSequence text) {
    TextView textView = new TextView(this);
    textView.setText(text);
    textView.setGravity(Gravity.CENTER);
    textView.setTextColor(Color.parseColor("#333333"));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getResources().getDimensionPixelSize(R.dimen.px_46));
    Utils.setBackground(textView, getResources().getDrawable(R.drawable.edit_mode_bg));
    int width = getResources().getDimensionPixelSize(R.dimen.px_132);
    int height = getResources().getDimensionPixelSize(R.dimen.px_75);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    params.gravity = Gravity.CENTER_VERTICAL;
    left.addView(textView, params);
    return textView;
  }

  /**
   * Only restores the title bar and adapter flag; every caller pairs it with processCancelAll to
   * reset selection and paging.
   */
  private void cancelEditMode() {
    mTitle.getBack().setVisibility(View.VISIBLE);
    mSelectAllTv.setVisibility(View.GONE);
    // Also removes the cancel button added by showEditMode.
    mTitle.getRightContainer().removeAllViews();
    mAdapter.setEditable(false);
  }

  private void showEditMode() {
    mTitle.getBack().setVisibility(View.GONE);
    mAdapter.setEditable(true);
    mSelectAllTv = addEditModeBtn(mTitle.getLeftContainer(), "全选");
    mSelectAllTv.setOnClickListener(v -> {
      processSelectAll();
    });
    TextView cancelBtn = addEditModeBtn(mTitle.getRightContainer(), "取消");
    cancelBtn.setOnClickListener(v -> {
      cancelEditMode();
      processCancelAll();
    });
  }

  private void processSelectAll() {
    int count = 0;
    // Flags every item, including ones that a tap in onItemClick cannot select, so the count
    // equals the list size.
    for (RecentBookInfo info : mBookInfos) {
      info.is_selected = true;
      count++;
    }
    mCheckCount = count;
    showDelInfo();
    mAdapter.setEditable(true);
    mAdapter.notifyDataSetChanged();
  }

  /**
   * Resets the count and reloads page 1 instead of clearing each flag; the page-1 response then
   * replaces the list.
   */
  private void processCancelAll() {
    mCheckCount = 0;
    showDelInfo();
    mAdapter.setEditable(false);
    mParams.page = 1;
    mShelfPresenter.getRecentInfos(mParams);
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
    mShelfDelBtn.startAnimation(animation);
    DisplayUtils.gone(mShelfDelBtn);
    mSwipeRefresh.setEnableRefresh(true);
    mAdapter.enableLoadMore(true);
  }

  private void showDelInfo() {
    // Fills the del_format string with the current count.
    mShelfDelBtn.setText(getString(R.string.del_format, String.valueOf(mCheckCount)));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back while editing leaves edit mode instead of closing the page.
    if (keyCode == KeyEvent.KEYCODE_BACK && mAdapter.isEditable()) {
      cancelEditMode();
      processCancelAll();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Adds or removes one to mirror the toggle just made in onItemClick, then refreshes the delete
   * button text.
   */
  private void processCheck(boolean check) {
    if (check) {
      mCheckCount++;
    } else {
      mCheckCount--;
    }
    showDelInfo();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(getClass().getSimpleName());  // [1]统计页面
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(getClass().getSimpleName());    // 页面统计
  }
}
