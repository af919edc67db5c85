/*
 * Checks the waiting screen's queue row for the default person's visit under three queue states
 * set in the server state. setUp moves appointment 50001 to today, stored as today's date at
 * 00:00:00. Each test changes the clinic queue before open() starts the screen from the home menu,
 * so the first load already sees the change.
 */
package com.neusoft.gopayyt.medical;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.medical.MedicalScreens.hasRowWith;
import static com.neusoft.gopayyt.medical.MedicalScreens.listOf;
import static com.neusoft.gopayyt.medical.MedicalScreens.row;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.waiting.IntelligentWaitingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import server.StubServer;

/** Intelligent waiting (menu code "2"): the queue of today's visit of the default person. */
@RunWith(RobolectricTestRunner.class)
public class WaitingTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        home = AppTestSupport.logIn();
        // The day of 张伟's afternoon appointment with 王明 (number 3) has come.
        StubServer.state().find("registers", "id", "50001")
                .put("seenDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00");
    }

    private ListView open() {
        home.executeFunc("1", "2", "我要候诊");
        IntelligentWaitingActivity waiting = startNext(home, IntelligentWaitingActivity.class);
        final ListView list = listOf(waiting.findViewById(R.id.waitListView));
        // The queue loads asynchronously; a row with the doctor's name shows that it has arrived.
        waitFor("the queue", () -> hasRowWith(list, "王明"));
        return list;
    }

    @Test
    public void theQueueShowsHowManyAreAhead() {
        // Number 1 is being seen.
        List<String> texts = visibleTexts(row(open(), "王明"));
        // With number 1 being seen, the patient's number 3 leaves 3 − 1 = 2 ahead, so both figures
        // appear, along with where to wait.
        assertTrue(texts.toString(), texts.contains("3") && texts.contains("2"));
        assertTrue(texts.toString(), texts.contains("请到二楼心内科诊区候诊"));
    }

    @Test
    public void itIsThePatientsTurnWhenTheNumberIsCalled() {
        // Setting the called number to the patient's own number 3 makes the row show that it is
        // the patient's turn.
        StubServer.state().find("clinicQueues", "_doctId", "501").put("calledNo", 3);
        List<String> texts = visibleTexts(row(open(), "王明"));
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.activity_waiting_now)));
    }

    @Test
    public void aVisitWhoseDoctorHasNotStartedShowsNotStarted() {
        // With no queue records left at all, the visit shows as not started.
        StubServer.state().table("clinicQueues").removeAll();
        List<String> texts = visibleTexts(row(open(), "王明"));
        assertTrue(texts.toString(), texts.contains("未开始"));
    }
}
