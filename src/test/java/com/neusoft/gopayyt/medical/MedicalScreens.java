package com.neusoft.gopayyt.medical;

import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/** What the medical-service tests share: reading the rows of the app's lists as bound. */
final class MedicalScreens {

    private MedicalScreens() {
    }

    static ListView listOf(View pullList) {
        // The adapter and rows live on the inner ListView that the pull list wraps.
        return ((PullToRefreshListView) pullList).getRefreshableView();
    }

    /** The texts of each item row the adapter binds (headers of the pull list left out). */
    static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        ListAdapter adapter = list.getAdapter();
        // Before the first load there is no adapter. That reads as no rows, so a waitFor can keep
        // polling.
        if (adapter == null) {
            return rows;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                rows.add(visibleTexts(adapter.getView(i, null, list)));
            }
        }
        return rows;
    }

    /** The bound row whose texts hold the given one. */
    static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                // Passing no convertView builds a fresh row each call, so the row returned is not
                // one of the list's own children.
                View row = adapter.getView(i, null, list);
                if (visibleTexts(row).contains(text)) {
                    return row;
                }
            }
        }
        // The failure message carries every row's texts to show what the list held.
        throw new AssertionError("no row with " + text + " in " + rows(list));
    }

    static boolean hasRowWith(ListView list, String text) {
        for (List<String> r : rows(list)) {
            if (r.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
