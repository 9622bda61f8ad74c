/*
 * Opens and versions the songs database through Android's SQLiteOpenHelper, creating the songs
 * table from DbStructure on first use and rebuilding it from scratch whenever the stored version
 * differs from DATABASE_VERSION.
 */
package com.si.iphone11ringtone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    // If there is a table schema change make sure to increment database version
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "dbSongs.db";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbStructure.SQL_CREATE_SONG_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating the table means no rows, favourite flags included, are carried
        // over to the new version.
        db.execSQL(DbStructure.SQL_DELETE_SONG_INFO);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path as an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }
}
