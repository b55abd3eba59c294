/*
 * Drives the Amour movie editor under Robolectric with native graphics. Each test writes
 * solid-colour slides into the app folder's tmp, opens the activity, taps its controls and reads
 * the result back from widgets, drawable resource ids and pixel colours. Colours are matched
 * loosely through nearest and distance, so JPEG and YUV rounding do not fail a test. The export
 * tests go further: export saves a named movie and waits for the player screen, and the ffmpeg and
 * ffprobe helpers then decode the file. From that, frames and runs check each slide's colour,
 * order and length, and streams checks which tracks are present.
 */
package com.jalvomex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.effctsphotovideoaudio.audiorelated.EffctsMusicSelect;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import elralix.movie.albums.photosalbums.AndroidView;
import host.Host;

/** The movie editor on the slides that the arrange screen leaves in the app folder's tmp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmourTest {
    /**
     * Folder under Host.storage() that holds the slides in tmp, the default music and the saved
     * movies; a saved movie is APP + "/" + name + ".mp4".
     */
    static final String APP = "Photo + Music = Video(videostory)";
    /**
     * Colours are 24-bit RGB without alpha, to match colour(), which masks the alpha byte off each
     * pixel. GOLD is what a chosen frame's corner is expected to show.
     */
    static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF, GOLD = 0xC9A227;
    /**
     * The editor under test; setUp opens it on red, green and blue slides, and some tests replace
     * it with a fresh one.
     */
    Amour amour;

    @Before
    public void setUp() {
        Host.start();
        Host.grantStorage();
        // AsyncTask background work runs inline on the calling thread instead of on a pool, so
        // loading done that way keeps in step with the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the choreographer paused, frame callbacks only fire as the test advances the main
        // looper, so timed slide changes follow idleFor.
        ShadowChoreographer.setPaused(true);
        // Three slides, so at the default 2 s a slide the total is 00:06.
        amour = open(RED, GREEN, BLUE);
    }

    @After
    public void tearDown() {
        // ImageLoader is a process-wide singleton; destroying it lets the next test's activity
        // configure it again.
        ImageLoader.getInstance().destroy();
    }

    /** Writes the slides as the arrange screen does (frame_00000 is a copy of the first) and opens the editor. */
    static Amour open(int... colours) {
        // i runs to colours.length inclusive, so n colours give n + 1 files. For RED, GREEN, BLUE,
        // Math.max(i - 1, 0) makes frame_00000 and frame_00001 red, frame_00002 green and
        // frame_00003 blue.
        for (int i = 0; i <= colours.length; i++) {
            Host.photo(APP + "/tmp", String.format("frame_%05d.jpg", i), 320, 320, colours[Math.max(i - 1, 0)]);
        }
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the test taps them.
        return Robolectric.buildActivity(Amour.class).setup().get();
    }

    String text(int id) {
        return ((TextView) amour.findViewById(id)).getText().toString();
    }

    /**
     * The id of the resource the drawable was inflated from, which tells the selected and
     * unselected backgrounds and the play and pause icons apart.
     */
    static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static int colour(Drawable drawable, float x, float y) {
        // Fails with ClassCastException unless the drawable is a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // x and y are fractions of the size: 0 picks the first pixel, 1 the last, and 0.5 on a
        // 320-pixel bitmap picks 159; the mask drops alpha.
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1))) & 0xFFFFFF;
    }

    /** The nearest of these colours, so that JPEG and YUV rounding do not count. */
    static int nearest(int rgb, int... colours) {
        // Ties keep the earlier colour, since only a strictly smaller distance replaces best.
        int best = colours[0];
        for (int c : colours) {
            if (distance(rgb, c) < distance(rgb, best)) {
                best = c;
            }
        }
        // Fails, showing the pixel in hex, when even the best match is 60 or more off in some
        // channel, so a wrong picture cannot pass as its nearest colour.
        assertTrue(Integer.toHexString(rgb), distance(rgb, best) < 60);
        return best;
    }

    static int distance(int a, int b) {
        int d = 0;
        // Largest difference over the three channels: 0xC9A227 against WHITE differs by 54, 93 and
        // 216, so the distance is 216.
        for (int shift = 0; shift < 24; shift += 8) {
            d = Math.max(d, Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)));
        }
        return d;
    }

    @Test
    public void timeSliderSetsSecondsPerSlideAndTotal() {
        amour.findViewById(R.id.ivbtn_time).performClick();
        // The slider row only shows after the time button is tapped.
        assertEquals(View.VISIBLE, amour.findViewById(R.id.ll_time_control).getVisibility());
        assertEquals("2", text(R.id.tv_sec_two));
        // 00:06 is three slides at 2 s each; the extra frame_00000 copy is not counted.
        assertEquals("00:06", text(R.id.tv_seek_right));
        SeekBar seconds = amour.findViewById(R.id.seek_timer_video);
        // Seconds per slide are progress + 2: progress 3 shows 5, and 3 × 5 s gives 00:15. With
        // the same offset, the maximum of 15 s puts getMax() at 13.
        seconds.setProgress(3);
        assertEquals("5", text(R.id.tv_sec_two));
        assertEquals("00:15", text(R.id.tv_seek_right));
        seconds.setProgress(seconds.getMax());
        assertEquals("15", text(R.id.tv_sec_two));
        assertEquals("00:45", text(R.id.tv_seek_right));
    }

    @Test
    public void musicDefaultTrackRemoveAddAndStart() {
        assertEquals("Music #1", text(R.id.tv_music_name));
        assertTrue(new File(Host.storage(), APP + "/music/theme_music_1.mp3").isFile());
        // The start-position bar spans the whole track, in the player's milliseconds.
        assertEquals(amour.mediaPlayer.getDuration(), ((SeekBar) amour.findViewById(R.id.seekbar_music)).getMax());

        amour.findViewById(R.id.ivbtn_remove_music).performClick();
        assertEquals(View.GONE, amour.findViewById(R.id.ll_music_view).getVisibility());
        // Removing the track also clears the music flag kept by DeviceManager.
        assertFalse(DeviceManager.getMusic());

        amour.findViewById(R.id.ivbtn_add_music).performClick();
        // Add music must start EffctsMusicSelect for a result; its reply carries audiopath and
        // audioname.
        ShadowActivity.IntentForResult picker = shadowOf(amour).getNextStartedActivityForResult();
        assertEquals(EffctsMusicSelect.class.getName(), picker.intent.getComponent().getClassName());
        File song = Host.tone(new File(Host.storage(), "Music/song.mp3"), 20);
        shadowOf(amour).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", song.getPath()).putExtra("audioname", "song"));
        assertEquals("song", text(R.id.tv_music_name));
        assertEquals(View.VISIBLE, amour.findViewById(R.id.ll_music_view).getVisibility());
        assertTrue(DeviceManager.getMusic());

        SeekBar start = amour.findViewById(R.id.seekbar_music);
        start.setProgress(3000);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it as a finished
        // drag would; 3000 ms then shows as 00:03.
        shadowOf(start).getOnSeekBarChangeListener().onStopTrackingTouch(start);
        assertEquals("00:03", text(R.id.tv_start_music));
        amour.findViewById(R.id.ivBtnPreview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(amour.mediaPlayer.isPlaying());
        // Half a second on, the position is still at least 3000, so playback began at the chosen
        // start rather than at zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(amour.mediaPlayer.getCurrentPosition() >= 3000);
    }

    @Test
    public void frameTapPutsItOverThePreviewAndClearRemovesIt() {
        amour.findViewById(R.id.ivbtn_frame).performClick();
        // Three frame thumbnails are listed.
        assertEquals(3, ((LinearLayout) amour.findViewById(R.id.llhsList)).getChildCount());
        amour.frameThumbs.get(0).performClick();
        ImageView frame = amour.findViewById(R.id.slide_frame);
        // The top-left corner shows the frame's gold border, while the middle is fully transparent
        // so the slide shows through.
        assertEquals(GOLD, nearest(colour(frame.getDrawable(), 0, 0), GOLD, WHITE));
        Bitmap picture = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
        // The tapped thumbnail's background marks it as chosen, and the others stay unselected.
        assertEquals(R.mipmap.frame_select, resource(amour.frameLayouts.get(0).getBackground()));
        assertEquals(R.mipmap.frame_unselect, resource(amour.frameLayouts.get(1).getBackground()));

        amour.findViewById(R.id.ivBtnCleraFilter).performClick();
        // Clearing leaves a BitmapDrawable with no bitmap in slide_frame rather than removing the
        // drawable, and it unmarks the thumbnail.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
        assertEquals(R.mipmap.frame_unselect, resource(amour.frameLayouts.get(0).getBackground()));
    }

    @Test
    public void effectsListedAndTapSelectsOne() {
        amour.findViewById(R.id.ivbtn_imageeffcts).performClick();
        LinearLayout list = amour.findViewById(R.id.llhsList_eefcts);
        // Fifteen effects, from Default at index 0 to Xp roll at index 14.
        assertEquals(15, list.getChildCount());
        assertEquals("Default", ((TextView) list.getChildAt(0).findViewById(R.id.tvEffectName)).getText());
        assertEquals("Xp roll", ((TextView) list.getChildAt(14).findViewById(R.id.tvEffectName)).getText());

        // The tap target is the llThumb inside each row, not the row itself.
        list.getChildAt(2).findViewById(R.id.llThumb).performClick();
        assertEquals(R.mipmap.selected_frame, resource(amour.effectFrames.get(2).getBackground()));
        assertEquals(R.mipmap.filter_border, resource(amour.effectFrames.get(0).getBackground()));
        // Choosing an effect keeps the first, red slide in the preview.
        assertEquals(RED, nearest(colour(((ImageView) amour.findViewById(R.id.iv_preview)).getDrawable(), 0.5f, 0.5f), RED, GREEN, BLUE));
    }

    @Test
    public void previewPlaysEverySlideForItsSecondsWithMusicAndPauseStops() {
        ImageView preview = amour.findViewById(R.id.iv_preview);
        ImageView play = amour.findViewById(R.id.ivBtnPreview);
        ((SeekBar) amour.findViewById(R.id.seek_timer_video)).setProgress(1);
        long start = SystemClock.uptimeMillis();
        play.performClick();
        assertEquals(R.mipmap.m_pause_btn, resource(play.getDrawable()));
        assertTrue(amour.mediaPlayer.isPlaying());
        List<Integer> shown = new ArrayList<>();
        List<Long> at = new ArrayList<>();
        // Steps the looper 1 ms at a time, for at most 15 s of looper time, and records each
        // colour change with its time rounded to whole seconds. The loop ends when playback stops
        // by itself after the last slide.
        while (amour.isPlaying && SystemClock.uptimeMillis() - start < 15000) {
            int c = nearest(colour(preview.getDrawable(), 0.5f, 0.5f), RED, GREEN, BLUE);
            // c is an int, so the boxed last entry is unboxed and compared by value.
            if (shown.isEmpty() || shown.get(shown.size() - 1) != c) {
                shown.add(c);
                at.add(Math.round((SystemClock.uptimeMillis() - start) / 1000.0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        assertEquals(List.of(RED, GREEN, BLUE), shown);
        assertEquals(List.of(0L, 3L, 6L), at);
        assertEquals(R.mipmap.m_play_btn, resource(play.getDrawable()));

        // Play, then pause: pausing must stop both the slides and the music.
        play.performClick();
        play.performClick();
        assertFalse(amour.isPlaying);
        assertFalse(amour.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.m_play_btn, resource(play.getDrawable()));
        // 4 s passes the 3 s mark at which green would otherwise have replaced red.
        for (int i = 0; i < 4000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        assertEquals(RED, nearest(colour(preview.getDrawable(), 0.5f, 0.5f), RED, GREEN, BLUE));
    }

    @Test
    public void playAfterAMusicPickCancelledDuringPlaybackPlaysTheTrack() {
        View play = amour.findViewById(R.id.ivBtnPreview);
        play.performClick();
        // The picker is opened while the preview plays and is then cancelled with no data.
        amour.findViewById(R.id.ivbtn_add_music).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(amour).getNextStartedActivityForResult();
        shadowOf(amour).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // This tap must start playback, music included, rather than act as a pause.
        play.performClick();
        assertTrue(amour.isPlaying);
        assertTrue(amour.mediaPlayer.isPlaying());
    }

    @Test
    public void playWithoutSlidesStartsNeitherPreviewNorMusic() {
        // Emptying tmp before a fresh editor is built leaves it with no slides at all.
        for (File slide : new File(Host.storage(), APP + "/tmp").listFiles()) {
            assertTrue(slide.delete());
        }
        amour = Robolectric.buildActivity(Amour.class).setup().get();
        amour.findViewById(R.id.ivBtnPreview).performClick();
        assertFalse(amour.isPlaying);
        assertFalse(amour.mediaPlayer.isPlaying());
    }

    @Test
    public void saveRefusesAnEmptyNameAndOneOfAnExistingMovie() throws Exception {
        // An existing Old.mp4 in the app folder makes the name Old taken.
        assertTrue(new File(Host.storage(), APP + "/Old.mp4").createNewFile());
        amour.findViewById(R.id.ripple_done).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edStoryName);
        // The dialog suggests a name beginning with "My Movie ".
        assertTrue(name.getText().toString().startsWith("My Movie "));
        name.setText("");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Movie Name.", ShadowToast.getTextOfLatestToast());
        name.setText("Old");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the dialog.
        assertTrue(dialog.isShowing());
    }

    /** Done, the name, Save; waits for the movie screen and gives the movie. */
    static File export(Amour amour, String name) throws Exception {
        amour.findViewById(R.id.ripple_done).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText(name);
        dialog.findViewById(R.id.tvSave).performClick();
        // Waits until a screen is started. Each round advances the main looper 50 ms and sleeps 20
        // ms of real time so work on other threads can go on, for at most 1500 rounds, about 30 s
        // of sleep.
        for (int i = 0; i < 1500 && shadowOf(amour).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Intent shown = shadowOf(amour).getNextStartedActivity();
        assertEquals(AndroidView.class.getName(), shown.getComponent().getClassName());
        File movie = new File(Host.storage(), APP + "/" + name + ".mp4");
        // The player gets the movie's path in videourl, under the app folder and named after the
        // typed name.
        assertEquals(movie.getPath(), shown.getStringExtra("videourl"));
        return movie;
    }

    /** Each frame of the movie as its colour at (0,0) and at the middle, from 16x16 raw RGB. */
    static List<int[]> frames(File movie) throws Exception {
        // Scaling to 16x16 with nearest-neighbour sampling keeps each sampled pixel unblended;
        // rgb24 gives 3 bytes a pixel, so 768 bytes a frame.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", movie.getPath(), "-vf", "scale=16:16:flags=neighbor",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        // All output is read before waitFor, so ffmpeg cannot stall on a full pipe; exit code 0 is
        // required.
        byte[] raw = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        List<int[]> frames = new ArrayList<>();
        // A trailing partial frame is dropped. The middle pixel is row 8, column 8, which is (8 ×
        // 16 + 8) × 3 = 408 bytes into the frame.
        for (int f = 0; f + 768 <= raw.length; f += 768) {
            frames.add(new int[]{rgb(raw, f), rgb(raw, f + (8 * 16 + 8) * 3)});
        }
        return frames;
    }

    static int rgb(byte[] raw, int i) {
        // & 0xFF turns each signed byte into 0..255 before it is shifted into 0xRRGGBB.
        return (raw[i] & 0xFF) << 16 | (raw[i + 1] & 0xFF) << 8 | raw[i + 2] & 0xFF;
    }

    static String streams(File movie) throws Exception {
        // Prints each stream's codec_type on its own line, in the file's stream order, such as
        // video then audio.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                movie.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        return out;
    }

    /**
     * The middle colours of the frames in turn; at 2 frames a second and 2 s a slide each lasts
     * 4 frames.
     */
    static List<Integer> runs(List<int[]> frames, int... colours) {
        List<Integer> runs = new ArrayList<>();
        int count = 0;
        for (int[] frame : frames) {
            // Each frame's middle colour is matched to the nearest of the given colours.
            int c = nearest(frame[1], colours);
            // A colour change closes the run, which must have lasted exactly 4 frames: R R R R G G
            // G G B B B B gives RED, GREEN, BLUE.
            if (!runs.isEmpty() && runs.get(runs.size() - 1) != c) {
                assertEquals("frames", 4, count);
                count = 0;
            }
            // Only the first frame of a run adds its colour.
            if (count++ == 0) {
                runs.add(c);
            }
        }
        // The last run is checked here; with no frames at all, count is 0 and this fails.
        assertEquals("frames", 4, count);
        return runs;
    }

    @Test
    public void exportShowsEverySlideInOrderForItsSecondsWithTheMusic() throws Exception {
        File movie = export(amour, "Trip");
        // The default track is kept, so the movie has an audio stream after its video.
        assertEquals("video\naudio", streams(movie));
        assertEquals(List.of(RED, GREEN, BLUE), runs(frames(movie), RED, GREEN, BLUE));
    }

    @Test
    public void framedMovieThenAShorterOneWithoutFrameOrMusic() throws Exception {
        amour.frameThumbs.get(0).performClick();
        File first = export(amour, "Framed");
        // The gold border must sit in the top-left corner of every frame.
        for (int[] frame : frames(first)) {
            assertEquals(GOLD, nearest(frame[0], GOLD, RED, GREEN, BLUE));
        }
        assertEquals(List.of(RED, GREEN, BLUE), runs(frames(first), RED, GREEN, BLUE));

        // A fresh editor with two slides, white and red.
        amour = open(WHITE, RED);
        amour.findViewById(R.id.ivbtn_remove_music).performClick();
        File second = export(amour, "Plain");
        // With the music removed, only a video stream is written.
        assertEquals("video", streams(second));
        assertEquals(List.of(WHITE, RED), runs(frames(second), WHITE, RED, GREEN, BLUE));
        for (int[] frame : frames(second)) {
            // No frame here: the corner must match the same colour as the middle, never gold.
            assertEquals(nearest(frame[1], WHITE, RED), nearest(frame[0], WHITE, RED, GOLD));
        }
    }
}
