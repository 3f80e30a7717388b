/*
 * Stores one song as an ORMLite row in the SongInfo table and converts between that row and a
 * SongModel whose value map holds each field under a SongModel key constant.
 * crateSongInfoFromModel reads the map into the fields, and getSongModel writes the fields back
 * into a new map, so both must use the same set of keys. The song_index field is set separately
 * through setIndex and is not carried in the model map. It drives compareTo, so sorting a list of
 * these orders it by that index.
 */
package com.dalvator.dalvator.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvator.dalvator.model.SongModel;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "SongInfo")
public class SongInfo implements Comparable<SongInfo>{
    /**
     * The song id from the model is the primary key, so two objects with the same id refer to the
     * same row; -1 stays only on an object built with the no-argument constructor.
     */
    @DatabaseField(id = true, index = true, unique = true)
    private int id = -1; // 视频ID
    /**
     * Sort position, set only by setIndex; it is neither read from nor written to the model map,
     * so a row built by crateSongInfoFromModel holds 0 until setIndex is called.
     */
    @DatabaseField
    private int song_index;  // 排序索引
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
    @DatabaseField
    private int song_play_count; // 视频播放次数
    @DatabaseField
    private int song_status; // 视频更新状态
    public SongInfo(){};
    /**
     * Assigns each argument to its field, with play_count going to song_play_count and status to
     * song_status; song_index is left at 0.
     */
    public SongInfo(int song_id, int song_type, String song_name, int song_age_type, String song_image, String song_image_suffix, String song_url, String song_lyrics_url, int song_copy_right_type, String copyright_name, int play_count, int status, long time){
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
    }
    /**
     * Returns null when the model or its map is null. Each numeric entry is cast to Integer and
     * unboxed, so a missing numeric key throws a NullPointerException and a value of another type
     * throws a ClassCastException; a missing string key just leaves that field null.
     */
    public static SongInfo crateSongInfoFromModel(SongModel song) {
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
        int play_count = (Integer) song.getValue().get(SongModel.song_play_count);
        int play_status = (Integer) song.getValue().get(SongModel.song_status);
        long time = System.currentTimeMillis();
        return  new SongInfo(song_id,song_type,song_name,song_age_type,song_image,song_image_suffix,song_url,song_lyrics_url,song_copy_right_type,copyright_name,play_count,play_status,time);
    }

    public int getSong_id() {
        return id;
    }

    public void setIndex(int index) {
        this.song_index = index;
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
     * Builds a fresh map on each call with twelve keys, every field except song_index. The int
     * fields are autoboxed to Integer, the type crateSongInfoFromModel casts back from, so a model
     * produced here can be read back by that factory.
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

    /**
     * Ascending by song_index: a record with index 2 compared to one with index 5 gives 2 - 5 =
     * -3, so it sorts first, and equal indexes give 0.
     */
    @Override
    public int compareTo(SongInfo sInfo) {
        return this.song_index - sInfo.song_index;
    }
}
