/*
 * Tests the theme colour screen EffctsColorAct. A tap on one of its 25 swatches, or OK in its
 * ambilwarna colour picker dialog, saves the colour through DeviceManager and paints it as the
 * background of the ivSelectColor preview; Cancel keeps the saved colour.
 */
package com.jalvomex.love;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeColourTest {
    EffctsColorAct screen;

    @Before
    public void setUp() {
        screen = Robolectric.setupActivity(EffctsColorAct.class);
    }

    private int preview() {
        // The preview's background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) screen.findViewById(R.id.ivSelectColor).getBackground()).getColor();
    }

    @Test
    public void swatchTapSavesAndShowsItsColour() {
        GridView grid = screen.findViewById(R.id.grid);
        assertEquals(25, grid.getAdapter().getCount());
        // Position 3 is the fourth swatch, #a73d37.
        grid.performItemClick(null, 3, 3);
        assertEquals(Color.parseColor("#a73d37"), DeviceManager.getBackgroundColor());
        assertEquals(Color.parseColor("#a73d37"), preview());
    }

    /** Touches the picker's hue bar at the middle (hue 180 from yellow: cyan), then presses a button. */
    private void pick(int button) {
        screen.findViewById(R.id.choosecolor).performClick();
        // Idling lets the dialog come up before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the middle of the hue bar is the whole touch; metaState is 0.
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                hue.getWidth() / 2f, hue.getHeight() / 2f, 0));
        dialog.getButton(button).performClick();
        // Idling runs whatever the button posts before the saved colour is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickerOkSavesPickedColourAndCancelKeepsIt() {
        pick(DialogInterface.BUTTON_POSITIVE);
        int picked = DeviceManager.getBackgroundColor();
        assertEquals(Color.CYAN, picked);
        assertEquals(picked, preview());

        // A second pick of cyan is dismissed with Cancel, so the colour saved by OK stays.
        pick(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(picked, DeviceManager.getBackgroundColor());
    }
}
