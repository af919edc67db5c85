/*
 * Tests, under Robolectric, two screens reached from a drug's detail page: its instructions page
 * and its picture viewer. setUp starts the stub server, logs in, opens DrugDetailActivity with the
 * extras for product 907 at merchant 802, and waits for the server's answer to fill the drug name,
 * so each test begins on a loaded page. The showing helper finds a clickable view by the text it
 * shows, and startNext then hands over the activity that the click started.
 */
package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.store.drugdetail.DrugDetailActivity;
import com.neusoft.gopayyt.store.drugdetail.DrugInstructionsActivity;
import com.neusoft.gopayyt.store.drugdetail.PicScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From a drug's page: its instructions and its picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class DrugPicturesAndInstructionsTest {

    /**
     * Built anew before each test, already showing the server's details for product 907.
     */
    private DrugDetailActivity detail;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
        // The extras DrugListAdapter puts for a row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugDetailActivity.class);
        // The product id that the instructions page later puts into its URL path, as checked in
        // the first test.
        intent.putExtra("DrugProductID", "907");
        intent.putExtra("DrugMerchantidString", "802");
        // The instructions page is expected to show this brand as the drug's company.
        intent.putExtra("DrugBrandName", "示例药业");
        intent.putExtra("DrugStoreName", "仁和药店");
        intent.putExtra("DrugStoreid", "802");
        detail = Robolectric.buildActivity(DrugDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.textViewDrugName);
        // Without this wait, clicks could run before the server's answer has filled the page.
        waitFor("the drug's details", () -> name.getText().length() > 0);
    }

    /**
     * Depth-first search: the children are tried before the view itself, so the deepest clickable
     * view whose texts include the given one wins. For example, a row that has a click listener
     * and holds a plain TextView labelled 药品说明书 is returned, because the TextView alone has no
     * listener. If nothing matches, the result is null.
     */
    private static View showing(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = showing(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // A view is checked only when none of its children matched.
        return view.hasOnClickListeners() && visibleTexts(view).contains(text) ? view : null;
    }

    @Test
    public void theInstructionsRowOpensTheDrugsInstructionsPageFromTheServer() {
        showing(detail.findViewById(R.id.layoutItems), "药品说明书").performClick();
        DrugInstructionsActivity instructions = startNext(detail, DrugInstructionsActivity.class);
        assertEquals("布洛芬缓释胶囊 0.3g*20粒",
                ((TextView) instructions.findViewById(R.id.textViewDrugName)).getText().toString());
        assertEquals("示例药业", ((TextView) instructions.findViewById(R.id.textViewDrugCompany)).getText().toString());
        WebView page = (WebView) instructions.findViewById(R.id.webViewDrugInstructions);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is the failure message, so a failed run shows what was loaded instead.
        assertTrue(url, url.endsWith("/merchandise/product/907/specification.ch"));
    }

    @Test
    public void tappingThePictureOpensTheViewerAndTappingThePictureThereClosesIt() {
        detail.findViewById(R.id.imageViewDrug).performClick();
        PicScanActivity viewer = startNext(detail, PicScanActivity.class);
        // One picture, so the pager label reads position 1 of 1.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.textViewPager)).getText().toString());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        // Clicking the only page's view is expected to finish the viewer straight away.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }
}
