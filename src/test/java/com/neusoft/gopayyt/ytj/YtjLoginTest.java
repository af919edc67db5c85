/*
 * Tests, under Robolectric, the path from a scanned terminal code on the home screen to
 * YtjLoginActivity and its login button. Each check is made against the terminal record that
 * StubServer keeps under that code. A scan is simulated by calling HomeActivity.onActivityResult
 * directly, and startNext takes up whichever activity that result starts.
 */
package com.neusoft.gopayyt.ytj;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StubServer;

/** A scanned self-service terminal code (YTJ$$...) from the home screen, and the terminal login. */
@RunWith(RobolectricTestRunner.class)
public class YtjLoginTest {

    /**
     * Every status check below finds the server's ytjTerminals record by this exact string in its
     * qrcode field.
     */
    private static final String CODE = "YTJ$$T0001$$20240101093000";

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
    }

    /** The scanner (request 11) returns the scanned text in "value". */
    private static void scanned(HomeActivity home, String text) {
        // No real scanner runs, so the request code and extra key here must match what
        // HomeActivity reads from its scanner result.
        home.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("value", text));
    }

    @Test
    public void aTerminalCodeOpensTheTerminalLoginWhichLogsTheUserInThere() {
        HomeActivity home = AppTestSupport.logIn();
        scanned(home, CODE);
        final YtjLoginActivity ytj = startNext(home, YtjLoginActivity.class);
        assertEquals(CODE, ytj.getIntent().getStringExtra("ytjCode"));
        // The terminal screen must show the user's name while never showing the account number.
        List<String> texts = visibleTexts(ytj.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("张伟"));
        assertFalse(texts.toString(), texts.contains(AppTestSupport.ACCOUNT));

        ytj.findViewById(R.id.buttonLogin).performClick();
        waitFor("the terminal login", ytj::isFinishing);
        // The server record for CODE now marks the terminal logged in and tied to UID.
        assertEquals("loggedIn", StubServer.state().find("ytjTerminals", "qrcode", CODE).path("status").asText());
        assertEquals(AppTestSupport.UID, StubServer.state().find("ytjTerminals", "qrcode", CODE).path("uid").asText());
    }

    @Test
    public void anExpiredTerminalCodeIsRefusedWithTheServersMessage() {
        HomeActivity home = AppTestSupport.logIn();
        // This code differs from CODE only in its last part, and the server is expected to refuse
        // it.
        scanned(home, "YTJ$$T0001$$20230101000000");
        final YtjLoginActivity ytj = startNext(home, YtjLoginActivity.class);
        ytj.findViewById(R.id.buttonLogin).performClick();
        waitFor("the refusal", () -> "二维码已失效，请在一体机上重新获取".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ytj.isFinishing());
        // The record under CODE stays waiting: the refused scan changed no terminal.
        assertEquals("waiting", StubServer.state().find("ytjTerminals", "qrcode", CODE).path("status").asText());
    }

    @Test
    public void signedOutTheTerminalCodeAsksForLoginFirstAndTheLoginPageAloneClosesWithoutOne() {
        // Built without AppTestSupport.logIn, so the home screen is signed out and the scan leads
        // to LoginActivity instead.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        scanned(home, CODE);
        startNext(home, LoginActivity.class);

        // Opened straight with a code while signed out, the terminal screen finishes at once.
        YtjLoginActivity ytj = Robolectric.buildActivity(YtjLoginActivity.class,
                new Intent().putExtra("ytjCode", CODE)).setup().get();
        assertTrue(ytj.isFinishing());
    }
}
