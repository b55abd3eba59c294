package appkit.support.common.util;

import android.database.Cursor;

/**
 * Reads the id of a MediaStore row from a cursor that is already on that row.
 */
public class MediaIdHelper {

    /** The row's "_id" as text, ready to be appended to the table's content URI. */
    public static String readId(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "_id"
        // column.
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + "";
    }
}
