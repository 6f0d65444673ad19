/*
 * Stores the document ids of liked images as rows of a single-column SQLite table in "liked.db".
 * addData, deleteData and hasData each open the database through SQLiteOpenHelper when they are
 * called.
 */
package com.zaltetec.foryourinterest.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the document ids of the images liked on this device.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "liked_images";
    private static final String COL_ID = "doc_id";

    public DatabaseHelper(Context context) {
        // This is schema version 1; raising it runs onUpgrade, which drops the table and with it
        // every liked id.
        super(context, "liked.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // PRIMARY KEY lets each id appear at most once.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COL_ID + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean addData(String docId) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, docId);
        // insert returns -1 when it fails, so adding an id that is already stored breaks the
        // primary key and returns false.
        return getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
    }

    public void deleteData(String docId) {
        // Deleting an id that is not stored changes nothing.
        getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?", new String[]{docId});
    }

    public boolean hasData(String docId) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, COL_ID + " = ?", new String[]{docId}, null, null, null);
        // moveToFirst is true only when at least one row matched, and the cursor is closed before
        // the result is returned.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }
}
