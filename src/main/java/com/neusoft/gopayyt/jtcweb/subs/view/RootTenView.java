/*
 * Content view for a root page that needs a second back press within two seconds before back is
 * passed to the base. When the current view's BACK_REPLACE_FLAG is set, back is passed straight
 * through.
 */
package com.neusoft.gopayyt.jtcweb.subs.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Toast;

import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;

public class RootTenView extends AppTenView {
    private long firstPressedTime;

    public RootTenView(Context context) {
        super(context);
    }

    public RootTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void tellBackPressed() {
        if (((TenBaseSiWebViewActivity) getmContext()).tenViewNow.BACK_REPLACE_FLAG) {
            super.tellBackPressed();
        }else{
            //短时间内按两次返回键，退出应用程序
            if (System.currentTimeMillis() - firstPressedTime < 2000) {
                super.tellBackPressed();
            } else {
                Toast.makeText(getmContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                firstPressedTime = System.currentTimeMillis();
            }
        }
    }
}
