/*
 * Base screen for the library's activities: it applies colors from the EsscSDK singleton and sets
 * the content layout before subclasses build their views. The constructor reads the title, text
 * and back-icon colors once. onCreate sets the layout, tints the status view, sets the status-bar
 * text mode, and only then calls the subclass's baseInit. Subclasses get helpers to apply these
 * colors, open other library activities, show toasts, and finish on the back key.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.utils.StateViewUtil;

public abstract class ESSCBaseActivity extends AppCompatActivity {

    /**
     * Read from EsscSDK when the activity object is constructed, so each activity keeps the colors
     * that were set at that moment.
     */
    protected String mTitleColor;
    protected String mTextColor;
    protected String mBackIconColor;


    public ESSCBaseActivity() {
        mTitleColor = EsscSDK.getInstance().getTitleColor();
        mTextColor = EsscSDK.getInstance().getTextColor();
        mBackIconColor = EsscSDK.getInstance().getBackIconColor();
    }


    /**
     * 初始化Content之下的View
     */
    protected abstract void baseInit(Bundle savedInstanceState);

    /**
     * 获取布局资源
     */
    protected abstract int getLayoutId();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of zero or less skips setContentView and leaves content setup to the
        // subclass.
        if (getLayoutId() > 0) setContentView(getLayoutId());

        // mTitleColor must be a string Color.parseColor accepts, such as "#RRGGBB", because it is
        // parsed here without the emptiness check that subclasses use.
        StateViewUtil.setSVColor(this, Color.parseColor(mTitleColor));//设置状态View

        setStateLight();

        // baseInit runs last, after the layout and status colors are in place, so subclasses can
        // look up their views.
        baseInit(savedInstanceState);
    }

    /**
     * 状态栏字体显示控制
     */
    private void setStateLight() {
        // Below API 23 the status-bar text mode is left alone. A false getStateLight sets the
        // light-status-bar flag, which gives dark icons; true passes 0, which clears every system
        // UI visibility flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EsscSDK.getInstance().getStateLight()) {//暗色
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {//亮色
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

    }


    /**
     * 点击返回键  实现退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes; repeat events from a held key go on to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 打开新的Activity
     */
    protected void openActivity(Class<? extends ESSCBaseActivity> activity) {
        openActivity(activity, null);
    }

    /**
     * 打开新的Activity
     */
    protected void openActivity(Class<? extends ESSCBaseActivity> activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 显示短暂的Toast
     */
    protected void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置返回图标颜色
     */
    protected void setBackIconColor(ImageView view ,int identifier){
        // Wrapping lets DrawableCompat tint on older API levels; the single-color tint list
        // applies in every state.
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(identifier));
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(Color.parseColor(mBackIconColor)));
        view.setImageDrawable(drawable);
    }

    /**
     * 设置字体颜色
     */
    protected void setTextsColor(TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTextColor(Color.parseColor(mTextColor));
        }
    }

    protected void setTitleandStateColor(View view) {
        view.setBackgroundColor(Color.parseColor(mTitleColor));
    }

}
