/*
 * Gives the L7001 lab report a picture in the server state, opens My reports from the home menu
 * and clicks that report. The list must pass the encoded picture on unchanged as the
 * ReportDetailExt extra. The picture screen must write the decoded bytes to its temporary file,
 * which the test reads back and compares.
 */
package com.neusoft.gopayyt.medical;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.medical.MedicalScreens.hasRowWith;
import static com.neusoft.gopayyt.medical.MedicalScreens.listOf;
import static com.neusoft.gopayyt.medical.MedicalScreens.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.report.ReportDetailPicActivity;
import com.neusoft.gopayyt.report.ReportListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

/** A lab report whose hospital sends it as a picture opens in the picture view. */
@RunWith(RobolectricTestRunner.class)
public class ReportPicTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @Test
    public void aLabReportSentAsAPictureOpensThePictureView() throws Exception {
        // A small fixed byte array; only its exact round trip through Base64 and the file matters
        // here.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // NO_WRAP keeps line breaks out, so the string can be compared for equality with the extra
        // the list passes on.
        String ext = Base64.encodeToString(picture, Base64.NO_WRAP);
        // The hospital sends the blood test as a picture (the detail's "ext").
        StubServer.state().find("checkReports", "lisNo", "L7001").put("_ext", ext);

        // The server record is changed before logging in and opening the list, so the report the
        // list fetches already carries the picture.
        HomeActivity home = AppTestSupport.logIn();
        home.executeFunc("1", "4", "我的报告");
        final ReportListActivity reports = startNext(home, ReportListActivity.class);
        final ListView list = listOf(reports.findViewById(R.id.reportListView));
        waitFor("the reports", () -> hasRowWith(list, "血常规"));

        row(list, "血常规").performClick();
        waitFor("the report detail", () -> shadowOf(reports).peekNextStartedActivity() != null);
        // The extra is checked while the intent is only peeked at, before the picture screen is
        // started from it.
        assertEquals(ext, shadowOf(reports).peekNextStartedActivity().getStringExtra("ReportDetailExt"));
        ReportDetailPicActivity pic = startNext(reports, ReportDetailPicActivity.class);

        TextView title = (TextView) pic.getSupportActionBar().getCustomView().findViewById(R.id.textViewTitle);
        assertEquals("报告详情", title.getText().toString());
        // The picture screen writes the decoded bytes to report_pic_20001.jpg under the app's temp
        // path; equal bytes prove that decoding undid the encoding exactly.
        File file = new File(AppSystem.getAppTempPath(pic), "report_pic_20001.jpg");
        assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
    }
}
