/*
 * Keeps the photo selection in SQLite through one writable handle, opened in the constructor and
 * used by every method. Item rows are keyed by the MediaStats row id and are changed by row id,
 * position or crop group, while group rows map a crop group id to one URI. The label column holds
 * the bucket id and caption holds the image URI.
 */
package appdata.album.photo.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.media.model.MediaStats;

import java.io.IOException;

/**
 * The photo selection kept in SQLite: a row for each selected photo (row id, image id, bucket id,
 * image URI, crop group and position of its MediaStats) and a row
 * for each crop group with the URI of its crop file.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "photo_store.db";
    private static final String TABLE_ITEMS = "items";
    private static final String TABLE_GROUPS = "group_uris";

    private SQLiteDatabase database;

    /**
     * Opening at construction makes a failure show at once, and the SQLiteException is wrapped in
     * an IOException.
     */
    public AppDatabase(Context context) throws IOException {
        super(context, DATABASE_NAME, null, 1);
        try {
            open();
        } catch (SQLiteException e) {
            throw new IOException("Cannot open " + DATABASE_NAME, e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (_id INTEGER PRIMARY KEY, image_id INTEGER,"
                + " label TEXT, caption TEXT, group_id INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_GROUPS + " (group_id INTEGER PRIMARY KEY, uri TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    public void insert(MediaStats item) {
        ContentValues values = new ContentValues();
        // The row id is given, not generated, and SQLiteDatabase.insert reports a duplicate with
        // -1 instead of throwing.
        values.put("_id", item.rowId);
        values.put("image_id", item.imageId);
        values.put("label", item.bucketId);
        values.put("caption", item.imageUri);
        values.put("group_id", item.cropGroup);
        values.put("position", item.position);
        database.insert(TABLE_ITEMS, null, values);
    }

    public void updatePosition(int rowId, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        database.update(TABLE_ITEMS, values, "_id = ?", new String[]{"" + rowId});
    }

    public void setGroup(int rowId, int group) {
        ContentValues values = new ContentValues();
        values.put("group_id", group);
        database.update(TABLE_ITEMS, values, "_id = ?", new String[]{"" + rowId});
    }

    /** Removes the photo at this position. */
    public void deleteItem(int position) {
        // Matches on position, not row id, so every row holding that position goes, and the
        // positions after it stay as they were.
        database.delete(TABLE_ITEMS, "position = ?", new String[]{"" + position});
    }

    /** Removes the crop group's URI row and the photo that carries the group. */
    public void deleteGroup(int group) {
        database.delete(TABLE_GROUPS, "group_id = ?", new String[]{"" + group});
        // Every item row with this group id is removed, not only one.
        database.delete(TABLE_ITEMS, "group_id = ?", new String[]{"" + group});
    }

    public void insertGroupUri(int group, String uri) {
        ContentValues values = new ContentValues();
        values.put("group_id", group);
        values.put("uri", uri);
        // group_id is the primary key, so a second insert for the same group adds nothing;
        // updateGroupUri changes an existing one.
        database.insert(TABLE_GROUPS, null, values);
    }

    public void updateGroupUri(int group, String uri) {
        ContentValues values = new ContentValues();
        values.put("uri", uri);
        // Changes no row when the group has none yet.
        database.update(TABLE_GROUPS, values, "group_id = ?", new String[]{"" + group});
    }
}
