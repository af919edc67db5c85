/*
 * Exercises taking a number for a booked appointment against the stub server. After login, home
 * menu code "8" opens GetOfferListActivity, whose notice dialog must be confirmed before the
 * default person's appointments load. Tests then click a row built by the adapter and check the
 * number screen and the stub's register 50001, change that register to get a refusal, or make the
 * person unauthenticated and feed a hospital pick back through receiveResult to show that no list
 * loads.
 */
package com.neusoft.gopayyt.getoffer;

import static com.neusoft.gopayyt.AppTestSupport.latestPopup;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.AppTestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Home menu code "8": the booked appointments of the default person, and taking a number for one. */
@RunWith(RobolectricTestRunner.class)
public class GetOfferTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
        // Takes and drops every intent the login left on the home screen, so the first startNext
        // sees the menu's intent.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the login opened on the home screen is not part of this job
        }
    }

    /** Opens the screen from the menu and reads its notice; the default person's list then loads. */
    private GetOfferListActivity open() {
        home.executeFunc("1", "8", "预约取号");
        GetOfferListActivity offers = startNext(home, GetOfferListActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The notice has been confirmed at this point, which lets the list load.
        return offers;
    }

    /**
     * ListView wraps its adapter when it has headers or footers, so only the data positions
     * between them are inflated fresh and read.
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            texts.addAll(visibleTexts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    @Test
    public void theBookedAppointmentIsListedAndTakingItsNumberShowsTheNumberAndHospitalCode() {
        GetOfferListActivity offers = open();
        final ListView list = ((PullToRefreshListView) offers.findViewById(R.id.offerListView)).getRefreshableView();
        // Rows load from the stub server; 心内科 appearing means the appointment row is in.
        waitFor("the appointments", () -> rows(list).contains("心内科"));
        assertEquals("张伟", ((TextView) offers.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("市第一人民医院", ((TextView) offers.findViewById(R.id.textViewHospital)).getText().toString());
        List<String> texts = rows(list);
        assertTrue(texts.toString(), texts.contains("王明"));
        assertTrue(texts.toString(), texts.contains("下午"));

        // Position getHeaderViewsCount() is the first data row, the booked appointment.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.performClick();
        // Taking the number is a request; the detail screen starts only once its answer has
        // arrived.
        waitFor("the number", () -> shadowOf(offers).peekNextStartedActivity() != null);
        GetOfferDetailActivity detail = startNext(offers, GetOfferDetailActivity.class);
        assertEquals("3", ((TextView) detail.findViewById(R.id.textViewNum)).getText().toString());
        assertEquals("H001", ((TextView) detail.findViewById(R.id.textViewHosCode)).getText().toString());
        assertEquals("张伟", ((TextView) detail.findViewById(R.id.textViewPsn)).getText().toString());
        // The shown number and the stub's _takeNo for register 50001 must agree.
        assertEquals("3", StubServer.state().find("registers", "id", "50001").path("_takeNo").asText());
    }

    @Test
    public void anAppointmentCancelledMeanwhileIsRefusedWithTheServersMessage() {
        GetOfferListActivity offers = open();
        final ListView list = ((PullToRefreshListView) offers.findViewById(R.id.offerListView)).getRefreshableView();
        waitFor("the appointments", () -> rows(list).contains("心内科"));
        // The register's status changes after the list shows it, so the app learns of it only from
        // the take-number answer.
        StubServer.state().find("registers", "id", "50001").put("regStatus", 2);

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        waitFor("the refusal", () -> "该预约不可取号".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal starts no detail screen.
        assertEquals(null, shadowOf(offers).getNextStartedActivity());
    }

    @Test
    public void anUnverifiedPersonPickingAHospitalIsAskedToAuthenticateAndGetsNoList() {
        StubServer.state().find("persons", "id", "20001").put("auth", false);
        home.executeFunc("1", "8", "预约取号");
        // Built from the started intent directly, keeping the controller so the test can pause and
        // resume the activity around the result.
        ActivityController<GetOfferListActivity> controller = Robolectric.buildActivity(GetOfferListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        GetOfferListActivity offers = controller.get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // With authentication off, the screen shows a popup; the two key events, down then up, on
        // its root view act as a back press.
        waitWithClock("the authentication prompt", () -> latestPopup() != null && latestPopup().isShowing());
        View prompt = latestPopup().getContentView().getRootView();
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // The user picks 市第一人民医院, where the person has a booked appointment, and comes back.
        offers.findViewById(R.id.layoutHospital).performClick();
        // The hospital picker's intent is taken but never built; its result comes back as
        // RESULT_OK with a hospital of id 1001 in the "result" extra.
        Intent pick = shadowOf(offers).getNextStartedActivity();
        HisHospitalEntity hospital = new HisHospitalEntity();
        hospital.setId(1001L);
        hospital.setName("市第一人民医院");
        // Pausing before receiveResult and resuming after follows the lifecycle of an activity
        // getting a result.
        controller.pause();
        shadowOf(offers).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", hospital));
        controller.resume();
        final ListView list = ((PullToRefreshListView) offers.findViewById(R.id.offerListView)).getRefreshableView();
        // For about three seconds the looper and clock keep running and the list must never
        // contain 心内科; with an always-true condition, each waitWithClock call runs one 100 ms
        // clock step.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            waitWithClock("the screen", () -> true);
            assertFalse(rows(list).toString(), rows(list).contains("心内科"));
        }
        // The picked hospital's name shows even though no appointments loaded.
        assertEquals("市第一人民医院", ((TextView) offers.findViewById(R.id.textViewHospital)).getText().toString());
    }
}
