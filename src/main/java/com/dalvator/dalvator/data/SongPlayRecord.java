/*
 * Keeps one row per played song in the SongPlayRecord table, holding the same song fields as
 * SongInfo plus a last_play_time stamp. Records are built either from a SongModel value map or
 * from a Video, and both factories start the play count at 1 and stamp the current time.
 * setSong_play_count lets callers change the count after creation. getSongModel turns a record
 * back into a SongModel using the same keys the map factory reads, leaving last_play_time out.
 */
package com.dalvator.dalvator.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvator.dalvator.model.SongModel;
import com.dalvator.dalvator.model.Video;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "SongPlayRecord")
public class SongPlayRecord {
    /**
     * The song id is the primary key, so the table holds at most one row per song id.
     */
    @DatabaseField(id = true, index = true, unique = true)
    private int id = -1; // 视频ID
    @DatabaseField(index = true)
    private int song_type; // 歌谣类型
    @DatabaseField
    private String song_name; // 视频名称
    @DatabaseField
    private int song_age_type;
    @DatabaseField
    private String song_image;
    @DatabaseField
    private String song_image_suffix;
    @DatabaseField
    private String song_url; // 视频地址
    @DatabaseField
    private String song_lyrics_url; // 歌词地址
    @DatabaseField
    private int song_copy_right_type; // 视频版权类型
    @DatabaseField
    private String copyright_name; // 版权信息
    /**
     * Both factories start this at 1; after that it changes only through setSong_play_count.
     */
    @DatabaseField
    private int song_play_count; // 视频播放次数
    @DatabaseField
    private int song_status; // 视频更新状态
    /**
     * Milliseconds since the epoch from System.currentTimeMillis at creation; it has no setter and
     * is not put into the model map.
     */
    @DatabaseField
    private long last_play_time; // 上次播放的时间
    public SongPlayRecord(){};
    /**
     * Unlike the SongInfo constructor, this one stores the time argument, as last_play_time.
     */
    public SongPlayRecord(int song_id, int song_type, String song_name, int song_age_type, String song_image, String song_image_suffix, String song_url, String song_lyrics_url, int song_copy_right_type, String copyright_name, int play_count, int status, long time){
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
        this.song_play_count = play_count;
        this.song_status = status;
        this.last_play_time = time;
    }
    /**
     * Returns null on a null model or a null map. The model's own play count entry is not read and
     * the count starts at 1. Numeric entries are cast to Integer and unboxed, so a missing one
     * throws a NullPointerException.
     */
    public static SongPlayRecord createSongPlayRecordFromModel(SongModel song) {
        if (song == null || song.getValue() == null) {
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
        int play_count = 1;
        int play_status = (Integer) song.getValue().get(SongModel.song_status);
        long time = System.currentTimeMillis();
        return  new SongPlayRecord(song_id,song_type,song_name,song_age_type,song_image,song_image_suffix,song_url,song_lyrics_url,song_copy_right_type,copyright_name,play_count,play_status,time);
    }

    /**
     * Only the video itself is null-checked, and each getter result passes straight into the
     * record. The id is cast to int to fit the int primary key, the count starts at 1 and the time
     * is now.
     */
    public static SongPlayRecord createSongPlayRecordFromVideo(Video song) {
        if (song == null) {
            return null;
        }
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
        int play_count = 1;
        int play_status = song.getSong_status();
        long time = System.currentTimeMillis();
        return  new SongPlayRecord(song_id,song_type,song_name,song_age_type,song_image,song_image_suffix,song_url,song_lyrics_url,song_copy_right_type,copyright_name,play_count,play_status,time);
    }
    public int getSong_id() {
        return id;
    }

    public int getSong_type() {
        return song_type;
    }

    public String getSong_name() {
        return song_name;
    }
    public int getSong_age_type() {
        return song_age_type;
    }


    public String getSong_image() {
        return song_image;
    }

    public String getSong_image_suffix() {
        return song_image_suffix;
    }

    public String getSong_url() {
        return song_url;
    }

    public String getSong_lyrics_url() {
        return song_lyrics_url;
    }

    public int getSong_copy_right_type() {
        return song_copy_right_type;
    }

    public String getCopyright_name() {
        return copyright_name;
    }

    public int getSong_status() {
        return song_status;
    }
    public int getSong_play_count() {
        return song_play_count;
    }
    /**
     * Stores the value as given and performs no increment, so the caller computes the new count,
     * for example by reading 3 and passing 4.
     */
    public void setSong_play_count(int count){
        this.song_play_count = count;
    }
    /**
     * Uses the same twelve keys as SongInfo.getSongModel. last_play_time is not carried, so
     * passing the result through createSongPlayRecordFromModel yields a record with count 1 and
     * the current time.
     */
    public SongModel getSongModel(){
        SongModel song = new SongModel();
        Map<String,Object> value = new HashMap<>();
        value.put(SongModel.id,id);
        value.put(SongModel.song_name,song_name);
        value.put(SongModel.song_type,song_type);
        value.put(SongModel.song_copy_right_type,song_copy_right_type);
        value.put(SongModel.song_url,song_url);
        value.put(SongModel.song_lyrics_url,song_lyrics_url);
        value.put(SongModel.song_age_type,song_age_type);
        value.put(SongModel.song_image,song_image);
        value.put(SongModel.song_image_suffix,song_image_suffix);
        value.put(SongModel.copyright_name,copyright_name);
        value.put(SongModel.song_play_count,song_play_count);
        value.put(SongModel.song_status, song_status);
        song.setValue(value);
        return song;
    }
}
