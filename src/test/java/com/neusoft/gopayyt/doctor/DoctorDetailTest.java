/*
 * Drives the booking flow through real activities under Robolectric against the stub server. Each
 * test logs in from the home screen, walks the hospital, department and doctor lists to the
 * doctor's detail screen, then checks the schedule rows, the time-slot popup, the confirmation
 * screen and what the stub server recorded. openDoctorFromHome and confirmSlot chain startNext
 * calls, so each screen is built only from the intent the previous one started, and it fails if
 * another screen started. waitFor drives the main looper because network answers come on other
 * threads. setUp resets the stub server's state before each test.
 */
package com.neusoft.gopayyt.doctor;

import static com.neusoft.gopayyt.AppTestSupport.latestPopup;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.department.DepartmentActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.doctor.data.HisScheduleEntity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.payment.medicare.PayOnlineActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;
import com.neusoft.gopayyt.payment.unionpay.UnionPayBankActivity;
import com.neusoft.gopayyt.reg.RegConfirmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import server.StubServer;

/** Booking: from a doctor's schedules and a time slot to the confirmation and the appointment. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailTest {

    /**
     * The logged-in home screen; every navigation in the tests starts from the intents it starts.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Resets the stub server to its seed data and clears LoginModel's statics, so no test sees
        // another's bookings or session.
        AppTestSupport.startServer();
        home = logIn();
    }

    /**
     * Logs in through the app's own login code from the home screen, and waits for it. LoginModel
     * keeps its singleton (and the first context) in statics, which outlive a test: drop it first.
     */
    static HomeActivity logIn() throws Exception {
        // Clearing the instance field makes LoginModel.Instance build a new model bound to this
        // test's home activity instead of one tied to an earlier test's context.
        Field instance = LoginModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginModel model = LoginModel.Instance(home);
        // When hasLogin already reads true, setLoginFailed is called first; otherwise the hasLogin
        // wait below could pass before this login has answered.
        if (LoginModel.hasLogin()) {
            model.setLoginFailed();
        }
        // The password goes RSA-encrypted by PasswordUtil; the answer arrives on another thread,
        // which is why the wait follows.
        model.doLoginBackend("21110219850315201X", PasswordUtil.encryptByRSA("abc12345"));
        waitFor("the login", LoginModel::hasLogin);
        return home;
    }

    /** The row the adapter makes for the first item that the test accepts. */
    private interface Match {
        /**
         * Receives raw adapter items, which may be null or of other types, so implementations
         * check before casting.
         */
        boolean accept(Object item);
    }

    /**
     * Scans adapter positions from 0 upward and inflates the row of the first accepted item with a
     * fresh getView call (no convert view), so the returned view is a new row rather than one
     * shown in the list; fails with an AssertionError when no item matches.
     */
    private static View rowOf(ListView list, Match match) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (match.accept(adapter.getItem(i))) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no such row");
    }

    /**
     * A list whose adapter is not set yet counts as empty, so waits can poll it before the screen
     * has loaded.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Home tile "预约挂号" → 市第一人民医院 → 心内科 → 王明, as a user goes. */
    private DoctorDetailActivity openDoctorFromHome() {
        // Calls the home screen's menu dispatch with the booking tile's codes and title; startNext
        // below fails unless the started intent names HospitalListActivity.
        home.executeFunc("1", "1", home.getString(R.string.register_hospital_title));
        final HospitalListActivity hospitals = startNext(home, HospitalListActivity.class);
        final ListView hosList = ((PullToRefreshListView) hospitals.findViewById(R.id.hospitalListView)).getRefreshableView();
        // Hospital rows arrive from the stub server later; the wait ends once a visible text in
        // the list equals the hospital name exactly.
        waitFor("the hospitals", () -> visibleTexts(hosList).contains("市第一人民医院"));
        // The cast assumes every non-null adapter item here is a HisHospitalEntity.
        rowOf(hosList, item -> item != null && "市第一人民医院".equals(
                ((com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity) item).getName())).performClick();

        final DepartmentActivity departments = startNext(hospitals, DepartmentActivity.class);
        final ListView deptList = (ListView) departments.findViewById(R.id.subListView);
        waitFor("the departments", () -> visibleTexts(deptList).contains("心内科"));
        // Clicks position 0, relying on 心内科 being the first department row once the wait above has
        // passed.
        deptList.performItemClick(deptList.getChildAt(0), 0, 0);

        final DoctorListNoFilterActivity doctors = startNext(departments, DoctorListNoFilterActivity.class);
        // Waits on the whole window's texts, so the name may appear anywhere on the screen before
        // the row lookup below.
        waitFor("the doctors", () -> visibleTexts(doctors.getWindow().getDecorView()).contains("王明"));
        ListView docList = ((PullToRefreshListView) doctors.findViewById(R.id.doctorListView)).getRefreshableView();
        // The instanceof check skips null and non-doctor items before the name comparison.
        rowOf(docList, item -> item instanceof HisDoctorEntity
                && "王明".equals(((HisDoctorEntity) item).getName())).performClick();
        return startNext(doctors, DoctorDetailActivity.class);
    }

    /** From the home screen to the doctor's morning of schedule 601, its second slot, confirmed. */
    private RegConfirmActivity confirmSlot() {
        final DoctorDetailActivity detail = openDoctorFromHome();
        final ListView schedules = ((PullToRefreshListView) detail.findViewById(R.id.scheduleListView)).getRefreshableView();
        // More than two schedules must have loaded, because the tests look up schedules 601 and
        // 602 by id.
        waitFor("the schedules", () -> count(schedules) > 2);
        // The detail screen carries the department chosen earlier.
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("心内科"));

        // The morning of schedule 601 has three slots: they are offered in the popup.
        View row = rowOf(schedules, item -> item instanceof HisScheduleEntity
                && ((HisScheduleEntity) item).getId() == 601L);
        // An open schedule's button reads 预约; pressing it asks for the slots, which appear in a
        // popup.
        Button reg = (Button) row.findViewById(R.id.buttonReg);
        assertEquals("预约", reg.getText().toString());
        reg.performClick();
        // The popup counts as ready only when it is showing and its slot list holds exactly three
        // items, so a popup without the loaded slots cannot pass.
        waitFor("the time slots", () -> {
            PopupWindow p = latestPopup();
            return p != null && p.isShowing() && count((ListView) p.getContentView().findViewById(R.id.listViewScheduleTime)) == 3;
        });
        View popup = latestPopup().getContentView();
        ListView slots = (ListView) popup.findViewById(R.id.listViewScheduleTime);
        // Item click at position 1 with id 1 selects the second slot, checked later as 09:00 -
        // 10:00; a freshly inflated row serves as the clicked view.
        slots.performItemClick(slots.getAdapter().getView(1, null, slots), 1, 1);
        // OK takes the chosen slot on to RegConfirmActivity.
        popup.findViewById(R.id.buttonOkay).performClick();

        final RegConfirmActivity confirm = startNext(detail, RegConfirmActivity.class);
        // The patient name fills in after a network answer; contentEquals compares the
        // CharSequence from getText without converting it.
        waitFor("the patient", () -> "张伟".contentEquals(((TextView) confirm.findViewById(R.id.textViewPatient)).getText()));
        return confirm;
    }

    @Test
    public void aChosenSlotIsConfirmedAndBookedUnpaid() {
        final RegConfirmActivity confirm = confirmSlot();
        final View screen = confirm.getWindow().getDecorView();
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("市第一人民医院"));
        assertTrue(texts.toString(), texts.contains("心内科"));
        assertTrue(texts.toString(), texts.contains("09:00 - 10:00"));

        // Counting patient 20001's registers before submitting lets the wait detect exactly one
        // new booking, whatever the seed data already holds.
        int before = StubServer.state().where("registers", "patientId", "20001").size();
        confirm.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the appointment", () -> StubServer.state().where("registers", "patientId", "20001").size() == before + 1);
        // Waiting until the confirmation finishes makes sure the booking answer has been handled
        // before its started intent is read below.
        waitFor("the confirmation to close", confirm::isFinishing);

        ObjectNode booked = null;
        // If several registers point at schedule 601, the last one in the table is kept.
        for (ObjectNode r : StubServer.state().where("registers", "patientId", "20001")) {
            if ("601".equals(r.path("_scheduleId").asText())) {
                booked = r;
            }
        }
        assertEquals("王明", booked.path("doctName").asText());
        assertEquals("09:00", booked.path("beginTime").asText());
        assertEquals(0, booked.path("regStatus").asInt());
        // Besides the status the stub stored, isPaid confirms no payment exists for the booking's
        // id.
        assertFalse(StubServer.state().isPaid(booked.path("id").asText()));
        // Insured (医保) patient: the booking goes on to the payment.
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PayOnlineActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSelfPayBookingGoesToTheCashierWhoseCardFormNamesThePatient() {
        final RegConfirmActivity confirm = confirmSlot();
        ((SwitchCompat) confirm.findViewById(R.id.switchSiPay)).setChecked(false);
        // With the insurance switch turned off above, submitting leads to the cashier instead of
        // PayOnlineActivity.
        confirm.findViewById(R.id.buttonSubmit).performClick();
        waitFor("the confirmation to close", confirm::isFinishing);
        final PayThirdActivity cashier = startNext(confirm, PayThirdActivity.class);
        // The channel rows show only after the cashier has loaded, so the wait polls the UnionPay
        // row's visibility.
        waitFor("the channels", () -> cashier.findViewById(R.id.layoutUnionPay).getVisibility() == View.VISIBLE);
        cashier.findViewById(R.id.layoutUnionPay).performClick();
        cashier.findViewById(R.id.textViewPay).performClick();
        // peekNextStartedActivity waits without taking the intent, which startNext then takes to
        // build the card form.
        waitFor("the card form", () -> shadowOf(cashier).peekNextStartedActivity() != null);
        UnionPayBankActivity bank = startNext(cashier, UnionPayBankActivity.class);
        // The card form comes prefilled with the signed-in patient's name.
        assertEquals("张伟", ((TextView) bank.findViewById(R.id.editTextName)).getText().toString());
    }

    @Test
    public void aFullScheduleCannotBeBooked() {
        final DoctorDetailActivity detail = openDoctorFromHome();
        final ListView schedules = ((PullToRefreshListView) detail.findViewById(R.id.scheduleListView)).getRefreshableView();
        waitFor("the schedules", () -> count(schedules) > 2);

        // Schedule 602 has all its places taken: it cannot be booked.
        Button full = (Button) rowOf(schedules, item -> item instanceof HisScheduleEntity
                && ((HisScheduleEntity) item).getId() == 602L).findViewById(R.id.buttonReg);
        // A full schedule's button shows 约满 and is disabled, so it cannot open the slot popup.
        assertEquals("约满", full.getText().toString());
        assertFalse(full.isEnabled());

        // 601 fills up while the user is on the confirmation: the server refuses and nothing is booked.
        rowOf(schedules, item -> item instanceof HisScheduleEntity
                && ((HisScheduleEntity) item).getId() == 601L).findViewById(R.id.buttonReg).performClick();
        // Unlike confirmSlot, only the popup's showing is awaited, since the first slot is picked
        // whatever the count.
        waitFor("the time slots", () -> latestPopup() != null && latestPopup().isShowing());
        View popup = latestPopup().getContentView();
        ListView slots = (ListView) popup.findViewById(R.id.listViewScheduleTime);
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        popup.findViewById(R.id.buttonOkay).performClick();
        final RegConfirmActivity confirm = startNext(detail, RegConfirmActivity.class);
        waitFor("the patient", () -> "张伟".contentEquals(((TextView) confirm.findViewById(R.id.textViewPatient)).getText()));

        // The stub's schedule row is changed directly after the confirmation has loaded, so the
        // app learns of it only from the submit's answer.
        StubServer.state().find("schedules", "id", "601").put("_booked", 15);
        // The whole registers table is counted, so a new row for any patient would fail the check.
        int before = StubServer.state().table("registers").size();
        confirm.findViewById(R.id.buttonSubmit).performClick();
        // The server's refusal message reaches the user as a toast.
        waitFor("the refusal", () -> "该排班已约满".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, StubServer.state().table("registers").size());
        // The refusal leaves the confirmation screen open.
        assertFalse(confirm.isFinishing());
    }
}
