/*
 * Drives the search flow end to end and checks the three "more" lists that a results screen opens.
 * searchFor walks from a freshly built home activity through the hospital list and the search
 * screen to a SearchResultActivity for a keyword. Each test then opens one list and reads it
 * through listOf, rows and column, and it changes sort or filter through the latest popup window.
 * The helpers bind rows straight from the adapter, so the assertions read what the adapter
 * produces, not what is laid out on screen. The exact counts and names depend on the data of the
 * server started in setUp.
 */
package com.neusoft.gopayyt.search;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.department.BaseDepartmentActivity;
import com.neusoft.gopayyt.doctor.DoctorDetailActivity;
import com.neusoft.gopayyt.doctor.DoctorListFilterActivity;
import com.neusoft.gopayyt.doctor.DoctorSearchListActivity;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.hospital.HospitalDetailActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.hospital.HospitalSearchListActivity;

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

/** The "more" links of the search results: all matching doctors, departments and hospitals, sorted and filtered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SearchMoreListsTest {

    @Before
    public void setUp() {
        // Runs before each test so that every search below has a server to answer it.
        AppTestSupport.startServer();
    }

    /** Home tile "预约挂号" → the hospital list's search button → the keyword → the results. */
    private static SearchResultActivity searchFor(String keyword) {
        // setup() takes the activity through create, start and resume, so its tile handler can
        // start the next screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "1", home.getString(R.string.register_hospital_title));
        HospitalListActivity hospitals = startNext(home, HospitalListActivity.class);
        // The search button sits in the action bar's custom view, not in the activity's content
        // view, so it is looked up there.
        hospitals.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        final SearchActivity search = startNext(hospitals, SearchActivity.class);
        View bar = search.getSupportActionBar().getCustomView();
        ((AutoCompleteTextView) bar.findViewById(R.id.autoCompleteTextViewSearch)).setText(keyword);
        bar.findViewById(R.id.imageViewSearchRight).performClick();
        // The results screen starts only after the search has answered, so startNext would run too
        // early without this wait; peeking leaves the started intent in the queue for startNext to
        // use.
        waitFor("the results", () -> shadowOf(search).peekNextStartedActivity() != null);
        return startNext(search, SearchResultActivity.class);
    }

    private static ListView listOf(Activity screen, int id) {
        // getRefreshableView returns the inner ListView, which owns the adapter and the header
        // count that rows relies on.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The item rows of a pull list as its adapter binds them (the header row left out). */
    private static List<View> rows(ListView list) {
        // A ListView with header views wraps its adapter, so adapter positions count the headers
        // too.
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<View>();
        // Counting starts past the headers. Example: one header and five doctors give getCount()
        // 6, so i runs from 1 to 5 and five rows are returned.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row view on each call, so the
            // rows do not share a view with each other or with the screen.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The text of the given view in each row. */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows(list)) {
            // Every row must hold a TextView with this id; otherwise findViewById returns null and
            // the call throws.
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View rowWith(ListView list, int id, String text) {
        for (View row : rows(list)) {
            // contentEquals compares with the CharSequence from getText, which need not be a
            // String.
            if (text.contentEquals(((TextView) row.findViewById(id)).getText())) {
                return row;
            }
        }
        // The message lists the whole column, so a failure shows which texts were there instead.
        throw new AssertionError("no row " + text + " in " + column(list, id));
    }

    private static View popup() {
        // Only the most recently shown popup is returned, so each call must follow the click that
        // shows the popup wanted.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    @Test
    public void allMatchingDoctorsAreSortedByTitleAndFilteredToChiefs() {
        SearchResultActivity results = searchFor("科");
        results.findViewById(R.id.textViewDocMore).performClick();
        final DoctorSearchListActivity doctors = startNext(results, DoctorSearchListActivity.class);
        final ListView list = listOf(doctors, R.id.doctorListView);
        // Five matching doctors are expected for this keyword; the sort and filter checks below
        // build on that set.
        waitFor("the doctors", () -> rows(list).size() == 5);

        doctors.findViewById(R.id.radioButtonListSort).performClick();
        // The click above shows the sort popup, and its title entry sorts the list by professional
        // title.
        popup().findViewById(R.id.textViewSortTitle).performClick();
        // The list reloads after the sort, so the wait lasts until the third row holds the name
        // expected in sorted order.
        waitFor("the doctors by title", () -> column(list, R.id.textViewName).get(2).equals("赵敏"));
        // The titles run from chief physician down through associate chief to attending physician.
        assertEquals(Arrays.asList("主任医师", "主任医师", "副主任医师", "主治医师", "主治医师"),
                column(list, R.id.textViewTitle));

        doctors.findViewById(R.id.radioButtonListFilter).performClick();
        // Each popup() call reads the latest popup again, and it stays the filter popup while its
        // radio button and confirm button are clicked.
        popup().findViewById(R.id.radioButtonTitleHead).performClick();
        popup().findViewById(R.id.buttonConfirmFilter).performClick();
        // The chief-physician filter keeps two of the five doctors.
        waitFor("the chief physicians", () -> rows(list).size() == 2);
        assertEquals(Arrays.asList("王明", "周强"), column(list, R.id.textViewName));

        rowWith(list, R.id.textViewName, "周强").performClick();
        // getNextStartedActivity takes the intent that the row click queued. The doctor travels in
        // it as a serializable extra under "doctor".
        Intent next = shadowOf(doctors).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("周强", ((HisDoctorEntity) next.getSerializableExtra("doctor")).getName());
    }

    @Test
    public void allMatchingDepartmentsAreListedAndOneOpensItsDoctors() {
        SearchResultActivity results = searchFor("科");
        results.findViewById(R.id.textViewDeptMore).performClick();
        final BaseDepartmentActivity departments = startNext(results, BaseDepartmentActivity.class);
        final ListView list = listOf(departments, R.id.deptListView);
        // The departments load after the screen starts, so the wait lasts until any row is bound.
        waitFor("the departments", () -> !rows(list).isEmpty());
        assertEquals(Arrays.asList("心内科", "神经内科", "普外科", "骨科门诊", "儿科门诊"),
                column(list, R.id.textViewDeptName));

        // A tap on the row of 神经内科 (positions count the pull list's header row).
        int position = list.getHeaderViewsCount() + 1;
        // performItemClick uses header-inclusive positions: header count plus one is the second
        // department, the second name in the list checked above.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        final DoctorListFilterActivity doctors = startNext(departments, DoctorListFilterActivity.class);
        final ListView doctorList = listOf(doctors, R.id.doctorListView);
        waitFor("the department's doctors", () -> !rows(doctorList).isEmpty());
        // Opening that department lists its doctors, and only one of them is shown.
        assertEquals(Arrays.asList("孙立"), column(doctorList, R.id.textViewName));
    }

    @Test
    public void allMatchingHospitalsAreNarrowedByDistrictAndCategory() {
        // The keyword "院" is expected to match three hospitals.
        SearchResultActivity results = searchFor("院");
        results.findViewById(R.id.textViewHosMore).performClick();
        final HospitalSearchListActivity hospitals = startNext(results, HospitalSearchListActivity.class);
        final ListView list = listOf(hospitals, R.id.hospitalListView);
        waitFor("the hospitals", () -> rows(list).size() == 3);
        assertEquals(Arrays.asList("市第一人民医院", "油田中心医院", "妇幼保健院"), column(list, R.id.textViewHosName));

        // The district popup lists "全部区域" and the districts of the city.
        hospitals.findViewById(R.id.radioButtonListArea).performClick();
        // The district list fills after the districts load, hence the wait for three entries
        // below.
        final ListView areas = (ListView) popup().findViewById(R.id.listViewArea);
        waitFor("the districts", () -> areas.getAdapter().getCount() == 3);
        List<String> names = new ArrayList<String>();
        // Positions 0 to 2 are read straight from the adapter, and each bound view adds its
        // visible texts in order.
        for (int i = 0; i < 3; i++) {
            names.addAll(visibleTexts(areas.getAdapter().getView(i, null, areas)));
        }
        assertEquals(Arrays.asList("全部区域", "中心区", "兴隆区"), names);
        // Position 1 is the first district after "全部区域". Choosing it cuts the list from three
        // hospitals to two, and the area button then shows that district's name.
        areas.performItemClick(areas.getAdapter().getView(1, null, areas), 1, 1);
        waitFor("the hospitals of 中心区", () -> rows(list).size() == 2);
        assertEquals("中心区", ((TextView) hospitals.findViewById(R.id.radioButtonListArea)).getText().toString());

        hospitals.findViewById(R.id.radioButtonListFilter).performClick();
        // The category is applied on top of the chosen district, so the list goes from 3 to 2 to 1
        // hospital.
        popup().findViewById(R.id.radioButtonTypeSpecial).performClick();
        popup().findViewById(R.id.buttonConfirmFilter).performClick();
        waitFor("the special hospitals of 中心区", () -> rows(list).size() == 1);
        assertEquals(Arrays.asList("妇幼保健院"), column(list, R.id.textViewHosName));

        // The click on a freshly bound row starts the detail screen, and the hospital travels
        // under the "hospitalEntity" extra.
        rows(list).get(0).performClick();
        Intent next = shadowOf(hospitals).getNextStartedActivity();
        assertEquals(HospitalDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("妇幼保健院", ((HisHospitalEntity) next.getSerializableExtra("hospitalEntity")).getName());
    }
}
