package com.neusoft.gopayyt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.base.utils.PasswordUtil;
import com.neusoft.gopayyt.function.account.LoginManager;
import com.neusoft.gopayyt.function.account.LoginModel;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.payment.medicare.PayThirdActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.client.Header;
import server.StubServer;

/** What the tests share: the server stand-in, the start as a user goes through it, and waiting. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The seeded account that the tests log in with (张伟, uid 10001). */
    public static final String ACCOUNT = "21110219850315201X";
    public static final String PASSWORD = "abc12345";
    public static final String UID = "10001";

    /** Starts the server stand-in with its seed data, and the app as a fresh start has it: signed out. */
    public static void startServer() {
        StubServer.start();
        StubServer.reset();
        forgetLogin();
    }

    /**
     * LoginModel keeps its singleton, first context, cookie store and login flag in static fields,
     * which outlive a test's application in Robolectric; a new app process has none of them.
     */
    public static void forgetLogin() {
        try {
            for (Field field : LoginModel.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        LoginManager.cancel();
    }

    /**
     * Logs the seeded account in through the app's own login call, from the home screen (the login's
     * e-card prompt opens on it), with the password encrypted as the login screen sends it; waits
     * until the login and its push binding are done.
     */
    public static HomeActivity logIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginModel.Instance(home).doLoginBackend(ACCOUNT, PasswordUtil.encryptByRSA(PASSWORD));
        waitFor("the login", LoginModel::hasLogin);
        waitFor("the push binding", () -> StubServer.state().pushBinding(UID) != null);
        return home;
    }

    /** Whether the stand-in holds the signed-in user's favourite of this type ("doctor", "hospital", ...) and id. */
    public static boolean follows(String type, String refId) {
        for (ObjectNode f : StubServer.state().where("favorites", "_owner", UID)) {
            if (type.equals(f.path("_type").asText()) && refId.equals(f.path("_refId").asText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper and waits until the condition holds: network answers come on other threads.
     * A condition that throws while the screen is still loading counts as not met; the last exception is the cause
     * of the failure when the time is up.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(what, e);
            }
        }
        throw new AssertionError("timed out waiting for " + what, last);
    }

    /** Waits as waitFor does, with the clock running: screens load parts after short delays. */
    public static void waitWithClock(String what, Callable<Boolean> condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** The popup window shown last, or null. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The user grants the permissions that the launcher asks for. */
    public static void grantStartPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /** Ticks "read" in the privacy dialog and presses its button: OK when accept, else cancel. */
    public static void answerPrivacyDialog(boolean accept) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            fail("no privacy dialog");
        }
        View root = dialog.getWindow().getDecorView();
        ((CheckBox) root.findViewById(R.id.checkBoxRead)).setChecked(true);
        root.findViewById(accept ? R.id.buttonOk : R.id.buttonCancel).performClick();
    }

    /** Starts the next activity the given one started, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        return controller.setup().get();
    }

    /** The card the bank's page binds for the signed-in user: 中国工商银行借记卡, SMS codes to 13800000001. */
    public static void bindTheCard() {
        ObjectNode card = StubServer.state().table("unionPayCards").addObject();
        card.put("_owner", UID);
        card.put("id", 1);
        card.put("accNo", "621226******2345");
        card.put("issInsName", "中国工商银行");
        card.put("payCardType", "借记卡");
        card.put("customerInfo", "13800000001");
    }

    /**
     * The cashier's pay form of the bound card: the SMS code is asked for and typed in; returns once
     * the bank has taken the code and the payment (the app hears of it only when its looper runs).
     */
    public static void payByTheBoundCard(PayThirdActivity third) throws Exception {
        waitFor("the card's pay form", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.buttonSend).performClick();
        Field sent = PayThirdActivity.class.getDeclaredField("unionSmsSended");
        sent.setAccessible(true);
        waitFor("the code sent", () -> sent.getBoolean(third));
        ViewGroup grid = (ViewGroup) popup.findViewById(R.id.gridpwd);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof EditText) {
                ((EditText) grid.getChildAt(i)).append(StubServer.state().smsCode("13800000001"));
            }
        }
        long end = System.currentTimeMillis() + 60000;
        while (StubServer.state().smsCode("13800000001") != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** What one NCallback reported. */
    public static class Outcome<T> extends NCallback<T> {
        public volatile boolean done;
        public T value;
        public int code;
        public String message;

        public Outcome(Context context, Class<T> type) {
            super(context, type);
        }

        public Outcome(Context context, TypeReference<T> type) {
            super(context, type);
        }

        @Override
        public void onSuccess(int httpCode, List<Header> headers, T response) {
            value = response;
            done = true;
        }

        @Override
        public void onFailure(int httpCode, List<Header> headers, int code, String infoMessage, Throwable t) {
            this.code = code;
            this.message = infoMessage;
            done = true;
        }
    }

    /** Every visible text in the view tree. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
