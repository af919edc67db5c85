/*
 * Exercises the search screen reached from the hospital list with three kinds of keyword: one with
 * matches, an empty one and one with no match. setUp builds the home activity and opens the
 * hospital list before each test. openSearch opens a new SearchActivity from that list each time
 * it is called. search types a keyword and presses the search icon. The first test also checks
 * that the searched keyword appears in the history of the next search screen.
 */
package com.neusoft.gopayyt.search;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** Searching doctors, departments and hospitals from the hospital list's search button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class SearchTest {

    /**
     * Set anew in setUp before each test; openSearch starts every search screen from it.
     */
    private HospitalListActivity hospitals;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // This runs before the home activity is built below.
        AppTestSupport.grantStartPermissions();
        // The home screen's registration tile opens the hospital list.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "1", "预约挂号");
        hospitals = startNext(home, HospitalListActivity.class);
    }

    private SearchActivity openSearch() {
        // Each call clicks the action-bar button again, so a second call yields a second
        // SearchActivity.
        hospitals.getSupportActionBar().getCustomView().findViewById(R.id.imageViewBtn).performClick();
        return startNext(hospitals, SearchActivity.class);
    }

    private static void search(SearchActivity search, String keyword) {
        AutoCompleteTextView box = (AutoCompleteTextView) search.getSupportActionBar().getCustomView()
                .findViewById(R.id.autoCompleteTextViewSearch);
        box.setText(keyword);
        // The icon inside the action bar's custom view runs the search; the activity's content
        // view holds no such button.
        search.getSupportActionBar().getCustomView().findViewById(R.id.imageViewSearchRight).performClick();
    }

    @Test
    public void aKeywordShowsTheMatchingDoctorsDepartmentsAndHospitalsAndIsKeptInTheHistory() {
        final SearchActivity search = openSearch();
        search(search, "心内科");
        // The results screen starts only once the search answers, so this wait keeps startNext
        // from running early.
        waitFor("the results", () -> shadowOf(search).peekNextStartedActivity() != null);
        SearchResultActivity results = startNext(search, SearchResultActivity.class);
        // The department and its doctors; no hospital is named so.
        assertEquals(1, ((ListView) results.findViewById(R.id.listViewDept)).getAdapter().getCount());
        assertTrue(((ListView) results.findViewById(R.id.listViewDoctor)).getAdapter().getCount() >= 2);
        // With no hospital matching, the hospital section is hidden instead of being shown empty.
        assertEquals(android.view.View.GONE, results.findViewById(R.id.layoutHospital).getVisibility());

        // The next search screen lists the keyword in its history.
        SearchActivity again = openSearch();
        // Pending main-thread work runs first, so the new screen's history list is filled before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = (ListView) again.findViewById(R.id.listViewHistory);
        // The history holds a single entry, the keyword searched just before.
        assertEquals(1, history.getAdapter().getCount());
        assertTrue(visibleTexts(history).contains("心内科"));
    }

    @Test
    public void anEmptyKeywordIsRefusedAndNoMatchSaysSo() {
        final SearchActivity search = openSearch();
        // An empty keyword only shows the toast below; no screen is started, as the assertNull
        // checks.
        search(search, "");
        assertEquals("请输入要搜索的医生姓名、医院名称或科室名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // A keyword without matches still starts the results screen, which then finishes itself
        // and shows its toast.
        search(search, "牙科诊所");
        waitFor("the results", () -> shadowOf(search).peekNextStartedActivity() != null);
        SearchResultActivity results = startNext(search, SearchResultActivity.class);
        assertTrue(results.isFinishing());
        assertEquals("未查到任何记录", ShadowToast.getTextOfLatestToast());
    }
}
