/*
 * Maps one downloaded song or video row of the SongDownloadInfo table and converts between it and
 * the app's SongModel and Video types. Three static factories read a source object's fields. For
 * audio and video types they build a local file path under the app's external music or movies
 * directory, and they stamp the creation time. Every factory passes is_finished as false.
 * getSongModel goes the other way and adds the file's size on disk, and compareTo ranks downloads
 * by how often they were played locally.
 */
package com.dalvator.dalvator.data;

import android.os.Environment;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvator.dalvator.SkiApplication;
import com.dalvator.dalvator.model.SongModel;
import com.dalvator.dalvator.model.Video;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "SongDownloadInfo")
public class SongDownloadInfo implements Comparable<SongDownloadInfo>{
    
    /**
     * Song id taken from the source, used as the primary key; -1 until set.
     */
    @DatabaseField(id = true, index = true, unique = true)
    private int id = -1;

    /**
     * index = true makes ORMLite create a database index on this column, which helps queries that
     * filter by song type.
     */
    @DatabaseField(index = true)
    private int song_type;
    
    @DatabaseField
    private String song_name;

    @DatabaseField
    private int song_age_type;
    
    @DatabaseField
    private String song_image;
    
    @DatabaseField
    private String song_image_suffix;
    
    @DatabaseField
    private String song_url;
    
    @DatabaseField
    private String song_lyrics_url;
    
    @DatabaseField
    private int song_copy_right_type;
    
    @DatabaseField
    private String copyright_name;
    
    /**
     * Absolute path where the downloaded file is or will be stored; the factories build it, and
     * getSongModel reads it again to report the size.
     */
    @DatabaseField
    private String song_local_path;
    
    /**
     * Every factory sets this to false; only setIs_finished changes it.
     */
    @DatabaseField
    private boolean is_finished;
    
    @DatabaseField
    private int song_play_count;
    
    @DatabaseField
    private int song_status;
    
    /**
     * Milliseconds since the epoch at the moment a factory built the record.
     */
    @DatabaseField
    private long time;
    
    /**
     * No constructor sets this, so new records start at 0; the helper's 5 to 6 upgrade adds this
     * column to an existing table.
     */
    @DatabaseField
    private int local_play_count;
    
    public SongDownloadInfo(){}
    
    /**
     * Copies each argument straight into its field; local_play_count is not among them.
     */
    public SongDownloadInfo(int song_id, int song_type, String song_name, int song_age_type, String song_image, String song_image_suffix, 
            String song_url, String song_lyrics_url, int song_copy_right_type, String copyright_name, String song_local_path, boolean is_finished,
            int play_count, int status, long time) {
        this.id = song_id;
        this.song_type = song_type;
        this.song_name = song_name;
        this.song_age_type = song_age_type;
        this.song_image = song_image;
        this.song_image_suffix = song_image_suffix;
        this.song_url = song_url;
        this.song_lyrics_url = song_lyrics_url;
        this.song_copy_right_type = song_copy_right_type;
        this.copyright_name = copyright_name;
        this.song_local_path = song_local_path;
        this.is_finished = is_finished;
        this.song_play_count = play_count;
        this.song_status = status;
        this.time = time;
    }
    
    /**
     * Returns null when the model or its value map is null; otherwise each field is read from the
     * map by its SongModel key and cast, so a missing integer entry throws NullPointerException on
     * unboxing and a value of another type throws ClassCastException.
     */
    public static SongDownloadInfo crateSongDownloadInfoFromModel(SongModel song){
        
        if(song == null || song.getValue() == null){
            return null;
        }
        
        int song_id = (Integer) song.getValue().get(SongModel.id);
        int song_type = (Integer) song.getValue().get(SongModel.song_type);
        String song_name = (String) song.getValue().get(SongModel.song_name);
        int song_age_type = (Integer) song.getValue().get(SongModel.song_age_type);
        String song_image = (String) song.getValue().get(SongModel.song_image);
        String song_image_suffix = (String) song.getValue().get(SongModel.song_image_suffix);
        String song_url = (String) song.getValue().get(SongModel.song_url);
        String song_lyrics_url = (String) song.getValue().get(SongModel.song_lyrics_url);
        int song_copy_right_type = (Integer) song.getValue().get(SongModel.song_copy_right_type);
        String copyright_name = (String) song.getValue().get(SongModel.copyright_name);
        int play_count = (Integer) song.getValue().get(SongModel.song_play_count);
        int play_status = (Integer) song.getValue().get(SongModel.song_status);
        
        // The file name depends only on name and url, so the same song gives the same file name
        // each time.
        String local_file_name = buildLocalFileName(song_name, song_url);
        String local_path = null;
        // type 2 is stored with music, type 1 with movies
        if(song_type == SongModel.SONG_TYPE_AUDIO){
            local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
        }
        if(song_type == SongModel.SONG_TYPE_VIDEO){
            local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
        }
        // Joins the directory and file name with the platform separator, giving for an audio song
        // the music directory followed by the built file name.
        String full_path = local_path + File.separator + local_file_name;
        
        long time = System.currentTimeMillis();
        
        SongDownloadInfo info = new SongDownloadInfo(song_id, song_type, song_name, song_age_type,
                song_image, song_image_suffix, song_url, song_lyrics_url, song_copy_right_type, copyright_name, full_path,false, play_count, play_status, time);        
    
        return info;
    }
    
/**
 * Builds the record from a Video's getters, using the same path and time steps as the map-based
 * factory; returns null for a null video.
 */
public static SongDownloadInfo crateSongDownloadInfoFromModel(Video song){
        
        if(song == null){
            return null;
        }
        
        // The id is narrowed to int with a cast.
        int song_id = (int) song.getId();
        int song_type = song.getSong_type();
        String song_name = song.getSong_name();
        int song_age_type = song.getSong_age_type();
        String song_image = song.getSong_image();
        String song_image_suffix = song.getSong_image_suffix();
        String song_url = song.getSong_url();
        String song_lyrics_url = song.getSong_lyrics_url();
        int song_copy_right_type = song.getSong_copy_right_type();
        String copyright_name = song.getCopyright_name();
        int play_count = song.getSong_play_count();
        int play_status = song.getSong_status();
        
        String local_file_name = buildLocalFileName(song_name, song_url);
        String local_path = null;
        if(song_type == SongModel.SONG_TYPE_AUDIO){
            local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
        }
        if(song_type == SongModel.SONG_TYPE_VIDEO){
            local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
        }
        String full_path = local_path + File.separator + local_file_name;
        
        long time = System.currentTimeMillis();
        
        SongDownloadInfo info = new SongDownloadInfo(song_id, song_type, song_name, song_age_type,
                song_image, song_image_suffix, song_url, song_lyrics_url, song_copy_right_type, copyright_name, full_path,false, play_count, play_status, time);        
    
        return info;
    }
    
    /**
     * Gives the same result as the Video overload of crateSongDownloadInfoFromModel for the same
     * input.
     */
    public static SongDownloadInfo crateSongDownloadInfoFromVideo(Video video){
        
        if(video == null){
            return null;
        }
        
        int song_id = (int) video.getId();
        int song_type = video.getSong_type();
        String song_name = video.getSong_name();
        int song_age_type = video.getSong_age_type();
        String song_image = video.getSong_image();
        String song_image_suffix = video.getSong_image_suffix();
        String song_url = video.getSong_url();
        String song_lyrics_url = video.getSong_lyrics_url();
        int song_copy_right_type = video.getSong_copy_right_type();
        String copyright_name = video.getCopyright_name();
        int play_count = video.getSong_play_count();
        int play_status = video.getSong_status();
        
        String local_file_name = buildLocalFileName(song_name, song_url);
        String local_path = null;
        if(song_type == SongModel.SONG_TYPE_AUDIO){
            local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
        }
        if(song_type == SongModel.SONG_TYPE_VIDEO){
            local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
        }
        String full_path = local_path + File.separator + local_file_name;
        
        long time = System.currentTimeMillis();
        
        SongDownloadInfo info = new SongDownloadInfo(song_id, song_type, song_name, song_age_type,
                song_image, song_image_suffix, song_url, song_lyrics_url, song_copy_right_type, copyright_name, full_path,false, play_count, play_status, time);        
    
        return info;
    }
    
    /**
     * String.valueOf turns a null name into the text null. Slashes in the name become underscores
     * so it cannot add directory levels. The url's hashCode, which may be negative, is appended to
     * tell apart songs that share a name. For example, name Rock/Pop with a url hashing to -42
     * gives Rock_Pop-42. The url must not be null, or hashCode throws.
     */
    private static String buildLocalFileName(String song_name, String song_url){
        String name = String.valueOf(song_name).replace('/', '_').replace('\\', '_');
        return name + String.valueOf(song_url.hashCode());
    }
    
    public int getSong_id(){
        return id;
    }
    
    public int getSong_type(){
        return song_type;
    }
    
    public String getSong_name(){
        return song_name;
    }
    
    public int getSong_age_type(){
        return song_age_type;
    }
    
    public String getSong_image(){
        return song_image;
    }
    
    public String getSong_image_suffix(){
        return song_image_suffix;
    }
    
    public String getSong_url(){
        return song_url;
    }
    
    public String getSong_lyrics_url(){
        return song_lyrics_url;
    }
    
    public int getSong_copy_right_type(){
        return song_copy_right_type;
    }
    
    public String getCopyright_name(){
        return copyright_name;
    }
    
    public int getSong_status(){
        return song_status;
    }
    
    public int getSong_play_count(){
        return song_play_count;
    }
    
    public String getSong_local_path(){
        return song_local_path;
    }
    
    public void setSong_local_path(String local_path){
        song_local_path = local_path;
    }
    
    public boolean getIs_finished(){
        return is_finished;
    }
    
    public void setIs_finished(boolean finished){
        is_finished = finished;
    }
    
    /**
     * Builds a new SongModel whose value map uses the same twelve keys that the map-based factory
     * reads, so the result can be passed back to it; local_play_count, is_finished and time are
     * not included.
     */
    public SongModel getSongModel(){
        SongModel song = new SongModel();
        Map<String, Object> value = new HashMap<String, Object>();
        value.put(SongModel.id, id);
        value.put(SongModel.song_name, song_name);
        value.put(SongModel.song_type, song_type);
        value.put(SongModel.song_copy_right_type, song_copy_right_type);
        value.put(SongModel.song_url, song_url);
        value.put(SongModel.song_lyrics_url, song_lyrics_url);
        value.put(SongModel.song_age_type, song_age_type);
        value.put(SongModel.song_image, song_image);
        value.put(SongModel.song_image_suffix, song_image_suffix);
        value.put(SongModel.copyright_name, copyright_name);
        value.put(SongModel.song_play_count, song_play_count);
        value.put(SongModel.song_status, song_status);
        String local_path = song_local_path;
        // The size entry is added only when a path is stored. Integer division rounds down to
        // whole megabytes, so 5,500,000 bytes gives 5371 and then 5, shown as 5M. A missing file
        // reports 0M because File.length returns 0.
        if(!TextUtils.isEmpty(local_path)){
            File file = new File(local_path);
            value.put(SongModel.song_size, file.length()/1024/1024+"M");
        }
        song.setValue(value);
        return song;
    }
    
    public int getLocal_play_count() {
        return local_play_count;
    }

    public void setLocal_play_count(int local_play_count) {
        this.local_play_count = local_play_count;
    }

    // Most locally played first
    @Override
    public int compareTo(SongDownloadInfo another) {
        // Subtracts this count from the other's: counts 3 and 7 give 4, so the record played 7
        // times sorts ahead.
        return -local_play_count + another.local_play_count;
    }

}
