/*
 * Opens the laws-and-policies list straight from an intent after storing a chosen city. It then
 * checks that the category tabs filter the policy rows and that a row opens the detail screen.
 * rowTexts reads the adapter's bound rows, skipping null items, and the waits use it to follow the
 * asynchronous loads. The detail's text is fetched by the test itself from the URL the web view
 * was given.
 */
package com.neusoft.gopayyt.law;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.city.data.AreaEntity;
import com.neusoft.gopayyt.city.utils.CityUtils;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Laws and policies (nothing in the app starts the list: opened from its manifest entry). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LawListTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /**
     * Binds each item through the adapter instead of reading on-screen children, so rows not yet
     * laid out still count. Null items, such as the pull list's header, are left out.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
            }
        }
        return texts;
    }

    @Test
    public void theCategoriesFilterTheListAndAPolicyOpensItsPage() throws Exception {
        // The city the user chose in RegionSelectActivity: the list asks for its policies.
        AreaEntity city = new AreaEntity();
        city.setCode("211199");
        city.setName("盘锦市");
        // Saved before the activity is built, so the first request already carries this city.
        CityUtils.saveCity(RuntimeEnvironment.getApplication(), city);
        final LawListActivity laws = Robolectric.buildActivity(LawListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LawListActivity.class)).setup().get();
        final RadioGroup tabs = (RadioGroup) laws.findViewById(R.id.radioGroupType);
        final ListView list = ((PullToRefreshListView) laws.findViewById(R.id.lawListView)).getRefreshableView();
        // Both loads are asynchronous: four tabs must exist and the rows must yield more than two
        // texts before anything is checked.
        waitFor("the categories and policies", () -> tabs.getChildCount() == 4 && rowTexts(list).size() > 2);
        assertEquals("养老保险", ((RadioButton) tabs.getChildAt(2)).getText().toString());
        assertTrue(rowTexts(list).contains("异地就医直接结算办理指南"));

        ((RadioButton) tabs.getChildAt(2)).setChecked(true);
        // The first list's policy disappearing shows that the filtered reload has replaced the
        // rows.
        waitFor("the category's policies", () -> !rowTexts(list).contains("异地就医直接结算办理指南"));
        assertTrue(rowTexts(list).contains("城乡居民养老保险缴费档次说明"));

        // Headers come before items in the adapter, so index getHeaderViewsCount() is the first
        // policy row.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        LawDetailActivity detail = startNext(laws, LawDetailActivity.class);
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("城乡居民养老保险缴费档次说明"));
        // The web view loads the policy's text from the stand-in (this host's web view fetches nothing).
        String url = shadowOf((WebView) detail.findViewById(R.id.webViewDetail)).getLastLoadedUrl();
        // The test fetches the loaded URL itself and checks both the content type and a sentence
        // of the policy's text.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.getContentType(), page.getContentType().startsWith("text/html"));
        assertTrue(html, html.contains("个人缴费档次分为十二档"));
    }
}
