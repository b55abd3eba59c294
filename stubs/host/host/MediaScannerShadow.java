/*
 * The device's media scanner as MediaScannerConnection reaches it: the files are indexed by
 * MediaStoreProvider at its next query, so a scan only tells the listener, on the main thread,
 * the content URI of each file (null when the file is no media). Robolectric's own shadow never
 * calls the listener. src/test/resources/robolectric.properties turns it on for every run.
 */
package host;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) {
            return;
        }
        for (String path : paths) {
            Uri found = null;
            for (Uri base : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
                try (Cursor cursor = context.getContentResolver().query(base, new String[]{"_id"}, "_data=?",
                        new String[]{path}, null)) {
                    if (found == null && cursor != null && cursor.moveToFirst()) {
                        found = Uri.withAppendedPath(base, cursor.getString(0));
                    }
                }
            }
            Uri uri = found;
            // The listener runs on the main looper here; on a device it is called on a background
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
        }
    }
}
