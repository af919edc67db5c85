/*
 * Robolectric tests on a fixed 400x800dp screen that walk from home to the first hospital, its
 * first department and the doctor list, then switch to the by-date tab. One test checks that the
 * tab content sits right under the tab bar. The other first removes doctor 502's schedules for the
 * day after tomorrow from the stub state. It then opens the "more" calendar, reads its dotted days
 * by reflection and pages months with the arrows. Finally it taps the target day at computed
 * coordinates and hands the calendar's result back to the doctor list with receiveResult.
 */
package com.neusoft.gopayyt.doctor;

import static com.neusoft.gopayyt.AppTestSupport.startNext;
import static com.neusoft.gopayyt.AppTestSupport.visibleTexts;
import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.ui.calendar.MonthDateView;
import com.neusoft.gopayyt.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayyt.department.DepartmentActivity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.hospital.HospitalListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import server.StubServer;

/** Booking by date: the "more" calendar of a department's open days, and a day picked on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class CalendarMoreTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Home tile "预约挂号" → 市第一人民医院 → 心内科, tab "按日期预约". */
    private static DoctorListNoFilterActivity openByDate() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.executeFunc("1", "1", home.getString(R.string.register_hospital_title));
        final HospitalListActivity hospitals = startNext(home, HospitalListActivity.class);
        final ListView list = ((PullToRefreshListView) hospitals.findViewById(R.id.hospitalListView)).getRefreshableView();
        // Waits until the adapter holds more rows than headers, meaning at least one hospital has
        // loaded; the first row after the headers is then clicked.
        waitFor("the hospitals", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        final DepartmentActivity departments = startNext(hospitals, DepartmentActivity.class);
        final ListView depts = (ListView) departments.findViewById(R.id.subListView);
        waitFor("the departments", () -> depts.getAdapter() != null && depts.getAdapter().getCount() > 0);
        depts.performItemClick(depts.getAdapter().getView(0, null, depts), 0, 0);
        DoctorListNoFilterActivity doctors = startNext(departments, DoctorListNoFilterActivity.class);
        chooseTab((FragmentTabHost) doctors.findViewById(android.R.id.tabhost), "time");
        // The "more" view appears only once the date tab's content is in place, so finding it
        // marks the tab switch as done.
        waitFor("the date tab", () -> doctors.findViewById(R.id.textViewMore) != null);
        return doctors;
    }

    /**
     * The user taps a tab. The screen's tab listener selects the tab again; the framework's TabHost
     * ignores selecting the current tab, but Robolectric's TabHost shadow calls the listener again
     * (endlessly), so the screen's listener is kept but not re-entered, as on a device.
     */
    private static void chooseTab(FragmentTabHost tabs, String tag) {
        try {
            // Reads the screen's own listener from the private field before replacing it, since
            // setting a new listener would otherwise drop it.
            Field f = FragmentTabHost.class.getDeclaredField("mOnTabChangeListener");
            f.setAccessible(true);
            final TabHost.OnTabChangeListener screens = (TabHost.OnTabChangeListener) f.get(tabs);
            tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                // Guard flag: it is true while the screen's listener runs, and a nested call made
                // during that time is dropped.
                private boolean inside;

                @Override
                public void onTabChanged(String tabId) {
                    // The finally block clears the flag even if the listener throws, so later tab
                    // changes still reach the screen.
                    if (!inside) {
                        inside = true;
                        try {
                            screens.onTabChanged(tabId);
                        } finally {
                            inside = false;
                        }
                    }
                }
            });
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an assertion error.
            throw new AssertionError(e);
        }
        // The tab is switched only after the wrapper is installed, so the change goes through the
        // guard.
        tabs.setCurrentTabByTag(tag);
    }

    private static List<String> doctorNames(Activity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.doctorListView)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        // Starts after the header rows, and returns an empty list while no adapter is set, so
        // waitFor can poll before the list has loaded.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textViewName)).getText().toString());
        }
        return names;
    }

    private static Calendar inDays(int offset) {
        // Today moved by offset days; add carries into the next month or year. For example, +2
        // from the 30th of a 31-day month gives the 1st of the next month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    /** The days of the shown month that the calendar marks with a dot. */
    @SuppressWarnings("unchecked")
    private static List<Integer> dottedDays(MonthDateView calendar) throws Exception {
        Field f = MonthDateView.class.getDeclaredField("daysHasThingList");
        f.setAccessible(true);
        // Copied into a new list, so a comparison is not affected by later changes to the view's
        // own list.
        return new ArrayList<Integer>((List<Integer>) f.get(calendar));
    }

    /** A finger tap on the cell of the given day of the shown month (drawn as the screen draws it). */
    private static void tapDay(MonthDateView calendar, Calendar day) {
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index in a Sunday-first grid of 7 columns, read row by row (DAY_OF_WEEK 1 is
        // Sunday). For a month starting on Wednesday (4), day 10 gives 10 + 4 - 2 = 12: row 1,
        // column 5, a Friday.
        int cell = day.get(Calendar.DAY_OF_MONTH) + first.get(Calendar.DAY_OF_WEEK) - 2;
        // The cell's centre, with the width split into 7 columns and the height into 6 rows. For a
        // 700x600 view, cell 12 gives x = 5.5 * 100 = 550 and y = 1.5 * 100 = 150.
        float x = (cell % 7 + 0.5f) * (calendar.getWidth() / 7);
        float y = (cell / 7 + 0.5f) * (calendar.getHeight() / 6);
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theTabsContentStartsRightUnderTheTabs() {
        DoctorListNoFilterActivity doctors = openByDate();
        View tabs = doctors.findViewById(android.R.id.tabs);
        // The content's top must equal the tab bar's bottom, so there is neither a gap nor an
        // overlap.
        assertEquals(tabs.getBottom(), doctors.findViewById(R.id.contentLayout).getTop());
    }

    @Test
    public void theCalendarMarksTheOpenDaysAndAPickedDayListsItsDoctors() throws Exception {
        // 赵敏 does not work the day after tomorrow.
        final Calendar target = inDays(2);
        String targetText = new SimpleDateFormat("yyyy-MM-dd").format(target.getTime());
        // The schedules are edited before the screens open, so every load sees them. Removing
        // through the iterator lets the table change while it is being walked.
        Iterator<JsonNode> it = StubServer.state().table("schedules").iterator();
        while (it.hasNext()) {
            JsonNode s = it.next();
            if ("502".equals(s.path("_doctId").asText()) && s.path("seeDate").asText().startsWith(targetText)) {
                it.remove();
            }
        }
        final DoctorListNoFilterActivity doctors = openByDate();
        doctors.findViewById(R.id.textViewMore).performClick();
        // This intent is kept because receiveResult needs it later to send the calendar's answer
        // to the doctor list.
        Intent asked = shadowOf(doctors).peekNextStartedActivity();
        final CalendarMoreActivity more = startNext(doctors, CalendarMoreActivity.class);
        final MonthDateView calendar = (MonthDateView) more.findViewById(R.id.monthDateView);
        final TextView month = (TextView) more.findViewById(R.id.textViewDate);

        // This month, with a dot on each open day of the department that falls in it.
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added for the label.
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", month.getText().toString());
        List<Integer> open = new ArrayList<Integer>();
        // The department is expected to be open at days +1, +2, +3 and +5; only those in the
        // current month get dots. On the 28th of a 30-day month, for example, that is the 29th and
        // 30th. Day +2 keeps its dot because another doctor still works it.
        for (int offset : new int[] {1, 2, 3, 5}) {
            Calendar d = inDays(offset);
            if (d.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                open.add(d.get(Calendar.DAY_OF_MONTH));
            }
        }
        waitFor("the open days", () -> dottedDays(calendar).equals(open));

        // The arrows page through the months; the dots follow.
        more.findViewById(R.id.imageViewRight).performClick();
        // The 1st of this month moved one month ahead is the month the right arrow shows.
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", month.getText().toString());
        final List<Integer> openNext = new ArrayList<Integer>();
        for (int offset : new int[] {1, 2, 3, 5}) {
            Calendar d = inDays(offset);
            if (d.get(Calendar.MONTH) == next.get(Calendar.MONTH)) {
                openNext.add(d.get(Calendar.DAY_OF_MONTH));
            }
        }
        waitFor("the open days of next month", () -> dottedDays(calendar).equals(openNext));
        // The calendar now shows next month; it is paged back only when the target day lies in
        // this month, so the tapped cell belongs to the shown month.
        if (target.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
            more.findViewById(R.id.imageViewLeft).performClick();
        }

        tapDay(calendar, target);
        // Picking a day closes the calendar screen.
        assertTrue(more.isFinishing());
        // Sends the calendar's result code and intent to the doctor list as the answer to the
        // saved intent.
        shadowOf(doctors).receiveResult(asked, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        String label = ((TextView) doctors.findViewById(R.id.textViewMore)).getText().toString();
        // The label must end with a line break followed by the picked day as MM-dd.
        assertTrue(label, label.endsWith("\n" + new SimpleDateFormat("MM-dd").format(target.getTime())));
        // With doctor 502's schedules for that day removed, only 王明 is left.
        waitFor("the doctors of that day", () -> doctorNames(doctors).equals(Arrays.asList("王明")));
        assertTrue(visibleTexts(doctors.getWindow().getDecorView()).contains("王明"));
    }
}
