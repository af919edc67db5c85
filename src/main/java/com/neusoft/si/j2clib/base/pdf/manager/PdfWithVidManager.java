/*
 * Singleton that starts Pdf2Activity for a local file, passing the title, the path, and the
 * optional share button and navigation style as intent extras.
 */
package com.neusoft.si.j2clib.base.pdf.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.neusoft.si.j2clib.base.pdf.Pdf2Activity;

import java.util.HashMap;

/**
 * 打开本地的PDF文件（页面以vid给出文件路径）
 */
public class PdfWithVidManager {
    private static PdfWithVidManager instance;
    private Context context;

    private PdfWithVidManager(Context context) {
        this.context = context;
    }

    public static synchronized PdfWithVidManager getInstance(Context context) {
        if (instance == null) {
            instance = new PdfWithVidManager(context);
        }
        // The context is replaced on every call, so the latest caller's context starts the
        // activity, and the singleton keeps that context until the next call.
        instance.context = context;
        return instance;
    }

    public void startPdfWithVidActivity(String titleName, String localFilePath, String rightName, HashMap<String, String> naviStyle) {
        Intent intent = new Intent(context, Pdf2Activity.class);
        intent.putExtra(Pdf2Activity.EXTRA_TITLE_NAME, titleName);
        intent.putExtra(Pdf2Activity.EXTRA_FILE_PATH, localFilePath);
        // An empty rightName is not put into the intent, so Pdf2Activity reads that extra as null.
        if (rightName != null && rightName.length() > 0) {
            intent.putExtra(Pdf2Activity.EXTRA_RIGHT_NAME, rightName);
        }
        if (naviStyle != null) {
            intent.putExtra(Pdf2Activity.EXTRA_NAVI_STYLE, naviStyle);
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
