// Stand-in for GPUImage 1.x (it renders through OpenGL ES, which this host lacks): a plain
// renderer that hands back a copy of the image; the filters change no pixel.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class GPUImage {

    public interface ResponseListener<T> {
        void response(T item);
    }

    private GPUImageFilter filter;
    private Bitmap image;

    /**
     * The context is ignored here; the real class throws without OpenGL ES 2.0.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Renders the bitmap once per filter and hands each result to the listener, in order. */
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters,
            ResponseListener<Bitmap> listener) {
        for (GPUImageFilter filter : filters) {
            listener.response(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
    }
}
