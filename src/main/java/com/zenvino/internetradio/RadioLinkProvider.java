/*
 * Keeps channel name and link pairs in one SQLite table reached through a SQLiteOpenHelper, and
 * serves only query and insert. query sorts by Constants.ORDER_BY unless a sort order is passed,
 * and it registers the cursor for change notifications on the uri. Each successful insert notifies
 * that uri, so observers of a cursor from query hear of it.
 */
package com.zenvino.internetradio;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the user's saved radio links behind Constants.CONTENT_URI.
 */
public class RadioLinkProvider extends ContentProvider {

    private static final String DATABASE_NAME = "radiolinks.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper dbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both text columns are NOT NULL, so an insert that lacks either the channel or the
            // link fails.
            db.execSQL("CREATE TABLE " + Constants.TABLE_NAME + " ("
                    + Constants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Constants.CHANNEL + " TEXT NOT NULL, "
                    + Constants.LINK + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Creating the helper opens nothing; the database file is made or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String orderBy = (sortOrder == null) ? Constants.ORDER_BY : sortOrder;
        Cursor cursor = dbHelper.getReadableDatabase().query(Constants.TABLE_NAME, projection,
                selection, selectionArgs, null, null, orderBy);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(Constants.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 when the row can't be written, for example on a NOT
        // NULL violation; then no change is announced and the caller gets null.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // A new row with id 7 is reported as the request uri with /7 appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Saved links are not updated");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Saved links are not deleted");
    }
}
