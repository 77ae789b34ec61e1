/*
 * Shows a chat-style message list that the presenter fills page by page, adds pushed messages
 * live, and reloads when the signed-in user changes. onCreateView inflates the layout and calls
 * initView. initView attaches the presenter to this fragment, hands the messages list to the
 * adapter and asks for the first page. Results come back through the MessageView callbacks.
 * Pull-to-refresh asks the presenter for older pages, which are inserted at the top.
 * MessageDispatcher delivers single new messages to diposeMessage, which appends them at the
 * bottom. The EventBus and dispatcher registrations made during view creation are undone in
 * onDestroyView.
 */
package com.renmelio.novel.fastread.doudou.module.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dl7.recycler.helper.RecyclerViewHelper;
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.interfaces.ICancelRefreshing;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout;
import com.renmelio.novel.fastread.doudou.R;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageDispatcher;
import com.renmelio.novel.fastread.doudou.module.message.adapter.MessageAdapter;
import com.renmelio.novel.fastread.doudou.module.message.presenter.MessagePresenter;
import com.renmelio.novel.fastread.doudou.module.message.presenter.MessageView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment implements ICancelRefreshing, IDisposeMessage, MessageView {
    EmptyLayout emptyLayout;
    TwinklingRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    MessageAdapter adapter;
    Toast toast;
    MessagePresenter presenter;

    /**
     * Backing list passed to the adapter; every change made here is followed by
     * notifyDataSetChanged so the adapter redraws it.
     */
    List<MessageBean> messages = new ArrayList<>();
    /**
     * User seen when the view was built, compared in handleBindEvent to tell whether the account
     * really changed.
     */
    String userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_layout, container, false);
        recyclerView = view.findViewById(R.id.recyler_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        initView();
        // Registered with the view and unregistered in onDestroyView, so BindEvent is only handled
        // while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView() {
        presenter = new MessagePresenter(lifeCyclerSubject);
        presenter.attachView(this);

        adapter = new MessageAdapter(getActivity(), messages);
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dip2px(getActivity(), 10.0F));

        refreshLayout.setBackgroundColor(getResources().getColor(R.color.color_msg_bg));
        // The pull gesture calls refresh, which loads an older page rather than re-fetching the
        // newest.
        SwipeRefreshHelper.init(refreshLayout, () -> refresh());
        toast = ToastCompat.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT);
        RecyclerViewHelper.initRecyclerViewV(getActivity(), recyclerView, false, adapter);
        presenter.getMessages();
        emptyLayout.setRetryListener(() -> reload());
        MessageDispatcher.getInstance().addListener(this);
        userId = UserUtils.getUserId();
    }

    private void refresh() {
        presenter.loadMore();
    }

    private void reload() {
        // Retry path from the empty layout: existing items are dropped so the first page is not
        // shown twice.
        adapter.cleanItems();
        presenter.getMessages();
    }

    @Override
    public void cancel() {
        SwipeRefreshHelper.controlRefresh(refreshLayout, false);
    }

    @Override
    public void showContent(List<MessageBean> content) {
        addMessages((List<MessageBean>) content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes each registration made in onCreateView and initView.
        presenter.detachView();
        toast.cancel();
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindEvent(BindEvent event){

        switch (event.code){

            case BindEvent.SUCCESS :
              String _uid = UserUtils.getUserId();
              // A bind for the same user keeps the current list; only a different id triggers the
              // reset below.
              if(userId.equals(_uid)) return;

              userId = _uid;
              messages.clear();
              adapter.notifyDataSetChanged();
              // Paging state is reset before fetching, so the first page is requested again for
              // the new user.
              presenter.reset();
              presenter.getMessages();
              break;
        }
    }

    @Override
    public void showNoMoreData() {
        cancel();
        toast.show();
    }

    public void addMessages(List<MessageBean> list) {
        // Size is taken before inserting, so the scroll runs only for the first load. From empty,
        // a page of 20 scrolls to index 19, the newest. With 20 shown, 20 older ones are added at
        // index 0 and the position is left alone.
        int size = messages.size();
        // older messages go to the top of the list
        messages.addAll(0, list);
        SwipeRefreshHelper.controlRefresh(refreshLayout, false);
        if (emptyLayout != null) {
            emptyLayout.hide();
        }
        if (size <= 0) {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int errorType, String errorMsg) {
        // Errors replace the screen with status 3 only when nothing is shown; a failed page load
        // keeps the existing messages.
        if (Utils.isEmptyList(messages)) {
            emptyLayout.setEmptyStatus(3);
            SwipeRefreshHelper.controlRefresh(refreshLayout, false);
        }
    }

    @Override
    public void showLoading(String msg) {
        // Status 1 is set while the presenter loads; dismissLoading hides the layout again.
        emptyLayout.setEmptyStatus(1);
    }

    @Override
    public void dismissLoading() {
        if (emptyLayout != null) emptyLayout.hide();

    }

    @Override
    public void diposeMessage(MessageBean msg) {
        if (msg != null) {
            // Pushed messages go at the bottom, the newest end, and the list scrolls to them; null
            // input is ignored.
            messages.add(msg);
            recyclerView.scrollToPosition(messages.size() - 1);
            adapter.notifyDataSetChanged();
            if (emptyLayout != null) emptyLayout.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, both keyed by the class's simple name for analytics.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
