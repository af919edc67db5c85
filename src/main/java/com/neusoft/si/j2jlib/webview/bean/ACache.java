/*
 * A key-value store on disk: each key is one file in a cache directory, and a static map shares
 * one instance per directory path. put writes or deletes the file, and getAsString reads it back
 * as UTF-8. Both methods are synchronized on the instance, so a read through the same instance
 * never sees a half-written value.
 */
package com.neusoft.si.j2jlib.webview.bean;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面的本地存储（saveNativeStorage/getNativeStorage）：每个key存为缓存目录ACache下的一个文件
 */
public class ACache {
    /**
     * Keyed by absolute path, so two calls for the same directory get the same object and the same
     * lock.
     */
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();
    private final File cacheDir;

    protected ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // The result of mkdirs is not checked; a failure shows up later as write errors in put.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static ACache get(Context context) {
        return get(new File(context.getCacheDir(), "ACache"));
    }

    private static synchronized ACache get(File cacheDir) {
        ACache cache = instances.get(cacheDir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(cacheDir);
            instances.put(cacheDir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        // The file name is the key's hashCode in decimal, so key "a" becomes file "97"; a null key
        // throws NullPointerException here.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        File file = fileOf(key);
        // A null value removes the key, and getAsString then returns null for it.
        if (value == null) {
            file.delete();
            return;
        }
        FileOutputStream out = null;
        try {
            // The stream is opened without append, so each put replaces the whole previous value.
            out = new FileOutputStream(file);
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            // Write errors are printed and swallowed, so the caller gets no sign of them.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取key对应的字符串，没有时返回null
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file's length at this moment. The loop repeats because
            // one read may return fewer bytes, it stops early if the file ends sooner, and only
            // the bytes actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
