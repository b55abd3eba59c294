/*
 * A stand-in for the device's media provider and media scanner (authority "media"), for a host
 * that has neither. It keeps an SQLite index of the image, video and audio files under external
 * storage, brought in step with the disk at each query (new files appear, removed files vanish,
 * an unchanged path keeps its _id), and answers the app's queries, getType, openFile, video
 * thumbnails and delete on content://media/<volume>/<images|video|audio>/media[/<id>].
 * Durations and tags come from this machine's ffprobe (none when it is absent).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {

    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int AUDIO = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
    private static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] types = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "webp", "image/webp",
                "gif", "image/gif", "bmp", "image/bmp", "mp4", "video/mp4", "mkv", "video/x-matroska",
                "webm", "video/webm", "mp3", "audio/mpeg", "wav", "audio/x-wav", "aac", "audio/aac",
                "m4a", "audio/mp4", "3gp", "audio/3gpp", "3gpp", "audio/3gpp", "amr", "audio/amr",
                "ogg", "audio/ogg"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // An in-memory database, so the index and its _id values last only as long as this
        // provider object, where the device's index persists across runs.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " volume_name TEXT, media_type INTEGER, mime_type TEXT, _display_name TEXT, title TEXT,"
                + " title_key TEXT, artist TEXT, album TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
                + " duration INTEGER, is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER,"
                + " is_notification INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        List<String> segments = uri.getPathSegments();
        int type = segments.size() < 3 ? 0 : mediaType(segments.get(1));
        if (type == 0 || !"media".equals(segments.get(2))) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        StringBuilder where = new StringBuilder("volume_name=? AND media_type=?");
        List<String> args = new ArrayList<>();
        // Every row is stored with volume external, so a query on the internal volume comes back
        // empty, where the device's provider lists its built-in sounds there.
        args.add(segments.get(0));
        args.add(String.valueOf(type));
        if (segments.size() > 3) {
            where.append(" AND _id=?");
            args.add(segments.get(3));
        }
        if (selection != null && selection.length() > 0) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                java.util.Collections.addAll(args, selectionArgs);
            }
        }
        Cursor cursor = db.query("files", projection, where.toString(), args.toArray(new String[0]),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 3) {
            return "vnd.android.cursor.dir/" + ("images".equals(segments.get(1)) ? "image" : segments.get(1));
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** An image asked of a video is a frame of it, as the device's thumbnails are. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        String type = getType(uri);
        if (type == null || !type.startsWith("video/") || !mimeTypeFilter.startsWith("image/")) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        File thumb = new File(getContext().getCacheDir(), "video_thumb_" + uri.getLastPathSegment() + ".jpg");
        run("ffmpeg", "-v", "error", "-y", "-i", file(uri).getPath(), "-frames:v", "1", thumb.getPath());
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /** Removes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor cursor = query(uri, new String[]{"_id", "_data"}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(1)).delete();
                count += db.delete("files", "_id=?", new String[]{cursor.getString(0)});
            }
        }
        return count;
    }

    /**
     * The device's provider accepts inserts and updates of rows; here both throw, so rows exist
     * only for files found on disk.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert is not served: files are indexed from the disk");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not served: files are indexed from the disk");
    }

    private File file(Uri uri) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (uri.getPathSegments().size() < 4 || !cursor.moveToFirst()) {
                throw new FileNotFoundException("No media at " + uri);
            }
            return new File(cursor.getString(0));
        }
    }

    private static int mediaType(String kind) {
        return "images".equals(kind) ? IMAGE : "video".equals(kind) ? VIDEO : "audio".equals(kind) ? AUDIO : 0;
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** The media scanner: indexes new and changed files and drops the rows of removed ones. */
    private synchronized void scan() {
        Set<String> seen = new HashSet<>();
        walk(Environment.getExternalStorageDirectory(), seen);
        try (Cursor cursor = db.query("files", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!seen.contains(cursor.getString(1))) {
                    db.delete("files", "_id=?", new String[]{cursor.getString(0)});
                }
            }
        }
    }

    /**
     * Walks every folder, including one that holds a .nomedia file, which the device's scanner
     * leaves out; only names whose extension is in MIME_TYPES are indexed.
     */
    private void walk(File dir, Set<String> seen) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file, seen);
            } else if (file.getName().indexOf('.') > 0 && MIME_TYPES.containsKey(extension(file.getName()))) {
                seen.add(file.getPath());
                index(file);
            }
        }
    }

    private void index(File file) {
        String path = file.getPath();
        String[] where = {path};
        try (Cursor cursor = db.query("files", new String[]{"date_modified", "_size"}, "_data=?", where,
                null, null, null)) {
            if (cursor.moveToFirst() && cursor.getLong(0) == file.lastModified() / 1000
                    && cursor.getLong(1) == file.length()) {
                return;
            }
        }
        String name = file.getName();
        String mime = MIME_TYPES.get(extension(name));
        File parent = file.getParentFile();
        Map<String, String> info = mime.startsWith("image/") ? new HashMap<>() : probe(file);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (mime.startsWith("image/")) {
            BitmapFactory.decodeFile(path, bounds);
        }
        String title = info.containsKey("tag:title") ? info.get("tag:title") : name.substring(0, name.lastIndexOf('.'));
        ContentValues values = new ContentValues();
        values.put("volume_name", "external");
        values.put("media_type", mime.startsWith("image/") ? IMAGE : mime.startsWith("video/") ? VIDEO : AUDIO);
        values.put("mime_type", mime);
        values.put("_display_name", name);
        values.put("title", title);
        // Plain lower case, where the device's provider stores a collation key made by
        // MediaStore.Audio.keyFor, so sorting by title_key may order rows differently.
        values.put("title_key", title.toLowerCase(Locale.ROOT));
        values.put("artist", info.containsKey("tag:artist") ? info.get("tag:artist") : "<unknown>");
        values.put("album", info.containsKey("tag:album") ? info.get("tag:album") : parent.getName());
        values.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        values.put("width", Math.max(bounds.outWidth, (int) number(info.get("width"))));
        values.put("height", Math.max(bounds.outHeight, (int) number(info.get("height"))));
        values.put("duration", (long) (number(info.get("duration")) * 1000));
        values.put("is_music", mime.startsWith("audio/") ? 1 : 0);
        // Always 0, where the device's scanner sets these flags for audio in its ringtone, alarm
        // and notification folders.
        values.put("is_ringtone", 0);
        values.put("is_alarm", 0);
        values.put("is_notification", 0);
        if (db.update("files", values, "_data=?", where) == 0) {
            values.put("_data", path);
            values.put("date_added", System.currentTimeMillis() / 1000);
            db.insert("files", null, values);
        }
    }

    private static double number(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Duration in ms of a sound or video file, 0 when unknown. */
    static long duration(File file) {
        return (long) (number(probe(file).get("duration")) * 1000);
    }

    /** width, height, duration (s) and tag:title/artist/album of a sound or video, as ffprobe tells them. */
    private static Map<String, String> probe(File file) {
        Map<String, String> info = new HashMap<>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries",
                "format=duration:format_tags=title,artist,album:stream=width,height",
                "-of", "default=noprint_wrappers=1", file.getPath())) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                info.putIfAbsent(line.substring(0, equals).toLowerCase(Locale.ROOT), line.substring(equals + 1));
            }
        }
        return info;
    }

    /** Runs a tool of this machine and returns its output lines (none when it cannot run). */
    static List<String> run(String... command) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (java.io.IOException e) {
            return lines;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return lines;
    }
}
