/*
 * Drives the e-wallet screens against the stub server: each test logs in, then either calls the
 * home menu with code "10" or builds EBagMainActivity directly, and checks started intents,
 * toasts, WebView loads and the stub's wallet row for person 20001. Tests change that wallet row
 * or the person row before acting, so the app's route follows the stub data. waitForStart polls
 * for a started intent without taking it, leaving startNext to build the next screen from it.
 */
package com.neusoft.gopayyt.ebag;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.AppTestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The e-wallet and the canteen: home menu code "10" (油区开餐) and the wallet screen of "我的". */
@RunWith(RobolectricTestRunner.class)
public class EBagDiningTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    /**
     * Tests put fields into this row to change what the stub server answers for the wallet.
     */
    private static ObjectNode wallet() {
        return StubServer.state().find("ebags", "personId", "20001");
    }

    /**
     * Peeks rather than takes the intent, so startNext or the caller can still read it; waitFor's
     * timeout fails the test if nothing starts.
     */
    private static Intent waitForStart(final Activity from) {
        waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity();
    }

    /**
     * The last popup window the application showed, or null.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void diningWithoutWalletOpensTheWalletAndShowsTheBanksPage() {
        // Codes "1" and "10" with the title 油区开餐 enter the canteen flow; with the seeded wallet
        // not opened it leads to EBagOpenActivity.
        home.executeFunc("1", "10", "油区开餐");
        waitForStart(home);
        EBagOpenActivity open = startNext(home, EBagOpenActivity.class);
        assertEquals("张伟", ((TextView) open.findViewById(R.id.textViewName)).getText().toString());

        ((EditText) open.findViewById(R.id.editTextPhone)).setText("13800000001");
        // With a phone number entered, the open button leads to the bank's page in a WebView.
        open.findViewById(R.id.buttonEbag).performClick();
        waitForStart(open);
        EBagWebviewActivity page = startNext(open, EBagWebviewActivity.class);

        // The page is loaded as HTML data, not from a URL, so the form's prefilled phone number
        // and name are checked in that string.
        String html = shadowOf((WebView) page.findViewById(R.id.webViewEBag)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("value=\"13800000001\""));
        assertTrue(html, html.contains("张伟"));
        // The stub recorded the phone number the open request carried.
        assertEquals("13800000001", wallet().path("_applyMobile").asText());
    }

    @Test
    public void walletOpeningRefusesAMissingOrShortPhoneNumber() {
        home.executeFunc("1", "10", "油区开餐");
        waitForStart(home);
        EBagOpenActivity open = startNext(home, EBagOpenActivity.class);

        // Both errors are asserted without waiting, so the phone checks run on the screen before
        // any request: empty gives the no-phone error, seven digits the wrong-phone error, and
        // neither click starts a screen.
        open.findViewById(R.id.buttonEbag).performClick();
        assertEquals(open.getString(R.string.error_account_no_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) open.findViewById(R.id.editTextPhone)).setText("1380000");
        open.findViewById(R.id.buttonEbag).performClick();
        assertEquals(open.getString(R.string.error_account_error_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(open).getNextStartedActivity());
    }

    @Test
    public void diningRoutesByWalletStatusToPasswordFreeSigningOrTheCanteenPage() {
        // An opened wallet with a mobile but no password-free agreement routes the menu call to
        // EBagNppActivity.
        wallet().put("estatus", true);
        wallet().put("mobile", "13800000001");
        home.executeFunc("1", "10", "油区开餐");
        Intent next = waitForStart(home);
        assertEquals(EBagNppActivity.class.getName(), next.getComponent().getClassName());
        // Taking the intent clears it, so the next waitForStart sees only the second menu call's
        // intent.
        shadowOf(home).getNextStartedActivity();

        // Adding password-free status and an agreement number routes the same menu call to the
        // canteen page.
        wallet().put("passfreeStatue", true);
        wallet().put("agreementNo", "AG0001");
        home.executeFunc("1", "10", "油区开餐");
        waitForStart(home);
        EBagWebviewActivity page = startNext(home, EBagWebviewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webViewEBag)).getLastLoadedUrl();
        // The canteen page URL carries the wallet's mobile, the encoded customer name and the
        // agreement number as query parameters after the hash.
        assertEquals("http://localhost:18080/web/app-soft/index.html#/msite?phoneNumber=13800000001"
                + "&custName=%E5%BC%A0%E4%BC%9F&agno=AG0001", url);
        // The title sits in the action bar's custom view, whose first visible text must be the
        // canteen title.
        assertEquals(page.getString(R.string.scr1_ebag_web_title_dining),
                AppTestSupport.visibleTexts(page.getSupportActionBar().getCustomView()).get(0));
    }

    @Test
    public void walletScreenShowsTheStatusAndAsksToOpenBeforePasswordFree() {
        // As the "我的" tab's wallet row starts it.
        final EBagMainActivity main = Robolectric.buildActivity(EBagMainActivity.class,
                new Intent(home, EBagMainActivity.class)).setup().get();
        final TextView bag = (TextView) main.findViewById(R.id.textViewBag);
        // The screen asks for the default person 100 ms after it opens.
        waitWithClock("the wallet status", () -> bag.getText().length() > 0);

        // With the seeded wallet not opened, the status reads unavailable, the open button shows
        // and the info button is gone.
        assertEquals("张伟", ((TextView) main.findViewById(R.id.textViewName)).getText().toString());
        assertEquals(main.getString(R.string.ebag_main_status_unavailable), bag.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonEbagOpen).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.buttonEbagInfo).getVisibility());

        // Password-free payment answers with a toast until the wallet is opened.
        main.findViewById(R.id.buttonNoPassPay).performClick();
        assertEquals(main.getString(R.string.ebag_main_open_logic), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.buttonEbagOpen).performClick();
        // startNext fails unless the open button started EBagOpenActivity.
        startNext(main, EBagOpenActivity.class);
    }

    @Test
    public void walletScreenOfAnUnauthenticatedPersonAsksToOpenBeforePasswordFree() {
        // Marking person 20001 unauthenticated in the stub makes the screen prompt for
        // authentication first.
        StubServer.state().find("persons", "id", "20001").put("auth", false);
        // As the "我的" tab's wallet row starts it.
        final EBagMainActivity main = Robolectric.buildActivity(EBagMainActivity.class,
                new Intent(home, EBagMainActivity.class)).setup().get();
        // The screen asks for authentication, not for the wallet status; the user backs out of it.
        waitWithClock("the authentication prompt", () -> latestPopup() != null && latestPopup().isShowing());
        // The back key, down then up, goes to the popup window's root view, as a real back press
        // would.
        View prompt = latestPopup().getContentView().getRootView();
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(latestPopup().isShowing());

        // Even after backing out, password-free payment still asks for the wallet to be opened
        // first.
        main.findViewById(R.id.buttonNoPassPay).performClick();
        assertEquals(main.getString(R.string.ebag_main_open_logic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletScreenWhoseDefaultPersonLookupFailsLeavesTheOpenButtonIdle() {
        // A value the stand-in cannot write makes it answer the person list with an error (500).
        StubServer.state().find("persons", "id", "20001").putPOJO("unwritable", new Object());
        final EBagMainActivity main = Robolectric.buildActivity(EBagMainActivity.class,
                new Intent(home, EBagMainActivity.class)).setup().get();
        // The end of the lookup is detected by the latest dialog no longer showing.
        waitWithClock("the failed lookup", () -> !ShadowDialog.getLatestDialog().isShowing());

        // With no default person loaded, the open button starts nothing.
        main.findViewById(R.id.buttonEbagOpen).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
