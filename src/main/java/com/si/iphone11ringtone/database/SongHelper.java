/*
 * Reads and writes the songs table for the rest of the app: it seeds the built-in ringtone rows,
 * looks songs up by category, favourite flag, file name or display name, and sets or clears the
 * favourite flag. Each method that opens a database gets it from the shared DbHelper, runs one
 * statement or query, and closes it before returning, except deleteAllSongs, which leaves it open.
 * Queries use the projection field, so columns come back at fixed positions 0 id, 1 name, 2
 * category, 3 favourite, 4 showName, and several methods read them by index. All values are
 * strings: the seed categories are "1" to "4", and this class writes favourite as "0" or "1".
 */
package com.si.iphone11ringtone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.si.iphone11ringtone.adapter.Item;

import java.util.ArrayList;
import java.util.List;

public class SongHelper {
    /**
     * One helper per SongHelper instance; every method below asks it for a database again instead
     * of keeping one open.
     */
    DbHelper mDbHelper;
    Context context;

    /**
     * The order of this array fixes the cursor indices used by cursorToName (1), cursorToshowName
     * (4), getItemByCat and the getString(3) favourite lookups, so reordering it changes what all
     * of those read.
     */
    String[] projection = {
            DbStructure.SongInfo.COLUMN_SONG_ID,
            DbStructure.SongInfo.COLUMN_SONG_NAME,
            DbStructure.SongInfo.COLUMN_SONG_CATEGORY,
            DbStructure.SongInfo.COLUMN_IS_FAV,
            DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME
    };


    public SongHelper(Context context) {
        this.context = context;
        mDbHelper = new DbHelper(context);
    }

    /**
     * Seeds the built-in ringtones: the first value is the audio file name without extension, the
     * second groups it into category "1" to "4", favourite starts at "0", and the last is the
     * title shown to users. Each insertData call opens and closes the database once, and there is
     * no unique constraint on name, so calling this twice stores every song twice.
     */
    public void insertSongs() {
        //create and insert base data --- these are the base/original data
        insertData(new Songs("opening", "1", "0", "Opening"));
        insertData(new Songs("xylophone", "1", "0", "Xylophone"));
        insertData(new Songs("applering", "1", "0", "Marimba"));
        insertData(new Songs("perfect", "1", "0", "Perfect Stranger"));
        insertData(new Songs("portland", "1", "0", "iPhone Portland"));
        insertData(new Songs("noflavor", "1", "0", "No Flavor"));
        insertData(new Songs("mrex", "1", "0", "Opening Loved Mixed"));
        insertData(new Songs("opening2", "1", "0", "Openning MixDJ"));
        insertData(new Songs("ormix", "1", "0", "Open Remix"));
        insertData(new Songs("im", "1", "0", "IM The One"));
        insertData(new Songs("il", "1", "0", "Cax Tone"));
        insertData(new Songs("opening1", "1", "0", "Opening Mixup"));
        insertData(new Songs("openingmix", "1", "0", "Openning mixed"));
        insertData(new Songs("atone", "1", "0", "2016 Tone"));
        insertData(new Songs("despacito", "1", "0", "Despacito Tone"));
        insertData(new Songs("gooff", "1", "0", "Go Off Mixxo"));
        insertData(new Songs("xo", "1", "0", "XO Tourlife"));
        insertData(new Songs("humble", "1", "0", "Humble Tone"));
        insertData(new Songs("iletme", "1", "0", "iLet Me Love"));
        insertData(new Songs("djdespacito", "2", "0", "DJ Despacito"));
        insertData(new Songs("shape", "2", "0", "Shape Of You"));
        insertData(new Songs("wouldjump", "2", "0", "Would Jump"));
        insertData(new Songs("getflow", "2", "0", "F7 Get Low"));
        insertData(new Songs("fast", "2", "0", "Fast7"));
        insertData(new Songs("oldphone", "2", "0", "Old Phone"));
        insertData(new Songs("amazed", "2", "0", "Amazed"));
        insertData(new Songs("banana", "2", "0", "Banana"));
        insertData(new Songs("let", "2", "0", "Let Me Love"));
        insertData(new Songs("xy", "2", "0", "Sexy Romantic"));
        insertData(new Songs("tommorrow", "2", "0", "Tommorrow"));
        insertData(new Songs("behappy", "2", "0", "Be Happy"));
        insertData(new Songs("bestmusical", "2", "0", "Musical"));
        insertData(new Songs("jaiho", "2", "0", "Jai Ho"));
        insertData(new Songs("bytheseaside", "2", "0", "By The Sea Side"));
        insertData(new Songs("circuit", "2", "0", "Circuit"));
        insertData(new Songs("darthvader", "2", "0", "Darth Vader"));
        insertData(new Songs("galaxy", "2", "0", "Galaxy"));
        insertData(new Songs("jumppingdance", "2", "0", "Jumpping Dance"));
        insertData(new Songs("mili", "2", "0", "Military Telephone"));
        insertData(new Songs("nokia", "2", "0", "Nokia 3310"));
        insertData(new Songs("oldsimple", "2", "0", "Old Simple"));
        insertData(new Songs("police", "2", "0", "POLICE"));
        insertData(new Songs("zigzag", "2", "0", "Zigzag"));
        insertData(new Songs("twinkle", "2", "0", "Twinkle"));
        insertData(new Songs("drump", "3", "0", "Drump"));
        insertData(new Songs("uplift", "3", "0", "Up Lift"));
        insertData(new Songs("playtime", "3", "0", "Play Time"));
        insertData(new Songs("morning", "3", "0", "Morning"));
        insertData(new Songs("tschaikowsky", "3", "0", "Tschaikowsky"));
        insertData(new Songs("silk", "3", "0", "Silk"));
        insertData(new Songs("sencha", "3", "0", "Sencha"));
        insertData(new Songs("redbone", "3", "0", "Redbone"));
        insertData(new Songs("ascending", "3", "0", "Ascending"));
        insertData(new Songs("silentmusic", "3", "0", "Silent Music"));
        insertData(new Songs("summer", "3", "0", "Summer"));
        insertData(new Songs("oweme", "3", "0", "Don't Own me"));
        insertData(new Songs("brazil", "3", "0", "Brazil"));
        insertData(new Songs("ambiental", "3", "0", "Ambiental"));
        insertData(new Songs("crystals", "3", "0", "Crystals"));
        insertData(new Songs("coldpyano", "3", "0", "Pyano"));
        insertData(new Songs("ingto", "3", "0", "Grip"));
        insertData(new Songs("elegent", "3", "0", "Elegant tone"));
        insertData(new Songs("strum", "3", "0", "Strum"));
        insertData(new Songs("cool", "3", "0", "Cool"));
        insertData(new Songs("kishna", "3", "0", "Kishna Flute"));
        insertData(new Songs("stone", "3", "0", "Tone"));
        insertData(new Songs("sflute", "3", "0", "Flute"));
        insertData(new Songs("li", "3", "0", "Lovely Instrument"));
        insertData(new Songs("ringtone", "3", "0", "Simple Tone"));
        insertData(new Songs("opazic", "3", "0", "Opazic"));
        insertData(new Songs("belltower", "3", "0", "Bell Tower"));
        insertData(new Songs("blues", "3", "0", "Blues"));
        insertData(new Songs("bulletin", "3", "0", "BulletIn"));
        insertData(new Songs("coldlife", "3", "0", "Cold Life"));
        insertData(new Songs("constellation", "3", "0", "Cnstellation"));
        insertData(new Songs("cosmic", "3", "0", "Cosmic"));
        insertData(new Songs("digitaltone", "3", "0", "Digital Tone"));
        insertData(new Songs("fabtingtong", "3", "0", "Fabting Tong"));
        insertData(new Songs("frozen", "3", "0", "Frozen"));
        insertData(new Songs("galliard", "3", "0", "Galliard"));
        insertData(new Songs("harp", "3", "0", "Harp"));
        insertData(new Songs("illusion", "3", "0", "Illusion"));
        insertData(new Songs("infinity", "3", "0", "Infinity"));
        insertData(new Songs("loclz", "3", "0", "Lox DJ"));
        insertData(new Songs("mixup", "3", "0", "Mixed Up"));
        insertData(new Songs("nice", "3", "0", "Nice"));
        insertData(new Songs("nightowl", "3", "0", "Nightowl"));
        insertData(new Songs("old", "3", "0", "Old School Phone"));
        insertData(new Songs("ring", "3", "0", "1985 Ring"));
        insertData(new Songs("pianoriff", "3", "0", "Piano Riff"));
        insertData(new Songs("popstar", "3", "0", "Pop Star"));
        insertData(new Songs("radiate", "3", "0", "Radiate"));
        insertData(new Songs("robot", "3", "0", "Robot"));
        insertData(new Songs("scifi", "3", "0", "Sci-Fi"));
        insertData(new Songs("silkremix", "3", "0", "Silk Remix"));
        insertData(new Songs("tictoc", "3", "0", "Tic Toc"));
        insertData(new Songs("slowrise", "3", "0", "Slowrise"));
        insertData(new Songs("summit", "3", "0", "Summit"));
        insertData(new Songs("timba", "3", "0", "Timba"));
        insertData(new Songs("timepassing", "3", "0", "Time Passing"));
        insertData(new Songs("tiptip", "3", "0", "Tiptip"));
        insertData(new Songs("trill", "3", "0", "Trill"));
        insertData(new Songs("waves", "3", "0", "Waves"));
        insertData(new Songs("apex", "4", "0", "Apex"));
        insertData(new Songs("beacon", "4", "0", "Beacon"));
        insertData(new Songs("hillside", "4", "0", "Hillside"));
        insertData(new Songs("illuminate", "4", "0", "Illuminate"));
        insertData(new Songs("presto", "4", "0", "Presto"));
        insertData(new Songs("abstracts", "4", "0", "Abstracts"));
        insertData(new Songs("radar", "4", "0", "Radar"));
        insertData(new Songs("pinball", "4", "0", "Pinball"));
        insertData(new Songs("ripples", "4", "0", "Ripples"));
        insertData(new Songs("signal", "4", "0", "Signal"));
        insertData(new Songs("sonar", "4", "0", "Sonar"));
        insertData(new Songs("stargaze", "4", "0", "Stargaze"));
        insertData(new Songs("alarm", "4", "0", "Alarm"));
        insertData(new Songs("bark", "4", "0", "Bark"));
        insertData(new Songs("duck", "4", "0", "Duck"));
        insertData(new Songs("motorcycle", "4", "0", "Motorcycle"));
        insertData(new Songs("oldcarhorn", "4", "0", "Old Car Horn"));
    }

    /**
     * Leaves id out of the values so SQLite assigns the next INTEGER PRIMARY KEY; any id set on
     * the Songs object is not written. SQLiteDatabase.insert returns the new row id, or -1 if the
     * insert fails.
     */
    public long insertData(Songs data) {
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbStructure.SongInfo.COLUMN_SONG_NAME, data.getName());
        values.put(DbStructure.SongInfo.COLUMN_SONG_CATEGORY, data.getCategory());
        values.put(DbStructure.SongInfo.COLUMN_IS_FAV, data.getFavourite());
        values.put(DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME, data.getshowName());

        // Insert the new row, returning the primary key value of the new row
        long newRowId;
        // The null nullColumnHack only matters for an empty ContentValues, which cannot happen
        // here since four columns are always put.
        newRowId = db.insert(DbStructure.SongInfo.TABLE_SONGS, null, values);
        db.close();
        return newRowId;
    }

    /**
     * Returns the file names (column 1) of the rows whose category text equals the argument; an
     * unknown category gives an empty list. Matching is on text, so "1" matches the seed rows but
     * "01" does not.
     */
    public ArrayList<String> getNameByCat(String category) {
        String selection = DbStructure.SongInfo.COLUMN_SONG_CATEGORY + "= ?";
        String[] selectionArgs = {category};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbStructure.SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<String> list = new ArrayList<String>();
        // moveToFirst returns false on an empty result, which skips the do-while that would
        // otherwise read a row before checking that one exists.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursorToName(cursor));
            } while (cursor.moveToNext());
            db.close();
        } else {
            db.close();
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Same walk as getNameByCat but filtered on the favourite flag, so "1" lists the file names of
     * favourites and "0" those of the rest.
     */
    public ArrayList<String> getNameByFavourites(String fav) {
        String selection = DbStructure.SongInfo.COLUMN_IS_FAV + "= ?";
        String[] selectionArgs = {fav};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbStructure.SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<String> list = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursorToName(cursor));
            } while (cursor.moveToNext());
            db.close();
        } else {
            db.close();
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Same favourite filter as getNameByFavourites, but collects display names (column 4) instead
     * of file names.
     */
    public ArrayList<String> getShowNameByFavourites(String fav) {
        String selection = DbStructure.SongInfo.COLUMN_IS_FAV + "= ?";
        String[] selectionArgs = {fav};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbStructure.SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<String> list = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursorToshowName(cursor));
            } while (cursor.moveToNext());
            db.close();
        } else {
            db.close();
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Returns the favourite flag (column 3) of the first row the query yields for this file name,
     * or null when no row has that name, so callers must handle null.
     */
    public String getFavByName(String name) {
        String selection = DbStructure.SongInfo.COLUMN_SONG_NAME + "= ?";
        String fav;
        String[] selectionArgs = {name};

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbStructure.SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);

        // getCount is checked before moveToFirst so an empty result gives null instead of reading
        // a missing row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            fav = cursor.getString(3);
        } else {
            fav = null;
        }
        cursor.close();
        db.close();
        return fav;
    }

    /**
     * Maps a display name back to its file name (column 1); for example "Marimba" yields
     * "applering". Returns null when nothing matches, and the first row the query yields when
     * several rows share a display name.
     */
    public String getNameByShowName(String showName) {
        String selection = DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME + "= ?";
        String name;
        String[] selectionArgs = {showName};

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbStructure.SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(1);
        } else {
            name = null;
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Display-name counterpart of getNameByCat, with the same empty list for an unknown category.
     */
    public ArrayList<String> getShowNameByCat(String category) {
        String selection = DbStructure.SongInfo.COLUMN_SONG_CATEGORY + "= ?";
        String[] selectionArgs = {category};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbStructure.SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<String> list = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(cursorToshowName(cursor));
            } while (cursor.moveToNext());
            db.close();
        } else {
            db.close();
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Builds one Item per row in the category, giving it the display name and a file name formed
     * by appending ".mp3" to the name column; for example, the row named "opening" becomes
     * "opening.mp3".
     */
    public ArrayList<Item> getItemByCat(String category) {
        String selection = DbStructure.SongInfo.COLUMN_SONG_CATEGORY + "= ?";
        String[] selectionArgs = {category};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbStructure.SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);
        ArrayList<Item> list = new ArrayList<Item>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String showname = cursor.getString(4);
                String filename = cursor.getString(1) + ".mp3";
                Item catItem = new Item(0, showname, filename);
                // Each top-level Item, created with 0, gets a fresh invisibleChildren list holding
                // exactly one Item created with 1 and the same display and file names.
                catItem.invisibleChildren = new ArrayList<>();
                catItem.invisibleChildren.add(new Item(1, showname, filename));
                list.add(catItem);
            } while (cursor.moveToNext());
            db.close();
        } else {
            db.close();
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Sets favourite to "1" on every row whose display name, not file name, equals the argument;
     * no rows change if none match. Those rows then appear in getNameByFavourites("1") and
     * getShowNameByFavourites("1").
     */
    public void addFavourites(String name) {
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DbStructure.SongInfo.COLUMN_IS_FAV, "1");

        String selection = DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME + " = ?";
        String[] selectionArgs = {name};

        db.update(
                DbStructure.SongInfo.TABLE_SONGS,
                values,
                selection,
                selectionArgs);
        db.close();
    }

    /**
     * Like getFavByName, but it matches on display name, the same key that addFavourites and
     * removeFavourites update, so it reads back what they wrote.
     */
    public String getFavByShowName(String name) {
        String selection = DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME + "= ?";
        String fav;
        String[] selectionArgs = {name};

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(DbStructure.SongInfo.TABLE_SONGS, projection, selection, selectionArgs, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            fav = cursor.getString(3);
        } else {
            fav = null;
        }
        cursor.close();
        db.close();
        return fav;
    }

    /**
     * Mirror of addFavourites: writes "0" to every row with this display name.
     */
    public void removeFavourites(String name) {
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbStructure.SongInfo.COLUMN_IS_FAV, "0");
        String selection = DbStructure.SongInfo.COLUMN_SONG_SHOW_NAME + " = ?";
        String[] selectionArgs = {name};

        db.update(
                DbStructure.SongInfo.TABLE_SONGS,
                values,
                selection,
                selectionArgs);
        db.close();
    }

    /**
     * Reads every row with a raw SELECT *, whose columns come back in table-definition order; that
     * order matches the projection order cursorToGetterSetter reads by index. An empty table gives
     * an empty list.
     */
    public List<Songs> getAllSongs() {
        List<Songs> songList = new ArrayList<Songs>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + DbStructure.SongInfo.TABLE_SONGS;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Songs song = cursorToGetterSetter(cursor);
                songList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return songList;
    }

    /**
     * Expects a cursor already positioned on a row; it copies id, name, category and favourite
     * from columns 0 to 3 into a Songs built with the empty constructor.
     */
    public Songs cursorToGetterSetter(Cursor cursor) {
        Songs songs = new Songs();
        songs.setID(cursor.getString(0));
        songs.setName(cursor.getString(1));
        songs.setCategory(cursor.getString(2));
        songs.setFavourite(cursor.getString(3));
        return songs;
    }

    /**
     * Expects a cursor positioned on a row in projection order, where column 1 is the file name.
     */
    public String cursorToName(Cursor cursor) {
        return cursor.getString(1);
    }

    /**
     * Column 4 is the display name under the same projection order.
     */
    public String cursorToshowName(Cursor cursor) {
        return cursor.getString(4);
    }

    /**
     * Passing a null where clause removes every row in the table; the result of
     * SQLiteDatabase.delete is returned boxed.
     */
    public Integer deleteAllSongs() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return db.delete(DbStructure.SongInfo.TABLE_SONGS, null, null);
    }
}
