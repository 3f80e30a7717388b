/*
 * Stores one search entry in the SongSearchCache table: the search key text and a song_type, both
 * settable, with -1 as the default song_type when none is set.
 */
package com.dalvator.dalvator.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SongSearchCache")
public class SongSearchCache {
    @DatabaseField
    private String search_key;
    /**
     * ORMLite generates this id on insert because of generatedId; the -1 holds only until then.
     */
    @DatabaseField(generatedId = true)
    private int id = -1;

    public String getSearch_key() {
        return search_key;
    }

    public void setSearch_key(String search_key) {
        this.search_key = search_key;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSong_type() {
        return song_type;
    }

    public void setSong_type(int song_type) {
        this.song_type = song_type;
    }

    @DatabaseField
    private int song_type = -1;

}
