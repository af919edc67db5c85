/*
 * Every test opens the same cashier in setUp by scanning an order from the home menu, opening the
 * order screen and pressing its pay button. Each test then picks one channel through pay(), which
 * selects the channel and taps pay. The channel's progress is then read from the toast shown, from
 * private fields of the cashier's pay agents (reached by reflection), or from activities started
 * for a result. Every test ends by checking that order 71001 is still unpaid on the server.
 */
package com.neusoft.gopayyt.payment;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.DrugLoadingDialog;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.orderscan.OrderScanActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.wxapi.WXPayEntryActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.StubServer;

/**
 * The third-party channels of the cashier, on a scanned pharmacy order (百姓平价药房 offers them
 * all): each channel's request is answered by the stand-in, and the app ends with a payment not
 * made; the order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyChannelsTest {

    /**
     * Cashier shared by setUp and the tests; it is set only once its channels are visible.
     */
    private PayThirdActivity cashier;

    /** Scan to pay from the home menu, the scanned order's 结算, then the cashier's channels. */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        HomeActivity home = AppTestSupport.logIn();
        // Empties the started-activity queue so that later reads see only what the scan flow
        // starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the login opened on the home screen is not part of this job
        }
        // Arguments used as they stand; the call starts the scanner for a result.
        home.executeFunc("1", "7", "扫码付");
        ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
        // The scanner start is also queued as a plain start; removing it means the peek below
        // waits for the order screen rather than returning at once.
        shadowOf(home).getNextStartedActivity();
        // Hands the home screen the scanner's answer, the scanned code under "value", which
        // triggers the order lookup.
        shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("value", "SCAN70001"));
        waitFor("the order screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        final OrderScanActivity order = startNext(home, OrderScanActivity.class);
        final TextView payer = (TextView) order.findViewById(R.id.textViewTitle);
        waitFor("the payer", () -> "张伟".equals(payer.getText().toString()));
        order.findViewById(R.id.textViewPay).performClick();
        // The order screen finishes as it opens the cashier, so finishing marks the cashier's
        // start.
        waitFor("the cashier", order::isFinishing);
        cashier = startNext(order, PayThirdActivity.class);
        // The bank Alipay row becomes visible only after the cashier has loaded the channels, so
        // tests never tap before that.
        waitFor("the channels", () -> cashier.findViewById(R.id.layoutAliJN).getVisibility() == View.VISIBLE);
    }

    /**
     * The channel row is selected first; tapping pay before that would not use the intended
     * channel.
     */
    private void pay(int channel) {
        cashier.findViewById(channel).performClick();
        cashier.findViewById(R.id.textViewPay).performClick();
    }

    private static Object field(Object of, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** A field of the cashier's pay agent (declared by the agent class the cashier subclasses). */
    private Object agentField(String agent, String name) throws Exception {
        Object value = field(cashier, PayThirdActivity.class, agent);
        // The cashier's agent field holds a subclass, so the wanted field is read from the class
        // it extends; null while the agent is not yet built, which lets waitFor keep polling.
        return value == null ? null : field(value, value.getClass().getSuperclass(), name);
    }

    /** WeChat was handed the stand-in's request; the user comes back from it without paying. */
    private void backFromWeChat() {
        // Pressing back on the WeChat result screen is the user returning without paying; it
        // yields the cancel toast.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onBackPressed();
        assertEquals("支付被取消", ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.state().isPaid("71001"));
    }

    @Test
    public void alipayFindsTheScannedOrderAndItsSdkReportsNoPayment() {
        pay(R.id.layoutAlipay);
        waitFor("the Alipay answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付"));
        // The order was found: the not-found toast was never shown, even though the SDK ends
        // without payment.
        assertFalse(ShadowToast.showedToast("订单不存在"));
        assertFalse(StubServer.state().isPaid("71001"));
    }

    @Test
    public void weChatIsHandedTheRequestAndComingBackFromItIsACancel() throws Exception {
        pay(R.id.layoutWechat);
        waitFor("the WeChat request", () -> agentField("wechatPayAgent", "api") != null);
        backFromWeChat();
    }

    @Test
    public void weChatThroughTheBankIsHandedTheRequestAndComingBackIsACancel() throws Exception {
        pay(R.id.layoutWxJN);
        waitFor("the WeChat request", () -> agentField("jnWxPayAgent", "api") != null);
        backFromWeChat();
    }

    @Test
    public void alipayThroughTheBankGetsTheOrderAndItsSdkReportsNoPayment() throws Exception {
        pay(R.id.layoutAliJN);
        waitFor("the Alipay answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付"));
        // The bank Alipay agent holds the order's unified id, so the request reached the server
        // and was answered.
        assertEquals("US71001", agentField("jnAlipayAgent", "orderId"));
        assertFalse(StubServer.state().isPaid("71001"));
    }

    @Test
    public void unionPayOnlineGetsTheTradeNumberAndItsControlReportsAFailure() {
        pay(R.id.layoutUppay);
        // One-slot array because the lambda can only capture effectively final variables; other
        // for-result starts are consumed and skipped.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the UPPay control", () -> {
            ShadowActivity.IntentForResult next = shadowOf(cashier).getNextStartedActivityForResult();
            if (next != null && PayActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        ShadowActivity.IntentForResult control = started[0];
        // The control receives the trade number the server issued for order 71001.
        assertEquals("TNS202400071001", control.intent.getStringExtra(PayActivity.EXTRA_TN));
        PayActivity uppay = Robolectric.buildActivity(PayActivity.class, control.intent).setup().get();
        // The control's own result code and intent are passed back to the cashier, as Android
        // would deliver them after it closes.
        shadowOf(cashier).receiveResult(control.intent, shadowOf(uppay).getResultCode(), shadowOf(uppay).getResultIntent());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.state().isPaid("71001"));
    }

    @Test
    public void unionPayTokenPayAsksForTheSmsCodeAndThePaymentQuerySaysNotPaid() throws Exception {
        // Permissions and a bound card are needed before the quick-pay popup can show the card.
        AppTestSupport.grantStartPermissions();
        AppTestSupport.bindTheCard();
        pay(R.id.layoutUnionPay);
        final View popup = (View) field(cashier, PayThirdActivity.class, "popViewUnionPay");
        waitFor("the card's quick pay", () -> "中国工商银行借记卡(621226******2345)".contentEquals(
                ((TextView) popup.findViewById(R.id.textViewCard)).getText()));
        // Quick pay without a code: the bank wants the SMS code.
        popup.findViewById(R.id.buttonPay).performClick();
        waitFor("the code form", () -> popup.findViewById(R.id.gridpwd).getVisibility() == View.VISIBLE);
        popup.findViewById(R.id.buttonSend).performClick();
        // The flag turns true once the send request succeeds; until then no code exists to read.
        waitFor("the code sent", () -> (Boolean) field(cashier, PayThirdActivity.class, "unionSmsSended"));
        String code = StubServer.state().smsCode("13800000001");
        ViewGroup grid = (ViewGroup) popup.findViewById(R.id.gridpwd);
        // The whole code is appended to each EditText in the grid.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof EditText) {
                ((EditText) grid.getChildAt(i)).append(code);
            }
        }
        final DrugLoadingDialog loading = (DrugLoadingDialog) field(cashier, PayThirdActivity.class, "loadingDialog");
        // The server clears the code once it has used it, and the loading dialog closes after the
        // payment query, so both together mark the end of the flow.
        waitFor("the payment and its query", () -> StubServer.state().smsCode("13800000001") == null && !loading.isShow());
        assertNull(shadowOf(cashier).getNextStartedActivity());
        assertFalse(StubServer.state().isPaid("71001"));
    }
}
