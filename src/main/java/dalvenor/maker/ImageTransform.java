package dalvenor.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.config.UiConfig;

import com.edmodo.cropper.CropImageView;

/**
 * Rotation and flip of UiConfig.previewBitmap, each returning a new bitmap, and the crop ratios of
 * the UiConfig.cropRatioIcons buttons.
 */
public class ImageTransform {
    /**
     * Width and height of each crop ratio button; position 0 is the free crop.
     */
    private static final int[][] cropRatios = {{0, 0}, {1, 1}, {2, 3}, {3, 2}, {3, 4}, {3, 5}, {4, 5}};
    Context context;

    public ImageTransform(Context context) {
        this.context = context;
    }

    /**
     * Type 2 turns a quarter to the left, type 1 a quarter to the right.
     */
    public static Bitmap rotateBitmap(int type) {
        Matrix matrix = new Matrix();
        // Any type other than 2 turns right.
        matrix.postRotate(type == 2 ? -90 : 90);
        return transform(matrix);
    }

    /**
     * Type 2 mirrors left to right, type 1 top to bottom.
     */
    public static Bitmap flipBitmap(int type) {
        Matrix matrix = new Matrix();
        if (type == 2) {
            matrix.postScale(-1, 1);
        } else {
            // Any type other than 2 flips top to bottom.
            matrix.postScale(1, -1);
        }
        return transform(matrix);
    }

    private static Bitmap transform(Matrix matrix) {
        Bitmap bitmap = UiConfig.previewBitmap;
        // A quarter turn swaps width and height in the new bitmap; filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void setCropRatio(int position, CropImageView cropImageView) {
        if (position == 0) {
            cropImageView.setFixedAspectRatio(false);
            return;
        }
        cropImageView.setFixedAspectRatio(true);
        // position must be 1 to 6 here; for example, 2 fixes the crop at 2:3.
        cropImageView.setAspectRatio(cropRatios[position][0], cropRatios[position][1]);
    }
}
