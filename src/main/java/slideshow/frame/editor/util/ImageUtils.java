/*
 * Decodes frame pictures in two passes: the first reads only the size, calculateInSampleSize picks
 * a power-of-two step from that size and the asked one, and the second decodes at that step.
 */
package slideshow.frame.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loading of the frame pictures, scaled down near the asked size.
 */
public class ImageUtils {

    public static Bitmap loadAssetBitmap(Context context, String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getAssets().open(path);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        in = context.getAssets().open(path);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * Gives null when the file cannot be read.
     */
    public static Bitmap loadFileBitmap(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // An unreadable file gives null here, as it did in the bounds pass.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of two that keeps both sides at least the asked size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int inSampleSize = 1;
        // Example: 4000x3000 asked for 1000x750 goes from 1 to 2 (2000x1500) and then to 4
        // (1000x750); at 8 the width would be 500, below 1000, so 4 is returned.
        while (options.outWidth / (inSampleSize * 2) >= width
                && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
