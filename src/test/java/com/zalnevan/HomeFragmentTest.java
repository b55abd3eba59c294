/*
 * Tests the home list on LiveStoryTabSelect against real MP4 files made with ffmpeg. Two sit in
 * the app folder with different last-modified times, and one sits in a Movies folder and must not
 * be listed. Rows are expected newest first, titled without the extension, with thumbnails that
 * arrive asynchronously through ImageLoader. The tests then follow the row actions (watch, share,
 * delete) and the new-movie button. They also check that a thumbnail finishing late never lands on
 * a card already rebound to another row.
 */
package com.zalnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.LiveStoryTabSelect;
import com.jalvomex.love.R;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.shared.data.state.AppState;
import elralix.movie.albums.photosalbums.AndroidView;
import elralix.movie.albums.photosalbums.MusicAlbumListActivity;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFragmentTest {
    LiveStoryTabSelect main;
    RecyclerView list;
    /**
     * Files made in openHome; newer has the larger modified time and is listed first.
     */
    File older;
    File newer;

    /** A real two-second MP4 in the app folder, last changed at that time (ms). */
    public static File movie(String name, long modified) throws Exception {
        // The folder is the app_folder_name string, the same folder the home list shows.
        return movie(RuntimeEnvironment.getApplication().getString(R.string.app_folder_name), name, modified);
    }

    static File movie(String folder, String name, long modified) throws Exception {
        File out = new File(new File(Host.storage(), folder), name);
        out.getParentFile().mkdirs();
        // Blue 64x48 frames from lavfi, encoded as yuv420p; -y overwrites an old file of that
        // name, and inheritIO shows ffmpeg's messages in the test log.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=blue:s=64x48:d=2", "-pix_fmt", "yuv420p", out.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // modified is in milliseconds since the epoch, as File.setLastModified takes it.
        out.setLastModified(modified);
        return out;
    }

    @Before
    public void openHome() throws Exception {
        Host.start();
        Host.grantStorage();
        older = movie("Old Trip.mp4", 1_600_000_000_000L);
        newer = movie("New Trip.mp4", 1_700_000_000_000L);
        // This movie has the largest modified time of all but lies outside the app folder, so it
        // must not be counted.
        movie("Movies", "Elsewhere.mp4", 1_800_000_000_000L);
        main = Robolectric.setupActivity(LiveStoryTabSelect.class);
        // Idling delivers the loaded list to the RecyclerView.
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.rvVideoList);
    }

    private String title(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvVideoTitle)).getText().toString();
    }

    private void click(int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
    }

    private String path(Uri uri) {
        try (Cursor cursor = main.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            // _data holds the file path behind the content URI; the result is null when the query
            // finds no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void listsTheAppFolderMoviesNewestFirstAndOpensSharesOrStartsOne() throws Exception {
        // Two rows, not three: the Movies folder is not listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("New Trip", title(0));
        assertEquals("Old Trip", title(1));
        ImageView thumb = list.getChildAt(0).findViewById(R.id.ivVideoThumb);
        // Thumbnails are decoded off the main thread, so this waits up to 100 × 100 ms of real
        // time, idling the looper each time so the result can be shown.
        for (int wait = 0; wait < 100 && thumb.getDrawable() == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumb.getDrawable());

        click(1, R.id.ivVideoThumb);
        Intent watch = shadowOf(main).getNextStartedActivity();
        assertEquals(AndroidView.class.getName(), watch.getComponent().getClassName());
        assertEquals(older.getPath(), watch.getStringExtra("videourl"));
        // The player is told that it was opened from the main list.
        assertEquals("main", watch.getStringExtra("fromactivity"));

        click(1, R.id.ivBtnShare1);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // The shared stream is a content URI whose _data resolves to the row's file.
        assertEquals(older.getPath(), path(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        // A stale selection left in AppState must be cleared by New Movie.
        AppState.selectedMap.put(7, 0);
        main.findViewById(R.id.btnNewMovie).performClick();
        assertTrue(AppState.selectedMap.isEmpty());
        assertEquals(MusicAlbumListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLateThumbnailStaysOffARecycledCard() throws Exception {
        ImageView thumb = list.getChildAt(0).findViewById(R.id.ivVideoThumb);
        ImageView other = list.getChildAt(1).findViewById(R.id.ivVideoThumb);
        Host.waitFor(() -> thumb.getDrawable() != null && other.getDrawable() != null);
        // shown is row 1's bitmap.
        Bitmap shown = ((BitmapDrawable) other.getDrawable()).getBitmap();
        // Only the second row's thumbnail stays in memory: the first one loads late.
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // The filter compares by identity, so every entry except the one holding shown is removed,
        // row 0's bitmap included.
        cache.keys().stream().filter(key -> cache.get(key) != shown).forEach(cache::remove);
        RecyclerView.ViewHolder card = list.getChildViewHolder(list.getChildAt(0));
        // The first card is bound to row 0 and at once rebound to row 1, whose bitmap is still
        // cached, while row 0's reload is still running.
        list.getAdapter().onBindViewHolder(card, 0);
        list.getAdapter().onBindViewHolder(card, 1);
        // Two keys mean row 0's reload has finished and been cached.
        Host.waitFor(() -> cache.keys().size() == 2);
        Host.settle();
        // The late row 0 bitmap must not have replaced row 1's on the rebound card.
        assertSame(shown, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
    }

    @Test
    public void deleteRemovesTheFileAndItsRowAndTheListFollows() {
        click(0, R.id.ivBtnDelete);
        // Confirms the delete in the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(newer.exists());
        try (Cursor rows = main.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{newer.getPath()}, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // The adapter count and the laid-out child count both drop to one.
        assertEquals(1, list.getChildCount());
        assertEquals("Old Trip", title(0));
    }
}
