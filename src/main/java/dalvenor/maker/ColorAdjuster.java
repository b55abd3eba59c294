package dalvenor.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import app.config.UiConfig;

/**
 * Slider adjustments of the photo in UiConfig.previewBitmap at construction; every call starts
 * again from that snapshot and returns a new bitmap.
 */
public class ColorAdjuster {
    Context context;
    Bitmap source;

    public ColorAdjuster(Context context) {
        this.context = context;
        // This is a snapshot taken at construction, so a later change to UiConfig.previewBitmap is
        // not seen by this instance.
        this.source = UiConfig.previewBitmap;
    }

    /**
     * 0 to 100 with 50 neutral; each step away from 50 adds or takes 2 from every channel.
     */
    public Bitmap adjustBrightness(int value) {
        // Integer arithmetic before the float conversion. For example, 80 gives +60, 50 gives 0
        // and 0 gives -100 on every channel.
        float offset = (value - 50) * 2;
        return ImageFilter.draw(source, new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0}));
    }

    /**
     * 0 to 100 with 50 neutral; the channels are scaled by value / 50 around mid gray.
     */
    public Bitmap adjustContrast(double value) {
        // For example, 75 gives scale 1.5 and offset -64, so 128 stays 128 and 200 becomes 236. At
        // 50, scale is 1 and offset 0, leaving the photo unchanged.
        float scale = (float) (value / 50);
        float offset = 128 * (1 - scale);
        return ImageFilter.draw(source, new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0}));
    }

    /**
     * 1 is neutral, 0 gray, above 1 stronger colors.
     */
    public Bitmap adjustSaturation(float value) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(value);
        return ImageFilter.draw(source, colorMatrix);
    }

    /**
     * Tones the gray photo: depth times each factor is added to its channel.
     */
    public Bitmap adjustColor(int depth, double red, double green, double blue) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // The photo is grayed first and then tinted. For example, depth 20 with red 1.5 adds 30 to
        // red.
        colorMatrix.setSaturation(0);
        colorMatrix.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, (float) (depth * red),
                0, 1, 0, 0, (float) (depth * green),
                0, 0, 1, 0, (float) (depth * blue),
                0, 0, 0, 1, 0}));
        return ImageFilter.draw(source, colorMatrix);
    }

    /**
     * Sharpens with the given weight at the kernel's centre.
     */
    public Bitmap applyConvolution(int weight) {
        ConvolutionFilter convolutionFilter = new ConvolutionFilter(3);
        convolutionFilter.setKernel(new double[][]{{0, -2, 0}, {-2, weight, -2}, {0, -2, 0}});
        // The divisor equals the kernel's sum, weight minus 8: weight 12 gives 4, and weight 8
        // gives 0.
        convolutionFilter.divisor = weight - 8;
        convolutionFilter.offset = 0;
        return ConvolutionFilter.apply(source, convolutionFilter);
    }
}
