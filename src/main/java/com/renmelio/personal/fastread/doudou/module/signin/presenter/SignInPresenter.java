/*
 * Runs the sign-in screen's three requests through one SingInService, each composed with the
 * presenter's asyncRequest transformer. getSignInInfos loads the day list into the attached
 * ContentView, showing loading first and errors on failure; signIn submits a sign-in and
 * broadcasts the outcome as a SignInEvent on the default EventBus; isSignInToday reports today's
 * record to a caller-supplied callback. setSignInView must be called before getSignInInfos runs
 * with a network, since showLoading is called on the view directly. detachView drops the view
 * reference.
 */
package com.renmelio.personal.fastread.doudou.module.signin.presenter;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.base.basemvp.ContentView;
import com.renmelio.common.fastread.doudou.base.basemvp.LifecyclePresenter;
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.signin.bean.SignInBean;
import com.renmelio.personal.fastread.doudou.module.signin.bean.SignInResultBean;
import com.renmelio.personal.fastread.doudou.module.signin.retrofit.SingInService;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import io.reactivex.subjects.Subject;
import io.reactivex.disposables.Disposable;

public class SignInPresenter extends LifecyclePresenter {

    /**
     * Created once in the constructor and shared by all three requests.
     */
    SingInService singInService;
    ContentView<BaseResult<List<SignInBean>>> mSignInView;

    public SignInPresenter(Subject eventSubject) {
        super(eventSubject);
        singInService = RetrofitHelper.getInstance().createService(SingInService.class);
    }

    public void setSignInView(ContentView<BaseResult<List<SignInBean>>> signInView) {
        mSignInView = signInView;
    }

    /**
     * 获得签到信息
     */
    public void getSignInInfos() {
        // Without a network the view, if set, gets code -1 and the standard network tip, and no
        // request is sent.
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            if(mSignInView != null) {
                mSignInView.showError(-1, Xutils.getContext().getString(R.string.standard_net_tip));
            }
            return;
        }
        mSignInView.showLoading("");
        singInService.getSignInInfos("1")
                .compose(this.<BaseResult<List<SignInBean>>>asyncRequest())
                .subscribe(new BaseObserver<List<SignInBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<SignInBean>> baseResult, List<SignInBean> data, Disposable d) {
                        // When mDisposable.isDisposed() holds, the result is dropped and loading is not
                        // dismissed.
                        if(mDisposable.isDisposed()){
                            return;
                        }
                        if(mSignInView != null) {
                            // Content is shown and loading dismissed only when
                            // BaseResult.isNotNull passes; otherwise the loading state stays.
                            if(BaseResult.isNotNull(baseResult)) {
                                mSignInView.showContent(baseResult);
                                mSignInView.dismissLoading();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
                        // A disposed observer drops the error, like the response path above.
                        if(mDisposable.isDisposed()){
                            return;
                        }
                        if(mSignInView != null){
                            mSignInView.showError(errorCode, msg);
                            mSignInView.dismissLoading();
                        }
                    }
                });
    }

    /**
     * 签到事件
     */
    public void signIn(){
        singInService.signIn()
                .compose(this.asyncRequest())
                .subscribe(new BaseObserver<SignInResultBean>() {
                    @Override
                    public void onResponse(BaseResult<SignInResultBean> baseResult, SignInResultBean data, Disposable d) {
                        SignInEvent signInEvent = new SignInEvent();
                        if(BaseResult.isNotNull(baseResult)){
                            // Maps the server status code: 0 copies coins and streak into the
                            // event, 21021 is passed through as is, and any other code becomes
                            // status 2.
                            switch (baseResult.result.status.code){
                                case 0://签到成功
                                    signInEvent.status = 0;
                                    signInEvent.coin = baseResult.result.data.coin;
                                    signInEvent.continueDay = baseResult.result.data.continue_day;
                                    break;
                                case 21021:
                                    signInEvent.status = 21021;
                                    break;
                                default:
                                    signInEvent.status = 2;
                                    break;
                            }
                        }


                        // Posted in every response case; if isNotNull fails, the event keeps
                        // whatever status SignInEvent starts with.
                        EventBus.getDefault().post(signInEvent);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
                        // A failed request posts status 2, the same as an unrecognized server
                        // code, so subscribers cannot tell the two apart.
                        EventBus.getDefault().post(new SignInEvent(2));
                    }
                });
    }

    /**
     * Unlike getSignInInfos, the callback is used without a null check, so a non-null callback is
     * required; offline it gets code -1 and "no net".
     */
    public void isSignInToday(final INetCommCallback<SignInBean> callback){
        if (!NetUtils.isNetworkAvailable(Xutils.getContext())) {
            callback.onError(-1, "no net");
            return;
        }
        singInService.todayIsSignIn("1")
                .compose(this.<BaseResult<SignInBean>>asyncRequest())
                .subscribe(new BaseObserver<SignInBean>() {

                    @Override
                    public void onResponse(BaseResult<SignInBean> baseResult, SignInBean data, Disposable d) {
                        // Results that arrive after the observer is disposed are dropped, so the
                        // callback is then never called.
                        if(mDisposable.isDisposed()){
                            return;
                        }
                        callback.onResponse(data);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        super.onError(errorCode, msg);
                        if(mDisposable.isDisposed()){
                            return;
                        }
                        callback.onError(errorCode, msg);
                    }
                });

    }

    /**
     * Clearing the view makes later getSignInInfos results skip all view updates; signIn results
     * still go to EventBus.
     */
    @Override
    public void detachView() {
        super.detachView();
        mSignInView = null;
    }
}
