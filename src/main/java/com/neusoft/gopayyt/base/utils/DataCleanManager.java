package com.neusoft.gopayyt.base.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Clears cached data.
 */
public class DataCleanManager {

    /**
     * Empties the image loader's memory and disk caches.
     */
    public static void cleanImageCache(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The clear calls need a configured loader. Before init, nothing is done.
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
    }
}
