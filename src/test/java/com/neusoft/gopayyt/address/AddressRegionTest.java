/*
 * Opens the add form directly with the add operation type, as the address page does, fills it
 * through the map picker's answer and the text fields, and submits with the keyboard's Done action
 * on the house-number field. It then polls the stub server for the row saved with that house
 * number and checks that its region is the typed text.
 */
package com.neusoft.gopayyt.address;

import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.address.data.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** A new delivery address keeps the region the user typed. */
@RunWith(RobolectricTestRunner.class)
public class AddressRegionTest {

    @Test
    public void aNewAddressIsSavedWithTheTypedRegion() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
        // As AddressManagementActivity's add button starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressAddModActivity.class);
        // Without this extra the form would not know it is adding an address.
        intent.putExtra("OperaterType", AddressManagementActivity.OperaterType.add);
        AddressAddModActivity add = Robolectric.buildActivity(AddressAddModActivity.class, intent).setup().get();

        // The location row opens the map picker, which answers with result code 200.
        add.findViewById(R.id.layoutLbs).performClick();
        // The picker's intent is needed so receiveResult can answer the request it made.
        Intent picker = shadowOf(add).getNextStartedActivity();
        Address picked = new Address();
        picked.setCity("沈阳市");
        picked.setName("青年大街");
        picked.setDetail("青年大街1号");
        picked.setLat("41.80");
        picked.setLng("123.43");
        // Code 200 with an Address extra is what the form takes as a picked place.
        shadowOf(add).receiveResult(picker, 200, new Intent().putExtra("address", picked));

        ((EditText) add.findViewById(R.id.editTextName)).setText("张伟");
        ((EditText) add.findViewById(R.id.editTextPhone)).setText("13800000001");
        ((EditText) add.findViewById(R.id.editTextRegion)).setText("和平区");
        EditText house = (EditText) add.findViewById(R.id.editTextAddress);
        house.setText("3单元201");
        // Done on the last field submits the form here; no title bar button is pressed.
        house.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // A one-slot array lets the lambda hand back the row it found, since captured locals must
        // be effectively final.
        final ObjectNode[] saved = new ObjectNode[1];
        waitFor("the saved address", () -> (saved[0] = StubServer.state().find("addresses", "address", "3单元201")) != null);
        // regionid holds the text typed into the region field, not the city from the picked place.
        assertEquals("和平区", saved[0].path("regionid").asText());
    }
}
