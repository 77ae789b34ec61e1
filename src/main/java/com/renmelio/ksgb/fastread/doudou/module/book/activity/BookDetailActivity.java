/*
 * Shows one book's detail page, opened by route with the id in the book_id extra or replaced from
 * push data through parseVipJpush. onCreate binds the views and reads the id before setupViews
 * builds the adapter and starts the details request through BookCityPresenter, which answers via
 * showContent or showError. A result fills the header, the publisher footer, the recommendation
 * sections and the shelf button. It is also cached in bookDetails so shelf clicks and ShelfEvents
 * can flip join_bookcase.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookDetailsAdapter;
import com.renmelio.books.fastread.doudou.module.book.bean.SelectedBookInfo;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.view.AdBookDetailsHeaderLayout;
import com.renmelio.books.fastread.doudou.module.bookcity.bean.BookDetailsBean;
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.view.BookReadErrorLayout;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/book/detail")
public class BookDetailActivity extends BaseActivity implements View.OnClickListener, ContentView {

	/**
	 * Taken from the intent and overwritten by parseVipJpush; it keys the details request, shelf
	 * and download actions, statistics and this activity's tag.
	 */
	private String bookId;
	RecyclerView recyclerView;
	EmptyLayout emptyLayout;
	TwinklingRefreshLayout refreshLayout;
	TextView joinShelfButton;
	FrameLayout bottomContainer;
	TextView startReadButton;

	BookDetailsAdapter adapter;
	/**
	 * Shared by reference with the adapter, so sections appended here appear after
	 * notifyDataSetChanged.
	 */
	List<SelectedBookInfo> selectedBooks = new ArrayList<>();
	AdBookDetailsHeaderLayout headerLayout;
	private BookReadErrorLayout errorLayout;
	View footerView;

	/**
	 * Null until the first result arrives, and shelf clicks do nothing while it is null.
	 */
	BookDetailsBean bookDetails;

	BookCityPresenter presenter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_details_layout);

		recyclerView = findViewById(R.id.recyler_view);
		emptyLayout = findViewById(R.id.empty_layout);
		refreshLayout = findViewById(R.id.swipe_refresh);
		joinShelfButton = findViewById(R.id.join_shelf);
		bottomContainer = findViewById(R.id.bottom_container);
		startReadButton = findViewById(R.id.start_read);

		// One listener serves all three buttons; onClick tells them apart by view id.
		DisplayUtils.setOnClickListener(this, this, R.id.join_shelf, R.id.download_bookinfo, R.id.start_read);

		// The id must be known before setupViews, which uses it for reading progress, the request
		// and statistics.
		readBookIdFromIntent();
		parseVipJpushChannel();
		setupViews();
		setActivityTag();
	}

	private void setupViews() {
		setTitle("书籍详情");
		// The label depends on whether reading progress exists for this book.
		boolean isExistRead = SettingManager.getInstance().isReadBook(bookId);
		startReadButton.setText(isExistRead ? "继续阅读" : "免费阅读");
		refreshLayout.setPureScrollModeOn();
		presenter = new BookCityPresenter(lifeCyclerSubject);
		presenter.setBookDetailsView(this);
		adapter = new BookDetailsAdapter(selectedBooks);
		RecyclerViewHelper.initRecyclerViewV(this, recyclerView, adapter);
		presenter.getBookDetails(bookId);
		EventBus.getDefault().register(this);
		// Retry from the empty layout repeats the details request with the same id.
		emptyLayout.setRetryListener(this::reloadBookDetails);
		AdPresenter.pvuvStatics("book_detail", bookId);


		mTitle.getLeftContainer().setOnClickListener(this::onBackClicked);
		// The right title slot gets a home icon added below and is then made visible; tapping it
		// opens the home page with tab_index 1 and sub_tab_index 0.
		mTitle.getRightContainer().setOnClickListener(BookDetailActivity::openHomePage);
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.mipmap.ic_home_btn);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		mTitle.getRightContainer().addView(imageView, frameParams);
		DisplayUtils.visible(mTitle.getRightContainer());
	}

	private void reloadBookDetails() {
		presenter.getBookDetails(bookId);
	}

	private void onBackClicked(View view) {
		returnToHomeOrFinish();
	}

	private static void openHomePage(View view) {
		Map<String, String> jumpParams = new HashMap<>();
		jumpParams.put("tab_index", "1");
		jumpParams.put("sub_tab_index", "0");
		ARouterUtils.toActivity("/home/page", jumpParams);
	}

	/**
	 * Uses the book id as the activity tag, the same value returnToHomeOrFinish hands to
	 * ActivityMgr.
	 */
	@Override
	protected String getSpecifyTag() {
		return bookId;
	}

	private void returnToHomeOrFinish() {
		ActivityMgr.getInstance().returnToFirstOrFinish(BookDetailActivity.class, bookId);
	}

	@Override
	public void showContent(Object object) {
		// Unchecked cast: the presenter must deliver a BaseResult of BookDetailsBean here, or a
		// ClassCastException follows.
		handleDetailsResult((BaseResult<BookDetailsBean>) object);
	}

	@Override
	public void showLoading(String tag) {

	}

	@Override
	public void dismissLoading() {
		if (emptyLayout != null) {
			emptyLayout.hide();
		}
	}

	private void readBookIdFromIntent() {
		bookId = getIntent().getStringExtra("book_id");
		// A missing or empty extra only hides the empty layout; onCreate still continues, and
		// setupViews requests details with that value.
		if (TextUtils.isEmpty(bookId)) {
			dismissLoading();
			return;
		}
	}

	public void handleDetailsResult(BaseResult<BookDetailsBean> result) {
		// Header and footer are built once, on the first result, so a retry does not add more
		// copies. They are attached even when the data turns out to be null.
		dismissLoading();
		if (headerLayout == null) {
			headerLayout = new AdBookDetailsHeaderLayout(this);
			footerView = LayoutInflater.from(this).inflate(R.layout.item_book_details_cpinfo_footer, null);
			adapter.addHeaderView(headerLayout);
			adapter.addFooterView(footerView);
		}
		if (result.result.data == null) {
			return;
		}
		// The publisher line shows only when origin_company is non-empty, formatted from
		// shelves_time, origin_company and target_company. Otherwise the text is removed while its
		// title keeps its space.
		if (result.result.data.cp_info != null && !TextUtils.isEmpty(result.result.data.cp_info.origin_company)) {
			TextView cpInfo = footerView.findViewById(R.id.cp_info);
			View titleCpInfo = footerView.findViewById(R.id.cp_info_title);
			DisplayUtils.visible(cpInfo, titleCpInfo);
			cpInfo.setText(getString(R.string.book_details_cp, result.result.data.cp_info.shelves_time, result.result.data.cp_info.origin_company, result.result.data.cp_info.target_company));
		} else {
			TextView cpInfo = footerView.findViewById(R.id.cp_info);
			View titleCpInfo = footerView.findViewById(R.id.cp_info_title);
			DisplayUtils.gone(cpInfo);
			DisplayUtils.invisible(titleCpInfo);
		}

		headerLayout.refreshByBookInfo(result.result.data.book_info, result.result.data.last_chapter_info);
		addRecommendSections(result.result.data);
		adapter.notifyDataSetChanged();

		bookDetails = result.result.data;
		if (bookDetails != null && bookDetails.book_info != null) {
			DisplayUtils.visible(bottomContainer, startReadButton);
			// Only the string "0" means not on the shelf; any other value, null included, shows
			// the added state.
			if ("0".equals(bookDetails.book_info.join_bookcase)) {
				joinShelfButton.setText("加入书架");
				joinShelfButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_detail_join_shelf, 0, 0);
			} else {
				joinShelfButton.setText("已加入书架");
				joinShelfButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_added_shelf, 0, 0);
			}
		}
	}

	@Override
	public void showError(int errorCode, String msg) {
		dismissLoading();
		// CODE_NO_DATA selects empty status 3 and every other error selects status 2. A code of -1
		// replaces the server message with the standard network tip.
		int emptyStatus = errorCode == BaseObserver.CODE_NO_DATA ? 3 : 2;
		if (emptyLayout != null) {
			emptyLayout.setEmptyStatus(emptyStatus);
		}
		ToastUtil.showStaticMessage(errorCode == -1 ? getString(R.string.standard_net_tip) : msg);
		// Code 21021 additionally brings up the dedicated error layout.
		if (errorCode == 21021) {
			showErrorLayout(errorCode);
		}
	}

	private void showErrorLayout(int errCode) {
		// The stub is inflated at most once and the result cached, since after inflation the stub
		// leaves the hierarchy. If the stub is missing, nothing is shown.
		if (errorLayout == null) {
			ViewStub stub = findViewById(R.id.err_stub);
			if (stub != null) {
				errorLayout = stub.inflate().findViewById(R.id.err_handle_container);
			}
		}
		if (errorLayout != null) {
			errorLayout.refreshByErrorCode(errCode);
			// Hidden so the empty layout does not cover the error layout.
			if (emptyLayout != null) {
				emptyLayout.hide();
			}
		}
	}

	/**
	 * Appends up to two sections in fixed order: type 1 for like_book, then type 2 for
	 * like_shudan. An empty list adds no section, and each call appends without clearing
	 * selectedBooks.
	 */
	private void addRecommendSections(BookDetailsBean bookDetailsBean) {
		if (!Utils.isEmptyList(bookDetailsBean.like_book)) {
			SelectedBookInfo selectedBookInfo = new SelectedBookInfo();
			selectedBookInfo.type = 1;
			selectedBookInfo.list = bookDetailsBean.like_book;
			selectedBooks.add(selectedBookInfo);
		}
		if (!Utils.isEmptyList(bookDetailsBean.like_shudan)) {
			SelectedBookInfo selectedBookInfo = new SelectedBookInfo();
			selectedBookInfo.type = 2;
			selectedBookInfo.list = bookDetailsBean.like_shudan;
			selectedBooks.add(selectedBookInfo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session and page timing pair with onPause, keyed by the class's simple name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling and gives ActivityMgr the class and book id, the
		// same as the title back button.
		returnToHomeOrFinish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the header, detaches the presenter and drops the bus registration made in
		// setupViews.
		if (headerLayout != null) {
			headerLayout.recycle();
		}
		presenter.detachView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.join_shelf) {
			// Toggles shelf membership from the cached flag. The button and flag change only when
			// the resulting ShelfEvent arrives.
			if (bookDetails != null && bookDetails.book_info != null) {
				BookPresenter bookPresenter = new BookPresenter(lifeCyclerSubject);
				if ("0".equals(bookDetails.book_info.join_bookcase)) {
					bookPresenter.joinBookShelf(bookId);
				} else {
					bookPresenter.delFromBookShelf(bookId);
				}
			}
		} else if (id == R.id.download_bookinfo) {
			// Downloading needs a signed-in user; anyone else is sent to the login page with an
			// empty phone extra.
			if (!MMKVUserManager.getInstance().isUserLogin()) {
				ARouterUtils.toActivity("/personal/login_in",
						"phone", "");
			} else {
				ARouterUtils.toActivity("/download/download_chapter",
						"book_id", bookId);
			}
		} else if (id == R.id.start_read) {
			startReading();
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleShelfEvent(ShelfEvent event) {
		switch (event.code) {
			// joined the shelf
			case 9:
				// obj must be a BookInfo here, and events for other books are ignored. Setting
				// join_bookcase makes the next click remove the book instead of adding it.
				BookInfo bookInfo = (BookInfo) event.obj;
				if (bookInfo != null && TextUtils.equals(bookInfo.book_id, bookId)) {
					joinShelfButton.setText("已加入书架");
					joinShelfButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_added_shelf, 0, 0);
					ToastUtil.showStaticMessage("加入书架成功");
					if (bookDetails != null && bookDetails.book_info != null) {
						bookDetails.book_info.join_bookcase = "1";
					}
				}
				break;
			// removed from the shelf
			case 11:
				// obj must be a list of id strings. The loop variable shadows the field, so each
				// id is compared with the loaded book's id. Unlike the join case, no toast is
				// shown.
				List<String> removedBookList = (List<String>) event.obj;
				for (String bookId : removedBookList) {
					if (bookDetails != null && bookDetails.book_info != null && bookId.equals(bookDetails.book_info.book_id)) {
						joinShelfButton.setText("加入书架");
						bookDetails.book_info.join_bookcase = "0";
						joinShelfButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_detail_join_shelf, 0, 0);
					}
				}
				break;

		}
	}

	public void startReading() {
		ReaderInputParams params = new ReaderInputParams();
		// The button switches to continue reading at once, without waiting for the reader.
		params.book_id = bookId;
		ReaderJumpConfig.startReaderActivity(getActivity(), params);
		startReadButton.setText("继续阅读");
	}

	@Override
	public void finish() {
		// Every finish, from back or any other path, calls jumpToHomeIfNeed before closing.
		Utils.jumpToHomeIfNeed();
		super.finish();
	}

	@Override
	protected void parseVipJpush(NotifyBean notifyBean) {
		// Replaces the id taken from the intent with the notification's book id for every later
		// use of the field.
		bookId = notifyBean.notify_book_id;
	}
}
