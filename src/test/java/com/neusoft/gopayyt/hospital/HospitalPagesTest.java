/*
 * Robolectric tests for the pages around a single hospital. openHospital walks from the 预约挂号 tile
 * through the first listed hospital and its departments to its detail page, where the test checks
 * the introduction and featured-department web addresses. The map test feeds a simulated GPS fix,
 * retrying it until the list button opens the nearby list. It then hands the chosen row back to
 * the map by hand and steps the sliding panel frame by frame. After that it favourites the
 * hospital and removes the favourite. The report test uses the hospital picker, whose rows
 * pickerRows binds off-screen; a new choice replaces the reports. hasText and title read rows and
 * titles for these checks.
 */
package com.neusoft.gopayyt.hospital;

import static com.neusoft.gopayyt.AppTestSupport.follows;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.http.HttpHelper;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.department.DepartmentActivity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.main.MainActivity;
import com.neusoft.gopayyt.org.NearByOrgListActivity;
import com.neusoft.gopayyt.org.NearByOrgMapActivity;
import com.neusoft.gopayyt.report.ReportListActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A hospital's introduction and featured departments, and the hospital picker with the recent ones. */
@RunWith(RobolectricTestRunner.class)
public class HospitalPagesTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Home tile "预约挂号" → 市第一人民医院 → its departments → "view this hospital". */
    private static HospitalDetailActivity openHospital() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "1", home.getString(R.string.register_hospital_title));
        final HospitalListActivity hospitals = startNext(home, HospitalListActivity.class);
        final ListView list = ((PullToRefreshListView) hospitals.findViewById(R.id.hospitalListView)).getRefreshableView();
        // The adapter counts its header rows too, so a count above the header count means at least
        // one hospital row has arrived.
        waitFor("the hospitals", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // The row right after the headers is the first hospital, 1001. It is built through getView
        // and clicked even if it is off-screen.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        DepartmentActivity departments = startNext(hospitals, DepartmentActivity.class);
        // textViewDetail on the departments screen leads to the hospital's own detail page.
        departments.findViewById(R.id.textViewDetail).performClick();
        return startNext(departments, HospitalDetailActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theNearbyMapListsTheInstitutionsNearestToTheUserAndTheChosenOnesPanelStaysOpen() {
        // The home screen logIn returns is not used; only the signed-in state carries over to the
        // activities built after it.
        AppTestSupport.logIn();
        Application app = RuntimeEnvironment.getApplication();
        // The location permissions are granted on the application before the map starts, so it can
        // listen for fixes from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutRegSvr).performClick();
        // The map is built from the intent main asked with. The controller is kept so the test can
        // pause and resume the map around the hospital page.
        ActivityController<NearByOrgMapActivity> mapScreen =
                Robolectric.buildActivity(NearByOrgMapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final NearByOrgMapActivity map = mapScreen.get();
        // The type filter offers 全部, 医院 and 药店.
        assertTrue(visibleTexts(map.findViewById(R.id.layoutOrgType)).containsAll(Arrays.asList("全部", "医院", "药店")));

        // The phone's GPS (a fix from 8 satellites) finds the user beside 油田中心医院; the list button opens
        // once the places near there are in.
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.159);
        here.setLongitude(123.229);
        here.setAltitude(5);
        here.setAccuracy(10);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        here.setExtras(extras);
        // The fix is stamped with the current wall-clock time.
        here.setTime(System.currentTimeMillis());
        // The list button sits in the action bar's custom view, not in the activity's content.
        final View more = map.getSupportActionBar().getCustomView().findViewById(R.id.imageViewMore);
        // Each poll resends the fix, gives the SDK thread 300 ms of real time, advances the
        // phone's clock by a second so the next fix can pass, then clicks the button. The loop
        // ends once a click has actually asked for a screen.
        waitFor("the places near the user", () -> {
            // The location SDK takes each fix on a thread of its own (real time) and passes on at most
            // one fix a second of the phone's clock.
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            more.performClick();
            return shadowOf(map).peekNextStartedActivity() != null;
        });
        // The request intent is read with peek before startNext takes it, so receiveResult can
        // later be matched to it.
        Intent asked = shadowOf(map).peekNextStartedActivity();
        NearByOrgListActivity list = startNext(map, NearByOrgListActivity.class);
        // swipe_target is a RecyclerView here; visibleTexts gives four strings per row, and the
        // last is the distance in metres.
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        // Nearest first, each with its address, phone and distance in metres.
        assertEquals(Arrays.asList("油田中心医院", "兴隆台区石油大街88号", "0427-7800120", "409",
                "百姓平价药房", "人民路20号", "0427-2801234", "6604",
                "市第一人民医院", "兴隆台区人民路1号", "0427-2800120", "6867"), visibleTexts(rows));

        // The nearest one chosen: the map's panel opens on it and stays open; it slides a step a frame.
        rows.getChildAt(0).findViewById(R.id.layoutRoot).performClick();
        // Picking a row finishes the list with a result; the test waits for that finish before
        // reading the result.
        waitFor("the choice", list::isFinishing);
        shadowOf(map).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) map.findViewById(R.id.sliding_layout);
        // 60 steps of 16 ms advance the clock about 0.96 s. computeScroll moves the panel one step
        // each time, and the 60 steps are enough for it to settle expanded.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertEquals("油田中心医院", ((TextView) map.findViewById(R.id.textViewName)).getText().toString());

        // 主页 of the chosen hospital opens its hospital page, whose star makes it a favourite.
        map.findViewById(R.id.btnHome).performClick();
        // The map is paused before the hospital page is taken, as it would be when another screen
        // covers it.
        mapScreen.pause();
        HospitalDetailActivity page = startNext(map, HospitalDetailActivity.class);
        // The page's title arrives from the server, so the wait also confirms it opened the chosen
        // hospital, 1002.
        waitFor("the hospital's page", () -> "油田中心医院".equals(title(page)));
        page.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        // follows checks the stub server's favourites for hospital 1002.
        waitFor("the favourite", () -> follows("hospital", "1002"));

        // Back on the map, the panel reads 取消收藏, and its tap removes the favourite.
        page.onBackPressed();
        // Resuming runs the map's resume steps, after which its panel button is expected to read
        // 取消收藏.
        mapScreen.resume();
        final TextView favourite = (TextView) map.findViewById(R.id.btnFav);
        waitFor("the map's favourite", () -> "取消收藏".equals(favourite.getText().toString()));
        favourite.performClick();
        waitFor("the removal", () -> !follows("hospital", "1002"));
    }

    private static String title(Activity screen) {
        // The title is searched in the whole window, not only in the content view.
        return ((TextView) screen.getWindow().getDecorView().findViewById(R.id.textViewTitle)).getText().toString();
    }

    @Test
    public void theIntroductionAndTheFeaturedDepartmentsShowTheHospitalsPages() {
        HospitalDetailActivity hospital = openHospital();
        // Both expected URLs join this base address with a path ending in 1001, the hospital
        // openHospital picked.
        String base = HttpHelper.loadBaseHttpUrl(hospital);

        hospital.findViewById(R.id.shotcut4).performClick();
        HospitalDescriptionActivity intro = startNext(hospital, HospitalDescriptionActivity.class);
        assertEquals("医院简介", title(intro));
        WebView page = (WebView) intro.findViewById(R.id.webViewDetail);
        assertEquals(base + "/hospital/v1.0/get/introduction/1001.action", shadowOf(page).getLastLoadedUrl());

        hospital.findViewById(R.id.shotcut3).performClick();
        HospitalSpecialActivity special = startNext(hospital, HospitalSpecialActivity.class);
        assertEquals("特色科室", title(special));
        page = (WebView) special.findViewById(R.id.webViewDetail);
        assertEquals(base + "/hospital/v1.0/get/specialdept/1001.action", shadowOf(page).getLastLoadedUrl());
    }

    /** Each row of the picker as its adapter binds it: the name and whether it is ticked. */
    private static List<View> pickerRows(RecyclerView recycler) {
        // Each position gets a new holder bound through the adapter. Off-screen rows are included,
        // and so are the two header rows, whose titles also sit in hospital_name.
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static String nameOf(View row) {
        return ((TextView) row.findViewById(R.id.hospital_name)).getText().toString();
    }

    @Test
    public void theReportsHospitalIsPickedFromTheRecentAndAllHospitals() {
        HomeActivity home = AppTestSupport.logIn();
        // Tile "1","4" opens the report list, which needs the signed-in user that logIn set up.
        home.executeFunc("1", "4", "我的报告");
        final ReportListActivity reports = startNext(home, ReportListActivity.class);
        final TextView hospitalName = (TextView) reports.findViewById(R.id.textViewHospital);
        final ListView list = ((PullToRefreshListView) reports.findViewById(R.id.reportListView)).getRefreshableView();
        // The reports load for the patient's recent hospital, so 血常规 appears before the hospital
        // name is checked.
        waitFor("the reports of the recent hospital", () -> hasText(list, "血常规"));
        assertEquals("市第一人民医院", hospitalName.getText().toString());

        reports.findViewById(R.id.layoutHospital).performClick();
        Intent asked = shadowOf(reports).peekNextStartedActivity();
        final HospitalRecentListActivity picker = startNext(reports, HospitalRecentListActivity.class);
        final RecyclerView recycler = (RecyclerView) picker.findViewById(R.id.swipe_target);
        // 6 items: the recent-hospital header, its one hospital, the list header and the city's
        // three hospitals.
        waitFor("the hospitals", () -> recycler.getAdapter().getItemCount() == 6);
        List<View> rows = pickerRows(recycler);
        List<String> names = new ArrayList<String>();
        for (View row : rows) {
            names.add(nameOf(row));
        }
        // The patient's recent hospital first, then every hospital of the city; the current one ticked.
        assertEquals(Arrays.asList("最近访问", "市第一人民医院", "医院列表", "市第一人民医院", "油田中心医院", "妇幼保健院"), names);
        // Index 3 is 市第一人民医院 in the full list, ticked as the current hospital; index 4 is 油田中心医院,
        // which stays invisible but keeps its space.
        assertEquals(View.VISIBLE, rows.get(3).findViewById(R.id.hospital_selected).getVisibility());
        assertEquals(View.INVISIBLE, rows.get(4).findViewById(R.id.hospital_selected).getVisibility());

        // Tapping index 4 picks 油田中心医院.
        rows.get(4).findViewById(R.id.layoutRoot).performClick();
        waitFor("the choice", picker::isFinishing);
        shadowOf(reports).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The hospital name changes as soon as the result is received, before the new reports are
        // loaded.
        assertEquals("油田中心医院", hospitalName.getText().toString());
        // The reports of the new hospital (none for the patient) replace those of the first, a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The patient has no reports at 油田中心医院, so the wait ends once 血常规 is gone from the list.
        waitFor("the reports of 油田中心医院", () -> !hasText(list, "血常规"));
    }

    private static boolean hasText(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // The loop starts after the header rows and builds each row fresh, so rows that are not on
        // screen are searched too.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            if (visibleTexts(adapter.getView(i, null, list)).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
