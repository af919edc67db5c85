/*
 * Robolectric tests for the local electronic insurance card against the stub server: the QR
 * pay-code screen, the card screen, signing by offline code, password change and reset, and
 * unbinding. Each test starts from a fresh server and a logged-in home screen. It opens a screen
 * either the way the app does (startLocalEcard, then startNext), or by building it directly from
 * an intent carrying the extras its caller would set. It then fills in fields, clicks, and waits
 * for the asynchronous answer. The checks cover what the screen shows or returns and what the
 * server stored, such as the person's auth flag and the card's payment password.
 */
package com.neusoft.gopayyt.ecard;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.orderscan.OrderScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** The local electronic insurance card: card info, sign by offline code, password change and reset, unbind. */
@RunWith(RobolectricTestRunner.class)
public class LocalEcardTest {

    /** 张伟: the account holder, card taken by offline code (channel "1"), payment password 123456. */
    private static final String SELF = "20001";
    /** 张小雨: the holder's daughter, under 16, insured, no card yet. */
    private static final String CHILD = "20002";

    /**
     * The logged-in home screen from which every test launches its screens.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    /** The person as the server's person list gives it to the screens that open the e-card. */
    private static PersonInfoEntity person(String id) {
        // Reads the current server record, so a change a test makes before calling this shows up
        // in the entity.
        ObjectNode record = StubServer.state().find("persons", "id", id);
        // Tolerating unknown properties lets the conversion skip fields the entity lacks instead
        // of throwing.
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .convertValue(record, PersonInfoEntity.class);
    }

    private static String payPassword(String personId) {
        // Read from the server's card record rather than from any screen. path().asText() yields
        // an empty string if the field is absent.
        return StubServer.state().find("ecards", "personId", personId).path("_payPassword").asText();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void waitForToast(final String text) {
        // Compares only the latest toast, so an earlier matching toast followed by another one
        // does not count.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the card screen for a person as the insurance list's e-card link does. */
    private LocalEcardInfoActivity openCard(String personId) {
        LocalEcardInfoActivity.startLocalEcard(home, person(personId));
        final LocalEcardInfoActivity info = startNext(home, LocalEcardInfoActivity.class);
        // The card screen either finishes itself (the server has no card) or loads behind a
        // dialog; the wait ends on either, so callers must check which one happened.
        waitFor("the card info", () -> info.isFinishing() || cardLoaded());
        return info;
    }

    /** The card screen's loading dialog has closed. */
    private static boolean cardLoaded() {
        // A null latest dialog counts as loaded, just like a dismissed one.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing();
    }

    private static <T extends Activity> T waitForNext(final Activity from, Class<T> type) {
        // Screens start their next screen only after a server answer, so this waits for the queued
        // intent before starting it.
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return startNext(from, type);
    }

    // ---------------------------------------------------------------- card info

    @Test
    public void theQrScreenShowsAPayCodeAndOpensTheOrderAPharmacyMadeWithIt() {
        // As the insurance QR list starts it for a holder of the local card.
        Intent intent = new Intent(home, LocalEcardQrActivity.class);
        // The extra key's case differs from the keys other screens here take ("personInfo",
        // "PersonInfoEntity"); each must match what that screen reads.
        intent.putExtra("personInfoEntity", person(SELF));
        // The controller is kept so that the activity can be driven to destroy later.
        ActivityController<LocalEcardQrActivity> controller = Robolectric.buildActivity(LocalEcardQrActivity.class, intent).setup();
        final LocalEcardQrActivity qr = controller.get();
        // The pay code arrives from the server after the screen starts, so the test waits until
        // the text view is non-empty.
        waitFor("the code", () -> text(qr, R.id.textViewQrCode).length() > 0);
        String shown = text(qr, R.id.textViewQrCode);
        // Looking the shown code up in the server's pay-code table proves it was issued for the
        // holder.
        assertEquals(SELF, StubServer.state().find("payCodes", "code", shown).path("_personId").asText());

        // The pharmacy scans the code into its order; the screen finds the order and opens it.
        StubServer.state().find("scanOrders", "id", "71002").put("_payCode", shown);
        // Waits for the QR screen's polling to find the order carrying its code and start the
        // order screen.
        final OrderScanActivity order = waitForNext(qr, OrderScanActivity.class);
        // The screen finished itself; the system ends it, and its polling with it.
        assertTrue(qr.isFinishing());
        // A finished activity is not destroyed by Robolectric on its own, so the controller drives
        // it through the rest of its lifecycle here.
        controller.pause().stop().destroy();
        // The order screen loads its details asynchronously, so the test waits for the order
        // number before reading the store name.
        waitFor("the order", () -> "S202400071002".equals(text(order, R.id.textViewOrderNo)));
        assertEquals("康宁大药房", text(order, R.id.textViewOrderStore));
    }

    @Test
    public void cardScreenShowsTheHolderWithMaskedIdAndPasswordRows() {
        LocalEcardInfoActivity info = openCard(SELF);

        assertFalse(info.isFinishing());
        assertEquals("张伟", text(info, R.id.textViewName));
        // The card screen masks all but the last four characters: 14 asterisks followed by 4
        // characters, 18 in all.
        assertEquals("**************201X", text(info, R.id.textViewIdNo));
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutPwdChange).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutPwdReset).getVisibility());
        // layoutDegrade is the unbind row; it is identified by its visible label.
        assertTrue(AppTestSupport.visibleTexts(info.findViewById(R.id.layoutDegrade)).contains("解除关联"));
    }

    @Test
    public void cardScreenClosesWhenTheServerHasNoCard() {
        // The entity is taken before the server change, so the screen opens with a stale auth=true
        // entity and has to learn otherwise from the server.
        PersonInfoEntity listed = person(SELF);
        // Unbound on another device after the list was loaded.
        StubServer.state().find("persons", "id", SELF).put("auth", false);

        LocalEcardInfoActivity.startLocalEcard(home, listed);
        LocalEcardInfoActivity info = startNext(home, LocalEcardInfoActivity.class);

        // Instead of showing an empty card, the screen closes with the error toast.
        waitFor("the screen to close", info::isFinishing);
        assertEquals(info.getString(R.string.activity_ecard_err), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- sign by offline code (under 16)

    @Test
    public void entryScreenForChildWithoutCardAsksForTheAgreementAndRefusesCodeRouteForAdults() {
        LocalEcardInfoActivity.startLocalEcard(home, person(CHILD));
        final LocalEcardEntryActivity entry = startNext(home, LocalEcardEntryActivity.class);
        waitFor("the insured answer", () -> entry.findViewById(R.id.buttonU16).isEnabled());

        assertEquals("张小雨", text(entry, R.id.textViewName));
        // The entry screen masks differently from the card screen: the first four and last four
        // characters stay visible, with 10 asterisks between them.
        assertEquals("2111**********4031", text(entry, R.id.textViewIdNo));
        // Clicked before the agreement box is ticked, so it is refused with the rule-check toast.
        entry.findViewById(R.id.buttonU16).performClick();
        assertEquals(entry.getString(R.string.ecard_rule_check), ShadowToast.getTextOfLatestToast());

        // An adult's entry screen refuses the under-16 code route.
        LocalEcardInfoActivity.startLocalEcard(home, person("20003"));
        final LocalEcardEntryActivity adult = startNext(home, LocalEcardEntryActivity.class);
        waitFor("the insured answer", () -> adult.findViewById(R.id.buttonU16).isEnabled());
        ((CheckBox) adult.findViewById(R.id.checkBoxRule)).setChecked(true);
        adult.findViewById(R.id.buttonU16).performClick();
        // Even with the box ticked, the adult is refused with the face-route toast.
        assertEquals(adult.getString(R.string.insurance_auth_face_err16), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes the queued intent; null means the click started nothing.
        assertNull(shadowOf(adult).getNextStartedActivity());
    }

    @Test
    public void faceClaimScreenShowsOnlyTheFirstStepsButton() {
        // As the entry screen starts it for the face route of an insured adult.
        Intent intent = new Intent(home, LocalEcardGetAvtivity.class);
        // The extras the entry screen would set for an insured adult's face route.
        intent.putExtra("personInfo", person("20003"));
        intent.putExtra("isSitype", true);
        LocalEcardGetAvtivity claim = Robolectric.buildActivity(LocalEcardGetAvtivity.class, intent).setup().get();
        List<String> shown = AppTestSupport.visibleTexts(claim.findViewById(android.R.id.content));
        // The failure message prints the whole list of visible texts; only the first step's button
        // is expected at the start.
        assertTrue(shown.toString(), shown.contains("开始人脸识别"));
        assertFalse(shown.toString(), shown.contains("下一步"));
        assertFalse(shown.toString(), shown.contains("完成"));
    }

    /** The offline-code screen as the entry screen starts it for an insured child. */
    private LocalEcardOfflineActivity offlineApply() {
        Intent intent = new Intent(home, LocalEcardOfflineActivity.class);
        // codeType 1 with the child's entity is the extra set this helper uses for sign-up; the
        // reset test reaches the same screen from the card screen instead.
        intent.putExtra("codeType", 1);
        intent.putExtra("personInfo", person(CHILD));
        return Robolectric.buildActivity(LocalEcardOfflineActivity.class, intent).setup().get();
    }

    @Test
    public void childSignsForTheCardWithTheOfflineCodeAndAPassword() {
        LocalEcardOfflineActivity offline = offlineApply();
        // The code the server holds for this child; the success assertions below depend on it
        // matching.
        type(offline, R.id.editTextCode, "YT200002");
        type(offline, R.id.editTextPwd, "135790");
        type(offline, R.id.editTextPwdConfirm, "135790");
        offline.findViewById(R.id.buttonSubmit).performClick();

        // Sign-up success finishes the screen, whereas a password change opens a result screen.
        waitFor("the card", offline::isFinishing);
        assertEquals("申领成功！", ShadowToast.getTextOfLatestToast());
        PersonInfoEntity signed = (PersonInfoEntity) shadowOf(offline).getResultIntent()
                .getSerializableExtra("PersonInfoEntity");
        assertTrue(signed.isAuth());
        // Channel "1" marks a card taken by offline code, the same channel the class doc gives the
        // holder.
        assertEquals("1", signed.getAuthChannel());
        assertTrue(StubServer.state().find("persons", "id", CHILD).path("auth").asBoolean());
        // The server stored the password typed on this screen as the card's payment password.
        assertEquals("135790", payPassword(CHILD));
    }

    @Test
    public void wrongOfflineCodeIsRefusedWithTheServersMessage() {
        LocalEcardOfflineActivity offline = offlineApply();
        type(offline, R.id.editTextCode, "YT999999");
        type(offline, R.id.editTextPwd, "135790");
        type(offline, R.id.editTextPwdConfirm, "135790");
        offline.findViewById(R.id.buttonSubmit).performClick();

        // The toast text comes from the server's response rather than from app resources, so it is
        // compared as a literal.
        waitForToast("线下码错误");
        assertFalse(offline.isFinishing());
        assertFalse(StubServer.state().find("persons", "id", CHILD).path("auth").asBoolean());
    }

    // ---------------------------------------------------------------- change password

    private LocalEcardPwdChangeActivity openPasswordChange() {
        LocalEcardInfoActivity info = openCard(SELF);
        info.findViewById(R.id.layoutPwdChange).performClick();
        return startNext(info, LocalEcardPwdChangeActivity.class);
    }

    /**
     * Fills all three fields and submits. Each call replaces the earlier text, so one screen can
     * be reused for several cases.
     */
    private static void change(Activity a, String old, String pwd, String confirm) {
        type(a, R.id.editTextOriginalPwd, old);
        type(a, R.id.editTextPwd, pwd);
        type(a, R.id.editTextPwdConfirm, confirm);
        a.findViewById(R.id.buttonSubmit).performClick();
    }

    @Test
    public void holderChangesThePaymentPassword() {
        LocalEcardPwdChangeActivity change = openPasswordChange();
        change(change, "123456", "654321", "654321");

        // A successful change opens a result screen with its message instead of finishing.
        LocalEcardResultActivity result = waitForNext(change, LocalEcardResultActivity.class);
        assertEquals("修改密码成功！", text(result, R.id.textViewType));
        assertEquals("654321", payPassword(SELF));
    }

    @Test
    public void wrongOldPasswordIsRefusedWithTheServersMessage() {
        LocalEcardPwdChangeActivity change = openPasswordChange();
        change(change, "111111", "654321", "654321");

        waitForToast("原密码错误");
        // No result screen was started, and the stored password is still the holder's 123456.
        assertNull(shadowOf(change).getNextStartedActivity());
        assertEquals("123456", payPassword(SELF));
    }

    @Test
    public void changeFormRefusesMissingMismatchedAndShortPasswords() {
        LocalEcardPwdChangeActivity change = openPasswordChange();

        // Each refusal is checked straight after the click, with no waiting: an empty old
        // password, then a mismatched confirmation, then a short password.
        change(change, "", "654321", "654321");
        assertEquals(change.getString(R.string.error_account_no_pwd), ShadowToast.getTextOfLatestToast());
        change(change, "123456", "654321", "654320");
        assertEquals(change.getString(R.string.error_account_diff_pwd), ShadowToast.getTextOfLatestToast());
        // Five digits are refused here while six are accepted in the success test, so 5 falls
        // below the length rule.
        change(change, "123456", "65432", "65432");
        assertEquals(change.getString(R.string.insurance_pwd_change_err1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());
        assertEquals("123456", payPassword(SELF));
    }

    // ---------------------------------------------------------------- reset password

    /** The reset screen as the card screen starts it once the face check has given its token. */
    private LocalEcardPwdResetAvtivity openReset(String personId, String faceToken) {
        // The face step cannot complete in these tests, so the reset screen is built directly with
        // the person id and token it takes.
        Intent intent = new Intent(home, LocalEcardPwdResetAvtivity.class);
        intent.putExtra("personId", personId);
        intent.putExtra("faceToken", faceToken);
        return Robolectric.buildActivity(LocalEcardPwdResetAvtivity.class, intent).setup().get();
    }

    private static void reset(Activity a, String pwd, String confirm) {
        type(a, R.id.editTextPwd, pwd);
        type(a, R.id.editTextPwdConfirm, confirm);
        a.findViewById(R.id.buttonSubmit).performClick();
    }

    @Test
    public void faceChannelResetGetsAFaceTokenThenTheResetScreenSetsTheNewPassword() {
        // Channel "0" sends the reset row to the face route instead of the offline-code screen the
        // holder's default "1" uses.
        StubServer.state().find("persons", "id", SELF).put("authChannel", "0");
        LocalEcardInfoActivity info = openCard(SELF);
        info.findViewById(R.id.layoutPwdReset).performClick();
        // The reset click first asks the server for a face token; the test waits until the server
        // has recorded one for the holder.
        waitFor("the face token", () -> !StubServer.state().where("faceTokens", "personId", SELF).isEmpty());
        // The face check's stand-in has no face check: the card screen shows its answer and goes no further.
        waitForToast("本设备不支持人脸识别");
        assertNull(shadowOf(info).getNextStartedActivity());

        // Reuses the token the server issued, as the card screen would once the face check had
        // passed.
        String token = StubServer.state().where("faceTokens", "personId", SELF).get(0).path("token").asText();
        LocalEcardPwdResetAvtivity resetScreen = openReset(SELF, token);
        reset(resetScreen, "888888", "888888");

        LocalEcardResultActivity result = waitForNext(resetScreen, LocalEcardResultActivity.class);
        assertEquals("重置密码成功！", text(result, R.id.textViewType));
        assertEquals("888888", payPassword(SELF));
        // The result screen's use button closes it with RESULT_OK.
        result.findViewById(R.id.buttonUse).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void resetRefusesAFaceTokenTheServerDidNotIssueAndBadPasswords() {
        // FT1 is a token the server never issued; the local password checks still run before any
        // refusal about the token.
        LocalEcardPwdResetAvtivity resetScreen = openReset(SELF, "FT1");

        reset(resetScreen, "", "");
        assertEquals(resetScreen.getString(R.string.error_account_no_pwd), ShadowToast.getTextOfLatestToast());
        reset(resetScreen, "888888", "888880");
        assertEquals(resetScreen.getString(R.string.error_account_diff_pwd), ShadowToast.getTextOfLatestToast());
        reset(resetScreen, "88888", "88888");
        assertEquals(resetScreen.getString(R.string.insurance_pwd_change_err1), ShadowToast.getTextOfLatestToast());

        // With valid passwords the request reaches the server, which refuses the token, and the
        // stored password stays 123456.
        reset(resetScreen, "888888", "888888");
        waitForToast("人脸核验未通过，请重新核验");
        assertNull(shadowOf(resetScreen).getNextStartedActivity());
        assertEquals("123456", payPassword(SELF));
    }

    @Test
    public void codeChannelResetUsesTheOfflineCodeScreen() {
        // The holder's channel is "1", so the reset row opens the offline-code screen instead of
        // the face step.
        LocalEcardInfoActivity info = openCard(SELF);
        info.findViewById(R.id.layoutPwdReset).performClick();
        LocalEcardOfflineActivity offline = startNext(info, LocalEcardOfflineActivity.class);
        // The holder's offline code; the unbind test uses the same value.
        type(offline, R.id.editTextCode, "YT200001");
        type(offline, R.id.editTextPwd, "246810");
        type(offline, R.id.editTextPwdConfirm, "246810");
        offline.findViewById(R.id.buttonSubmit).performClick();

        waitFor("the reset", offline::isFinishing);
        // A code-route reset finishes the screen with a resource toast, rather than opening the
        // result screen a face-route reset opens.
        assertEquals(offline.getString(R.string.insurance_pwd_reset_success), ShadowToast.getTextOfLatestToast());
        assertEquals("246810", payPassword(SELF));
    }

    @Test
    public void unknownChannelCannotResetNorUnbind() {
        // An empty channel is neither "0" nor "1", and both the reset row and the unbind row
        // refuse it at once with their own toast.
        StubServer.state().find("persons", "id", SELF).put("authChannel", "");
        LocalEcardInfoActivity info = openCard(SELF);

        info.findViewById(R.id.layoutPwdReset).performClick();
        assertEquals("认证渠道异常，无法重置密码", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.layoutDegrade).performClick();
        assertEquals("认证渠道异常，无法解除", ShadowToast.getTextOfLatestToast());
        // Neither click started a screen.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- unbind

    @Test
    public void codeChannelUnbindReleasesTheCard() {
        LocalEcardInfoActivity info = openCard(SELF);
        info.findViewById(R.id.layoutDegrade).performClick();
        // With the code channel, the unbind row opens the code-based unbind screen.
        LocalEcardUnbindCodeActivity unbind = startNext(info, LocalEcardUnbindCodeActivity.class);
        type(unbind, R.id.editTextCode, "YT200001");
        unbind.findViewById(R.id.buttonSubmit).performClick();

        waitFor("the unbinding", unbind::isFinishing);
        // Unbinding finishes with RESULT_OK, returns the person with auth false, and clears the
        // flag on the server too.
        assertEquals(Activity.RESULT_OK, shadowOf(unbind).getResultCode());
        assertFalse(StubServer.state().find("persons", "id", SELF).path("auth").asBoolean());
        Intent back = shadowOf(unbind).getResultIntent();
        assertNotNull(back);
        assertFalse(((PersonInfoEntity) back.getSerializableExtra("PersonInfoEntity")).isAuth());
    }
}
