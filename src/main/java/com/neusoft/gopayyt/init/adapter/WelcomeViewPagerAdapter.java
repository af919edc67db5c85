/*
 * Feeds the welcome ViewPager with one ImageView per guide file name. It decodes the bitmap from
 * assets when a page is instantiated and recycles it when the page is destroyed. arrayView holds
 * the live view for each position, so destroyItem can find and release exactly what
 * instantiateItem created. Each page's key object is its view, which isViewFromObject compares by
 * identity.
 */
package com.neusoft.gopayyt.init.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.neusoft.gopayyt.init.WelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * ClassName: WelcomeViewPagerAdapter<br/>
 * Description: 欢迎页ViewPagerAdapter.
 */
public class WelcomeViewPagerAdapter extends PagerAdapter {
    private Context mCtx;
    /**
     * Bare file names from WelcomeActivity. getImageFromAssetsFile prefixes them with the assets
     * folder.
     */
    private String[] mPic;
    // 记录页面.
    private View[] arrayView;

    public WelcomeViewPagerAdapter(Context ctx, String[] files) {
        mPic = files;
        mCtx = ctx;
        // files must be non-null here. The view slots are sized once and match getCount for the
        // adapter's lifetime.
        arrayView = new View[files.length];
    }

    /* 页数 */
    @Override
    public int getCount() {
        if (mPic != null) {
            return mPic.length;
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return arg0 == arg1;
    }

    /** 移除页面并回收其图片. */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The slot is null when decoding failed or the page was already destroyed. There is then
        // nothing to remove or recycle.
        if (arrayView[position] == null) {
            return;
        }
        container.removeView(arrayView[position]);
        Bitmap bitmap = ((BitmapDrawable)((ImageView)arrayView[position])
                .getDrawable()).getBitmap();
        // The view is removed from the pager before its bitmap is recycled. The isRecycled check
        // avoids recycling the same bitmap twice.
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }
        // Clearing the slot makes a later instantiateItem for this position decode the image
        // again.
        arrayView[position] = null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The image is decoded afresh each time a page is created. On failure v is null: nothing
        // is added, and null becomes the page key.
        View v = getBitmapView(mPic[position]);
        arrayView[position] = v;
        if (v != null) {
            container.addView(v);
        }
        return v;
    }

    /**
     * 加载图片.
     * 
     * @param path
     */
    private View getBitmapView(String path) {
        // 读取图片
        Bitmap b = getImageFromAssetsFile(path);
        if (b == null) {
            return null;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 实例化ImageView并设置图片
        ImageView iv = new ImageView(mCtx);
        iv.setLayoutParams(params);
        iv.setImageBitmap(b);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    /**
     * get bitmap from the assets file.
     * 
     * @param fileName
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = mCtx.getResources().getAssets();
        try {
            // Example: file name a.png opens the asset path guide/a.png.
            InputStream is = am.open(WelcomeActivity.ASSETS_FILE_NAME
                    + File.separator + fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the asset cannot be opened or the stream does not decode as an image.
        return image;
    }
}
