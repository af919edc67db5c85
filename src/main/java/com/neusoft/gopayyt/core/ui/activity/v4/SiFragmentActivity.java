package com.neusoft.gopayyt.core.ui.activity.v4;

import com.neusoft.gopayyt.core.ui.activity.SiActivity;

/**
 * Base of the app's screens that host support fragments (getSupportFragmentManager). An
 * AppCompatActivity is a FragmentActivity, so it has SiActivity's members as they are.
 */
public abstract class SiFragmentActivity extends SiActivity {
}
