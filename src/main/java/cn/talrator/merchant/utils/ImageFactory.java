package cn.talrator.merchant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {
    private static final int MAX_PIXELS = 1920 * 1920;

    /**
     * Decodes srcPath, subsampled to at most about 1920x1920 pixels, and writes it to outPath as
     * a JPEG whose quality is lowered in steps until the file is at most maxKb kilobytes (or the
     * lowest step is reached). Deletes the source when deleteSrc is true. An unreadable image
     * throws IOException.
     */
    public void compressAndGenImage(String srcPath, String outPath, int maxKb, boolean deleteSrc) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        while ((long) options.outWidth * options.outHeight / ((long) sample * sample) > MAX_PIXELS) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) throw new IOException("cannot decode image: " + srcPath);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();

        FileOutputStream out = new FileOutputStream(outPath);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        if (deleteSrc) new File(srcPath).delete();
    }
}
