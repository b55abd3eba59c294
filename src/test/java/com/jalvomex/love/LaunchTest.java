/*
 * Covers the launch path. The splash screen waits 5 s, then opens the permission screen, or the
 * main screen when storage access is already granted, and finishes. On the permission screen,
 * Allow asks for storage with request code 28 and opens the main screen once access is granted. A
 * refusal closes the screen with a toast, and Deny closes it without asking.
 */
package com.jalvomex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        Host.start();
    }

    /** The splash stays 5 s, then opens the given screen and closes. */
    private Intent afterSplash(Class<?> next) {
        Activity splash = Robolectric.setupActivity(EffctsLuncherApps.class);
        // Nothing is started at 4.9 s; the next 100 ms reaches 5 s, when the next screen must be
        // started and the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return started;
    }

    private AllowPermission permissionScreen() {
        Intent intent = afterSplash(AllowPermission.class);
        // The permission screen is built from the splash's own intent, so it sees whatever extras
        // the splash set.
        return Robolectric.buildActivity(AllowPermission.class, intent).setup().get();
    }

    private ShadowActivity.PermissionsRequest tapAllow(AllowPermission screen) {
        screen.findViewById(R.id.ad_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The request must use code 28 and put WRITE_EXTERNAL_STORAGE first.
        assertEquals(28, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        return request;
    }

    @Test
    public void allowAndGrantOpensMainScreen() {
        AllowPermission screen = permissionScreen();
        tapAllow(screen);
        // Storage is granted only after the request is made; the main screen must then be started
        // and this screen finished.
        Host.grantStorage();
        assertEquals(LiveStoryTabSelect.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void allowWhenAlreadyGrantedOpensMainScreen() {
        AllowPermission screen = permissionScreen();
        // Storage is already granted before Allow is tapped, and the screen must still go on to
        // the main screen.
        Host.grantStorage();
        screen.findViewById(R.id.ad_allow).performClick();
        assertEquals(LiveStoryTabSelect.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void grantedAtStartSkipsPermissionScreen() {
        // With storage granted before the splash, the permission screen is skipped.
        Host.grantStorage();
        afterSplash(LiveStoryTabSelect.class);
    }

    @Test
    public void refusedTellsWhyAndCloses() {
        AllowPermission screen = permissionScreen();
        String[] asked = tapAllow(screen).requestedPermissions;
        // Both results are answered as denied, through the same code 28 callback.
        screen.onRequestPermissionsResult(28, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        // Only the system dialog was started, no screen.
        assertNull(shadowOf(screen).getNextStartedActivity().getComponent());
        // The toast says that the permission is needed.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("permission is needed"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void denyClosesWithoutAsking() {
        AllowPermission screen = permissionScreen();
        screen.findViewById(R.id.ad_deny).performClick();
        // Deny neither requests the permission nor starts anything, but still closes the screen.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
