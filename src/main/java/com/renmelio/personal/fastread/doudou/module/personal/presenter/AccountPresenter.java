/*
 * Routes the account page's charge and consume record requests from a view to PersonCenterModel
 * and the results back. The caller attaches ContentView targets through the setters, then calls a
 * get method with paging parameters. The model's callback dismisses the view's loading state and
 * then shows either the content or the error. detachView cancels the model's in-flight requests
 * and clears every view field, so a late callback finds a null view and returns without touching
 * the UI.
 */
package com.renmelio.personal.fastread.doudou.module.personal.presenter;

import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CommentBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.ThirdBindInfo;

import java.util.List;

import io.reactivex.subjects.Subject;

/**
 * 我的账户页面
 */

public class AccountPresenter extends LifecyclePresenter {

    /**
     * The model owns the Disposable handles of this presenter's requests, which is why detachView
     * must cancel through it.
     */
    PersonCenterModel mModel = new PersonCenterModel();

    ContentView<BaseResult<ThirdBindInfo>> mThridView;

    ContentView<BaseResult<List<ChargeBean>>> mChargeView;//充值/购买记录

    ContentView<BaseResult<List<ConsumeBean>>> mConsumeView;//消费记录

    ContentView<BaseResult<List<CommentBean>>> mCommentView;//评论记录

    public AccountPresenter(Subject eventSubject) {
        super(eventSubject);
    }

    /**
     * Takes a raw ContentView, so the BaseResult<ThirdBindInfo> type of the field is not checked
     * here.
     */
    public void setThirdBindView(ContentView contentView) {
        mThridView = contentView;
    }

    public void setChargeView(ContentView<BaseResult<List<ChargeBean>>> mView) {
        this.mChargeView = mView;
    }

    public void setConsumeView(ContentView<BaseResult<List<ConsumeBean>>> mView) {
        this.mConsumeView = mView;
    }

    public void setCommentView(ContentView<BaseResult<List<CommentBean>>> mView) {
        this.mCommentView = mView;
    }

    /**
     * When offline, the model calls onError(-1, "no net") before any request, so the view gets
     * showError without a request being made.
     */
    public void getChargeInfos(PageRequestParams pageRequestParams) {
        mModel.getChargeInfos(pageRequestParams, new INetCommCallback<BaseResult<List<ChargeBean>>>() {

            @Override
            public void onResponse(BaseResult<List<ChargeBean>> result) {
                // The view may never have been set, or detachView may already have cleared it, so
                // any result that arrives then is dropped.
                if (mChargeView == null) {
                    return;
                }
                // Loading is dismissed before content or error is shown, so the view stops its
                // loading state in either outcome.
                mChargeView.dismissLoading();
                mChargeView.showContent(result);
            }

            @Override
            public void onError(int code, String msg) {
                if (mChargeView == null) {
                    return;
                }
                mChargeView.dismissLoading();
                mChargeView.showError(code,msg);
            }
        });
    }

    /**
     * Unlike the charge path, the model makes no network check here, and every failure reaches
     * showError with code -100 rather than the server's code.
     */
    public void getConsumeInfos(PageRequestParams pageRequestParams) {
        mModel.getConsumeInfos(pageRequestParams, new INetCommCallback<BaseResult<List<ConsumeBean>>>() {
            @Override
            public void onResponse(BaseResult<List<ConsumeBean>> result) {
                if (mConsumeView == null) {
                    return;
                }
                mConsumeView.dismissLoading();
                mConsumeView.showContent(result);
            }

            @Override
            public void onError(int code, String msg) {
                if (mConsumeView == null) {
                    return;
                }
                mConsumeView.dismissLoading();
                mConsumeView.showError(code,msg);
            }
        });
    }

    /**
     * Cancelling comes before the views are cleared, so disposed requests stop, and any callback
     * that still runs sees null views.
     */
    @Override
    public void detachView() {
        mModel.cancel();
        mChargeView = null;
        mConsumeView = null;
        mCommentView = null;
        mThridView = null;
    }

}
