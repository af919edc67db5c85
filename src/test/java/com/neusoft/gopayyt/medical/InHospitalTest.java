/*
 * Tests the in-hospital screens against StubServer after a login in setUp. openMain starts
 * InHosMainActivity from the home menu and moves the main looper 500 ms forward so the screen's
 * delayed request for the default person runs. open() then also waits until the stay code ZY8001
 * appears. From that loaded main screen the tests follow its rows to the deposit history, the
 * day-by-day fee list and the person picker; one test instead empties the inPatients table to
 * reach the empty view. The field main is shared by the helpers and the tests, so openMain must
 * run before text() is used.
 */
package com.neusoft.gopayyt.medical;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.medical.MedicalScreens.hasRowWith;
import static com.neusoft.gopayyt.medical.MedicalScreens.listOf;
import static com.neusoft.gopayyt.medical.MedicalScreens.row;
import static com.neusoft.gopayyt.medical.MedicalScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.inhospital.InHosMainActivity;
import com.neusoft.gopayyt.inhospital.InHosPayDetailActivity;
import com.neusoft.gopayyt.inhospital.InHosPayHistoryActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.StubServer;

/** In-hospital services (menu code "5"): the stay, its deposit payments and its daily fees. */
@RunWith(RobolectricTestRunner.class)
public class InHospitalTest {

    /**
     * Kept from setUp so openMain can start the in-hospital menu from it.
     */
    private HomeActivity home;
    /**
     * Set by openMain; text() reads from it, so it is null until a screen has been opened.
     */
    private InHosMainActivity main;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
    }

    /** 住院服务 from home: the screen asks for the default person half a second after it opens. */
    private void openMain() {
        home.executeFunc("1", "5", "住院服务");
        main = startNext(home, InHosMainActivity.class);
        // Advances the main looper's clock by 500 ms so that the request posted with that delay
        // runs; the waits in the tests depend on its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void open() {
        openMain();
        waitFor("the stay", () -> "ZY8001".equals(text(R.id.textViewCode)));
    }

    /**
     * Reads a view of the main screen as a string; an id that is not a TextView throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theStayShowsDepositLeftAfterTheFees() {
        open();
        assertEquals("心内科病区", text(R.id.textViewDept));
        // 5000 paid in, 365 charged.
        assertTrue(text(R.id.textViewCost), text(R.id.textViewCost).contains("365.00"));
        // 5000 paid in minus 365 charged leaves 4635, shown as 4635.00.
        assertTrue(text(R.id.textViewAcc), text(R.id.textViewAcc).contains("4635.00"));
    }

    @Test
    public void depositPaymentsAreListed() {
        open();
        main.findViewById(R.id.layoutQuery).performClick();
        InHosPayHistoryActivity history = startNext(main, InHosPayHistoryActivity.class);
        final ListView list = listOf(history.findViewById(R.id.hisListView));
        // The stay has two deposit payments; waiting on the count also covers the list loading
        // after the screen starts.
        waitFor("the payments", () -> rows(list).size() == 2);
        // History amounts carry a currency sign and a space: 3000 shows as "¥ 3000.00".
        assertTrue(visibleTexts(row(list, "YJ8001")).contains("¥ 3000.00"));
    }

    @Test
    public void feesAreShownDayByDay() {
        open();
        main.findViewById(R.id.layoutDetail).performClick();
        final InHosPayDetailActivity fees = startNext(main, InHosPayDetailActivity.class);
        final ListView list = listOf(fees.findViewById(R.id.detailListView));
        waitFor("today's fees", () -> hasRowWith(list, "硝酸甘油注射液"));
        // Today holds two fee rows, totalling 65.00.
        assertEquals(2, rows(list).size());
        assertTrue(((TextView) fees.findViewById(R.id.textViewTotal)).getText().toString().contains("65.00"));

        // The previous day.
        fees.findViewById(R.id.textViewUp).performClick();
        // The same list view is refilled in place, so a row of the previous day shows the reload;
        // 65.00 today and 300.00 yesterday add up to the 365.00 the stay screen shows.
        waitFor("yesterday's fees", () -> hasRowWith(list, "心脏彩超"));
        assertTrue(((TextView) fees.findViewById(R.id.textViewTotal)).getText().toString().contains("300.00"));
    }

    @Test
    public void theAuthPromptNamesEachUnverifiedPersonPicked() throws Exception {
        open();
        // Two family members whose names must both appear in the prompt; each round repeats the
        // whole pick so the text is checked against a different name.
        for (String id : new String[] {"20002", "20003"}) {
            // The person row opens the picker; it answers with the chosen family member.
            main.findViewById(R.id.layoutCard).performClick();
            // The picker is started for a result, and the test answers that intent directly
            // instead of driving the picker screen.
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            // Decodes the person's row from server state into the entity the picker would hand
            // back under the "PersonInfoEntity" extra.
            PersonInfoEntity person = JsonUtil.decode(StubServer.state().find("persons", "id", id).toString(),
                    PersonInfoEntity.class);
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("PersonInfoEntity", person));
            // The prompt's window is attached on the next frame.
            shadowOf(Looper.getMainLooper()).idle();
            // The latest popup window is the prompt this pick just opened.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals(person.getName() + "尚未认证，请先完成认证",
                    ((TextView) popup.getContentView().findViewById(R.id.textViewNote)).getText().toString());
            // The user closes the prompt with back.
            View window = popup.getContentView().getRootView();
            // A back key down and up sent to the popup's root view must close it, so the next
            // round finds a freshly shown prompt.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void aPersonNotInHospitalSeesTheEmptyView() {
        // With every stay removed the person has no stay to show; openMain is used rather than
        // open(), since ZY8001 never appears.
        StubServer.state().table("inPatients").removeAll();
        openMain();
        waitFor("the empty view", () -> main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }
}
