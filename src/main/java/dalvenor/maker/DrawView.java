/*
 * A finger-drawing view. Touches build a smoothed Path, which is stroked into an offscreen bitmap
 * the size of the display, and onDraw shows that bitmap, plus the stroke in progress when drawing
 * in color. setPaintColor and setStroke pick the paint color and width from the UiConfig tables. A
 * color of 0 switches the stroke paint to CLEAR mode, so strokes erase earlier ink in the bitmap.
 * While needsReset is true nothing is drawn; the next touch down replaces the bitmap with a blank
 * one and clears the flag.
 */
package dalvenor.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import app.config.UiConfig;

public class DrawView extends View {

    private Path path;
    private Paint bitmapPaint;
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;
    /**
     * Holds either 0 (erase) or a resolved ARGB color.
     */
    int currentColor = 0;
    /**
     * When this is 3, setStroke treats its argument as a pixel width rather than a table index.
     */
    int brushIndex = 0;
    boolean needsReset = false;
    private float lastX;
    private float lastY;
    private Paint strokePaint;
    Context context;

    /**
     * The context must be an Activity, because it is cast to read the display size. The bitmap
     * matches the whole display, not the view.
     */
    public DrawView(Context context, int typeBrush) {
        super(context);
        this.context = context;
        path = new Path();
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.RED);
        brushIndex = typeBrush;
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(20);
        strokePaint.setXfermode(null);
        strokePaint.setAlpha(255);
        // Selects the first real color. This needs context to be assigned already, because it
        // reads resources.
        setPaintColor(1);
        Display display = ((Activity)this.context).getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        canvasBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    /**
     * Ends the path at the last accepted point, commits it to the bitmap, and resets the path so
     * onDraw stops drawing it live.
     */
    private void touchUp() {
        path.lineTo(lastX, lastY);
        drawCanvas.drawPath(path, strokePaint);
        // onDraw sets the xfermode again on every frame it draws.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        path.reset();
    }

    private void touchMove(float x, float y) {
        // Moves under 4 px on both axes do not extend the path. Otherwise a quadratic curve runs
        // to the midpoint, using the previous point as the control point: from last point (0,0) to
        // touch (10,4), the curve ends at (5,2).
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4.0F || dy >= 4.0F) {
            path.quadTo(lastX, lastY, (x + lastX) / 2.0F, (y + lastY) / 2.0F);
            lastX = x;
            lastY = y;
        }
        // The path is stroked into the bitmap on every move, so ink, or erasing, reaches the
        // bitmap during the gesture.
        drawCanvas.drawPath(path, strokePaint);
    }

    private void touchDown(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        // The old bitmap is recycled before a blank one replaces it. needsReset is then cleared so
        // onDraw draws again.
        if (needsReset) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            canvasBitmap.recycle();
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
        }
        needsReset = false;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        if (!needsReset) {
            // In erase mode only the bitmap is shown; the erasing itself happens in touchMove and
            // touchUp, on the bitmap.
            if (currentColor == 0) {
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawBitmap(canvasBitmap, 0.0F, 0.0F, bitmapPaint);
            } else {
                // In color mode the live path is also drawn over the bitmap.
                strokePaint.setXfermode(null);
                canvas.drawBitmap(canvasBitmap, 0.0F, 0.0F, bitmapPaint);
                canvas.drawPath(path, strokePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        // Other actions are consumed without a redraw.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    return true;
                }
                touchMove(x, y);
            } else {
                touchUp();
            }
        } else {
            touchDown(x, y);
        }
        // Returning true for ACTION_DOWN is what keeps the following move and up events coming to
        // this view.
        invalidate();
        return true;
    }

    public void setPaintColor(int position) {
        // position indexes UiConfig.paintColors. Position 0 yields 0, which is set directly.
        // Positive positions hold color resource ids, which are resolved through
        // getResources().getColor.
        currentColor = UiConfig.paintColors[position];
        if (position > 0) {
            currentColor = context.getResources().getColor(currentColor);
            strokePaint.setColor(currentColor);
            return;
        }
        strokePaint.setColor(currentColor);
    }

    /**
     * For brush 3, type is used as the width itself. Otherwise it indexes UiConfig.strokeWidths,
     * so type 2 gives 25.
     */
    public void setStroke(int type) {
        if (brushIndex == 3) {
            strokePaint.setStrokeWidth(type);
            return;
        }
        strokePaint.setStrokeWidth((float) UiConfig.strokeWidths[type]);
    }
}
