package com.neusoft.gopayyt.wxapi;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.payment.utils.PayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The WeChat result screens opened without the WeChat app behind them. */
@RunWith(RobolectricTestRunner.class)
public class WeChatResultTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
    }

    @Test
    public void theLoginResultScreenClosesCancelledWhenNoWeChatLoginIsUnderway() {
        LoginActivity.wxApi = null;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
    }

    @Test
    public void theLoginResultScreenClosesCancelledOnAnIntentThatDidNotComeFromWeChat() {
        // The login screen, opened from the Mine tab's login button, makes the WeChat API.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.buttonLogin).performClick();
        startNext(home, LoginActivity.class);
        assertNotNull(LoginActivity.wxApi);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void thePayResultScreenLeftWithBackReportsNoPaymentWhenNoneIsPending() {
        PayManager.cancel();
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        assertNull(PayManager.getAgent());
    }
}
