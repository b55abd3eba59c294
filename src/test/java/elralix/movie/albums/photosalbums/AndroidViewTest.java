/*
 * Exercises the AndroidView video screen on a movie file from HomeFragmentTest.movie, opening it
 * with the file path and a fromactivity tag and reading what it starts through the shadow
 * activity. The tests cover the playback controls, sharing through a chooser, deleting after a
 * confirmation, the per-app share buttons, and when Back shows the rating dialog. Rating state
 * lives in DeviceManager counters that carry over from one activity instance to the next, so a
 * Back press affects the later ones in the same test.
 */
package elralix.movie.albums.photosalbums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.jalvomex.love.DeviceManager;
import com.jalvomex.love.LiveStoryTabSelect;
import com.jalvomex.love.R;
import com.zalnevan.HomeFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class AndroidViewTest {
    File movie;
    /**
     * The most recently opened screen; next() and path() read from it, so each open replaces the
     * screen they look at.
     */
    AndroidView view;

    @Before
    public void placeMovie() throws Exception {
        Host.start();
        Host.grantStorage();
        movie = HomeFragmentTest.movie("Trip.mp4", 1_700_000_000_000L);
    }

    private AndroidView open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidView.class)
                .putExtra("videourl", movie.getPath()).putExtra("fromactivity", from);
        // "show" marks a screen opened after an export, whose Back runs the rating logic, while
        // the share tests use "main".
        return view = Robolectric.buildActivity(AndroidView.class, intent).setup().get();
    }

    private Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen, and a second call sees the following one or null.
        return shadowOf(view).getNextStartedActivity();
    }

    private boolean mainScreenNext() {
        // Throws a NullPointerException when nothing was started, since next() then returns null.
        return LiveStoryTabSelect.class.getName().equals(next().getComponent().getClassName());
    }

    private String path(Uri uri) {
        // Turns a shared content URI back into a file path through its _data column, giving null
        // when the URI has no row.
        try (Cursor cursor = view.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void playsTheMovieSharesItAndDeletesIt() throws Exception {
        open("show");
        VideoView video = view.findViewById(R.id.vvScreen);
        assertEquals(movie.getPath(), shadowOf(video).getVideoPath());
        // A real player prepared on the same file is passed to the stored prepared listener, so
        // the seek bar's maximum and the right time label follow that player's duration.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(movie.getPath());
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(player.getDuration(), ((SeekBar) view.findViewById(R.id.seekVideo)).getMax());
        assertEquals("00:02", ((TextView) view.findViewById(R.id.tvSeekRight)).getText().toString());
        // The preview button toggles playback: the first click starts the video and the second
        // pauses it.
        view.findViewById(R.id.ivBtnPreview).performClick();
        assertTrue(video.isPlaying());
        view.findViewById(R.id.ivBtnPreview).performClick();
        assertFalse(video.isPlaying());

        Toolbar toolbar = view.findViewById(R.id.maintoolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        // Share starts a chooser, and the real send intent is carried in its EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(movie.getPath(), path(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion finishes on the main looper, so idling it lets the file and its media row
        // go before the checks; two more seconds later the screen starts the main screen and
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(movie.exists());
        try (Cursor rows = view.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{movie.getPath()}, null)) {
            assertEquals(0, rows.getCount());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(mainScreenNext());
        assertTrue(view.isFinishing());
    }

    @Test
    public void appButtonsSendToTheAppWhenInstalledElseOfferItsStorePage() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering this package with the shadow package manager makes the first app button send
        // the movie straight to it, with the package set on the send intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        open("main");

        view.findViewById(R.id.imgbtn_facebook).performClick();
        Intent send = next();
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(movie.getPath(), path(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // The second button's app is not installed, so a dialog appears, and its tvSave button
        // opens that app's store page.
        view.findViewById(R.id.imgbtn_youtube).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        assertEquals("market://details?id=com.google.android.youtube", next().getDataString());
    }

    /** A video the media store has no row for is shared by a content URI that opens the file. */
    @Test
    public void aVideoWithNoMediaRowIsSharedByAContentUri() throws Exception {
        // After the rename the media store has no row for the file's path, so the share must use a
        // content URI whose stream still yields every byte of the file.
        File mov = new File(movie.getParent(), "Trip.mov");
        assertTrue(movie.renameTo(mov));
        movie = mov;
        open("main");
        ((Toolbar) view.findViewById(R.id.maintoolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = view.getContentResolver().openInputStream(stream)) {
            assertEquals(mov.length(), in.readAllBytes().length);
        }
    }

    /** Back after the video failed to play leaves for the main screen, as no rating is asked. */
    @Test
    public void backAfterTheVideoFailedToPlayOpensTheMainScreen() {
        open("show");
        shadowOf((VideoView) view.findViewById(R.id.vvScreen)).getOnErrorListener().onError(null, 1, 0);
        view.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(mainScreenNext());
    }

    /** Back on the screen opened after an export: the rate dialog, or null when none opened. */
    private Dialog back() {
        // Clears earlier dialogs so that getLatestDialog returns null when this Back shows none;
        // each call opens a new screen tagged "show".
        ShadowDialog.reset();
        open("show").findViewById(R.id.ivBtnBack).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backFromANewMovieAsksForARatingEveryThirdTime() {
        // The first Back shows the dialog, and Cancel closes it and opens the main screen. The
        // next two Backs show no dialog and go straight to the main screen, and the fourth shows
        // it again.
        back().findViewById(R.id.tvCancel).performClick();
        assertTrue(mainScreenNext());
        for (int i = 0; i < 2; i++) {
            assertNull(back());
            assertTrue(mainScreenNext());
        }
        assertTrue(back().isShowing());
    }

    @Test
    public void rateDialogStopsAfterThreeCancelsOrTwoYes() {
        // A rate counter of 2 plus this Cancel makes 3, after which a V counter of 3 no longer
        // brings up the dialog.
        DeviceManager.setRateCounter(2);
        back().findViewById(R.id.tvCancel).performClick();
        assertEquals(3, DeviceManager.getRateCounter());
        assertTrue(mainScreenNext());
        DeviceManager.setVCounter(3);
        assertNull(back());
        assertTrue(mainScreenNext());

        DeviceManager.setRateCounter(0);
        // For yes = 1 and 2 the V counter is set to 6 and then 9, and the dialog shows each time.
        // tvSave raises the yes counter and starts the store page for a result with request code
        // 99, and that result sends the user to the main screen; after two yeses a V counter of 12
        // shows no dialog.
        for (int yes = 1; yes <= 2; yes++) {
            DeviceManager.setVCounter(3 * yes + 3);
            back().findViewById(R.id.tvSave).performClick();
            assertEquals(yes, DeviceManager.getRateYesCounter());
            ShadowActivity.IntentForResult store = shadowOf(view).getNextStartedActivityForResult();
            assertEquals(99, store.requestCode);
            assertEquals("market://details?id=com.jalvomex.love", store.intent.getDataString());
            shadowOf(view).receiveResult(store.intent, Activity.RESULT_OK, null);
            assertTrue(mainScreenNext());
        }
        DeviceManager.setVCounter(12);
        assertNull(back());
        assertTrue(mainScreenNext());
    }
}
