/*
 * Opens the app's tubicast.db SQLite file through one shared helper and creates its tables the
 * first time the file is made.
 */
package com.seltetra.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TubicastDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "tubicast.db";
    private static final int DB_VERSION = 1;
    private static TubicastDatabaseHelper sInstance;

    public static synchronized TubicastDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the shared helper from holding on to whichever
            // activity asked first.
            sInstance = new TubicastDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private TubicastDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the file does not exist yet, executing each CREATE_TABLES statement in array
     * order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : DatabaseSQLManager.CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * Called only when DB_VERSION rises above the file's stored version; as it stands it changes
     * nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
