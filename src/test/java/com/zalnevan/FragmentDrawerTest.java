/*
 * Tests the navigation drawer of LiveStoryTabSelect. Each entry is reached by opening the drawer
 * with the menu button, running a second of frames so the slide finishes, tapping the entry and
 * running frames again; every entry must shut the drawer. The entries reload the home fragment,
 * open the colour screen, open the store page, share the store link through a chooser and open the
 * music settings. Rating without any store app must not close the app.
 */
package com.zalnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalvomex.love.EffctsColorAct;
import com.jalvomex.love.LiveStoryTabSelect;
import com.jalvomex.love.MusicSettings;
import com.jalvomex.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class FragmentDrawerTest {
    LiveStoryTabSelect main;

    /** The display's frames for a second: the drawer slides as it is drawn. */
    private void frames() {
        View decor = main.getWindow().getDecorView();
        // Bitmap.createBitmap needs a non-zero size, so the decor must already be laid out;
        // drawing into this off-screen bitmap is enough to drive the drawer's animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about 960 ms.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Opens the drawer with the menu button, taps the entry; the drawer is shut again. */
    private Intent tap(int entry) {
        main.findViewById(R.id.ivBtnMenu).performClick();
        frames();
        // drawerLayout is a static field of the activity.
        assertTrue(LiveStoryTabSelect.drawerLayout.isDrawerOpen(Gravity.LEFT));
        main.findViewById(entry).performClick();
        frames();
        assertFalse(LiveStoryTabSelect.drawerLayout.isDrawerOpen(Gravity.LEFT));
        // The intent started by the entry, if any.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void entriesCloseTheDrawerAndOpenTheirTargets() {
        Host.start();
        Host.grantStorage();
        main = Robolectric.setupActivity(LiveStoryTabSelect.class);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertTrue(home instanceof HomeFragment);

        tap(R.id.llFrag1);
        Fragment again = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertTrue(again instanceof HomeFragment);
        // The first entry puts a new HomeFragment in container_body, not the same instance.
        assertNotSame(home, again);

        assertEquals(EffctsColorAct.class.getName(), tap(R.id.llFrag2).getComponent().getClassName());

        Intent rate = tap(R.id.llFrag3);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.jalvomex.love", rate.getDataString());

        Intent chooser = tap(R.id.llFrag4);
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.jalvomex.love"));

        assertEquals(MusicSettings.class.getName(), tap(R.id.llFrag5).getComponent().getClassName());
    }

    @Test
    public void rateWithoutAStoreAppKeepsTheAppOpen() {
        Host.start();
        Host.grantStorage();
        main = Robolectric.setupActivity(LiveStoryTabSelect.class);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device without a store app; the screen must survive
        // it.
        shadowOf(main.getApplication()).checkActivities(true);
        tap(R.id.llFrag3);
        assertFalse(main.isFinishing());
    }
}
