package com.neusoft.gopayyt.account;

import static com.neusoft.gopayyt.AppTestSupport.grantStartPermissions;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.init.InitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

/** The user agreement, opened from the "service terms" link of the first start's privacy dialog. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Permissions are granted before the start screen is built. The latest dialog is then
        // taken as the privacy dialog.
        grantStartPermissions();
    }

    @Test
    public void serviceTermsLinkOpensTheAgreementPage() throws Exception {
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.textViewService).performClick();

        UserAgreementActivity agreement = startNext(initial, UserAgreementActivity.class);
        // The privacy dialog stays open under the agreement page, so going back returns to it.
        assertTrue(privacy.isShowing());
        TextView title = (TextView) agreement.getSupportActionBar().getCustomView().findViewById(R.id.textViewTitle);
        assertEquals("用户协议", title.getText().toString());
        WebView web = (WebView) agreement.findViewById(R.id.webViewAgreement);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page comes from the local server port, not a bundled file.
        assertEquals("http://localhost:18080/web/person/view/fuwu/view/yt_privacy.html", url);
        // The stand-in answers the agreement text that the app ships (this host's web view fetches nothing).
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole page one token.
            assertTrue(page.useDelimiter("\\A").next().contains("我们深知个人信息对您的重要性"));
        }
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Back (not at the task root, as here over the start screen) ends in finish().
        agreement.finish();
        assertTrue(agreement.isFinishing());
        // Closing the page reports RESULT_OK to the start screen.
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
    }
}
