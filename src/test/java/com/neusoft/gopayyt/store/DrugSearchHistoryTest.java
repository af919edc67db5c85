/*
 * Tests DrugSearchActivity's history of searched words and its hot words. openSearch builds a
 * fresh activity each time. search types a word into the action bar's box and fires the keyboard's
 * search action. The history test searches in one instance and reads the list from a second one,
 * so it expects the words to outlive the activity that saved them.
 */
package com.neusoft.gopayyt.store;

import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.store.drugsearch.DrugSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drug search keeps each searched word in its history, newest first, and offers hot words. */
@RunWith(RobolectricTestRunner.class)
public class DrugSearchHistoryTest {

    /** As StoreListActivity's search bar starts it. */
    private static DrugSearchActivity openSearch() {
        // setup() drives the activity through create, start and resume, so its views and action
        // bar exist when this returns.
        return Robolectric.buildActivity(DrugSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrugSearchActivity.class)).setup().get();
    }

    private static void search(DrugSearchActivity activity, String word) {
        // The box is looked up in the action bar's custom view, where the search bar lives.
        EditText box = (EditText) activity.getSupportActionBar().getCustomView().findViewById(R.id.autoCompleteTextViewSearch);
        box.setText(word);
        // Sends the same editor action as the keyboard's search key, which is what triggers a
        // search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aWordInsideAnEarlierOneIsKeptToo() {
        AppTestSupport.startServer();
        DrugSearchActivity first = openSearch();
        search(first, "感冒药");
        // 药 is contained in 感冒药; both words are still expected in the history, with the newest
        // first.
        search(first, "药");

        // A second activity, so the list shows what was saved rather than what the first instance
        // holds in memory.
        ListAdapter history = ((ListView) openSearch().findViewById(R.id.historyListView)).getAdapter();
        List<Object> words = new ArrayList<Object>();
        for (int i = 0; i < history.getCount(); i++) {
            // Null items are skipped, so only the words themselves are compared.
            if (history.getItem(i) != null) {
                words.add(history.getItem(i));
            }
        }
        assertEquals(Arrays.<Object>asList("药", "感冒药"), words);
    }

    @Test
    public void theHotWordsAreTheBestSellingDrugsFirst() {
        AppTestSupport.startServer();
        final View hot = openSearch().findViewById(R.id.searchHotLayout);
        // The hot words arrive from the server after the screen opens, so the test waits until any
        // text shows.
        waitFor("the hot words", () -> !visibleTexts(hot).isEmpty());
        List<String> words = visibleTexts(hot);
        assertEquals(words.toString(), "复方丹参滴丸", words.get(0));
        assertEquals(words.toString(), "感冒灵颗粒", words.get(1));
    }
}
