package com.renmelio.personal.fastread.doudou;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.renmelio.testing.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The one place where a payment succeeds: this test alone makes the Alipay stand-in answer paid, playing the
 * payment provider, which tells the server; the app then credits what the server says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoneyPaidTest.PaidPayTask.class)
public class MoneyPaidTest {

    /** Alipay as a test sees it: the order is paid, the provider tells the server, the app gets 9000. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo, boolean isShowPayLoading) throws Exception {
            String orderNo = orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1");
            // the server may run in another class loader of this process (another test's sandbox)
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("stub-server")) {
                    Class<?> server = Class.forName("server.StubServer", true, t.getContextClassLoader());
                    Object store = server.getField("store").get(server.getMethod("start").invoke(null));
                    synchronized (store) {
                        assertEquals("1", ((Map<?, ?>) store.getClass().getMethod("pay", String.class).invoke(store, orderNo)).get("status"));
                    }
                    return "resultStatus={9000};memo={};result={out_trade_no=" + orderNo + "}";
                }
            }
            throw new IllegalStateException("no server");
        }
    }

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void aPaidTopUpCreditsWhatTheServerSays() throws Exception {
        Activity main = AppRunner.launchToMain(40_000);
        main.findViewById(R.id.rb_person_parent).performClick();
        AppRunner.run(1000);
        Activity account = MoneyTest.open(main.findViewById(R.id.lin_charge));
        int coins = MoneyTest.coins(account);

        MoneyTest.click(account.getWindow().getDecorView(), "30元");
        ShadowDialog.getLatestDialog().findViewById(R.id.ali_container).performClick();
        AppRunner.run(2000);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        MoneyTest.click(account.getWindow().getDecorView(), "充值记录");
        AppRunner.run(1000);
        List<String> texts = MoneyTest.texts(account);
        assertEquals(coins + 3300, MoneyTest.coins(account));
        assertTrue(texts.toString(), texts.contains("+3300金币"));
        // the personal tab reloads on the same pay event
        assertTrue(AppRunner.visibleTexts(main).contains(String.valueOf(coins + 3300)));
        AppRunner.finishAll();
    }
}
