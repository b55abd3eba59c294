/*
 * Holds one text sticker: its text, paint, top-left offset and hit rectangles. drawText lays out
 * the text with DynamicLayout at the offset and recomputes textBounds, rightX and bottomY.
 * drawControls uses those values to place the border, the resize area and the corner icon. In
 * onTouch, a down inside resizeRect starts scaling and a down inside textBounds starts dragging;
 * moves then change the text size or the offset. containsPoint stays true for the whole of a
 * scaling gesture, so the owning view keeps the sticker selected even when the finger leaves its
 * bounds.
 */
package dalvenor.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;

import app.config.UiConfig;

import com.jalvomex.love.R;

/**
 * A movable, resizable text item drawn on a StickerView; textBounds and resizeRect are refreshed
 * only when it is drawn.
 */
public class TextSticker {
    Rect resizeRect;
    Bitmap iconBitmap;
    /**
     * These three pixel sizes come from dimension resources in the constructor. iconOffset places
     * the icon relative to the bottom-right corner. boundsInset and boundsPadding set how far the
     * resize area reaches inside and outside that corner.
     */
    int iconOffset = 0;
    int boundsPadding = 0;
    int boundsInset = 0;

    Paint borderPaint;
    TextPaint textPaint = null;
    /**
     * Size of the owning view when this sticker was made. width is both the wrap width for the
     * text and the cap for rightX.
     */
    int width;
    int height;
    boolean dragging = false;
    float textSize = 80f;

    Context context;
    /**
     * Top-left of the text in view coordinates. It starts at the view centre, so the text begins
     * there rather than being centred on it.
     */
    int translateX = 0;
    int translateY = 0;
    /**
     * The finger's offset from the top-left at touch down, so a drag does not make the text jump.
     */
    int dragOffsetX = 0;
    int dragOffsetY = 0;
    int lastTouchY, lastTouchX;
    Rect textBounds = new Rect();
    /**
     * Bottom-right corner of the text, recomputed on each drawText.
     */
    int rightX = 0;
    int bottomY = 0;

    boolean scaling=false;
    String text = "Type...";
    int textColor = Color.RED;

    public TextSticker(Context context, int width, int height ) {
        this.context = context;
        this.width = width;
        this.height = height;

        // init data
        textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setSubpixelText(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        translateX = this.width / 2;
        translateY = this.height / 2;


        iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_select_photo);
        // getDimension returns pixels, which are truncated to int here.
        iconOffset = (int) (context.getResources().getDimension(R.dimen.text_rotate_position));
        boundsPadding = (int) (context.getResources().getDimension(R.dimen.text_rotate_rectplus));
        boundsInset = (int) (context.getResources().getDimension(R.dimen.text_rotate_rectminus));
    }

    /**
     * textSize is the running value that onTouch adds to and subtracts from, so the field and the
     * paint are updated together.
     */
    public void setTextSize(float size) {
        textSize = size;
        textPaint.setTextSize(textSize);
    }

    /**
     * Only the paint changes; the textColor field keeps its initial value.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void drawText(Canvas canvas) {
        if (textPaint != null) {
            // A new layout is built on every draw, wrapping at width.
            DynamicLayout dynamicLayout = new DynamicLayout(text, textPaint, width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.2f, false);
            canvas.save();
            canvas.translate(translateX, translateY);
            dynamicLayout.draw(canvas);
            // The unwrapped text width plus the offset, capped at the view width. With offset 300,
            // text width 500 and view width 720, the sum 800 is capped to 720.
            rightX = (int) DynamicLayout.getDesiredWidth(text, textPaint) + translateX;
            if (rightX>width) rightX = width;
            bottomY = translateY + dynamicLayout.getHeight();
            // Adds a 5 px margin on every side.
            textBounds.set(translateX - 5, translateY - 5, rightX + 5, bottomY + 5);
            canvas.restore();
        }
    }

    /**
     * resizeRect is only set in drawControls, so this must not receive ACTION_DOWN before the
     * sticker has been drawn as selected.
     */
    public void onTouch (MotionEvent event){
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Scaling is checked first. When it is set, containsPoint returns true straight
                // away, so dragging is set too; ACTION_MOVE then gives scaling priority.
                if (resizeRect.contains(touchX, touchY)) {
                    scaling = true;
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                } else {
                    scaling = false;
                }
                if (containsPoint(touchX, touchY)) {
                    dragOffsetX = (int) event.getX() - translateX;
                    dragOffsetY = (int) event.getY() - translateY;
                    dragging = true;
                } else {
                    dragging = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving down and right grows the text by 1.5 per event. Moving up or left with
                // neither coordinate increasing shrinks it. Mixed directions also grow it. With
                // last point (100,100), a touch at (98,100) shrinks and (98,103) grows. No
                // movement returns without updating the last point.
                if (scaling) {
                    if (touchX > lastTouchX && touchY > lastTouchY) {
                        setTextSize(textSize + 1.5f);
                    } else if (touchX <= lastTouchX && touchY <= lastTouchY) {
                        if (touchX < lastTouchX || touchY < lastTouchY) {
                            // The size stops at 12, so the text never vanishes.
                            setTextSize(Math.max(textSize - 1.5f, 12f));
                        } else {
                            return;
                        }
                    } else {
                        setTextSize(textSize + 1.5f);
                    }
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                } else if (dragging) {
                    // With the finger at (400,500) and dragOffset (50,20), the offset becomes
                    // (350,480).
                    translateX = (int) (event.getX() - dragOffsetX);
                    translateY = (int) (event.getY() - dragOffsetY);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only scaling ends here; dragging stays set until the next down. Any other action
                // changes nothing.
                scaling = false;
                break;

            default:
                return;
        }
    }

    /**
     * During scaling this is true for any point. Otherwise it uses textBounds from the last draw,
     * which is empty until the first draw.
     */
    public boolean containsPoint(int x, int y) {

        if (scaling)
            return true;

        if (textBounds.contains(x, y)) {
            return true;
        }

        return false;

    }

    public void setTypeface(int typefaceIndex) {
        // The index must be valid for UiConfig.fontAssets.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), UiConfig.fontAssets[typefaceIndex]);
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
    }

    public void drawControls(Canvas canvas) {

        // draw rounded border around the text
        RectF textBoundsF = new RectF(textBounds);
        canvas.drawRoundRect(textBoundsF, 10f, 10f, borderPaint);

        // transparent touch area for resizing at the bottom-right corner of the text
        resizeRect = new Rect(rightX - boundsInset, bottomY - boundsInset, rightX + boundsPadding, bottomY + boundsPadding);

        // A transparent paint draws nothing visible; the rectangle serves as the touch area.
        Paint resizePaint=new Paint();
        resizePaint.setColor(Color.TRANSPARENT);
        canvas.drawRect(resizeRect,resizePaint);

        // draw the icon
        Matrix matrix = new Matrix();
        // The icon's top-left sits iconOffset up and to the left of the text's bottom-right
        // corner.
        matrix.postTranslate(rightX-iconOffset, bottomY-iconOffset);
        canvas.drawBitmap(iconBitmap, matrix, null);

    }

}
