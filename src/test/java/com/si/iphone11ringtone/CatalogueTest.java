/*
 * Checks SongHelper's lookups against the seeded table and checks that DbHelper's version changes
 * empty the songs table. Each row has a file name, a shown title, a category string and a
 * favourite flag kept as "1" or "0".
 */
package com.si.iphone11ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.si.iphone11ringtone.database.DbHelper;
import com.si.iphone11ringtone.database.SongHelper;
import com.si.iphone11ringtone.database.Songs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 15 and 17: SongHelper's calls on the seeded catalogue, and DbHelper's upgrade. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private SongHelper songs;

    /**
     * Every test first calls insertSongs, giving the 120-row catalogue that the counts below rely
     * on.
     */
    @Before
    public void seed() {
        songs = new SongHelper(RuntimeEnvironment.getApplication());
        songs.insertSongs();
    }

    @Test
    public void favouritesAreAddedAndRemovedByTitle() {
        // Favourites are set by shown title; "Marimba" is the row whose file name is "applering",
        // so both lookups see the change.
        songs.addFavourites("Marimba");
        assertEquals("1", songs.getFavByShowName("Marimba"));
        assertEquals("1", songs.getFavByName("applering"));
        assertEquals(Collections.singletonList("applering"), songs.getNameByFavourites("1"));
        assertEquals(Collections.singletonList("Marimba"), songs.getShowNameByFavourites("1"));
        // With one favourite out of 120 rows, 119 rows are left with "0".
        assertEquals(119, songs.getNameByFavourites("0").size());

        songs.removeFavourites("Marimba");
        assertEquals("0", songs.getFavByShowName("Marimba"));
        assertTrue(songs.getShowNameByFavourites("1").isEmpty());

        // A title or name that matches no row gives null, not "0".
        assertNull(songs.getFavByShowName("Unknown"));
        assertNull(songs.getFavByName("unknown"));
    }

    @Test
    public void lookUpsByCategoryAndTitle() {
        List<String> names = songs.getNameByCat("4");
        List<String> titles = songs.getShowNameByCat("4");
        // Category "4" holds 17 tones, the same count as the fourth tab in ToneListTest; category
        // "5" has no rows, so both lists come back empty.
        assertEquals(17, names.size());
        assertEquals(Arrays.asList("apex", "beacon"), names.subList(0, 2));
        assertEquals(Arrays.asList("Apex", "Beacon"), titles.subList(0, 2));
        assertTrue(songs.getNameByCat("5").isEmpty());
        assertTrue(songs.getShowNameByCat("5").isEmpty());
        assertEquals("applering", songs.getNameByShowName("Marimba"));
        assertNull(songs.getNameByShowName("Unknown"));

        List<Songs> all = songs.getAllSongs();
        assertEquals(120, all.size());
        assertEquals("opening", all.get(0).getName());
        assertEquals("1", all.get(0).getCategory());
        assertEquals("0", all.get(0).getFavourite());

        // deleteAllSongs returns the number of rows removed as an Integer, here all 120.
        assertEquals(Integer.valueOf(120), songs.deleteAllSongs());
        assertTrue(songs.getAllSongs().isEmpty());
    }

    @Test
    public void upgradeAndDowngradeLeaveAnEmptySongsTable() {
        DbHelper helper = new DbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Upgrading from 1 to 2 leaves a songs table that can still be queried but has no rows.
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, db.rawQuery("SELECT * FROM songs", null).getCount());

        songs.insertSongs();
        db = helper.getWritableDatabase();
        // A downgrade does the same after the table has been filled again.
        helper.onDowngrade(db, 2, 1);
        assertEquals(0, db.rawQuery("SELECT * FROM songs", null).getCount());
    }
}
