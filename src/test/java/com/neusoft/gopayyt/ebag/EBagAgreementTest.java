/*
 * Logged-in Robolectric tests of the wallet screens reached from home's executeFunc. The first
 * test marks the user's wallet as open in the stub state, with a phone and an account. It then
 * requests an SMS code, enters the code the stub server holds for that phone and confirms
 * password-free payment. It checks both the OK result and the passfreeStatue flag in the stub
 * state. The second test leaves the wallet as the stub data has it, reaches the wallet-opening
 * form and clicks the single link in its rule text. It then checks the agreement page's title and
 * the URL its WebView loaded.
 */
package com.neusoft.gopayyt.ebag;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The wallet's service agreement, opened from the link under the wallet-opening form; password-free payment. */
@RunWith(RobolectricTestRunner.class)
public class EBagAgreementTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    @Test
    public void anOpenedWalletSignsPasswordFreePaymentWithTheSmsCode() {
        // This is the stub state's own row, so edits made here are seen by the server, and the
        // final passfreeStatue check reads what the server wrote into it.
        ObjectNode bag = StubServer.state().find("ebags", "personId", "20001");
        bag.put("estatus", true);
        bag.put("mobile", "13800000001");
        bag.put("eaccount", "6212260000000001");
        // With the wallet marked open, this entry leads to the password-free screen; the other
        // test reaches the opening form through the same call.
        home.executeFunc("1", "10", "油区开餐");
        waitFor("the password-free screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        final EBagNppActivity npp = startNext(home, EBagNppActivity.class);
        // The phone appears once the wallet data has loaded.
        waitFor("the wallet", () -> "13800000001".contentEquals(((TextView) npp.findViewById(R.id.textViewPhone)).getText()));

        npp.findViewById(R.id.buttonSms).performClick();
        // The toast naming the phone shows that the SMS request was handled.
        waitFor("the SMS sent", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("13800000001"));
        ((EditText) npp.findViewById(R.id.editTextUms)).setText(StubServer.state().smsCode("13800000001"));
        npp.findViewById(R.id.buttonNoPassPay).performClick();
        // Finishing with RESULT_OK marks the contract as signed.
        waitFor("the contract", npp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(npp).getResultCode());
        assertTrue(bag.path("passfreeStatue").asBoolean());
    }

    @Test
    public void theAgreementLinkOpensTheWalletAgreementPage() {
        home.executeFunc("1", "10", "油区开餐");
        waitFor("the wallet screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        EBagOpenActivity open = startNext(home, EBagOpenActivity.class);

        TextView rule = (TextView) open.findViewById(R.id.textViewRuleStr);
        Spanned text = (Spanned) rule.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The rule text must carry exactly one link, covering the agreement's name.
        assertEquals(1, links.length);
        assertEquals("《医保钱包服务协议》",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The span's handler is called directly with the text view, as a tap on the link would
        // call it.
        links[0].onClick(rule);

        EBagAgreementActivity agreement = startNext(open, EBagAgreementActivity.class);
        TextView title = (TextView) agreement.getSupportActionBar().getCustomView().findViewById(R.id.textViewTitle);
        assertEquals("医保钱包服务协议", title.getText().toString());
        String url = shadowOf((WebView) agreement.findViewById(R.id.webViewAgreement)).getLastLoadedUrl();
        // The expected URL is the app's base HTTP address followed by the agreement page's path.
        assertEquals(HttpHelper.loadBaseHttpUrl(agreement) + "/license/icbc/ICBCAgreement0107.html", url);
    }
}
