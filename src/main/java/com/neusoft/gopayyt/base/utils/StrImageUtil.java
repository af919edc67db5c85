package com.neusoft.gopayyt.base.utils;

import android.content.Context;
import android.util.Base64;

import com.neusoft.gopayyt.core.helper.AppSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images that the server sends as base64 text.
 */
public class StrImageUtil {

    /**
     * Decodes the base64 image and writes it to "<name>.jpg" in the app's temp folder; returns the
     * file's path, or null when it cannot be written.
     */
    public static String generateImage(Context context, String imageStr, String name) {
        if (imageStr == null) {
            return null;
        }
        // An existing file with the same name is overwritten.
        File file = new File(AppSystem.getAppTempPath(context), name + ".jpg");
        FileOutputStream out = null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed text; the catch turns
            // that into null as well.
            byte[] bytes = Base64.decode(imageStr, Base64.DEFAULT);
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(StrImageUtil.class, "" + e.getMessage());
            return null;
        } finally {
            // out stays null when decoding or opening the file failed, so there is nothing to
            // close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
