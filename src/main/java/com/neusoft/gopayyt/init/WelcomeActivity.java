/*
 * Runs a first-launch guide that pages through the image files in the assets folder named by
 * ASSETS_FILE_NAME and then opens HomeActivity. onCreate calls initView, then initData, which
 * lists the image names and sets up one dot per image. If there are no images, it jumps straight
 * to home; otherwise initEvent attaches the button and the pager adapter. As pages change,
 * setCurDot moves the single disabled dot, which marks the current page, and shows the enter
 * button only on the last page. Back is ignored, so the user leaves through that button.
 */
package com.neusoft.gopayyt.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.core.ui.activity.SiActivity;
import com.neusoft.gopayyt.home.HomeActivity;
import com.neusoft.gopayyt.init.adapter.WelcomeViewPagerAdapter;

import java.io.IOException;

/**
 * ClassName: WelcomeActivity<br/>
 * Description: 欢迎页.
 */
public class WelcomeActivity extends SiActivity implements
        ViewPager.OnPageChangeListener {
    /**
     * Folder inside assets. The adapter also uses it to build each image path as folder,
     * separator, file name.
     */
    public static final String ASSETS_FILE_NAME = "guide";
    // 资源文件
    private String[] mArrayPics = null;

    private WelcomeViewPagerAdapter mVPAdapter;
    private ViewPager mVPager;
    // 底部小点图片.
    private ImageView[] dots;
    private Button mBtnWel;
    /**
     * Index of the page whose dot is currently disabled. initDots sets it to 0 and setCurDot
     * updates it.
     */
    private int currentIndex;
    /**
     * Loaded once in initView and played on mBtnWel when it appears or disappears.
     */
    private Animation mShowAnimation, mHideAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // 初始化每个控件
        initView();
        // 初始化数据
        initData();
        // An IOException in initData leaves mArrayPics null, and an empty folder gives length 0.
        // Either way the user goes straight to home. The return keeps initEvent from creating an
        // adapter with nothing to show.
        if (mArrayPics == null || mArrayPics.length == 0) {
            skipActivity();
            return;
        }
        // 初始化点击事件.
        initEvent();
    }

    @Override
    protected void initView() {
        mBtnWel = (Button) findViewById(R.id.buttonWel);
        mVPager = (ViewPager) findViewById(R.id.viewpager);
        mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_show);
        mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_hide);
    }

    @Override
    protected void initData() {
        try {
            // list returns bare file names relative to the folder, not full paths. The adapter
            // adds the folder prefix again.
            mArrayPics = getResources().getAssets().list(ASSETS_FILE_NAME);
            // 初始化底部小图标.
            initDots();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        mBtnWel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipActivity();
            }
        });
        mVPAdapter = new WelcomeViewPagerAdapter(this, mArrayPics);
        mVPager.setAdapter(mVPAdapter);
        mVPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // 设置底部小点选中状态
        setCurDot(arg0);
    }

    /**
     * Ignores positions outside the image range and repeats of the current page, so each remaining
     * call really changes the page. Example with 3 images going from page 0 to page 2: the button
     * becomes visible with the show animation, dot 2 is disabled, dot 0 is re-enabled, and
     * currentIndex becomes 2.
     */
    private void setCurDot(int position) {
        if (position < 0 || position > mArrayPics.length - 1
                || currentIndex == position) {
            return;
        }
        // dots is sized from mArrayPics, so dots.length - 1 is also the index of the last image.
        if (position == dots.length - 1) {
            if (mBtnWel.getVisibility() != View.VISIBLE) {
                mBtnWel.setVisibility(View.VISIBLE);
                mBtnWel.startAnimation(mShowAnimation);
            }
        } else {
            if (mBtnWel.getVisibility() == View.VISIBLE) {
                mBtnWel.startAnimation(mHideAnimation);
                mBtnWel.setVisibility(View.INVISIBLE);
            }
        }
        // The early return rules out position == currentIndex, so these two lines always touch two
        // different dots.
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    /**
     * 初始化底部小图标.
     */
    private void initDots() {
        // 没有引导图时不初始化小点
        if (mArrayPics == null || mArrayPics.length == 0) {
            return;
        }
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[mArrayPics.length];

        // 循环取得小点图片
        for (int i = 0; i < mArrayPics.length; i++) {
            // Precondition: the layout container must hold at least one child view per image.
            // getChildAt returns null past its last child, and the next line would then fail.
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }

        currentIndex = 0;
        // A disabled dot marks the page being shown, starting with the first page.
        dots[currentIndex].setEnabled(false);
    }

    /**
     * 跳转HomeActivity.
     */
    private void skipActivity() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        // Finishing here removes the guide from the back stack, so Back in HomeActivity cannot
        // return to it.
        this.finish();
    }

    /**
     * The empty body swallows Back. The guide is left only through the button, or automatically
     * when there are no images.
     */
    @Override
    public void onBackPressed() {
        // 返回键不做处理
    }
}
