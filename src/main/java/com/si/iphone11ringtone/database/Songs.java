package com.si.iphone11ringtone.database;

/**
 * Field names differ from the accessors. _rawname backs getName (the file base name) and
 * _origionalname backs getshowName.
 */
public class Songs {

    /**
     * Held as text even though the column is INTEGER; it is read with getString.
     */
    String id;
    String _rawname;
    String _origionalname;
    String _category;
    String _favourite;

    public Songs(String id, String name, String category, String favourite, String showName) {
        this.id = id;
        this._rawname = name;
        this._category = category;
        this._favourite = favourite;
        this._origionalname = showName;
    }

    /**
     * Leaves id null, for rows about to be inserted whose id SQLite assigns.
     */
    public Songs(String name, String category, String favourite, String showName) {
        this._rawname = name;
        this._category = category;
        this._favourite = favourite;
        this._origionalname = showName;
    }

    public Songs() {

    }

    public String getID() {
        return this.id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setshowName(String name) {
        this._origionalname = name;
    }

    public String getshowName() {
        return this._origionalname;
    }

    public String getName() {
        return this._rawname;
    }

    public void setName(String name) {
        this._rawname = name;
    }

    public String getCategory() {
        return this._category;
    }

    public void setCategory(String category) {
        this._category = category;
    }

    public String getFavourite() {
        return this._favourite;
    }

    public void setFavourite(String favourite) {
        this._favourite = favourite;
    }
}
