/*
 * Tests of the rights screens: the hub, the in-service, retirement and consumption queries, the
 * preview that makes a certificate, the certificate history and the PDF viewer's download. The
 * three queries are opened through open, which reads person 20001 from StubServer via me and
 * passes it as an extra. rowTexts gathers texts from every row the adapter builds, so checks don't
 * depend on what is laid out on screen. As PdfRenderer can't run on this host, the viewer tests
 * check the started intent or the downloaded file instead of a rendering.
 */
package com.neusoft.gopayyt.rights;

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
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.JsonUtil;
import com.neusoft.gopayyt.core.helper.AppSystem;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;
import com.neusoft.gopayyt.rights.data.ComInterests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import server.StubServer;

/** "My rights": the hub, the in-service, retirement and consumption queries, and the certificates. */
@RunWith(RobolectricTestRunner.class)
public class RightsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    private static PersonInfoEntity me() throws Exception {
        // Decodes the server's JSON for person 20001 into the entity the screens take, so the
        // extra matches what the server holds.
        return JsonUtil.decode(StubServer.state().find("persons", "id", "20001").toString(), PersonInfoEntity.class);
    }

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        // As RightsPersonActivity starts the three queries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The queries read the person from the "PersonInfoEntity" extra.
        intent.putExtra("PersonInfoEntity", me());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** All visible texts of the list's rows, as its adapter builds them. */
    private static List<String> rowTexts(Activity screen) {
        // Rows come from getView for each position, including rows not laid out on screen.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // The null check sits in the loop condition, so before the adapter is set the list of
        // texts is empty rather than an error.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.addAll(visibleTexts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    private static int certificates() {
        // Counts only certificates owned by the logged-in user.
        return StubServer.state().where("rightsCertificates", "_owner", AppTestSupport.UID).size();
    }

    @Test
    public void hubShowsTheDefaultPersonAndOpensTheInServiceRights() {
        RightsPersonActivity hub = Robolectric.buildActivity(RightsPersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RightsPersonActivity.class)).setup().get();
        // The person list is fetched 500 ms after the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        final TextView person = (TextView) hub.findViewById(R.id.textViewPerson);
        // waitFor polls until the default person's name fills the person text.
        waitFor("the default person", () -> "张伟".equals(person.getText().toString()));

        // layoutRight1 opens the in-service query; startNext picks it up.
        hub.findViewById(R.id.layoutRight1).performClick();
        final RightsOnJobActivity onJob = startNext(hub, RightsOnJobActivity.class);
        waitFor("the employers", () -> rowTexts(onJob).contains("盘锦油田建设有限公司"));
        List<String> rows = rowTexts(onJob);
        // The period and both employers appear among the rows.
        assertTrue(rows.toString(), rows.contains("2018.01至今"));
        assertTrue(rows.toString(), rows.contains("辽河石油装备有限公司"));
        // The decor view also covers texts outside the list rows.
        assertTrue(visibleTexts(onJob.getWindow().getDecorView()).contains("00020001"));
    }

    @Test
    public void previewMakesACertificateForTheViewer() throws Exception {
        RightsOnJobActivity onJob = open(RightsOnJobActivity.class);
        // Taken before the preview, so exactly one new certificate is expected after it.
        int before = certificates();
        onJob.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity below takes it.
        waitFor("the certificate", () -> shadowOf(onJob).peekNextStartedActivity() != null);
        assertEquals(before + 1, certificates());

        // The viewer renders with PdfRenderer, which this host cannot run: check what it is given.
        Intent next = shadowOf(onJob).getNextStartedActivity();
        assertEquals(RightsViewerActivity.class.getName(), next.getComponent().getClassName());
        ComInterests made = (ComInterests) next.getSerializableExtra("ComInterests");
        // A preview from the in-service query makes a certificate of type TYPE_WORK.
        assertEquals(ComInterests.TYPE_WORK, made.getType());
        // The server row with the same URL holds the same code.
        assertEquals(made.getCode(), StubServer.state().find("rightsCertificates", "url", made.getUrl()).path("code").asText());
    }

    @Test
    public void retirementRightsOfTheLastYearLeaveOutEarlierPeriods() throws Exception {
        final RightsRetireActivity retire = open(RightsRetireActivity.class);
        // One employer shows within the period, and the other is left out.
        waitFor("the rows", () -> rowTexts(retire).contains("盘锦油田建设有限公司"));
        assertFalse(rowTexts(retire).contains("辽河石油装备有限公司"));
    }

    @Test
    public void consumptionOfTheLastMonthLeavesOutOlderSettlements() throws Exception {
        final RightsConsumeActivity consume = open(RightsConsumeActivity.class);
        // One hospital's settlement shows, and the older one is left out.
        waitFor("the rows", () -> rowTexts(consume).contains("市第一人民医院"));
        assertFalse(rowTexts(consume).contains("油田总医院"));
    }

    @Test
    public void historyListsTheCertificatesAndOpensOne() throws Exception {
        final RightsHistoryActivity history = Robolectric.buildActivity(RightsHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RightsHistoryActivity.class)).setup().get();
        waitFor("the certificates", () -> rowTexts(history).contains("QY20240001"));

        ListView list = ((PullToRefreshListView) history.findViewById(R.id.listView)).getRefreshableView();
        // Positions count the list's header views first, so getHeaderViewsCount is the first
        // certificate row.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(RightsViewerActivity.class.getName(), next.getComponent().getClassName());
        ComInterests chosen = (ComInterests) next.getSerializableExtra("ComInterests");
        // The first row is the certificate QY20240001.
        assertEquals("QY20240001", chosen.getCode());

        // The viewer downloads the certificate's PDF file, then renders it with PdfRenderer, which
        // this host cannot run (NoSuchMethodError when the download ends within the start); the
        // main looper is left unrun while the download is awaited.
        ActivityController<RightsViewerActivity> controller = Robolectric.buildActivity(RightsViewerActivity.class, next);
        try {
            // setup may throw NoSuchMethodError from PdfRenderer if the download ends during the
            // start; the catch lets the test go on to read the file.
            controller.setup();
        } catch (NoSuchMethodError rendererOfThisHost) {
            // the file is downloaded: PdfRenderer was reached
        }
        RightsViewerActivity viewer = controller.get();
        // The viewer saves into the app cache as the type string, an underscore and the PDF name.
        File pdf = new File(AppSystem.getAppCachePath(viewer) + "/" + chosen.getTypeStr(viewer) + "_" + chosen.getPdfName());
        String bytes = "";
        // Polls every 20 ms for at most 30000 ms until the file ends with "%%EOF\n"; ISO_8859_1
        // maps each byte to one char, so binary content survives the check.
        for (long end = System.currentTimeMillis() + 30000; !bytes.endsWith("%%EOF\n") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            bytes = pdf.exists() ? new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1) : "";
        }
        // The file is the whole PDF the server sent: header, certificate text and end marker.
        assertTrue(bytes, bytes.startsWith("%PDF-1.4") && bytes.contains("Rights certificate QY20240001"));
    }

    @Test
    public void aCertificateFileTheServerLacksIsNotKeptAndItsDownloadThreadEnds() {
        // A certificate under a URL the server has no file for.
        ComInterests gone = new ComInterests();
        gone.setCode("QY20240002");
        gone.setType("work");
        gone.setPdfName("QY20240002.pdf");
        gone.setUrl("interests/gone/QY20240002.pdf");
        // The threads already running, so the test can tell the download thread apart from them.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        final RightsViewerActivity viewer = Robolectric.buildActivity(RightsViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RightsViewerActivity.class)
                        .putExtra("ComInterests", gone)).setup().get();
        // On the failed download the viewer finishes itself after showing its error toast.
        waitFor("the viewer closes", viewer::isFinishing);
        assertEquals(viewer.getString(R.string.activity_rights_viewer_error), ShadowToast.getTextOfLatestToast());
        // No partial file is left in the cache.
        assertFalse(new File(AppSystem.getAppCachePath(viewer) + "/" + gone.getTypeStr(viewer) + "_" + gone.getPdfName()).exists());
        // Once its toast has had its time, the download thread ends.
        waitWithClock("the download thread ends", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> !before.contains(t) && Arrays.toString(t.getStackTrace()).contains(RightsViewerActivity.class.getName())));
    }
}
