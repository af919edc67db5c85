/*
 * Exercises the message category list started straight from an intent, then a category's detail,
 * then the list's reload on resume. Unread counts are read three ways. badge reads the laid-out
 * row's count label, unreadListed reads the entity the adapter holds, and unreadIn counts the
 * logged-in user's unread messages in the server state. This lets the screen be checked against
 * the server both before and after reading.
 */
package com.neusoft.gopayyt.message;

import static com.neusoft.gopayyt.AppTestSupport.UID;
import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.message.data.MessageCategoryEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The message centre: categories with their unread counts, and reading a category. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.logIn();
    }

    /** The category row whose name is the given one, or null. */
    private static View row(ListView list, String name) {
        // Only laid-out children are searched, so null comes back until the list has drawn the
        // row; the first wait relies on that.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = (TextView) child.findViewById(R.id.textViewName);
            if (label != null && name.equals(label.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static String badge(View row) {
        TextView no = (TextView) row.findViewById(R.id.textViewNo);
        // A hidden count label reads as the empty string, which is how a category with no unread
        // messages is checked.
        return no.getVisibility() == View.VISIBLE ? no.getText().toString() : "";
    }

    /** The unread count of the named category as the screen's list now holds it. */
    private static int unreadListed(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MessageCategoryEntity && name.equals(((MessageCategoryEntity) item).getCategoryName())) {
                return ((MessageCategoryEntity) item).getUnReadNo();
            }
        }
        // -1 means the adapter holds no category of that name, a value no real count takes.
        return -1;
    }

    private static int unreadIn(String categoryId) {
        int n = 0;
        for (ObjectNode m : StubServer.state().where("messages", "_owner", UID)) {
            // A message counts when it belongs to the category and its _read flag is false or
            // absent.
            if (m.path("_categoryId").asText().equals(categoryId) && !m.path("_read").asBoolean()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void categoriesShowUnreadCountsAndReadingACategoryClearsIt() {
        // As MineFragment starts it from "message centre".
        ActivityController<MessageCategoryListActivity> controller = Robolectric.buildActivity(
                MessageCategoryListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCategoryListActivity.class)).setup();
        final MessageCategoryListActivity categories = controller.get();
        final ListView list = ((PullToRefreshListView) categories.findViewById(R.id.msgListView)).getRefreshableView();
        waitFor("the categories", () -> row(list, "社保通知") != null);

        assertEquals("2", badge(row(list, "就医提醒")));
        assertEquals("", badge(row(list, "订单消息")));
        assertEquals("1", badge(row(list, "社保通知")));
        // The 就医提醒 badge of 2 matches the two unread messages in category "1" on the server.
        assertEquals(2, unreadIn("1"));

        row(list, "就医提醒").performClick();
        final MessageCategoryDetailActivity detail = startNext(categories, MessageCategoryDetailActivity.class);
        final ViewGroup messages = (ViewGroup) detail.findViewById(R.id.swipe_target);
        waitFor("the category's messages", () -> visibleTexts(messages).contains("预约成功"));
        assertTrue(visibleTexts(messages).contains("明天上午有一个预约，请携带社保卡就诊。"));
        // Opening the category marks its messages read on the server, while category "3" keeps its
        // one unread message.
        assertEquals(0, unreadIn("1"));
        assertEquals(1, unreadIn("3"));

        // Pausing and resuming the same activity makes it load the counts again.
        controller.pause().resume();
        // Waiting on the adapter's entity shows the new data has arrived before the row's badge is
        // checked.
        waitFor("the reloaded counts", () -> unreadListed(list, "就医提醒") == 0);
        assertEquals("", badge(row(list, "就医提醒")));
        assertEquals("1", badge(row(list, "社保通知")));
    }
}
