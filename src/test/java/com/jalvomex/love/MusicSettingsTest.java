/*
 * Checks that the MusicSettings switch starts off and saves its state through DeviceManager when
 * tapped. It must show that saved state again when the screen is reopened after Back has finished
 * it.
 */
package com.jalvomex.love;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicSettingsTest {
    @Test
    public void switchIsKeptAcrossVisits() {
        MusicSettings screen = Robolectric.setupActivity(MusicSettings.class);
        Switch music = screen.findViewById(R.id.swMusic);
        assertFalse(music.isChecked());
        // A click toggles the switch and stores the new value.
        music.performClick();
        assertTrue(DeviceManager.getMusic());

        screen.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(screen.isFinishing());
        Switch again = Robolectric.setupActivity(MusicSettings.class).findViewById(R.id.swMusic);
        assertTrue(again.isChecked());
    }
}
