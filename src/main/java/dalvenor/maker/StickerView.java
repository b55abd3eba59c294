/*
 * Keeps an ordered list of TextSticker objects and draws them in list order, so later entries
 * appear on top. selectedSticker and selectedIndex always change together, either naming the same
 * list entry or being null and -1. The text, color and typeface setters act only on that sticker.
 * New stickers take the view's current width and height, which are 0 before layout.
 */
package dalvenor.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Canvas to edit text stickers.
 * The topmost sticker under the touch becomes the selected one.
 */

public class StickerView extends View {

    public ArrayList<TextSticker> stickers;

    /**
     * Text of the sticker most recently selected by a touch.
     */
    public String lastText = "";
    public TextSticker selectedSticker = null;
    Context context;
    int selectedIndex = -1;

    public StickerView(Context context) {
        super(context);

        this.context = context;

        // init data
        stickers = new ArrayList<TextSticker>();
        selectedSticker = null;
        selectedIndex = -1;
        lastText = "";

    }

    /**
     * The new sticker is appended, so it is drawn on top, checked first by touches, and becomes
     * selected.
     */
    public void addSticker() {
        TextSticker stk = new TextSticker(context, getWidth(), getHeight());
        stickers.add(stk);
        selectedIndex = stickers.size() - 1;
        selectedSticker = stickers.get(selectedIndex);
        postInvalidate();
    }

    public void clearSelection() {
        selectedSticker = null;
        selectedIndex = -1;
        postInvalidate();
    }

    /**
     * Removing an entry shifts later indexes, so the selection is reset instead of kept.
     */
    public void deleteSelected() {
        if (selectedIndex != -1) {
            stickers.remove(selectedIndex);
        }
        selectedSticker = null;
        selectedIndex = -1;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw all stickers
        for (TextSticker stk : stickers) {
            stk.drawText(canvas);
            // Only the selected sticker draws its border and resize area. That draw also sets the
            // sticker's resizeRect, which its onTouch needs on a down. Calling invalidate here
            // requests another frame for as long as a sticker stays selected.
            if (stk == selectedSticker) {
                stk.drawControls(canvas);
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // Stickers are checked from top to bottom, stopping at the first hit. Each sticker passed
        // over still gets the event and clears the selection, which is set again only if a lower
        // sticker is hit.
        for (int i = stickers.size() - 1; i >= 0; --i) {
            TextSticker stk = stickers.get(i);
            if (stk.containsPoint(touchX, touchY)) {
                selectedSticker = stk;
                selectedIndex = i;
                lastText = selectedSticker.text;
                selectedSticker.onTouch(event);
                break;
            } else {
                stk.onTouch(event);
                selectedSticker = null;
                selectedIndex = -1;
            }
        }

        // handle no selection
        if (selectedSticker == null) {
            // Returning false on ACTION_DOWN means Android sends no more events from that gesture
            // to this view.
            return false;
        }

        // update canvas
        invalidate();
        return true;
    }

    public void setTextColor(int color) {
        if (selectedSticker != null)
            selectedSticker.setTextColor(color);
        invalidate();
    }

    public void setTextTypeface(int typefaceIndex) {
        if (selectedSticker != null)
            selectedSticker.setTypeface(typefaceIndex);
        invalidate();
    }

    /**
     * The new text is laid out and measured again on the next draw.
     */
    public void setTypeText(String text) {
        if (selectedSticker != null)
            selectedSticker.text = text;
        postInvalidate();
    }
}
