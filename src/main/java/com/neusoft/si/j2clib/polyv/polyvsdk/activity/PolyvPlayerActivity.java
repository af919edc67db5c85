/*
 * The player screen for one video. newIntent packs ten launch options into extras, while onCreate
 * reads back only the vid, the start position and the title, shows the title, and makes the back
 * icon finish the screen. When the screen is destroyed, it reports that start position and the vid
 * to the agent held by PolyvManager, with a duration of 0. This class writes the other extras
 * (play mode, both bit rates, and the offline, live and local-only flags) but never reads them.
 */
package com.neusoft.si.j2clib.polyv.polyvsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.si.j2clib.R;
import com.neusoft.si.j2clib.base.activitys.v7.J2CSiAppCompatActivity;
import com.neusoft.si.j2clib.polyv.manager.PolyvAgent;
import com.neusoft.si.j2clib.polyv.manager.PolyvManager;
import com.neusoft.si.j2clib.polyv.manager.ReportBean;

/**
 * 保利威视视频的播放界面。
 * 视频按vid由保利威视播放器解析播放；本构建没有保利威视播放器（见 stubs 中的 com.easefun.polyvsdk），
 * 界面显示视频标题和不能播放的提示，离开时把当前位置（即起始位置）报告给PolyvManager的agent。
 */
public class PolyvPlayerActivity extends J2CSiAppCompatActivity {
    /**
     * These keys are shared by newIntent and onCreate, so changing one here changes both sides;
     * any code that builds the intent by hand must use the same strings.
     */
    private static final String EXTRA_OFFLINE = "isOfflineVideo";
    private static final String EXTRA_BITRATE = "bitRate";
    private static final String EXTRA_LIVEING = "isLiveing";
    private static final String EXTRA_POS = "pos";
    private static final String EXTRA_VID = "vid";
    private static final String EXTRA_PLAY_MODE = "playMode";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_FILE_BITRATE = "fileBitRate";
    private static final String EXTRA_MUST_FROM_LOCAL = "isMustFromLocal";

    public enum PlayMode {
        portrait,
        landScape
    }

    private String vid;
    /**
     * Set only from the launch extra, which defaults to 0, and never changed afterwards, so the
     * report carries the position the screen was opened with.
     */
    private int pos;

    public static Intent newIntent(boolean isOfflineVideo, int bitRate, boolean isLiveing, int pos, String vid, Context context,
                                   PlayMode playMode, String title, int fileBitRate, boolean isMustFromLocal) {
        Intent intent = new Intent(context, PolyvPlayerActivity.class);
        intent.putExtra(EXTRA_OFFLINE, isOfflineVideo);
        intent.putExtra(EXTRA_BITRATE, bitRate);
        intent.putExtra(EXTRA_LIVEING, isLiveing);
        intent.putExtra(EXTRA_POS, pos);
        intent.putExtra(EXTRA_VID, vid);
        // Stored as the enum constant's name, for example "landScape", so a reader would restore
        // it with PlayMode.valueOf; a null playMode throws NullPointerException here.
        intent.putExtra(EXTRA_PLAY_MODE, playMode.name());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FILE_BITRATE, fileBitRate);
        intent.putExtra(EXTRA_MUST_FROM_LOCAL, isMustFromLocal);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden before setContentView, so the layout's own title text and back icon are the only
        // header.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.j2clib_activity_polyv_player);
        vid = getIntent().getStringExtra(EXTRA_VID);
        pos = getIntent().getIntExtra(EXTRA_POS, 0);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.textViewTitle)).setText(title);
        ((ImageView) findViewById(R.id.imageViewBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // If no agent is set, nothing is reported.
        PolyvAgent agent = PolyvManager.getAgent();
        if (agent != null) {
            agent.onReported(new ReportBean(pos, vid, 0));
        }
        super.onDestroy();
    }
}
