/*
 * Robolectric tests for the hospital list opened from the home tile 预约挂号. openFromHome triggers
 * the tile through executeFunc, takes the started HospitalListActivity and waits for the first
 * hospital's name. rows builds every adapter row, including those off-screen, and keeps only the
 * hospital rows. row finds one of them by name. The tests check the row texts, the division and
 * department picker a tap opens, the ordering by bookings the server holds, and the refusal for a
 * hospital without booking.
 */
package com.neusoft.gopayyt.hospital;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.department.DepartmentActivity;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** Booking entry: the hospital list of the city, opened from the home tile "预约挂号". */
@RunWith(RobolectricTestRunner.class)
public class HospitalListTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** The home tile "预约挂号" (eventType 1, content 1) opens the list with from=REG. */
    private static HospitalListActivity openFromHome() {
        // This screen is built without the permission grants the home tests use.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "1", home.getString(R.string.register_hospital_title));
        final HospitalListActivity list = startNext(home, HospitalListActivity.class);
        // The list fills after the server answers, so the test waits for the first hospital's name
        // before returning.
        waitFor("the hospitals", () -> visibleTexts(list.getWindow().getDecorView()).contains("市第一人民医院"));
        return list;
    }

    /** The rows of the hospital list as its adapter makes them (the screen shows only the first few). */
    private static List<View> rows(Activity list) {
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper. Its adapter
        // also counts header rows.
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.hospitalListView)).getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With a null convertView, each call inflates a fresh row, so rows past the visible
            // area are built as well.
            View row = adapter.getView(i, null, listView);
            // Header rows have no hospital-name view, so only real hospital rows are kept.
            if (row.findViewById(R.id.textViewHosName) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static View row(Activity list, String name) {
        for (View row : rows(list)) {
            // contentEquals compares the CharSequence directly, so styled text needs no
            // toString().
            if (name.contentEquals(((TextView) row.findViewById(R.id.textViewHosName)).getText())) {
                return row;
            }
        }
        // The test fails and names the hospital that has no row.
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void listsTheCitysHospitalsAndATapOpensItsDepartments() {
        HospitalListActivity list = openFromHome();
        assertTrue(visibleTexts(list.getWindow().getDecorView()).contains("预约挂号"));
        List<String> shown = new ArrayList<String>();
        for (View row : rows(list)) {
            shown.addAll(visibleTexts(row));
        }
        // Four texts per row (name, grade, kind, address), for three hospitals in list order: 12
        // strings.
        assertEquals(Arrays.asList("市第一人民医院", "三甲", "综合医院", "人民路1号",
                "油田中心医院", "三乙", "综合医院", "兴隆路8号",
                "妇幼保健院", "二甲", "专科医院", "育才街3号"), shown);

        row(list, "市第一人民医院").performClick();
        final DepartmentActivity departments = startNext(list, DepartmentActivity.class);
        final View screen = departments.getWindow().getDecorView();
        // The first division is chosen at once and its departments are listed beside it.
        waitFor("divisions and departments", () -> visibleTexts(screen).containsAll(
                Arrays.asList("内科", "外科", "心内科", "神经内科")));
        // Only the first division's departments are listed, so surgical ones are absent until 外科
        // is chosen.
        assertFalse(visibleTexts(screen).contains("普外科"));
        assertFalse(visibleTexts(screen).contains("骨科"));

        ListView divisions = (ListView) departments.findViewById(R.id.listView);
        // Position 1 is the second division, 外科. The click replaces the department list rather
        // than adding to it.
        divisions.performItemClick(divisions.getChildAt(1), 1, 1);
        waitFor("the surgery departments", () -> visibleTexts(screen).contains("普外科"));
        assertFalse(visibleTexts(screen).contains("心内科"));
    }

    @Test
    public void theListFromBookingPutsTheHospitalWithTheMostRegistrationsFirst() {
        for (int i = 0; i < 2; i++) {
            // deepCopy leaves 1001's own registration unchanged. Each copy is moved to 1003,
            // adding two bookings for that hospital.
            ObjectNode booked = StubServer.state().find("registers", "hosId", "1001").deepCopy();
            booked.put("hosId", 1003);
            StubServer.state().table("registers").add(booked);
        }
        HospitalListActivity list = openFromHome();
        // With the two added bookings, 妇幼保健院 is expected in the first hospital row ahead of the
        // others.
        assertEquals("妇幼保健院", ((TextView) rows(list).get(0).findViewById(R.id.textViewHosName)).getText().toString());
    }

    @Test
    public void aHospitalWithoutBookingIsRefused() {
        // The change is made on the node that find returns; the test relies on it being the
        // server's own row.
        StubServer.state().find("hospitals", "id", "1003").put("regOpened", false);
        HospitalListActivity list = openFromHome();

        row(list, "妇幼保健院").performClick();
        // The tap starts nothing and shows the not-supported toast instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.register_hospital_reg_not_support), ShadowToast.getTextOfLatestToast());
    }
}
