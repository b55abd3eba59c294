// Stand-in for the DynamicGrid library's DynamicGridView: a plain GridView with drag to reorder.
// startEditMode(position) lifts that cell (a long press calls it); while the finger moves, each
// cell it comes over is reported to the OnDragListener as the new position of the dragged one;
// lifting the finger or stopEditMode() ends the drag.
package com.exchange.replacement.griditem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int originalPosition);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener dragListener;
    private boolean editMode = false;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof BaseGridAdapter) {
            setNumColumns(((BaseGridAdapter) adapter).getColumnCount());
        }
        super.setAdapter(adapter);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Only fades the cell to half opacity, where the library instead floats a copy of the cell
     * that follows the finger.
     */
    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (getChildAt(position - getFirstVisiblePosition()) != null) {
            getChildAt(position - getFirstVisiblePosition()).setAlpha(0.5f);
        }
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Only tells the listener, where the library also moves the item within its
                    // adapter and animates the cells that shift.
                    int position = pointToPosition((int) event.getX(), (int) event.getY());
                    if (position != INVALID_POSITION && position != dragPosition) {
                        int oldPosition = dragPosition;
                        dragPosition = position;
                        if (dragListener != null) {
                            dragListener.onDragPositionsChanged(oldPosition, position);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopEditMode();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
