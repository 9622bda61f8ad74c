/*
 * Plain data holder for one songs-table row, with every field, id included, kept as a string;
 * SongHelper builds one for each insert and fills one from a cursor when reading all songs.
 */
package com.si.iphone11ringtone.database;

public class Songs {

    /**
     * Stays null for objects made with the four-argument or empty constructor until setID is
     * called, because the database assigns the id on insert.
     */
    String id;
    String _name;
    String _showName;
    String _category;
    String _favourite;

    public Songs(String id, String name, String category, String favourite, String showName) {
        this.id = id;
        this._name = name;
        this._category = category;
        this._favourite = favourite;
        this._showName = showName;
    }

    /**
     * Used for rows not yet stored; the arguments keep the five-argument order without the leading
     * id.
     */
    public Songs(String name, String category, String favourite, String showName) {
        this._name = name;
        this._category = category;
        this._favourite = favourite;
        this._showName = showName;
    }

    /**
     * Leaves every field null so cursorToGetterSetter can fill the fields through the setters.
     */
    public Songs() {

    }

    public String getID() {
        return this.id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setshowName(String name) {
        this._showName = name;
    }

    public String getshowName() {
        return this._showName;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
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
