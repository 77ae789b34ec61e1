/*
 * Base fragment that defers its first data load until the view is created and the page is visible,
 * then calls updateViews. It also offers transformers that run work on the io scheduler and
 * deliver on the main thread. They stop when onDestroy emits the destroy action to the fragment's
 * own subject, and one of them also unwraps a BaseResult into its data.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseResultData;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;

public class BaseFragment extends Fragment {
    protected  Context mContext;
    protected View mFragView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("wcy","basefragment:onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("wcy","basefragment:onActivityCreated");
        isPrepared = true;
        // Visibility is read here because setUserVisibleHint may have run before the view existed.
        // For example, a ViewPager page created off screen gets false here and loads later, on the
        // swipe that sets the hint true.
        isVisible = getUserVisibleHint();
        loadData();
    }

    /**
     * 当前布局是否准备完成
     */
    protected boolean isPrepared;
    /**
     * 当前页面是否可见
     */
    protected boolean isVisible;
    /**
     * 当前数据是否已获取
     */
    protected boolean isFetchData;

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifeCyclerSubject.onNext(BaseActivity.ACTION_DESTORY);
    }

    protected Subject<Integer> lifeCyclerSubject = PublishSubject.create();

    /**
     * mContext is set only in onAttach, so this must not run before the fragment is attached.
     */
    protected boolean noNet() {
        return !NetUtils.isNetworkAvailable(mContext);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("wcy","basefragment:setUserVisibleHint");
        // A hint that arrives before onActivityCreated only records visibility, since loadData
        // returns while isPrepared is false.
        if (getUserVisibleHint()) {
            isVisible = true;
            loadData();
        } else {
            isVisible = false;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // isFetchData is set only after updateViews completes and this class never clears it, so
        // once one call has finished no further loads run.
        if (!isPrepared || !isVisible || isFetchData) {
            return;
        }
        updateViews();
        isFetchData = true;
    }


    protected void updateViews() {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideImageLoader.clearMemory(getActivity());
    }

    public <T> ObservableTransformer<T, T> asyncRequest() {
        return upstream -> upstream
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject);
    }

    public <T> ObservableTransformer<BaseResult<T>, T> asyncRequestData() {
        return upstream -> upstream
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject)
                .map(new BaseResultData<T>());
    }
}
