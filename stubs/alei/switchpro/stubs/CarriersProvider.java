/*
 * Rows live in an in-memory SQLite database, so the table starts empty for each provider instance
 * and nothing persists.
 */
package alei.switchpro.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's APN table, content://telephony/carriers, which only a phone has: an
 * in-memory SQLite table with the columns the app uses (_id, name, apn, type). The start and the
 * tests register it under the authority "telephony".
 */
public class CarriersProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, apn TEXT, type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("carriers", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("carriers", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
