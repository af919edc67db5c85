// Stand-in for the PingAn ESSC SDK, which no registry serves: lets a card page brighten the
// screen (e.g. while it shows a pay code) and give it back. param is a brightness from the page:
// a value in (0, 1], or in (1, 255] on the system's 0-255 scale; 0, empty or anything else hands
// brightness back to the system setting.
package hc.mhis.paic.com.essclibrary.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtil {

    public static void setActivityBrightness(String param, Activity activity) {
        float brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        if (param != null) {
            try {
                float value = Float.parseFloat(param.trim());
                if (value > 0 && value <= 1) {
                    brightness = value;
                } else if (value > 1 && value <= 255) {
                    brightness = value / 255f;
                }
            } catch (NumberFormatException ignored) {
                // not a number: back to the system setting
            }
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }
}
