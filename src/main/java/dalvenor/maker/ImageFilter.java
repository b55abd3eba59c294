package dalvenor.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The fifteen photo effects; each call draws the source through one color matrix into a new bitmap
 * and leaves the source untouched.
 */
public class ImageFilter {
    /**
     * One row per effect: saturation, then red, green and blue scale, then the offset added to all
     * three channels.
     */
    private static final float[][] effects = {
            {0f, 1f, 1f, 1f, 0f},           // gray
            {0f, 1.2f, 1f, 0.75f, 0f},      // sepia
            {1f, -1f, -1f, -1f, 255f},      // negative
            {1f, 1.2f, 1.05f, 0.8f, 0f},    // warm
            {1f, 0.8f, 1f, 1.25f, 0f},      // cool
            {2f, 1f, 1f, 1f, 0f},           // vivid
            {0.4f, 0.8f, 0.8f, 0.8f, 40f},  // faded
            {1f, 1f, 1f, 1f, 50f},          // bright
            {1f, 0.6f, 0.6f, 0.6f, 0f},     // dark
            {1f, 1.5f, 1.5f, 1.5f, -64f},   // strong contrast
            {1f, 1.2f, 0.8f, 1.1f, 0f},     // rose
            {1f, 0.85f, 1.25f, 0.7f, 0f},   // lime
            {0f, 0.5f, 0.9f, 1.3f, 0f},     // blueprint
            {0f, 1.6f, 1.6f, 1.6f, -80f},   // noir
            {0f, 1.1f, 0.6f, 1.2f, 20f}};   // purple
    Context context;
    Bitmap source;

    public ImageFilter(Context context, Bitmap source) {
        this.context = context;
        this.source = source;
    }

    public Bitmap applyFilter(int index) {
        // index must be 0 to 14; any other value throws ArrayIndexOutOfBoundsException.
        float[] effect = effects[index];
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation is applied before the scale and offset. For example, negative maps a channel
        // of 200 to -200 + 255 = 55.
        colorMatrix.setSaturation(effect[0]);
        colorMatrix.postConcat(new ColorMatrix(new float[]{
                effect[1], 0, 0, 0, effect[4],
                0, effect[2], 0, 0, effect[4],
                0, 0, effect[3], 0, effect[4],
                0, 0, 0, 1, 0}));
        return draw(source, colorMatrix);
    }

    /**
     * Draws the bitmap through the color matrix into a new ARGB_8888 bitmap of the same size.
     */
    static Bitmap draw(Bitmap bitmap, ColorMatrix colorMatrix) {
        // The result is always ARGB_8888, whatever the source's config.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The matrix's alpha row passes alpha through unchanged.
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
