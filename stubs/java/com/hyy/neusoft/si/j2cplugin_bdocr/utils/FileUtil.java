// Stand-in for the vendor OCR plugin (com.hyy.neusoft.si.j2cplugin_bdocr), which no registry serves:
// the file the ID-card camera writes its picture into.
package com.hyy.neusoft.si.j2cplugin_bdocr.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
