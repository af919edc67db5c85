/*
 * Runs one full start-up and leaves its result as printed text and a PNG file rather than
 * assertions. The steps go in a set order: server and permissions first, then the launcher screen,
 * then the privacy answer, which needs the dialog the setup opened, then looper advances so posted
 * work can run.
 */
package com.neusoft.gopayyt.init;

import static com.neusoft.gopayyt.AppTestSupport.answerPrivacyDialog;
import static com.neusoft.gopayyt.AppTestSupport.grantStartPermissions;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the app from its launcher with the server stand-in running,
 * accepts the privacy policy and grants the permissions as a user would, stays on the home screen,
 * prints its visible texts and writes its picture to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        grantStartPermissions();
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        answerPrivacyDialog(true);
        // Moves the main looper's clock five seconds ahead so the launcher screen's delayed posts
        // run, including the start of the home screen that startNext then picks up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        final HomeActivity home = startNext(initial, HomeActivity.class);
        final View screen = home.getWindow().getDecorView();
        // waitFor polls until the quick-menu text from the server is shown; the two extra seconds
        // after it let the remaining posts settle before the screen is read.
        waitFor("the home screen's data", () -> visibleTexts(screen).contains("预约挂号"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("== home screen ==");
        for (String text : visibleTexts(screen)) {
            System.out.println(text);
        }
        // The bitmap takes the decor view's laid-out size, and drawing into it gives real pixels
        // because of the native graphics mode on the class.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative, so the file lands under the working directory of the run;
        // try-with-resources closes the stream even if compress throws.
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }
}
