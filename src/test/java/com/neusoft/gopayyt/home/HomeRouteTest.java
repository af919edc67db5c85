/*
 * Follows the home page's quick-menu tiles to the pages they open. setUp builds HomeActivity while
 * no one is logged in and waits until the registration tile exists; tile and find search the menu
 * pager depth-first for a TextView with exactly the title and climb to the child of the enclosing
 * GridView, which is the item a tap is sent to. The registration tile goes straight to the
 * hospital list; the message tile goes through the password login first and opens the message
 * centre after it succeeds.
 */
package com.neusoft.gopayyt.home;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.AppTestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.account.LoginActivity;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.hospital.HospitalListActivity;
import com.neusoft.gopayyt.message.MessageCategoryListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeRouteTest {

    /**
     * Built in setUp; startNext follows the activities it starts.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
        // The launcher starts the home screen with a plain Intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The menu loads 300 ms after the home page is made: let the clock run while waiting.
        waitWithClock("the quick menu", () -> tile("预约挂号") != null);
    }

    /** The quick-menu tile (the grid item) showing the title, or null. */
    private View tile(String title) {
        // The search is limited to the menu pager, so a matching title elsewhere on the page is
        // not found.
        return find(home.findViewById(R.id.viewPagerMenu), title);
    }

    private static View find(View view, String title) {
        // Only the whole text counts; a title that merely contains the search string does not
        // match.
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            View item = view;
            // Climbs parents until the next one is a GridView, stopping when the parent is no
            // longer a View, that is, at the top of the hierarchy.
            while (item.getParent() instanceof View && !(item.getParent() instanceof GridView)) {
                item = (View) item.getParent();
            }
            // A matching text not inside a GridView gives null, and the loop below then goes on
            // with the next sibling.
            return item.getParent() instanceof GridView ? item : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first over the children in order: the first tile found is returned.
                View found = find(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void registrationTileOpensTheHospitalListForRegistration() {
        tile("预约挂号").performClick();

        Intent next = shadowOf(home).peekNextStartedActivity();
        // Fails with a message rather than a NullPointerException on the next line.
        if (next == null) {
            fail("nothing started");
        }
        assertEquals("REG", next.getStringExtra("from"));
        final HospitalListActivity hospitals = startNext(home, HospitalListActivity.class);
        // The hospital list loads its rows from the stub server, so the test polls for a known
        // hospital name.
        waitFor("the hospitals", () -> visibleTexts(hospitals.getWindow().getDecorView()).contains("市第一人民医院"));
    }

    @Test
    public void messageTileAsksForLoginFirstThenOpensTheMessageCentre() {
        tile("消息中心").performClick();

        // The message centre needs a login, so the tap opens the password login first.
        LoginActivity login = startNext(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.autoCompleteTextViewAcc)).setText("13800000001");
        ((EditText) login.findViewById(R.id.editTextPwd)).setText("abc12345");
        login.findViewById(R.id.buttonLogin).performClick();
        // The login activity finishes only once the server has accepted the login.
        waitFor("login", () -> login.isFinishing());

        assertTrue(LoginModel.hasLogin());
        // After the login, the message centre the tap asked for is started from home.
        final MessageCategoryListActivity messages = startNext(home, MessageCategoryListActivity.class);
        waitFor("the categories", () -> visibleTexts(messages.getWindow().getDecorView()).contains("就医提醒"));
    }
}
