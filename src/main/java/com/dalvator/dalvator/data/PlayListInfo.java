/*
 * Maps one row of the PlayListInfo table and converts between that row and the app's
 * PlayListModel. crateSongListInfoFromModel copies a model's fields into a new row object, and
 * getPlayListModel copies them back. song_list_index travels in neither direction and is set only
 * through setIndex. compareTo orders playlists by that index.
 */
package com.dalvator.dalvator.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvator.dalvator.model.PlayListModel;

@DatabaseTable(tableName = "PlayListInfo")
public class PlayListInfo implements Comparable<PlayListInfo>{
    
    /**
     * Playlist id, used as the primary key; -1 marks an object not yet filled.
     */
    @DatabaseField(id = true, index = true, unique = true)
    private int id = -1;

    @DatabaseField
    private int songlist_type = -1;
    
    @DatabaseField
    private int song_count = -1;

    @DatabaseField
    private String song_list_name;
    
    @DatabaseField
    private String song_list_image;
    
    @DatabaseField
    private String song_list_image_suffix;

    @DatabaseField
    private int song_list_status = 0;

    /**
     * Sort position; neither constructor sets it, so objects built in code start at 0 until
     * setIndex is called.
     */
    @DatabaseField
    private int song_list_index;
    
    public PlayListInfo(){}
    
    public PlayListInfo(int id, int type, String name, int count , String image, String suffix, int status) {
        this.id = id;
        songlist_type = type;
        song_list_name = name;
        song_count = count;
        song_list_image = image;
        song_list_image_suffix = suffix;
        song_list_status = status;
    }
    
    /**
     * Returns null for a null model; the model's id is narrowed to int with a cast before it is
     * stored.
     */
    public static PlayListInfo crateSongListInfoFromModel(PlayListModel playListModel){
        
        if(playListModel == null){
            return null;
        }
        
        int id = (int) playListModel.getId();
        int type = playListModel.getSong_list_type();
        String name = playListModel.getSong_list_name();
        int count = playListModel.getSong_count();
        String image = playListModel.getSong_list_image();
        String suffix = playListModel.getSong_list_image_suffix();
        int status = playListModel.getSong_list_status();
               
        PlayListInfo info = new PlayListInfo(id, type, name, count, image, suffix, status);       
    
        return info;
    }
    
    public int getId(){
        return id;
    }
    
    public int getSonglist_type(){
        return songlist_type;
    }
    
    public String getSong_list_name(){
        return song_list_name;
    }
    
    public int getSong_count(){
        return song_count;
    }
     
    public String getSong_list_image(){
        return song_list_image;
    }
    
    public String getSong_list_image_suffix(){
        return song_list_image_suffix;
    }
    
    /**
     * Builds a new model on each call; song_list_index is not copied into it.
     */
    public PlayListModel getPlayListModel(){
        PlayListModel model = new PlayListModel();
        model.setId(id);
        model.setSong_list_type(songlist_type);
        model.setSong_list_name(song_list_name);
        model.setSong_count(song_count);
        model.setSong_list_image(song_list_image);
        model.setSong_list_image_suffix(song_list_image_suffix);
        model.setSong_list_status(song_list_status);
        return model;        
    }

    public void setIndex(int i) {
        song_list_index = i;
    }
    

    @Override
    public int compareTo(PlayListInfo another) {
        // Sorts ascending by song_list_index: indexes 2 and 5 give -3, so the playlist at index 2
        // comes first.
        return song_list_index - another.song_list_index;
    }
}
