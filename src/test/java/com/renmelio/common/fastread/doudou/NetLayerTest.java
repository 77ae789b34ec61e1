/*
 * Checks the app's network layer against a local server started once for the class. The checks
 * cover the configured host, signed requests for the ad configuration and for a paged list, and
 * how BaseObserver routes a server error status or an unreachable host to onError. Each test
 * builds a service through RetrofitHelper or a DynamicSimpleRetrofit subclass and blocks on its
 * Observable, so assertions run on finished results. The tests share only the server and the app's
 * configuration.
 */
package com.renmelio.common.fastread.doudou;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADsService;
import com.renmelio.common.fastread.doudou.common.business.pay.PayService;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.AliOrderBean;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.OrderRequestParams;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.common.fastread.doudou.common.net.retrofit.DynamicSimpleRetrofit;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.earn.fastread.doudou.module.makemoney.bean.ApprenticeBean;
import com.renmelio.earn.fastread.doudou.module.makemoney.retrofit.MakeMoneyService;
import com.renmelio.testing.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The network core: the app's Retrofit chain against the server stand-in, and its result/observer rules. */
@RunWith(RobolectricTestRunner.class)
public class NetLayerTest {

    /**
     * Runs once before any test, so every request in the class has a server to answer it.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void settingsPointTheAppAtTheLocalServer() {
        // The server config value and the host string resource must agree, so code reading either
        // one reaches the same local address.
        assertEquals("http://127.0.0.1:18080/", Xutils.getServerConfig("MAIN_HOST"));
        assertEquals(Xutils.getServerConfig("MAIN_HOST"), Xutils.getContext().getString(R.string.host));
    }

    @Test
    public void adConfigurationComesSignedThroughTheCommonParameters() {
        // The two-argument createService picks the DynamicSimpleRetrofit chain, and blockingFirst
        // waits for the parsed body instead of a pending request.
        BaseResult<List<ADConfigBean>> answer = RetrofitHelper.getInstance()
                .createService(DynamicSimpleRetrofit.class, ADsService.class).getNewAdsConfig().blockingFirst();
        // the server checks app_token against the parameters the interceptor added: a bad signature is refused
        assertEquals(0, answer.result.status.code);
        // The flag is OR-ed over every bean, so one entry with ad_position "1" is enough; an empty
        // data list leaves it false and fails the test.
        boolean splash = false;
        for (ADConfigBean bean : answer.result.data) {
            splash |= "1".equals(bean.ad_position);
        }
        assertTrue(splash);
    }

    @Test
    public void objParameterGoesAsSignedSeparateFields() {
        // Page and size get different values, so a swapped or dropped field shows up when the
        // server echoes them back as cur_page and num.
        PageRequestParams params = new PageRequestParams();
        params.page = 3;
        params.num = 5;
        BaseResult<List<ApprenticeBean>> answer = RetrofitHelper.getInstance().createService(MakeMoneyService.class)
                .getApprenticeList(params).blockingFirst();
        assertEquals(0, answer.result.status.code);
        assertEquals(3, answer.result.cur_page);
        assertEquals(5, answer.result.num);
    }

    @Test
    public void errorStatusReachesOnErrorNotOnResponse() {
        OrderRequestParams params = new OrderRequestParams();
        params.total_fee = 0;
        // These are one-element arrays because the anonymous observer can only capture final
        // locals but must record what it received.
        final int[] code = {0};
        final boolean[] response = {false};
        // blockingSubscribe delivers every callback on this thread before it returns, so the
        // assertions below see the observer's final state.
        RetrofitHelper.getInstance().createService(PayService.class)
                .getAliOrder(JsonUtils.jsonStrToMap(params.toJsonStr()))
                .blockingSubscribe(new BaseObserver<AliOrderBean>() {
                    @Override
                    public void onResponse(BaseResult<AliOrderBean> result, AliOrderBean data, Disposable disposable) {
                        response[0] = true;
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        code[0] = errorCode;
                    }
                });
        // A non-zero status must not count as a response, and the server's own code, 10002 for
        // this zero-fee order, arrives unchanged as errorCode.
        assertFalse(response[0]);
        assertEquals(10002, code[0]);
    }

    @Test
    public void unreachableServerReachesOnErrorAsNetworkError() throws Exception {
        int port;
        // Port 0 asks the system for a free port; closing the socket at the end of the try leaves
        // that port with no listener, so the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // the app's own chain (logging interceptor included), pointed at a local port nobody listens on
        final int[] code = {0};
        // The anonymous subclass overrides only the base URL and keeps the rest of the app's
        // chain.
        new DynamicSimpleRetrofit() {
            @Override
            protected String getBaseUrl() {
                return "http://127.0.0.1:" + port + "/";
            }
        }.createService(MakeMoneyService.class).getNotifyList().blockingSubscribe(new BaseObserver<List<String>>() {
            @Override
            public void onResponse(BaseResult<List<String>> result, List<String> data, Disposable disposable) {
            }

            @Override
            public void onError(int errorCode, String msg) {
                code[0] = errorCode;
            }
        });
        // A failed connection maps to CODE_NET_ERROR rather than to any server status.
        assertEquals(BaseObserver.CODE_NET_ERROR, code[0]);
    }
}
