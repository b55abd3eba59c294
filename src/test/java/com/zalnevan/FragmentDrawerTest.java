package com.zalnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;

import androidx.fragment.app.Fragment;

import com.jalvomex.love.EffctsColorAct;
import com.jalvomex.love.LiveStoryTabSelect;
import com.jalvomex.love.MusicSettings;
import com.jalvomex.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class FragmentDrawerTest {
    LiveStoryTabSelect main;

    /** Opens the drawer with the menu button, taps the entry; the drawer is shut again. */
    private Intent tap(int entry) {
        main.findViewById(R.id.ivBtnMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LiveStoryTabSelect.drawerLayout.isDrawerOpen(Gravity.LEFT));
        main.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LiveStoryTabSelect.drawerLayout.isDrawerOpen(Gravity.LEFT));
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
        assertNotSame(home, again);

        assertEquals(EffctsColorAct.class.getName(), tap(R.id.llFrag2).getComponent().getClassName());

        Intent rate = tap(R.id.llFrag3);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.jalvomex.love", rate.getDataString());

        Intent chooser = tap(R.id.llFrag4);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.jalvomex.love"));

        assertEquals(MusicSettings.class.getName(), tap(R.id.llFrag5).getComponent().getClassName());
    }
}
