/*
 * Holds the songs table's name, its column names and the SQL text to create and drop it; DbHelper
 * runs the two statements, and SongHelper builds its queries from the same column constants.
 */
package com.si.iphone11ringtone.database;

import android.provider.BaseColumns;

// use all of this in DB Helper class
public class DbStructure {
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /* Inner class that defines the table contents */
    public static abstract class SongInfo implements BaseColumns {
        public static final String TABLE_SONGS = "songs"; //table name
        /**
         * id is declared INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out;
         * every other column is TEXT, so category and favourite hold strings such as "1" and "0".
         */
        public static final String COLUMN_SONG_ID = "id";
        public static final String COLUMN_SONG_NAME = "name";
        public static final String COLUMN_SONG_CATEGORY = "category";
        public static final String COLUMN_IS_FAV = "favourite";
        public static final String COLUMN_SONG_SHOW_NAME = "showName";
    }

    /* SQL statement to create songs table */
    public static final String SQL_CREATE_SONG_INFO =
            "CREATE TABLE " + SongInfo.TABLE_SONGS + "(" +
                    SongInfo.COLUMN_SONG_ID + " INTEGER PRIMARY KEY," +
                    SongInfo.COLUMN_SONG_NAME + TEXT_TYPE + COMMA_SEP +
                    SongInfo.COLUMN_SONG_CATEGORY + TEXT_TYPE + COMMA_SEP +
                    SongInfo.COLUMN_IS_FAV + TEXT_TYPE + COMMA_SEP +
                    SongInfo.COLUMN_SONG_SHOW_NAME + TEXT_TYPE + ")";

    /**
     * IF EXISTS lets the drop succeed even when the table was never created.
     */
    public static final String SQL_DELETE_SONG_INFO =
            "DROP TABLE IF EXISTS " + SongInfo.TABLE_SONGS;

}
