/*
 * Keeps two sets of content ids in a local SQLite database, one for read items and one for
 * favourites. Each static method makes its own helper and closes it, with any cursor, through
 * try-with-resources, so no connection outlives a call. Adding and removing share one routine that
 * inserts or deletes a row. The primary key means an id appears at most once per table.
 */
package com.drabetro.cloud.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabetro.cloud.entities.NewReadedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items read and favourited on this device.
 */
public class ReadRecordManager extends SQLiteOpenHelper {

    /**
     * Private, so helpers are made only by the static methods; the database is read_record.db at
     * version 1.
     */
    private ReadRecordManager(Context context) {
        super(context, "read_record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE readed (contentid TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE favorite (contentid TEXT PRIMARY KEY)");
    }

    /**
     * Nothing to migrate while the version stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every read id in the order the query yields them; an empty table gives an empty
     * list, not null.
     */
    public static List<NewReadedItem> getReadedItems(Context context) {
        List<NewReadedItem> items = new ArrayList<>();
        try (ReadRecordManager helper = new ReadRecordManager(context);
             Cursor cursor = helper.getReadableDatabase().query("readed", new String[]{"contentid"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                items.add(new NewReadedItem(cursor.getString(0)));
            }
        }
        return items;
    }

    public static void addReadedItem(Context context, String contentid) {
        write(context, "readed", contentid, true);
    }

    public static boolean isFavorited(Context context, String contentid) {
        try (ReadRecordManager helper = new ReadRecordManager(context);
             Cursor cursor = helper.getReadableDatabase().query("favorite", new String[]{"contentid"}, "contentid = ?",
                     new String[]{contentid}, null, null, null)) {
            // True when at least one row matches, which means the id is in the favourite table.
            return cursor.moveToFirst();
        }
    }

    public static void setFavorited(Context context, String contentid, boolean favorited) {
        write(context, "favorite", contentid, favorited);
    }

    private static void write(Context context, String table, String contentid, boolean present) {
        try (ReadRecordManager helper = new ReadRecordManager(context)) {
            if (present) {
                ContentValues values = new ContentValues();
                values.put("contentid", contentid);
                // CONFLICT_IGNORE turns adding an id that is already stored into a no-op instead
                // of a constraint error.
                helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                // Deleting an id that is not stored removes no row and raises no error.
                helper.getWritableDatabase().delete(table, "contentid = ?", new String[]{contentid});
            }
        }
    }
}
