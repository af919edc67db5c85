/*
 * Robolectric tests that drive the e-card sign-up screens against the stub server for a child who
 * is not insured, and that check the entry screen's agreement link. setUp starts the server and
 * logs in. It then clones person 20002 and that person's offline-code record under a new id, so
 * the child exists on the server before any screen asks for it. openEntry opens the e-card from
 * the home screen and returns only once the entry screen's under-16 button is enabled. The sign-up
 * test tries a blank code, a wrong code and then the right one, checking the toast, the result
 * intent and the server's records after each.
 */
package com.neusoft.gopayyt.ecard;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * A self-paid child (not known to the insurance registry) signs for the e-card with the offline
 * code only; the entry screen's agreement link.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardOwnCodeTest {

    /**
     * Id under which the cloned child is stored; the tests look up the person, the offline code
     * and the resulting card by it.
     */
    private static final String CHILD = "29101";

    private HomeActivity home;

    /**
     * Runs before each test, so each one starts from a freshly started stub server and a logged-in
     * home screen.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
        // A younger child of the holder, self-paid, with a paper code from the office.
        ObjectNode child = StubServer.state().find("persons", "id", "20002").deepCopy();
        child.put("id", CHILD);
        child.put("name", "张小花");
        child.put("idCardNo", "211102201603084028");
        child.put("birthday", "20160308");
        child.put("sex", "女");
        // These three fields mark the child as not insured; the sign-up test expects the entry
        // screen to send such a person to the own-code screen.
        child.put("sitype", false);
        child.put("siTypeCode", "");
        child.put("siTypeName", "");
        StubServer.state().table("persons").add(child);
        // The offline-code record is cloned the same way, then rebound to the child with the code
        // the test later types as the correct one.
        ObjectNode code = StubServer.state().find("ecardOfflineCodes", "personId", "20002").deepCopy();
        code.put("personId", CHILD);
        code.put("code", "YT291010");
        StubServer.state().table("ecardOfflineCodes").add(code);
    }

    /**
     * Converts the server's stored person into the entity the screens take, ignoring fields the
     * entity lacks instead of failing.
     */
    private static PersonInfoEntity person(String id) {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .convertValue(StubServer.state().find("persons", "id", id), PersonInfoEntity.class);
    }

    /** The entry screen as the insurance list's e-card link opens it for a person without a card. */
    private LocalEcardEntryActivity openEntry() {
        LocalEcardInfoActivity.startLocalEcard(home, person(CHILD));
        final LocalEcardEntryActivity entry = startNext(home, LocalEcardEntryActivity.class);
        // The under-16 button stays disabled until the screen has the server's answer, so clicking
        // before this point would do nothing.
        waitFor("the insured answer", () -> entry.findViewById(R.id.buttonU16).isEnabled());
        return entry;
    }

    @Test
    public void selfPaidChildSignsWithTheOfflineCodeAlone() {
        final LocalEcardEntryActivity entry = openEntry();
        ((CheckBox) entry.findViewById(R.id.checkBoxRule)).setChecked(true);
        entry.findViewById(R.id.buttonU16).performClick();
        // The code screen is started after an asynchronous answer, so the test waits until an
        // intent is queued before starting it.
        waitFor("the code screen", () -> shadowOf(entry).peekNextStartedActivity() != null);
        final LocalEcardOfflineOwnActivity own = startNext(entry, LocalEcardOfflineOwnActivity.class);

        assertTrue(AppTestSupport.visibleTexts(own.getSupportActionBar().getCustomView())
                .contains(own.getString(R.string.ecard_entry_title_own)));
        assertEquals(View.VISIBLE, own.findViewById(R.id.imageViewEg).getVisibility());

        EditText code = (EditText) own.findViewById(R.id.editTextCode);
        // Spaces only count as no code: the error toast is checked straight after the click, with
        // no waiting.
        code.setText("  ");
        own.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(own.getString(R.string.insurance_pwd_off_err), ShadowToast.getTextOfLatestToast());

        // A code the server does not hold: the server's refusal text is shown, the screen stays
        // open and the child stays unauthenticated.
        code.setText("YT000000");
        own.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the refusal", () -> "线下码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(own.isFinishing());
        assertFalse(StubServer.state().find("persons", "id", CHILD).path("auth").asBoolean());

        // The code cloned in setUp. Success finishes the screen and returns the signed person as a
        // result extra; the server marks the child authenticated and holds a card for them.
        code.setText("YT291010");
        own.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the card", own::isFinishing);
        assertEquals("申领成功！", ShadowToast.getTextOfLatestToast());
        PersonInfoEntity signed = (PersonInfoEntity) shadowOf(own).getResultIntent()
                .getSerializableExtra("PersonInfoEntity");
        assertTrue(signed.isAuth());
        assertTrue(StubServer.state().find("persons", "id", CHILD).path("auth").asBoolean());
        assertTrue(StubServer.state().find("ecards", "personId", CHILD) != null);
    }

    @Test
    public void ruleLinkOpensTheUserAgreement() {
        LocalEcardEntryActivity entry = openEntry();
        entry.findViewById(R.id.textViewRule).performClick();
        EcardAgreementsActivity agreement = startNext(entry, EcardAgreementsActivity.class);

        assertTrue(AppTestSupport.visibleTexts(agreement.getSupportActionBar().getCustomView())
                .contains(agreement.getString(R.string.ecard_agree_title1)));
        WebView web = (WebView) agreement.findViewById(R.id.webView);
        // The expected URL is built from the app's configured base URL plus a fixed path, so the
        // check holds whatever base the app uses.
        assertEquals(HttpHelper.loadBaseHttpUrl(agreement) + "/license/ecardlicense.htm",
                shadowOf(web).getLastLoadedUrl());
    }
}
