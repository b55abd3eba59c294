/*
 * Opens the photo through the content resolver, reads its EXIF orientation tag and turns it into a
 * Matrix that undoes the stored rotation or mirroring of the decoded pixels.
 */
package app.config;

import android.content.Context;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Reads the EXIF orientation of a photo; the matrix it gives turns the decoded pixels upright.
 */
public class ExifHelper {

    /**
     * Returns null when the photo is upright, has no EXIF orientation or cannot be read.
     */
    public static Matrix getExifMatrix(Context context, Uri uri) {
        int orientation;
        // Any exception while opening, parsing or closing ends in null, the same result as an
        // upright photo.
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            try {
                orientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } finally {
                // The finally closes the stream even when parsing throws.
                inputStream.close();
            }
        } catch (Exception e) {
            return null;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // postScale after postRotate mirrors the already turned image, so transpose is a
                // quarter turn followed by a left-right flip.
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;
            // ORIENTATION_NORMAL, which is also the default when the tag is missing, and any
            // unknown value give no matrix.
            default:
                return null;
        }
        return matrix;
    }
}
