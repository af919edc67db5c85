/*
 * Wraps file and asset access helpers: creating a directory tree, reading a whole asset into a
 * UTF-8 string, and streaming an asset out to a file path. The methods share no state and can be
 * called in any order.
 */
package com.neusoft.si.j2clib.bdspeech.core.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 说明：文件操作工具类
 **/
public class FileUtil {

    /**
     * Returns true as soon as the path exists, even if it is a regular file rather than a
     * directory; otherwise returns the result of mkdirs, which also creates any missing parent
     * directories.
     */
    public static boolean makeDir(String dirPath) {
        File file = new File(dirPath);
        if (file.exists()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    public static String getContentFromAssetsFile(AssetManager assetManager, String fileName) {
        try {
            InputStream inputStream = assetManager.open(fileName);
            int size = inputStream.available();
            byte[] buf = new byte[size];
            inputStream.read(buf);
            return new String(buf, "utf8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean copyFromAssets(AssetManager assetManager, String fileNameAssets, String target, boolean overwrite) throws
            IOException {
        boolean success = false;
        File output = new File(target);
        // If overwrite is false and the target exists, the method returns false without opening
        // the asset. Otherwise FileOutputStream truncates any existing file.
        if (overwrite) {
            // 允许覆盖
        } else if (output.exists()) { // 存在且不覆盖，不复制
            return success;
        }

        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = assetManager.open(fileNameAssets);
            os = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int length = 0;
            // Copies in chunks of up to 1024 bytes until read returns -1. success becomes true
            // only if the loop finishes; an IOException propagates to the caller after the finally
            // block has run.
            while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
                os.write(buffer, 0, length);
            }
            success = true;
        } finally {
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
        return success;
    }

}
