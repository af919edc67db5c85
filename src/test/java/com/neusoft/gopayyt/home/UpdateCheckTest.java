/*
 * Robolectric tests for the version check the home screen runs on start, and for the notice bar
 * that comes after it. publishVersion2 adds a row with versionCode 2 to the stub server's
 * appVersions table before the screen starts. The update dialog shows that row's comment. If the
 * update is optional, cancel closes the dialog and the notice bar follows. If it is necessary, the
 * negative button exits the app. With no newer row, no MaterialDialog appears, no activity is
 * started, and the notice bar still comes up.
 */
package com.neusoft.gopayyt.home;

import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.AppTestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

/** The update check the home screen makes on start, and the notice check that follows it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
    }

    /** The server gets a version 2 of the app (the installed one is 1). */
    private static void publishVersion2(boolean necessary) {
        // The first stored row is deep-copied as a template, so it stays unchanged and both
        // versions end up in the table.
        ObjectNode v2 = StubServer.state().table("appVersions").get(0).deepCopy();
        v2.put("versionCode", 2);
        v2.put("necessary", necessary);
        v2.put("comment", "修复已知问题");
        StubServer.state().table("appVersions").add(v2);
    }

    private static HomeActivity startHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static MaterialDialog waitForUpdateDialog() {
        // Checking for MaterialDialog tells the update dialog apart from any other dialog that was
        // shown last.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void waitForNoticeBar(final HomeActivity home) {
        // layoutReadme is the notice bar; its becoming visible marks the end of the start-up
        // checks.
        waitWithClock("the notice bar", () -> home.findViewById(R.id.layoutReadme).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndCancelLeadsOnToTheNotice() {
        publishVersion2(false);
        HomeActivity home = startHome();

        MaterialDialog dialog = waitForUpdateDialog();
        assertEquals("发现新版本", dialog.getTitleView().getText().toString());
        assertEquals("修复已知问题", dialog.getContentView().getText().toString());
        assertEquals("取消", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // The notice waits until the update question is answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, home.findViewById(R.id.layoutReadme).getVisibility());

        // The update is optional here, so cancel only closes the dialog, and the activity keeps
        // running while the notice bar appears.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        waitForNoticeBar(home);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aNecessaryUpdateRefusedEndsTheApp() {
        publishVersion2(true);
        HomeActivity home = startHome();

        MaterialDialog dialog = waitForUpdateDialog();
        // A necessary update turns the negative button from 取消 into 退出应用, and pressing it finishes
        // the home screen.
        assertEquals("退出应用", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theLatestVersionInstalledShowsNoDialog() {
        HomeActivity home = startHome();
        // Waiting for the notice bar first means the version check has finished before the dialog
        // and activity checks run.
        waitForNoticeBar(home);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !(latest instanceof MaterialDialog));
        // getNextStartedActivity is null when nothing was asked to start, so no update screen was
        // opened.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
