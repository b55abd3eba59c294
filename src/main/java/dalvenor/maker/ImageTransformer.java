/*
 * Static gesture handler that moves and pinch-scales an ImageView by changing a shared static
 * Matrix, and copies the resulting position and size to a ShapeOverlayView rectangle. Callers pass
 * on each touch phase. onDown starts a drag (mode 1) from a snapshot of the matrix. onPointerDown
 * starts a pinch (mode 2) when the fingers are more than 10 px apart. onMove applies the change
 * relative to the snapshot, and onPointerUp returns to mode 0. onTouchEnd starts a fade animation,
 * makes the image invisible, and posts a task that hides the overlay rectangle after 2 seconds.
 * imageView and overlayView are static and must be set before any call.
 */
package dalvenor.maker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class ImageTransformer {
    /**
     * Public and shared by every caller. savedMatrix holds the snapshot that each gesture starts
     * from.
     */
    public static Matrix matrix = new Matrix();
    static ImageView imageView;
    static ShapeOverlayView overlayView;
    private static Matrix savedMatrix = new Matrix();
    /**
     * 0 means idle, 1 drag, 2 pinch, as set by onDown, onPointerDown and onPointerUp.
     */
    private static int mode = 0;
    private static PointF startPoint = new PointF();
    private static PointF midPoint = new PointF();
    /**
     * Finger spacing at the start of a pinch. onMove divides the current spacing by this to get
     * the scale factor.
     */
    private static float oldDistance = 1.0F;
    private static float startRotation = 0.0F;
    private static float currentRotation = 0.0F;
    private static float[] pointerCoords = null;
    public static Handler handler;
    /**
     * Hides the overlay rectangle. handler is created in fadeOut before this is posted.
     */
    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            overlayView.setHideRect(true);
            handler.removeCallbacks(this);
        }
    };

    private static float angleOf(MotionEvent event) {
        return (float) Math.toDegrees(0.0D);
    }

    /**
     * Uses pointers 0 and 1, so the event must carry at least two pointers.
     */
    private static void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    public static void onPointerDown(View view, MotionEvent event) {
        oldDistance = spacing(event);
        // A pinch starts only when the spacing is above 10 px, so onMove never divides by a
        // near-zero distance.
        if (oldDistance > 10.0F) {
            savedMatrix.set(matrix);
            midPoint(midPoint, event);
            mode = 2;
        }
        pointerCoords = new float[4];
        pointerCoords[0] = event.getX(0);
        pointerCoords[1] = event.getX(1);
        pointerCoords[2] = event.getY(0);
        pointerCoords[3] = event.getY(1);
        startRotation = angleOf(event);
    }

    /**
     * Euclidean distance between pointers 0 and 1. For example, (0,0) and (30,40) give 50.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * The image is set INVISIBLE right after the animation starts. Each call creates a new Handler
     * bound to the calling thread's Looper.
     */
    public static void fadeOut() {
        Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(2000);
        imageView.startAnimation(fadeOut);
        hideImage();
        handler = new Handler();
        handler.postDelayed(hideRunnable, 2000);
    }

    public static void onPointerUp(View view, MotionEvent event) {
        mode = 0;
        pointerCoords = null;
    }

    public static void hideImage() {
        imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each branch starts again from savedMatrix, so changes are measured from the gesture's start
     * rather than added up per event. In a drag, the translation equals the finger's offset from
     * startPoint. In a pinch, a start spacing of 100 and a current spacing of 150 scale by 1.5
     * about the midpoint.
     */
    public static void onMove(View view, MotionEvent event) {
        int currentMode = mode;
        float[] values;
        float translateX;
        float distance;
        float translateY;
        if (currentMode == 1) {
            matrix.set(savedMatrix);
            matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
        } else if (currentMode == 2) {
            float newDist = spacing(event);
            // Below 10 px the matrix from the previous event is kept.
            if (newDist > 10.0F) {
                matrix.set(savedMatrix);
                distance = newDist / oldDistance;
                matrix.postScale(distance, distance, midPoint.x, midPoint.y);
            }
            if (pointerCoords != null && event.getPointerCount() == 2) {
                currentRotation = angleOf(event);
                distance = currentRotation - startRotation;
                values = new float[9];
                matrix.getValues(values);
                translateX = values[Matrix.MTRANS_X];
                translateY = values[Matrix.MTRANS_Y];
                float scale = values[Matrix.MSCALE_X];
                float width = ((float) (imageView.getWidth() / 2)) * scale;
                float height = ((float) (imageView.getHeight() / 2)) * scale;
                matrix.postRotate(distance, translateX + width, translateY + height);
            }
        }
        // This runs in every mode, including 0. The overlay gets the matrix translation and the
        // view size times the scale: a 400x300 view at scale 1.5 gives a 600x450 rectangle.
        values = new float[9];
        matrix.getValues(values);
        translateX = values[Matrix.MTRANS_X];
        translateY = values[Matrix.MTRANS_Y];
        float previewWidth = values[Matrix.MSCALE_X] * imageView.getWidth();
        float previewHeight = values[Matrix.MSCALE_Y] * imageView.getHeight();
        overlayView.updateRect((int) translateX, (int) translateY, (int) previewWidth, (int) previewHeight);
    }

    /**
     * Takes a snapshot of the matrix, shows the overlay rectangle, and cancels any pending hide,
     * so a new touch within 2 seconds keeps the rectangle visible.
     */
    public static void onDown(View view, MotionEvent event) {
        savedMatrix.set(matrix);
        startPoint.set(event.getX(), event.getY());
        mode = 1;
        pointerCoords = null;
        overlayView.setHideRect(false);
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    public static void onTouchEnd(View view, MotionEvent event) {
        fadeOut();
    }
}
