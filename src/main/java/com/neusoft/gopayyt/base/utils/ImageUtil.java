package com.neusoft.gopayyt.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps: decoding, shrinking, saving, and the letter pictures that stand in for missing faces.
 */
public class ImageUtil {

    /** Background colours of letter pictures, chosen by the letter. */
    private static final int[] CHAR_COLORS = {
            0xFF4A90E2, 0xFF50B37F, 0xFFF5A623, 0xFFE8684A, 0xFF8E6BC9, 0xFF3FB5C5
    };

    public static Bitmap getBmpFromRes(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * A round picture (48dp) with the text (e.g. one character of a doctor's name) in white on a
     * coloured disc.
     */
    public static Bitmap generateImgFromChar(Context context, String text) {
        // 48dp in pixels; for example, 96 at density 2.0.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The first character picks the colour; for example, 'A' (65) % 6 = 5, the last colour.
        // Empty or null text takes the first colour, and null text gives a plain disc.
        int index = text == null || text.length() == 0 ? 0 : text.charAt(0) % CHAR_COLORS.length;
        paint.setColor(CHAR_COLORS[index]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (text != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.45f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centres the text vertically. Ascent is negative, so ascent -40 and descent 10 at
            // size 96 put the baseline at 48 + 15 = 63.
            float baseline = size / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, size / 2f, baseline, paint);
        }
        return bitmap;
    }

    /**
     * Decodes an image file at 1/sampleSize of its width and height; null when it cannot be read.
     */
    public Bitmap getBitmap(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For example, 4 gives a quarter of the width and height, a sixteenth of the pixels.
        // Values below 1 act as 1.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Lowers the JPEG quality step by step until the picture takes at most maxSizeKb kilobytes,
     * and returns the picture as decoded from that JPEG; null for no picture.
     */
    public Bitmap compressBmpFromBmp(Bitmap image, int maxSizeKb) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Kilobytes are counted with integer division, so 103,000 bytes counts as 100. Quality
        // stops at 10, so the result can stay above maxSizeKb.
        while (baos.size() / 1024 > maxSizeKb && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // JPEG keeps no transparency, so the returned picture has none.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    /**
     * Writes the picture as a JPEG file at path (its folder is made when missing).
     */
    public void storeImage(Bitmap bitmap, String path) throws FileNotFoundException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A path that cannot be opened throws FileNotFoundException to the caller. Write errors
        // are only logged.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.e(ImageUtil.class, "" + e.getMessage());
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
