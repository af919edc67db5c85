/*
 * Opens the message centre from an intent, taps its action-bar icon to reach the receive switch,
 * and toggles the switch twice. After each tap the test waits until the account's _receive value
 * in the server state follows the switch, then checks the switch itself.
 */
package com.neusoft.gopayyt.message;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The message-receiving switch, opened from the settings icon of the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiveTest {

    private MessageReceiveActivity receive;
    private SwitchCompat switchReceive;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    private void open() {
        // As MineFragment starts the message centre; its action-bar icon opens the switch.
        MessageCategoryListActivity categories = Robolectric.buildActivity(MessageCategoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCategoryListActivity.class)).setup().get();
        categories.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        receive = startNext(categories, MessageReceiveActivity.class);
        switchReceive = (SwitchCompat) receive.findViewById(R.id.switchReceive);
    }

    private static String held() {
        // An account with no _receive value counts as "1", the switched-on setting.
        return StubServer.state().accountByUid(AppTestSupport.UID).path("_receive").asText("1");
    }

    @Test
    public void switchShowsTheServersSettingAndTheServerKeepsEachChange() {
        open();
        // The switch is checked once the server's setting has loaded.
        waitFor("the setting", switchReceive::isChecked);

        switchReceive.performClick();
        // The tap turns the switch off, and the server must hold "0" before the switch state is
        // checked.
        waitFor("the switch off to be held", () -> "0".equals(held()));
        assertEquals(false, switchReceive.isChecked());

        switchReceive.performClick();
        waitFor("the switch on to be held", () -> "1".equals(held()));
        assertEquals(true, switchReceive.isChecked());
    }
}
