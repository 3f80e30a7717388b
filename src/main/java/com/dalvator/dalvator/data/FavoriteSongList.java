/*
 * Maps one row of the FavoriteSongList table through ORMLite, pairing a song list id with its list
 * type; the id is the row's primary key.
 */
package com.dalvator.dalvator.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FavoriteSongList")
public class FavoriteSongList {
    
    /**
     * Stays -1 after the no-argument constructor until ORMLite fills it from a row.
     */
    @DatabaseField(id = true, index = true, unique = true)
    private int id = -1;

    @DatabaseField
    private int songlist_type = -1;
    
    public FavoriteSongList(){}
    
    public FavoriteSongList(int songlist_id, int songlist_type) {
        this.id = songlist_id;
        this.songlist_type = songlist_type;
    }
    
    public int getSonglist_type(){
        return songlist_type;
    }
    
    public void setSonglist_type(int songlist_type){
        this.songlist_type = songlist_type;
    }
    
    public int getSonglist_id(){
        return id;
    }
    
}
