/*
 * Robolectric test that reaches the 心内科 department's filterable doctor list through the hospital
 * search, the same way as the day filter test. It waits for both doctors, picks the deputy chief
 * title in the filter popup and confirms, expecting only 赵敏 to remain.
 */
package com.neusoft.gopayyt.doctor;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The doctors of a department narrowed to one title. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class DoctorTitleFilterTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Hospital list → search → keyword → the department row of the results. */
    private static DoctorListFilterActivity openDepartment(String keyword) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "1", home.getString(R.string.register_hospital_title));
        HospitalListActivity hospitals = startNext(home, HospitalListActivity.class);
        // The search button sits in the action bar's custom view.
        hospitals.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        final SearchActivity search = startNext(hospitals, SearchActivity.class);
        View bar = search.getSupportActionBar().getCustomView();
        ((AutoCompleteTextView) bar.findViewById(R.id.autoCompleteTextViewSearch)).setText(keyword);
        bar.findViewById(R.id.imageViewSearchRight).performClick();
        // The results screen is not started straight away, so the test polls for a started intent
        // first.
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
        // Starts after the header rows so that only doctor rows are read.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textViewName)).getText().toString());
        }
        return names;
    }

    @Test
    public void aTitleFilterLeavesOnlyTheDoctorsOfThatTitle() {
        final DoctorListFilterActivity doctors = openDepartment("心内科");
        // The full list of two doctors must have loaded first, so that the later drop to one comes
        // from the filter.
        waitFor("the doctors", () -> doctorNames(doctors).size() == 2);

        // 副主任: 赵敏 is a deputy chief physician, 王明 a chief physician.
        doctors.findViewById(R.id.radioButtonListFilter).performClick();
        // The filter is a popup window; its content comes from the latest popup recorded by the
        // application's shadow.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Only the title is changed; no day is picked before confirming.
        filter.findViewById(R.id.radioButtonTitleDeputyhead).performClick();
        filter.findViewById(R.id.buttonConfirmFilter).performClick();
        // Waits for the list to reload with the one matching doctor.
        waitFor("the deputy chief physicians", () -> doctorNames(doctors).size() == 1);
        assertEquals(Arrays.asList("赵敏"), doctorNames(doctors));
    }
}
