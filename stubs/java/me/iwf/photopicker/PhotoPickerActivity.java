// Stand-in for the PhotoPicker library (me.iwf), which no registry serves: a screen-less activity that
// opens the system image picker, copies the picked images into the app's cache and returns their paths.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            // The system picker sets no count limit, so picks past maxCount are dropped here;
            // PhotoPicker's own grid stops selection at the limit instead.
            for (int i = 0; i < clipData.getItemCount() && uris.size() < maxCount; i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<String>();
        File dir = new File(getCacheDir(), "photopicker");
        dir.mkdirs();
        for (int i = 0; i < uris.size(); i++) {
            // The returned paths point to copies in the app's cache, not to the picked images' own
            // files as PhotoPicker returns them.
            File out = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
            if (copy(uris.get(i), out)) {
                paths.add(out.getAbsolutePath());
            }
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths);
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }

    private boolean copy(Uri uri, File out) {
        InputStream in = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
