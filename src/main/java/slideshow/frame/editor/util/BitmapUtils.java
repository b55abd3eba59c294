package slideshow.frame.editor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import app.shared.data.state.AppState;

/**
 * Scaling of the slide bitmaps.
 */
public class BitmapUtils {

    /**
     * Scales the bitmap to cover width x height, keeping its ratio, and cuts out the middle.
     */
    public static Bitmap centerCrop(Bitmap source, int width, int height) {
        // The larger factor makes both sides covered. For example, 400x200 into 100x100 gives
        // scale 0.5 and 200x100, shifted 50 to the left.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2, (height - source.getHeight() * scale) / 2);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, null);
        return result;
    }

    /**
     * Scales the bitmap to fit inside the square of the screen width, keeping its ratio.
     */
    public static Bitmap scaleToFit(Bitmap source) {
        // The system display width in pixels.
        int size = AppState.getScreenWidth();
        float scale = Math.min((float) size / source.getWidth(), (float) size / source.getHeight());
        // For example, a 1080 wide screen and a 2000x1000 photo give 1080x540.
        int width = Math.round(source.getWidth() * scale);
        int height = Math.round(source.getHeight() * scale);
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
