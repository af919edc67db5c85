/*
 * Checks three settings rows: clearing cached images, checking for a new app version and opening
 * the about screen. setUp builds the home activity and waits until the notice bar shows before any
 * test acts. openSettings then reaches SettingsActivity through the fourth tab and resets the
 * toast and dialog shadows, so the checks see only what the settings screen causes. The cache
 * tests put one image into the image loader's memory and disk caches and check what confirming or
 * cancelling the clear dialog leaves behind. The update tests change the version records held by
 * StubServer before clicking.
 */
package com.neusoft.gopayyt.settings;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static com.neusoft.gopayyt.AppTestSupport.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.aboutus.AboutUsActivity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import server.StubServer;

/** The settings screen's other rows: clear the image cache, check for a new version, about us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    /**
     * The disk cache saves and looks up the test image under this address.
     */
    private static final String IMAGE = "http://127.0.0.1:18080/resource/r/image.action?id=avatar1";
    /** The memory cache keeps an image under its address and shown size, as the loader does. */
    private static final String MEMORY_KEY = MemoryCacheUtils.generateKey(IMAGE, new ImageSize(4, 4));

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.grantStartPermissions();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen's own update check has been answered once the notice bar shows.
        waitWithClock("the notice bar", () -> home.findViewById(R.id.layoutReadme).getVisibility() == View.VISIBLE);
    }

    /** Opens the settings from the Mine tab's settings row. */
    private SettingsActivity openSettings() {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // After the tab is selected, pending main-thread work runs so that the tab's settings row
        // exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the activities the home screen started earlier leaves only what the settings
        // click starts.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.layoutSettings).performClick();
        SettingsActivity settings = startNext(home, SettingsActivity.class);
        // The resets come after the screen opens, so a later toast or dialog can only come from
        // the test's own clicks.
        ShadowToast.reset();
        ShadowDialog.reset();
        return settings;
    }

    /** An image the app has loaded before: in the memory cache and on disk. */
    private static File cacheAnImage() throws IOException {
        ImageLoader loader = ImageLoader.getInstance();
        // The 4 by 4 bitmap matches the ImageSize used to build MEMORY_KEY.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        loader.getMemoryCache().put(MEMORY_KEY, bitmap);
        // The disk cache is keyed by the address itself, not by MEMORY_KEY; the file it returns
        // must exist, or the later exists() checks would prove nothing.
        loader.getDiskCache().save(IMAGE, bitmap);
        File file = loader.getDiskCache().get(IMAGE);
        assertTrue(file.exists());
        return file;
    }

    private static MaterialDialog latestDialog() {
        // The cast fails if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmedClearingEmptiesTheImageCaches() throws IOException {
        File cached = cacheAnImage();
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.layoutClearPicCache).performClick();
        MaterialDialog dialog = latestDialog();
        // Checking the title against the resource shows that the dialog came from the clear-cache
        // row.
        assertEquals(settings.getString(R.string.settings_chear_pic_cache), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(settings.getString(R.string.settings_clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Confirming removes both the disk file and the memory entry.
        assertFalse(cached.exists());
        assertNull(ImageLoader.getInstance().getMemoryCache().get(MEMORY_KEY));
    }

    @Test
    public void cancelledClearingKeepsTheImages() throws IOException {
        File cached = cacheAnImage();
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.layoutClearPicCache).performClick();
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();

        // The toasts were reset in openSettings, so a null here means the cancel showed none.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(cached.exists());
        assertNotNull(ImageLoader.getInstance().getMemoryCache().get(MEMORY_KEY));
    }

    @Test
    public void versionUpdateWithNoNewerVersionSaysItIsTheLatest() {
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.layoutVersionUpdate).performClick();

        waitFor("the answer", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog shadow was reset in openSettings, so a null means this check opened no
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionUpdateWithANewerVersionOffersIt() {
        SettingsActivity settings = openSettings();
        // A copy of the first version record with versionCode 2 is added before the click, so the
        // check sees two records.
        ObjectNode v2 = StubServer.state().table("appVersions").get(0).deepCopy();
        v2.put("versionCode", 2);
        v2.put("comment", "新增手势登录");
        StubServer.state().table("appVersions").add(v2);

        settings.findViewById(R.id.layoutVersionUpdate).performClick();

        // The answer arrives later, so the wait lasts until the latest dialog is a MaterialDialog.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = latestDialog();
        assertEquals("发现新版本", dialog.getTitleView().getText().toString());
        // The dialog body shows the comment of the record added above.
        assertEquals("新增手势登录", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        // Declining closes the dialog and leaves the settings screen open.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aboutUsShowsTheAppNameAndVersion() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.layoutAboutUs).performClick();
        AboutUsActivity about = startNext(settings, AboutUsActivity.class);

        assertEquals("掌上医保", ((TextView) about.findViewById(R.id.textViewAppName)).getText().toString());
        // The version line is built from the label and "V1.0".
        assertEquals("当前版本：V1.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals("关于我们", ((TextView) about.getSupportActionBar().getCustomView()
                .findViewById(R.id.textViewTitle)).getText().toString());
    }
}
