/*
 * Robolectric tests on a 400x4000dp screen that reach a department's filterable doctor list
 * through the hospital search. The path is home, hospital list, the search bar with a keyword, and
 * then the first department row of the results. The day test removes doctor 502's schedules for
 * day +2 before opening. It then picks that day in the filter popup's date grid, confirms it,
 * clears it and confirms again, checking the doctor names after each step. The empty test searches
 * a department without doctors and checks the notice dialog and the hidden day picker.
 */
package com.neusoft.gopayyt.doctor;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.search.SearchActivity;
import com.neusoft.gopayyt.search.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import server.StubServer;

/** The doctors of a department found by the search, narrowed to a visiting day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class DoctorListFilterTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Hospital list → search → keyword → the department row of the results. */
    private static DoctorListFilterActivity openDepartment(String keyword) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "1", home.getString(R.string.register_hospital_title));
        HospitalListActivity hospitals = startNext(home, HospitalListActivity.class);
        // The search button sits in the action bar's custom view, not in the content layout.
        hospitals.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        final SearchActivity search = startNext(hospitals, SearchActivity.class);
        View bar = search.getSupportActionBar().getCustomView();
        ((AutoCompleteTextView) bar.findViewById(R.id.autoCompleteTextViewSearch)).setText(keyword);
        bar.findViewById(R.id.imageViewSearchRight).performClick();
        // The results screen is not started straight away, so the test polls for a started intent
        // before taking it.
        waitFor("the results", () -> shadowOf(search).peekNextStartedActivity() != null);
        SearchResultActivity results = startNext(search, SearchResultActivity.class);
        ListView depts = (ListView) results.findViewById(R.id.listViewDept);
        // Opens the first department in the results.
        depts.performItemClick(depts.getAdapter().getView(0, null, depts), 0, 0);
        return startNext(results, DoctorListFilterActivity.class);
    }

    private static List<String> doctorNames(DoctorListFilterActivity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.doctorListView)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textViewName)).getText().toString());
        }
        return names;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Gives a yyyy-MM-dd string, which is the prefix matched against each schedule's seeDate.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void aChosenDayLeavesTheDoctorsWhoSeePatientsThatDay() {
        // 赵敏 does not work the day after tomorrow.
        Iterator<JsonNode> it = StubServer.state().table("schedules").iterator();
        while (it.hasNext()) {
            JsonNode s = it.next();
            // Removes every schedule of doctor 502 on day +2 before any screen loads.
            if ("502".equals(s.path("_doctId").asText()) && s.path("seeDate").asText().startsWith(day(2))) {
                it.remove();
            }
        }
        final DoctorListFilterActivity doctors = openDepartment("心内科");
        waitFor("the doctors", () -> doctorNames(doctors).size() == 2);
        // Before filtering, both doctors are listed in this order.
        assertEquals(Arrays.asList("王明", "赵敏"), doctorNames(doctors));

        doctors.findViewById(R.id.radioButtonListFilter).performClick();
        // The filter is a popup window, so its content is taken from the latest popup recorded by
        // the application's shadow.
        final View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final GridView days = (GridView) filter.findViewById(R.id.gridViewDate);
        // The open days of the department within the next six: tomorrow, +2, +3 and +5.
        waitFor("the open days", () -> days.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.layoutDatePick).getVisibility());
        // Grid position 1 is the second open day, day +2, as the date label then confirms.
        days.performItemClick(days.getAdapter().getView(1, null, days), 1, 1);
        assertEquals(day(2), ((TextView) filter.findViewById(R.id.layoutDatePick).findViewById(R.id.textViewDate)).getText().toString());
        // Confirming applies the day, leaving only the doctors who have a schedule on it.
        filter.findViewById(R.id.buttonConfirmFilter).performClick();
        waitFor("the doctors of that day", () -> doctorNames(doctors).size() == 1);
        assertEquals(Arrays.asList("王明"), doctorNames(doctors));

        // Clearing the day brings every doctor back.
        doctors.findViewById(R.id.radioButtonListFilter).performClick();
        // Clearing resets the date label to the "none" text before it is confirmed.
        filter.findViewById(R.id.buttonDateClear).performClick();
        assertEquals(doctors.getString(R.string.activity_doctor_list_filter_type_none),
                ((TextView) filter.findViewById(R.id.layoutDatePick).findViewById(R.id.textViewDate)).getText().toString());
        filter.findViewById(R.id.buttonConfirmFilter).performClick();
        waitFor("all the doctors", () -> doctorNames(doctors).size() == 2);
    }

    @Test
    public void aDepartmentWithoutDoctorsSaysSo() {
        final DoctorListFilterActivity doctors = openDepartment("普外科");
        // Waits for a dialog that is both created and showing before reading its text.
        waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(notice.getWindow().getDecorView()).contains(
                doctors.getString(R.string.activity_doctor_list_empty_alert)));
        assertTrue(doctorNames(doctors).isEmpty());
        doctors.findViewById(R.id.radioButtonListFilter).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // No doctors and no open days: the day picker is not offered.
        assertEquals(View.GONE, filter.findViewById(R.id.layoutDatePick).getVisibility());
        // The clear button is hidden along with the day picker.
        assertEquals(View.GONE, filter.findViewById(R.id.buttonDateClear).getVisibility());
    }
}
