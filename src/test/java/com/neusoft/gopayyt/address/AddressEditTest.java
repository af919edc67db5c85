/*
 * Drives the address page and its add/modify form against the stub server, which starts with two
 * saved addresses for the logged-in user. Each test opens the page, waits for its rows, opens the
 * form from a row or the add button, and submits through the title bar's right button. The form's
 * start is taken with startNext, and its result is handed back by hand with giveBack, since
 * nothing delivers it automatically here. Checks read the server's tables directly and poll with
 * waitFor, because saving runs off the test thread.
 */
package com.neusoft.gopayyt.address;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.data.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** Adding and changing a delivery address on the address page. */
@RunWith(RobolectricTestRunner.class)
public class AddressEditTest {

    @Before
    public void setUp() {
        // Each test needs the server running and a logged-in user, since addresses are stored per
        // owner.
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /**
     * Depth-first search in child order that returns the first ListView found, the view itself
     * included, or null when the tree has none.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every row of the list, drawn or not. */
    private static List<String> rows(ListView list) {
        // Calls getView with no recycled view for every adapter position, so rows scrolled out of
        // sight are read too, unlike visibleTexts on the list itself.
        List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static AddressManagementActivity addresses() {
        AddressManagementActivity screen = Robolectric.buildActivity(AddressManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressManagementActivity.class)).setup().get();
        final ListView list = listOf(screen.findViewById(android.R.id.content));
        // The page fills its list from the server after setup, so wait until a row text containing
        // "8号" appears before handing the screen on.
        waitFor("the addresses", () -> visibleTexts(list).toString().contains("8号"));
        return screen;
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void submit(AddressAddModActivity form) {
        form.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
    }

    /** Hands the form's result back to the address page, as the system does when the form closes. */
    private static void giveBack(AddressManagementActivity screen, AddressAddModActivity form) {
        // The form finishes only once the server has answered, so the result code and intent are
        // read after it closes.
        waitFor("the form to close", form::isFinishing);
        shadowOf(screen).receiveResult(new Intent(screen, AddressAddModActivity.class),
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void aNewAddressNeedsEveryFieldAndALocationAndIsThenKept() {
        AddressManagementActivity screen = addresses();
        screen.getSupportActionBar().getCustomView().findViewById(R.id.imageViewAdd).performClick();
        AddressAddModActivity form = startNext(screen, AddressAddModActivity.class);

        // With every field empty the form refuses with the incomplete-info toast; it still does
        // after three fields because the phone is missing.
        submit(form);
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
        type(form, R.id.editTextName, "李明");
        type(form, R.id.editTextRegion, "示例市");
        type(form, R.id.editTextAddress, "12号");
        submit(form);
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
        type(form, R.id.editTextPhone, "13912345678");
        submit(form);
        // All four fields filled but no map location picked gives the location toast instead.
        assertEquals("请选择所在位置", ShadowToast.getTextOfLatestToast());
        // Two rows are still there, so none of the refused submits reached the server.
        assertEquals(2, StubServer.state().table("addresses").size());

        // The map picker answers with the place chosen on the map.
        form.findViewById(R.id.layoutLbs).performClick();
        // Taking the map picker's intent from the started-for-result queue also checks that the
        // location row starts it for a result.
        Intent toMap = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(AddressSearchByMapActivity.class.getName(), toMap.getComponent().getClassName());
        // The form accepts result code 200 with an Address extra; the lbsAddr and lat asserted
        // below come from this Address.
        shadowOf(form).receiveResult(toMap, 200, new Intent().putExtra("address",
                new Address("示例市", "光明路", "12号", "123.20", "41.15")));
        submit(form);
        // Saving is asynchronous, so poll until the table grows from two rows to three.
        waitFor("the new address", () -> StubServer.state().table("addresses").size() == 3);
        // The new address is appended, so it sits at index 2 after the two existing rows.
        ObjectNode kept = (ObjectNode) StubServer.state().table("addresses").get(2);
        assertEquals("李明", kept.path("name").asText());
        assertEquals("13912345678", kept.path("phone").asText());
        assertEquals("光明路", kept.path("lbsAddr").asText());
        assertEquals("41.15", kept.path("lat").asText());

        giveBack(screen, form);
        final ListView list = listOf(screen.findViewById(android.R.id.content));
        // rows covers every adapter position, so the check holds even if the new row is off
        // screen.
        waitFor("the new row", () -> rows(list).contains("李明"));
    }

    @Test
    public void aChangedPhoneIsSavedOnTheAddress() {
        AddressManagementActivity screen = addresses();
        ListView list = listOf(screen.findViewById(android.R.id.content));
        // Scans only the drawn children and keeps the last one whose texts contain "8号".
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).toString().contains("8号")) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.textViewModify).performClick();
        AddressAddModActivity form = startNext(screen, AddressAddModActivity.class);
        // The modify form is pre-filled from the chosen address, so its phone field shows the
        // saved number.
        assertEquals("13800000001", ((EditText) form.findViewById(R.id.editTextPhone)).getText().toString());

        // A phone of only spaces is expected to count as missing and give the same toast as an
        // empty field.
        type(form, R.id.editTextPhone, "  ");
        submit(form);
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());

        type(form, R.id.editTextPhone, "13700000002");
        submit(form);
        // The edited row is expected to be aid 60002; its phone changes once the server has the
        // update.
        waitFor("the change", () -> "13700000002".equals(
                StubServer.state().find("addresses", "aid", "60002").path("phone").asText()));
        List<ObjectNode> mine = StubServer.state().where("addresses", "_owner", AppTestSupport.UID);
        // Still two rows for this owner, so the change updated the address instead of adding one.
        assertEquals(2, mine.size());
        waitFor("the form to close", form::isFinishing);
    }
}
