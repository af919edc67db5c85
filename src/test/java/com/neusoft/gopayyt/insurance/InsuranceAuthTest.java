/*
 * Exercises the real-name authorisation screens against the server's in-memory state, which tests
 * change through StubServer.state() before opening a screen. Each path starts as the app does: the
 * guide is built from a plain intent and its go button pressed. startNext then builds the activity
 * the guide started. Pickers are built from the intent the form recorded, and their result code
 * and intent are passed back by hand with receiveResult. Small helpers read a text view and the
 * SI-type names in a list's adapter, so assertions compare names rather than rows. setUp starts
 * the server and logs in before every test.
 */
package com.neusoft.gopayyt.insurance;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.function.account.data.SITypeEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * Real-name authorisation of one's own card (guide → auth info with the face fragment, the SI-type
 * picker), and the organisation picker of the add-person form.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceAuthTest {

    /**
     * Id of the person record the guide resolves for the logged-in user; tests look it up in the
     * persons table to change its relation or auth field.
     */
    private static final String SELF = "20001";

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /** The guide as the login screens open it, and its "go" button pressed. */
    private static InsuranceGuideActivity openGuideAndGo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceGuideActivity.class);
        InsuranceGuideActivity guide = Robolectric.buildActivity(InsuranceGuideActivity.class, intent).setup().get();
        guide.findViewById(R.id.buttonGo).performClick();
        // The guide finishes once the person list it requested has come back and it has either
        // started the next screen or found nothing to open, so waiting on isFinishing covers both
        // cases.
        waitFor("the person list", guide::isFinishing);
        return guide;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        // The adapter null check sits in the loop condition, so an adapter not yet set gives an
        // empty result and waitFor keeps polling; items that are not SITypeEntity are left out of
        // the names.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SITypeEntity) {
                out.add(((SITypeEntity) item).getName());
            }
        }
        return out;
    }

    private static int position(ListView list, String name) {
        // The index in the name list is what clickRow receives as the adapter position.
        return names(list).indexOf(name);
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row from the adapter and passes it to performItemClick with the position as
        // both position and id, so the list's item click listener runs as it would on a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void guideOpensTheAuthorisedHolderReadOnly() {
        InsuranceAuthInfoActivity info = startNext(openGuideAndGo(), InsuranceAuthInfoActivity.class);

        assertEquals("张伟", text(info, R.id.textViewName));
        // The id number is expected masked in the middle, as the read-only screen shows it.
        assertEquals("2111**********201X", text(info, R.id.textViewID));
        assertEquals("油田职工", text(info, R.id.textViewOrg));
        assertEquals(View.GONE, info.findViewById(R.id.editTextOrg).getVisibility());
        // Read-only: the face check is not offered.
        assertEquals(View.GONE, info.findViewById(R.id.layoutFace).getVisibility());
    }

    @Test
    public void guideClosesWithoutOpeningAnythingWhenTheUserHasNoOwnRecord() {
        // Changing the relation field of the user's record means the guide finds no own record; it
        // then finishes without starting a screen, so openGuideAndGo still returns.
        StubServer.state().find("persons", "id", SELF).put("relation", "9");
        InsuranceGuideActivity guide = openGuideAndGo();
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    /** The editable form, for a holder who is not yet authorised. */
    private static InsuranceAuthInfoActivity openEditable() {
        // With auth false the info screen opens in its editable form, showing the organisation as
        // an edit field and the face section.
        StubServer.state().find("persons", "id", SELF).put("auth", false);
        return startNext(openGuideAndGo(), InsuranceAuthInfoActivity.class);
    }

    @Test
    public void unauthorisedHolderPicksAnotherSiTypeAndThePhoneRowAppears() {
        InsuranceAuthInfoActivity info = openEditable();
        assertEquals("油田家属", text(info, R.id.editTextOrg));
        assertEquals(View.GONE, info.findViewById(R.id.textViewPhoneLayout).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutFace).getVisibility());
        // The face fragment hides the toolbar's save button.
        assertEquals(View.GONE, info.findViewById(R.id.textButtonAction).getVisibility());

        info.findViewById(R.id.editTextOrg).performClick();
        Intent request = shadowOf(info).getNextStartedActivity();
        assertEquals(InsuranceSiTypeListActivity.class.getName(), request.getComponent().getClassName());
        final InsuranceSiTypeListActivity picker = Robolectric.buildActivity(InsuranceSiTypeListActivity.class, request)
                .setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.listview);
        // The picker loads its types after setup, so waitFor polls until both rows are in the
        // adapter before their order is checked.
        waitFor("the SI types", () -> names(list).size() == 2);
        // Only the insured types of the city (own "0"), and no footer.
        assertEquals("[油田职工, 退休人员]", names(list).toString());
        // visibleTexts over the whole list tells whether the footer string is drawn anywhere in
        // it.
        assertFalse(visibleTexts(list).contains(picker.getString(R.string.lbl_sitype_footer)));

        clickRow(list, position(list, "退休人员"));
        assertTrue(picker.isFinishing());
        // Robolectric does not carry a result between separately built activities, so the picker's
        // result code and intent are handed to the form here; the form then shows the picked type
        // and its phone row.
        shadowOf(info).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("退休人员", text(info, R.id.editTextOrg));
        assertEquals(View.VISIBLE, info.findViewById(R.id.textViewPhoneLayout).getVisibility());
    }

    @Test
    public void faceCheckStartsWhenNoOtherAccountHoldsTheCard() {
        InsuranceAuthInfoActivity info = openEditable();
        info.findViewById(R.id.buttonFace).performClick();

        // The face token is requested for the holder; the device stand-in then finds no face,
        // so no password screen follows and the form stays open.
        waitFor("the face token", () -> StubServer.state().where("faceTokens", "personId", SELF).size() == 1);
        // idle runs what the token response posted to the main looper, so the checks below see the
        // form after the face step has ended.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(info).getNextStartedActivity());
        assertFalse(info.isFinishing());
        // path yields a missing node rather than null when the field is absent, and asBoolean
        // reads that as false, so this holds whether auth is false or unset.
        assertFalse(StubServer.state().find("persons", "id", SELF).path("auth").asBoolean());
    }

    @Test
    public void aCardAuthorisedByAnotherAccountIsRefused() {
        InsuranceAuthInfoActivity info = openEditable();
        // A deep copy of the holder's record under another id and owner, marked authorised, makes
        // the same card appear as held by a second account.
        ObjectNode elsewhere = StubServer.state().find("persons", "id", SELF).deepCopy();
        elsewhere.put("id", "29001");
        elsewhere.put("_owner", "10002");
        elsewhere.put("auth", true);
        StubServer.state().table("persons").add(elsewhere);

        info.findViewById(R.id.buttonFace).performClick();
        // The refusal follows a server round trip, so waitFor polls until the latest dialog is a
        // MaterialDialog before its text is read.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView())
                .contains(info.getString(R.string.insurance_auth_only_one)));
        // An empty token table shows the refusal came before any face token was requested.
        assertTrue(StubServer.state().where("faceTokens", "personId", SELF).isEmpty());
    }

    @Test
    public void addFormTakesTheOrganisationPickedFromTheCitysList() {
        // As the registration and report screens open the form when there is no person yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceBaseInfoActivity.class);
        // The add type opens the form with no person passed; the organisation field still starts
        // with a type from the city's list.
        intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
        final InsuranceBaseInfoActivity form = Robolectric.buildActivity(InsuranceBaseInfoActivity.class, intent)
                .setup().get();
        // The organisation row existing marks the form's content as built.
        waitFor("the form", () -> form.findViewById(R.id.layoutOrg) != null);
        assertEquals("油田职工", text(form, R.id.editTextOrg));

        form.findViewById(R.id.layoutOrg).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        assertEquals(InsuranceOrgSelectActivity.class.getName(), request.getComponent().getClassName());
        InsuranceOrgSelectActivity org = Robolectric.buildActivity(InsuranceOrgSelectActivity.class, request)
                .setup().get();
        final ListView list = (ListView) org.findViewById(R.id.listview);
        waitFor("the organisations", () -> names(list).size() == 2);

        clickRow(list, position(list, "退休人员"));
        assertTrue(org.isFinishing());
        // The same hand-over by hand as in the SI-type test delivers the organisation picker's
        // result to the form.
        shadowOf(form).receiveResult(request, shadowOf(org).getResultCode(), shadowOf(org).getResultIntent());
        assertEquals("退休人员", text(form, R.id.editTextOrg));
    }
}
