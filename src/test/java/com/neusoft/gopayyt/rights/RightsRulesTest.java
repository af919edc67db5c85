/*
 * The custom consumption range in "my rights" is tested by starting RightsConsumeActivity for
 * person 20001, as read from the server's data, and choosing the last entry of the search popup.
 * The test sets both date pickers and confirms, then reads the range text. A start before 2017 is
 * moved to 1 January 2017 while the end date is kept.
 */
package com.neusoft.gopayyt.rights;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The rules of "my rights": the consumption query's custom date range. */
@RunWith(RobolectricTestRunner.class)
public class RightsRulesTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    @Test
    public void aCustomRangeStartingBefore2017StartsOnTheFirstOfJanuary2017() throws Exception {
        // As RightsPersonActivity starts it for the selected person.
        PersonInfoEntity person = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(StubServer.state().find("persons", "id", "20001").toString(), PersonInfoEntity.class);
        // The person travels as the "PersonInfoEntity" extra, the screen's only input here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RightsConsumeActivity.class);
        intent.putExtra("PersonInfoEntity", person);
        RightsConsumeActivity screen = Robolectric.buildActivity(RightsConsumeActivity.class, intent).setup().get();

        TextView search = (TextView) screen.findViewById(R.id.textViewSearch);
        search.performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView();
        // The custom range is the last item of the search popup's list.
        int custom = choices.getAdapter().getCount() - 1;
        // The item is clicked with a view built by the adapter, as a tap would supply.
        choices.performItemClick(choices.getAdapter().getView(custom, null, choices), custom, custom);

        // Choosing the custom item opens the date dialog, taken as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(2016, 5, 1);
        ((DatePicker) dialog.findViewById(R.id.datePicker2)).updateDate(2017, 2, 1);
        // Android's DatePicker months are zero-based: 5 is June, giving 1 June 2016, and 2 is
        // March, giving 1 March 2017.
        dialog.findViewById(R.id.buttonMenuOkay).performClick();

        // The start 20160601 is raised to 20170101 and the end 20170301 is kept, joined by "至".
        assertEquals("20170101至20170301", search.getText().toString());
    }
}
