/*
 * Drives the insured-persons screens against the test server, logged in as one fixed account
 * before each test. Each test opens InsuranceManagementActivity, or goes on from its add button to
 * InsuranceBaseInfoActivity, fills in the name and ID fields and presses save. It then checks the
 * screen's outcome and the server's persons table. Login goes through the real LoginModel after
 * its static singleton is cleared, so every test builds the model anew on a fresh HomeActivity.
 */
package com.neusoft.gopayyt.insurance;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** Insured family members: the list of the logged-in user, adding one, and the rules adding rests on. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceManagementTest {

    /**
     * The masked ID the list is checked for, 2111**********201X, keeps the first four and last
     * four characters of this number and puts ten asterisks in between.
     */
    private static final String ACCOUNT = "21110219850315201X";
    private static final String PASSWORD = "abc12345";

    @Before
    public void setUp() {
        // The server must be running before logIn, whose backend call goes to it.
        AppTestSupport.startServer();
        logIn();
    }

    /** Logs in through the app's own login code, from the home screen the user is on. */
    static void logIn() {
        // With the singleton cleared first, LoginModel.Instance below builds a new model on this
        // test's context.
        forgetEarlierLoginModel();
        // Without this, hasLogin could already be true, and the wait at the end would pass before
        // this login completed.
        if (LoginModel.hasLogin()) {
            LoginModel.Instance(RuntimeEnvironment.getApplication()).setLoginFailed();
        }
        // The login's e-card prompt opens on the home screen, so the user is there.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // doLoginBackend takes the password already encrypted, and the login completes after the
        // call returns, hence the wait below.
        LoginModel.Instance(home).doLoginBackend(ACCOUNT, PasswordUtil.encryptByRSA(PASSWORD));
        waitFor("the login", LoginModel::hasLogin);
    }

    /**
     * Robolectric keeps static fields from test to test: the login model an earlier test built
     * would still hold that test's context and cookie store, which a new app process never does.
     */
    private static void forgetEarlierLoginModel() {
        try {
            Field instance = LoginModel.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // A static field is set with a null target; the null value makes the next Instance
            // call build a new model.
            instance.set(null, null);
        } catch (Exception e) {
            // Any reflection failure, such as a renamed field, fails the test at once instead of
            // letting it run with a stale model.
            throw new AssertionError(e);
        }
    }

    private static InsuranceManagementActivity openManagement() {
        // As MineFragment starts it from "family members".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceManagementActivity.class);
        intent.putExtra("isSelectMode", false);
        return Robolectric.buildActivity(InsuranceManagementActivity.class, intent).setup().get();
    }

    private static InsuranceBaseInfoActivity openAdd() {
        // From the list's add button (添加, top right).
        InsuranceManagementActivity screen = openManagement();
        // The add button lives in the action bar's custom view, not in the activity layout, hence
        // the lookup through getSupportActionBar.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
        // Under Robolectric the click only records an intent, and startNext brings the form up
        // from it.
        final InsuranceBaseInfoActivity add = startNext(screen, InsuranceBaseInfoActivity.class);
        // The fields exist only after the SI type's items arrive, so the ID field is waited for
        // instead of being read at once.
        waitFor("the form built from the SI type", () -> add.findViewById(R.id.editTextIDCard) != null);
        return add;
    }

    private static void fill(Activity add, String name, String idCard) {
        ((EditText) add.findViewById(R.id.editTextName)).setText(name);
        ((EditText) add.findViewById(R.id.editTextIDCard)).setText(idCard);
    }

    private static void save(InsuranceBaseInfoActivity add) {
        // Save is the same right-hand action bar button, this time on the form.
        add.getSupportActionBar().getCustomView().findViewById(R.id.buttonRight).performClick();
    }

    private static int personsOfUser() {
        // Counts the rows owned by 10001, which is the owner id that a save by this account gets,
        // as the add test checks.
        return StubServer.state().where("persons", "_owner", "10001").size();
    }

    /** The names of the persons the screen's list holds. */
    private static List<String> listedNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter rows that are not PersonInfoEntity are skipped, so they never add names.
            if (item instanceof PersonInfoEntity) {
                names.add(((PersonInfoEntity) item).getName());
            }
        }
        return names;
    }

    @Test
    public void listShowsTheUsersInsuredPersons() {
        final InsuranceManagementActivity screen = openManagement();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.insuranceListView)).getRefreshableView();
        // The list fills after its request returns, so the test waits for a first name before
        // comparing.
        waitFor("the persons", () -> !listedNames(list).isEmpty());
        // The order is asserted too, as the adapter holds it.
        assertEquals(Arrays.asList("张伟", "张小雨", "张建国"), listedNames(list));
        // listedNames reads the adapter's data, while visibleTexts checks what the rows actually
        // render, including the masked ID and the self label.
        List<String> texts = visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("张伟"));
        assertTrue(texts.toString(), texts.contains("2111**********201X"));
        assertTrue(texts.toString(), texts.contains("我"));
    }

    @Test
    public void addingAPersonSavesItOnTheServer() {
        final InsuranceBaseInfoActivity add = openAdd();
        fill(add, "王芳", "211102198809206025");
        save(add);
        // On success the form closes itself, so isFinishing marks the save as done.
        waitFor("the save", add::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ObjectNode saved = StubServer.state().find("persons", "idCardNo", "211102198809206025");
        assertNotNull(saved);
        assertEquals("10001", saved.path("_owner").asText());
        assertEquals("王芳", saved.path("name").asText());
        // The stored birthday, 19880920, is the seventh to fourteenth characters of the ID number
        // 211102198809206025.
        assertEquals("19880920", saved.path("birthday").asText());

        // A newly opened list fetches again, so the new person shows without the old screen being
        // refreshed.
        final InsuranceManagementActivity screen = openManagement();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.insuranceListView)).getRefreshableView();
        waitFor("the new person in the list", () -> listedNames(list).contains("王芳"));
    }

    @Test
    public void anOptionalPhotoLeftEmptyStillSaves() {
        // The item goes into the table before the form opens, because the form is built from these
        // items when it starts.
        ObjectNode photo = StubServer.state().table("siTypeItems").addObject();
        photo.put("siTypeCode", "211199");
        photo.put("type", 6);
        photo.put("name", "照片");
        photo.put("required", false);
        final InsuranceBaseInfoActivity add = openAdd();
        // Confirms that the extra item reached the form, so the save below really tests an empty
        // optional photo.
        assertNotNull(add.findViewById(R.id.imageViewPic));
        fill(add, "王芳", "211102198809206025");
        save(add);
        waitFor("the save", add::isFinishing);
        assertNotNull(StubServer.state().find("persons", "idCardNo", "211102198809206025"));
    }

    @Test
    public void badIdCardIsRefusedBeforeAnyRequestAndADuplicateByTheServer() {
        InsuranceBaseInfoActivity add = openAdd();
        // Counted before either save, to show at the end that neither attempt added a row.
        int before = personsOfUser();
        fill(add, "王芳", "211102198809206051");
        save(add);
        // No wait is needed because the format check runs on the click itself, before any request.
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // This ID passes the format check but names a person the user already has, so only the
        // server can refuse it.
        fill(add, "张小雨", "211102201205124031");
        save(add);
        // The server's answer arrives asynchronously, hence the wait for its toast.
        waitFor("the server's refusal", () -> "该参保人已添加".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(before, personsOfUser());
    }
}
