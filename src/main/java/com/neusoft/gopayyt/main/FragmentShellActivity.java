/*
 * Hosts fragments under a shared action bar. The action bar has the account info title, a back
 * button that closes the activity, and a settings icon button that opens SettingsActivity.
 * onCreate sets the layout before initView, so the default fragment is set up against the inflated
 * layout before the action bar is configured.
 */
package com.neusoft.gopayyt.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragment;
import com.neusoft.gopayyt.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopayyt.function.actionbar.SiActionBar;
import com.neusoft.gopayyt.settings.SettingsActivity;

/**
 * 切换Fragment时，Activity
 * 
 * 
 */
public class FragmentShellActivity extends SiFragmentActivity {
    private SiFragment childFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_shell);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        setDefaultFragment();
        // Two listeners are passed in order. The first handles the back button, and the second
        // handles the image button drawn with the settings icon.
        SiActionBar.getTitleBackImgbtnActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentShellActivity.this.finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is an explicit intent that names SettingsActivity by class, so it
                        // starts that screen on top of this one without finishing this activity.
                        Intent intent = new Intent();
                        intent.setClass(FragmentShellActivity.this,
                                SettingsActivity.class);
                        startActivity(intent);
                    }
                }, getString(R.string.accinfo_title),
                R.drawable.ico_my_settings);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    private void setDefaultFragment() {

    }
}
