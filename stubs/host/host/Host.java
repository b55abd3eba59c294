/*
 * The host's parts that a device gives and Robolectric lacks, for the app's tests and its start:
 * the media provider and scanner (MediaStoreProvider) under the "media" authority, the network
 * state, the user's answer to the storage permission dialog, MediaPlayer's media info (real
 * duration) for real files, real media files written on the emulated external storage, and the
 * main thread run while the app works.
 */
package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

public final class Host {

    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The app's live activities, newest last: the one that asked for a permission gets the answer. */
    private static final List<Activity> activities = new ArrayList<>();
    private static ShadowActivity.PermissionsRequest answered;
    /** The previous test's provider, closed at the next start. */
    private static MediaStoreProvider provider;

    private Host() {
    }

    /** Call before the app starts: registers the media provider, connects the network, serves media info. */
    public static void start() {
        if (provider != null) {
            provider.shutdown();
        }
        provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        network(true);
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
        activities.clear();
        answered = null;
        app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    /**
     * The user allows storage access: granted from now on, and the newest activity whose
     * permission request is still open gets its onRequestPermissionsResult.
     */
    public static void grantStorage() {
        shadowOf(app()).grantPermissions(STORAGE);
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                for (int p = 0; p < results.length; p++) {
                    results[p] = activity.checkSelfPermission(request.requestedPermissions[p]);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            }
        }
    }

    /** The main thread runs what half a second of its clock brings. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The main thread runs while the app's background work goes on, until done holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    public static void network(boolean connected) {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** The emulated external storage root. */
    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Writes a picture of one colour (ARGB, alpha ignored) at storage/folder/name; its type follows the name. */
    public static File photo(String folder, String name, int width, int height, int color) {
        File out = new File(new File(storage(), folder), name);
        String format = name.toLowerCase(Locale.ROOT).endsWith(".png") ? "rgb24" : "yuvj444p";
        ffmpeg(out, "-f", "lavfi", "-i", String.format(Locale.ROOT, "color=c=0x%06X:s=%dx%d,format=%s",
                color & 0xFFFFFF, width, height, format), "-frames:v", "1", "-q:v", "2");
        return out;
    }

    /** Writes a sine tone of that many seconds; its format follows the name (mp3, m4a, wav...). */
    public static File tone(File out, int seconds) {
        ffmpeg(out, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
        return out;
    }

    /** Copies a file into storage/folder. */
    public static File put(File from, String folder) {
        File out = new File(new File(storage(), folder), from.getName());
        out.getParentFile().mkdirs();
        try {
            Files.copy(from.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot copy " + from + " to " + out, e);
        }
        return out;
    }

    static void ffmpeg(File out, String... input) {
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(input));
        command.add(out.getPath());
        MediaStoreProvider.run(command.toArray(new String[0]));
        if (!out.isFile()) {
            throw new IllegalStateException("ffmpeg did not write " + out);
        }
    }

    /** The device plays any real media file: its duration is the real one. Other sources are unknown. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        File file = null;
        if (name.startsWith("/")) {
            file = new File(name);
        } else if (name.startsWith("file:")) {
            file = new File(Uri.parse(name).getPath());
        } else if (name.startsWith("content://media/")) {
            try (Cursor cursor = app().getContentResolver().query(Uri.parse(name), new String[]{"_data"},
                    null, null, null)) {
                file = cursor != null && cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
            }
        }
        long duration = file != null && file.isFile() ? MediaStoreProvider.duration(file) : 0;
        return duration > 0 ? new ShadowMediaPlayer.MediaInfo((int) duration, 0) : null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
