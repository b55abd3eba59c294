/*
 * Robolectric tests of the music picker EffctsMusicSelect: downloading a theme track from a local
 * MusicServer, a failed download, the no-network alert and picking a device track. Each test
 * starts the Host and grants storage, opens the activity through its full lifecycle and waits with
 * await for background work. A pick ends the activity with RESULT_OK and the track's path and name
 * as extras.
 */
package com.android.effctsphotovideoaudio.audiorelated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import host.Host;
import host.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class EffctsMusicSelectTest {

    @Before
    public void setUp() {
        Host.start();
        Host.grantStorage();
    }

    /** Lets the app's background tasks run, delivering their results on the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 6000 polls of 10 ms, about a minute; idling the main looper each time runs the
        // results that background work has posted, and the assert after the loop fails the test on
        // timeout.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static EffctsMusicSelect open() {
        return Robolectric.buildActivity(EffctsMusicSelect.class).setup().get();
    }

    static View themeRow(EffctsMusicSelect activity, int position) throws InterruptedException {
        ListView list = activity.findViewById(R.id.listview);
        // The theme list's adapter may not exist yet when the activity opens, so the test waits
        // for it.
        await(() -> list.getAdapter() != null);
        // The row is built by the adapter directly, not taken from the laid-out list.
        return list.getAdapter().getView(position, null, list);
    }

    static void assertReturned(EffctsMusicSelect activity, String path, String name) throws InterruptedException {
        // Finishing is the sign that the picker has returned its result.
        await(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, result.getStringExtra("audiopath"));
        assertEquals(name, result.getStringExtra("audioname"));
    }

    @Test
    public void downloadsAThemeTrackIntoTheMusicFolderThenReturnsIt() throws Exception {
        MusicServer.start();
        File track = new File(Host.storage(), "Photo + Music = Video(videostory)/music/theme_music_3.mp3");
        EffctsMusicSelect activity = open();
        themeRow(activity, 2).findViewById(R.id.ivBtnDownload).performClick();
        assertReturned(activity, track.getPath(), "Music #3");
        // More than 1000 bytes shows that the file holds the downloaded track, not an empty file.
        assertTrue(track.length() > 1000);

        // Once downloaded it is listed as such and returned without the network.
        Host.network(false);
        activity = open();
        // With the network off, the cell itself, not the download button, is clicked, and the same
        // file comes back.
        themeRow(activity, 2).findViewById(R.id.rlGridCell).performClick();
        assertReturned(activity, track.getPath(), "Music #3");
    }

    @Test
    public void aFailedDownloadTellsSoAndReturnsNoTrack() throws Exception {
        // The server has no track under this folder and answers 404.
        System.setProperty("music.server.url", MusicServer.start() + "missing/");
        EffctsMusicSelect activity = open();
        themeRow(activity, 3).findViewById(R.id.ivBtnDownload).performClick();
        // Taken before waiting, this is the progress dialog, so its closing marks the end of the
        // download attempt.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !progress.isShowing());
        Host.settle();
        // A failed download leaves the picker open.
        assertFalse(activity.isFinishing());
        assertEquals("Download Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void withoutNetworkTellsSoAndStays() throws Exception {
        Host.network(false);
        EffctsMusicSelect activity = open();
        themeRow(activity, 0).findViewById(R.id.rlGridCell).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getTitle());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void picksADeviceTrackOfTheKnownFormatsByTitle() throws Exception {
        File rain = Host.tone(new File(Host.storage(), "Music/Rain.mp3"), 1);
        Host.tone(new File(Host.storage(), "Music/Bells.wav"), 1);
        Host.tone(new File(Host.storage(), "Music/Wind.ogg"), 1);
        EffctsMusicSelect activity = open();
        activity.findViewById(R.id.tvTabSecond).performClick();
        RecyclerView list = activity.findViewById(R.id.rvAlubmPhotos);
        await(() -> list.getChildCount() > 0);
        // Only two of the three files are listed, Bells before Rain, so the .ogg file is left out
        // and titles are sorted.
        assertEquals(2, list.getChildCount());
        TextView first = list.getChildAt(0).findViewById(R.id.tvDisplayName);
        assertEquals("Bells", first.getText().toString());
        // The second child is Rain, so its path and its name without the extension come back.
        list.getChildAt(1).findViewById(R.id.rlGridCell).performClick();
        assertReturned(activity, rain.getPath(), "Rain");
    }
}
