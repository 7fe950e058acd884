/*
 * Decodes image files and streams down-sampled to a size limit and writes bitmaps to files. Each
 * decoder first reads only the image bounds, picks a power-of-two sample size from them with
 * sampleSize, then decodes at that size.
 */
package net.ralrodex.frameworks.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具. Decoders return null instead of throwing, also when memory runs out.
 */
public class BitmapUtil {

    /**
     * Decodes a file no wider than about maxWidth; 0 or less decodes it at full size.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth) {
        BitmapFactory.Options bounds = readBounds(path);
        // The limit applies to the width only, so a tall narrow photo is not reduced by its
        // height.
        return decodeFile(path, maxWidth > 0 ? sampleSize(bounds.outWidth, maxWidth) : 1);
    }

    /**
     * Decodes a file whose longer side is maxSide at most.
     */
    public static Bitmap decodeByMaxSide(String path, int maxSide) {
        BitmapFactory.Options bounds = readBounds(path);
        // Sampling uses the longer side. For example, a 1000 x 600 photo with maxSide 400 samples
        // by 2 to 500 x 300, which fit then scales to 400 x 240.
        Bitmap bitmap = decodeFile(path, maxSide > 0 ? sampleSize(Math.max(bounds.outWidth, bounds.outHeight), maxSide) : 1);
        return maxSide > 0 ? fit(bitmap, maxSide) : bitmap;
    }

    /**
     * Scales the bitmap down so its longer side is maxSide (sampling alone leaves it up to twice
     * that).
     */
    private static Bitmap fit(Bitmap bitmap, int maxSide) {
        // A null bitmap gives side 0, so a failed decode falls through and null is returned.
        int side = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side,
                    bitmap.getHeight() * maxSide / side, true);
        } catch (OutOfMemoryError e) {
            LogUtil.log(e.getMessage());
            return null;
        }
    }

    /**
     * Decodes a stream whose longer side is about maxSide at most.
     */
    public static Bitmap decodeStream(InputStream input, int maxSide) {
        try {
            // The whole stream is buffered because it can be read only once, while both the bounds
            // pass and the decode need the data. The caller keeps ownership of input, which is not
            // closed here.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            while ((count = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            byte[] data = buffer.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = maxSide > 0 ? sampleSize(Math.max(options.outWidth, options.outHeight), maxSide) : 1;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            LogUtil.log(e.getMessage());
        } catch (OutOfMemoryError e) {
            LogUtil.log(e.getMessage());
        }
        return null;
    }

    /**
     * Writes the bitmap to a file, making its folders first.
     */
    public static boolean compressToFile(Bitmap bitmap, String path, int quality, boolean recycle,
                                         Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream output = new FileOutputStream(file);
            try {
                return bitmap.compress(format, quality, output);
            } finally {
                output.close();
                // Recycling follows close even when compress fails, so the bitmap is unusable
                // after any call with recycle true; if the file cannot be opened, it is not
                // recycled.
                if (recycle) {
                    bitmap.recycle();
                }
            }
        } catch (IOException e) {
            LogUtil.log(e.getMessage());
            return false;
        }
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled. An unreadable file
        // leaves them at -1, which sampleSize treats as small, and the later decode returns null.
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static Bitmap decodeFile(String path, int sampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtil.log(e.getMessage());
            return null;
        }
    }

    private static int sampleSize(int size, int limit) {
        // Doubles the sample while the halved size would still reach the limit. For size 4000 and
        // limit 360 it goes 1, 2, 4, 8 and stops because 4000 / 16 = 250 < 360, giving a 500 px
        // result. limit must be positive, and every caller checks this.
        int sample = 1;
        while (size / (sample * 2) >= limit) {
            sample *= 2;
        }
        return sample;
    }
}
