package dalvenor.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import app.config.UiConfig;

/**
 * The focus layer: over the blurred photo it draws the sharp snapshot of UiConfig.focusSnapshot
 * inside a rectangle or a circle, with an outline while the shape is not hidden.
 */
public class ShapeOverlayView extends View {
    Bitmap snapshot;
    boolean rect;
    boolean hideRect = false;
    Rect bounds = new Rect();
    Paint outlinePaint;

    /**
     * The width and height are the screen's; the view itself fills its parent.
     */
    public ShapeOverlayView(Context context, int width, int height, boolean rect) {
        super(context);
        this.rect = rect;
        snapshot = UiConfig.focusSnapshot;
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4);
    }

    /**
     * A blurred copy of the snapshot: halved with filtering until it is twice the radius smaller,
     * each halving averaging 2 by 2 pixels, then grown back with filtering.
     */
    public Bitmap renderBitmap(int radius) {
        Bitmap small = snapshot;
        // Radius 3 halves at scale 1, 2 and 4, stopping at 8, so the image shrinks to an eighth. A
        // radius of 0 or less skips halving.
        for (int scale = 1; scale < radius * 2; scale *= 2) {
            // Math.max keeps each side at least 1 pixel on small snapshots.
            small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2), Math.max(1, small.getHeight() / 2), true);
        }
        // The blur grows back to the snapshot's size, so it lines up pixel for pixel with the
        // sharp snapshot.
        return Bitmap.createScaledBitmap(small, snapshot.getWidth(), snapshot.getHeight(), true);
    }

    public void setHideRect(boolean hide) {
        hideRect = hide;
        invalidate();
    }

    public void setShapeBounds(int left, int top, int width, int height) {
        bounds.set(left, top, left + width, top + height);
        invalidate();
    }

    public void updateRect(int left, int top, int width, int height) {
        setShapeBounds(left, top, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path shape = new Path();
        if (rect) {
            shape.addRect(new RectF(bounds), Path.Direction.CW);
        } else {
            shape.addOval(new RectF(bounds), Path.Direction.CW);
        }
        // Saving and restoring the canvas limits the clip to the snapshot, so the outline drawn
        // afterwards is not cut.
        canvas.save();
        canvas.clipPath(shape);
        // The snapshot is drawn unscaled at 0,0, so bounds are in snapshot pixels.
        canvas.drawBitmap(snapshot, 0, 0, null);
        canvas.restore();
        if (!hideRect) {
            // The stroke is centred on the shape's edge, so half of it falls outside the sharp
            // area.
            canvas.drawPath(shape, outlinePaint);
        }
    }
}
