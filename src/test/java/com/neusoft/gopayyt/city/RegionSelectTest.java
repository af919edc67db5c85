/*
 * Opens the city picker from a plain intent, waits until its list holds the two cities from the
 * stub server, and taps the first. The chosen city's id and name must then be read back through
 * CityUtils, and the screen must finish with RESULT_OK.
 */
package com.neusoft.gopayyt.city;

import static com.neusoft.gopayyt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.gopayyt.AppTestSupport;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.city.utils.CityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Choosing the city (nothing in the app starts the screen: opened from its manifest entry). */
@RunWith(RobolectricTestRunner.class)
public class RegionSelectTest {

    @Test
    public void theStandInsCitiesAreListedAndATapKeepsTheChosenOne() {
        AppTestSupport.startServer();
        RegionSelectActivity select = Robolectric.buildActivity(RegionSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegionSelectActivity.class)).setup().get();
        final ListView list = (ListView) select.findViewById(R.id.listview);
        // Cities arrive from the server after setup, so poll until the adapter holds both.
        waitFor("the cities", () -> list.getAdapter().getCount() == 2);
        // Tapping position 0 stores that city and closes the screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("211199", CityUtils.getCityId(select));
        assertEquals("盘锦市", CityUtils.getCityName(select));
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
    }
}
