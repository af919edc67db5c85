/*
 * Opens My reports from the home menu before each test and waits until the lab row appears. Each
 * test then follows one kind of report: a lab report into its result list, an examination into its
 * detail and picture viewer, and a pending report that must open nothing. Rows are found through
 * the MedicalScreens helpers, which bind adapter items. Where a test reads an expected value from
 * the server state, the screen is checked against that value.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.PhotoViewActivity;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.report.ReportDetailActivity;
import com.neusoft.gopayyt.report.ReportExamineActivity;
import com.neusoft.gopayyt.report.ReportListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StubServer;

/** My reports (menu code "4"): the list at the recent hospital, a lab result, an examination and its image. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private ReportListActivity reports;
    private ListView list;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        HomeActivity home = AppTestSupport.logIn();
        home.executeFunc("1", "4", "我的报告");
        reports = startNext(home, ReportListActivity.class);
        list = listOf(reports.findViewById(R.id.reportListView));
        // Each test starts with the list loaded; waiting on one known row shows the request has
        // returned.
        waitFor("the reports", () -> hasRowWith(list, "血常规"));
    }

    @Test
    public void aLabReportShowsItsResults() {
        assertEquals("市第一人民医院", ((TextView) reports.findViewById(R.id.textViewHospital)).getText().toString());
        // Three report rows are bound: the lab report, the examination and the pending one used by
        // the tests below.
        assertEquals(3, rows(list).size());
        row(list, "血常规").performClick();
        waitFor("the lab result", () -> shadowOf(reports).peekNextStartedActivity() != null);
        final ReportDetailActivity detail = startNext(reports, ReportDetailActivity.class);
        final ListView results = listOf(detail.findViewById(R.id.resultListView));
        // The result list loads on its own, so the wait is on a known result row.
        waitFor("the results", () -> hasRowWith(results, "白细胞计数"));
        assertEquals("L7001", ((TextView) detail.findViewById(R.id.textViewLisNo)).getText().toString());
        // The report time shows as the hospital sent it.
        String sent = StubServer.state().find("checkReports", "lisNo", "L7001").path("lisTime").asText();
        assertEquals("报告时间： " + sent, ((TextView) detail.findViewById(R.id.textViewLisTime)).getText().toString());
        assertTrue(visibleTexts(row(results, "白细胞计数")).contains("11.2"));
        assertTrue(hasRowWith(results, "血小板计数"));
    }

    @Test
    public void anExaminationReportOpensItsImage() {
        row(list, "胸部CT").performClick();
        final ReportExamineActivity exam = startNext(reports, ReportExamineActivity.class);
        // contentEquals compares the CharSequence the TextView returns without converting it
        // first.
        waitFor("the examination", () -> "胸部CT平扫".contentEquals(
                ((TextView) exam.findViewById(R.id.textViewReport)).getText()));
        assertEquals("双肺未见明显异常", ((TextView) exam.findViewById(R.id.textViewResult)).getText().toString());
        View view = exam.findViewById(R.id.buttonView);
        assertEquals(View.VISIBLE, view.getVisibility());

        view.performClick();
        waitFor("the image viewer", () -> shadowOf(exam).peekNextStartedActivity() != null);
        String url = shadowOf(exam).peekNextStartedActivity().getStringExtra("PhotoViewUrl");
        // The viewer's address must end with the examination's image id as the last parameter
        // value.
        assertTrue(url, url.endsWith("=E7002"));
        final PhotoViewActivity photo = startNext(exam, PhotoViewActivity.class);
        assertTrue(visibleTexts(photo.getWindow().getDecorView()).toString(),
                visibleTexts(photo.getWindow().getDecorView()).contains(exam.getString(R.string.report_exam_pic_title)));

        // A long press saves the picture, under its id.
        final ImageView image = (ImageView) photo.findViewById(R.id.photoView);
        // The picture loads asynchronously; waiting for a bitmap of the expected width rules out
        // an empty or placeholder drawable.
        waitFor("the picture", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
        image.performLongClick();
        // The long press opens a menu dialog, taken as the latest dialog, and its save button is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonMenuSave).performClick();
        // The saved file is named by the image id under the cache path and must not be empty.
        assertTrue(new File(AppSystem.getAppCachePath(photo) + "/E7002").length() > 0);
    }

    @Test
    public void aReportNotOutYetDoesNotOpen() {
        View pending = row(list, "尿常规");
        // The pending row's own text says that no report is out yet.
        assertTrue(visibleTexts(pending).toString(), visibleTexts(pending).contains("未出报告"));
        pending.performClick();
        AppTestSupport.waitFor("the click", () -> true);
        // The click must not start any screen.
        assertNull(shadowOf(reports).peekNextStartedActivity());
    }
}
