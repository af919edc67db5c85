/*
 * Tests insurance screens that work on one person at a time, each built from the intent its
 * callers use. The person list screens share a pull-to-refresh list, whose rows are found by name
 * through the adapter. row() waits for the server's data and then builds the row view the adapter
 * would show, so tests click that view directly. Picker results are handed back with
 * receiveResult. Effects on the server, such as a stored pay password, a phone or the auth flag,
 * are read from StubServer.state() afterwards. setUp starts the server and logs in before every
 * test.
 */
package com.neusoft.gopayyt.insurance;

import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.ecard.LocalEcardEntryActivity;
import com.neusoft.gopayyt.ecard.LocalEcardQrActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Insured persons outside the family list: picking one for another feature, the service-card list
 * with its QR code, the service-card password screens and editing a person's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceCardTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /** A person as the server holds it, as the app decodes it. */
    static PersonInfoEntity person(String id) throws Exception {
        // Turns the stored JSON node back into text and decodes it with the app's JsonUtil, so the
        // entity has the fields the app would read for that id.
        return JsonUtil.decode(StubServer.state().find("persons", "id", id).toString(), PersonInfoEntity.class);
    }

    private static ListView listOf(Activity screen) {
        // The list sits inside a pull-to-refresh view; getRefreshableView returns the inner
        // ListView that holds the adapter.
        return ((PullToRefreshListView) screen.findViewById(R.id.insuranceListView)).getRefreshableView();
    }

    /** The row of the named person, as the list's adapter builds it. */
    private static View row(final ListView list, String name) {
        // Polls until the adapter is set, has rows and holds the name, since persons arrive from
        // the server after setup; the && order keeps positionOf from reading a null adapter.
        waitFor("the persons", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && positionOf(list, name) >= 0);
        ListAdapter adapter = list.getAdapter();
        // A null convertView gives a fresh row; the tests click this detached view, so selection
        // depends on the click handling the adapter sets on the row it builds.
        return adapter.getView(positionOf(list, name), null, list);
    }

    private static int positionOf(ListView list, String name) {
        // Scans every adapter position; items that are not PersonInfoEntity never match, and -1
        // means the name is not in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PersonInfoEntity && name.equals(((PersonInfoEntity) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static InsuranceManagementActivity openSelect(boolean canSelectUnauthorized) {
        // As PayFragment and the other features start it (select mode is the default);
        // InsurancePwdEntryActivity also allows unauthorised persons.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceManagementActivity.class);
        // Select mode makes the screen finish with the picked person; the lenient flag is left out
        // when false, as for callers that never set it.
        intent.putExtra("isSelectMode", true);
        if (canSelectUnauthorized) {
            intent.putExtra("canSelectUnauthorized", true);
        }
        return Robolectric.buildActivity(InsuranceManagementActivity.class, intent).setup().get();
    }

    // ---- J2: pick a person -------------------------------------------------------------------

    @Test
    public void selectModeReturnsTheChosenAuthorisedPerson() {
        InsuranceManagementActivity select = openSelect(false);
        row(listOf(select), "张伟").performClick();

        assertTrue(select.isFinishing());
        // The person comes back as a serialized extra under PersonInfoEntity with RESULT_OK, and
        // its id is the holder's own record.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        PersonInfoEntity chosen = (PersonInfoEntity) shadowOf(select).getResultIntent()
                .getSerializableExtra("PersonInfoEntity");
        assertEquals("20001", chosen.getId());
    }

    @Test
    public void anUnauthorisedPersonMustGetTheCardFirstUnlessTheCallerAllowsIt() {
        InsuranceManagementActivity select = openSelect(false);
        // A person without the card does not end the strict picker; the dialog's positive button
        // starts the electronic-card entry screen for that person instead.
        row(listOf(select), "张小雨").performClick();
        assertFalse(select.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(LocalEcardEntryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张小雨", ((PersonInfoEntity) next.getSerializableExtra("personInfo")).getName());

        // A second picker that allows unauthorised persons returns the same person at once.
        InsuranceManagementActivity lenient = openSelect(true);
        row(listOf(lenient), "张小雨").performClick();
        assertTrue(lenient.isFinishing());
        assertEquals("20002", ((PersonInfoEntity) shadowOf(lenient).getResultIntent()
                .getSerializableExtra("PersonInfoEntity")).getId());
    }

    // ---- J3: service cards and the QR code ----------------------------------------------------

    @Test
    public void serviceCardListShowsAuthStatesAndOpensTheQrCodeOfAnAuthorisedCard() {
        // As HomeActivity.executeFunc("1", "9") starts it.
        InsuranceQrListActivity cards = Robolectric.buildActivity(InsuranceQrListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InsuranceQrListActivity.class)).setup().get();
        ListView list = listOf(cards);
        View mine = row(list, "张伟");
        View child = row(list, "张小雨");
        // The authorised row shows the certified label from resources, while the other row shows a
        // plain not-certified text, no QR icon, and its relation; the row's texts serve as the
        // assertion message so a failure lists them.
        assertEquals(cards.getString(R.string.insurance_addmod_auth_certified_si),
                ((TextView) mine.findViewById(R.id.textViewCent)).getText().toString());
        assertEquals("未认证", ((TextView) child.findViewById(R.id.textViewCent)).getText().toString());
        assertEquals(View.GONE, child.findViewById(R.id.imageViewQr).getVisibility());
        assertTrue(visibleTexts(child).toString(), visibleTexts(child).contains("儿子"));

        View qr = mine.findViewById(R.id.imageViewQr);
        assertEquals(View.VISIBLE, qr.getVisibility());
        qr.performClick();
        // The QR screen is started after an asynchronous step, so peek checks without consuming
        // until an intent appears, and get then takes it.
        waitFor("the QR screen", () -> shadowOf(cards).peekNextStartedActivity() != null);
        Intent next = shadowOf(cards).getNextStartedActivity();
        assertEquals(LocalEcardQrActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", ((PersonInfoEntity) next.getSerializableExtra("personInfoEntity")).getId());
    }

    // ---- J6: password entry ------------------------------------------------------------------

    @Test
    public void passwordEntryOffersChangeOnlyForAnAuthorisedPerson() throws Exception {
        final InsurancePwdEntryActivity entry = Robolectric.buildActivity(InsurancePwdEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InsurancePwdEntryActivity.class)).setup().get();
        final TextView title = (TextView) entry.findViewById(R.id.textViewTitle);
        // The entry screen loads its default person after setup; the holder's name appearing in
        // the title marks the load as done.
        waitFor("the default person", () -> "张伟".equals(title.getText().toString()));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.layoutPwdChange).getVisibility());
        assertEquals("忘记密码", ((TextView) entry.findViewById(R.id.textViewPwdReset)).getText().toString());

        entry.findViewById(R.id.layoutTitle).performClick();
        // getNextStartedActivityForResult keeps the request code with the intent, so receiveResult
        // below can match the answer to the screen's request.
        Intent pick = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(InsuranceManagementActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("canSelectUnauthorized", false));

        // The chosen person is decoded from server state and delivered as the picker would, with
        // RESULT_OK, without building the picker.
        Intent chosen = new Intent().putExtra("PersonInfoEntity", person("20002"));
        shadowOf(entry).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals("张小雨", title.getText().toString());
        assertEquals(View.GONE, entry.findViewById(R.id.layoutPwdChange).getVisibility());
        // For the unauthorised person the change section hides, and the reset label turns from
        // forgot-password into set-pay-password.
        assertEquals("设置支付密码", ((TextView) entry.findViewById(R.id.textViewPwdReset)).getText().toString());
    }

    // ---- J7: change the password with the old one ---------------------------------------------

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndSixCharacters() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsurancePwdChangeActivity.class);
        intent.putExtra("personInfo", person("20001"));
        final InsurancePwdChangeActivity change = Robolectric.buildActivity(InsurancePwdChangeActivity.class, intent)
                .setup().get();

        // The new password has five characters, so the local check rejects it before any request
        // and the toast is there at once without waitFor.
        type(change, R.id.editTextOriginalPwd, "123456");
        type(change, R.id.editTextPwd, "65432");
        type(change, R.id.editTextPwdConfirm, "65432");
        change.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("密码须为6位数字", ShadowToast.getTextOfLatestToast());

        // A wrong old password passes the local checks and is refused by the server, so the toast
        // arrives later and the screen stays open.
        type(change, R.id.editTextOriginalPwd, "111111");
        type(change, R.id.editTextPwd, "654321");
        type(change, R.id.editTextPwdConfirm, "654321");
        change.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        // Only the old password is retyped; the six-digit new one from the previous attempt is
        // still in both fields.
        type(change, R.id.editTextOriginalPwd, "123456");
        change.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the change", change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The change is checked on the server, in the _payPassword field of the person's ecards
        // record.
        assertEquals("654321", StubServer.state().find("ecards", "personId", "20001").path("_payPassword").asText());
    }

    // ---- J8: offline code ----------------------------------------------------------------------

    @Test
    public void offlineCodeAuthorisesThePersonAndAWrongCodeIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsurancePwdOfflineActivity.class);
        intent.putExtra("personid", "20002");
        intent.putExtra("codeType", 1);
        final InsurancePwdOfflineActivity offline = Robolectric.buildActivity(InsurancePwdOfflineActivity.class, intent)
                .setup().get();
        // A code that is not the person's passes the form checks but is refused by the server, and
        // the auth flag stays false.
        type(offline, R.id.editTextCode, "YT000000");
        type(offline, R.id.editTextPwd, "135790");
        type(offline, R.id.editTextPwdConfirm, "135790");
        offline.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the refusal", () -> "线下码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StubServer.state().find("persons", "id", "20002").path("auth").asBoolean());

        // Only the code is retyped; with the right code the person becomes authorised and the pay
        // password typed earlier is stored.
        type(offline, R.id.editTextCode, "YT200002");
        offline.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the authorisation", offline::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
        assertTrue(StubServer.state().find("persons", "id", "20002").path("auth").asBoolean());
        assertEquals("135790", StubServer.state().find("ecards", "personId", "20002").path("_payPassword").asText());
    }

    // ---- J10: phone ----------------------------------------------------------------------------

    @Test
    public void phoneEditSavesANewNumberAndRefusesAnUnchangedOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceBaseItemEditActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("value", "13800000003");
        intent.putExtra("personId", "20003");
        final InsuranceBaseItemEditActivity edit = Robolectric.buildActivity(InsuranceBaseItemEditActivity.class, intent)
                .setup().get();
        // The save button sits in the action bar's custom view, not in the content layout, so it
        // is looked up there.
        View save = edit.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight);

        ((EditText) edit.findViewById(R.id.editText)).setText("13800000003");
        // Saving the same number as the starting value is refused locally with a not-modified
        // toast, before any request.
        save.performClick();
        assertEquals("内容没有修改", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.editText)).setText("13900000003");
        // A different number is saved on the server and also returned to the caller under the
        // phone extra.
        save.performClick();
        waitFor("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("13900000003", shadowOf(edit).getResultIntent().getStringExtra("phone"));
        assertEquals("13900000003", StubServer.state().find("persons", "id", "20003").path("phone").asText());
    }

    // ---- the edit form of an existing person (SI type by code) --------------------------------

    @Test
    public void editFormOfAnExistingPersonLoadsItsSiType() throws Exception {
        // As the family list's row tap starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceBaseInfoActivity.class);
        // The update type together with a person opens the form for that person; the form has to
        // turn the person's SI-type code into its name.
        intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.update);
        intent.putExtra("PersonInfoEntity", person("20003"));
        final InsuranceBaseInfoActivity form = Robolectric.buildActivity(InsuranceBaseInfoActivity.class, intent)
                .setup().get();
        // The person's name being drawn marks the form as filled; the decor view's texts serve as
        // the message of the second assertion so a failure lists what was shown.
        waitFor("the form", () -> visibleTexts(form.getWindow().getDecorView()).contains("张建国"));
        assertNotNull(form.findViewById(android.R.id.content));
        assertTrue(visibleTexts(form.getWindow().getDecorView()).toString(),
                visibleTexts(form.getWindow().getDecorView()).contains("退休人员"));
    }
}
