/*
 * Plain bean for one media item whose snake_case fields use the same names as the keys in
 * SongModel, except that it has no song_size and adds singer. It holds values only: each field has
 * a getter and a setter that stores its argument unchecked. Unlike SongModel's map, every field
 * has a fixed Java type.
 */
package com.dalvator.dalvator.model;

/**
 * Unlike PlayListModel and SongModel, this class does not implement Serializable, so Java
 * serialization of it fails.
 */
public class Video {

    /**
     * A long, while the matching id entry in a SongModel map is an untyped Object that callers
     * must convert.
     */
    private long id;
    private String song_name;
    /**
     * Compare with SongModel.SONG_TYPE_VIDEO and SONG_TYPE_AUDIO, which hold 1 and 2; the setter
     * accepts any int.
     */
    private int song_type;
    private int song_status;
    /**
     * An int, so it cannot hold counts above 2,147,483,647.
     */
    private int song_play_count;
    private int song_age_type;
    private int song_copy_right_type;
    private String song_image;
    /**
     * Kept apart from song_image; this class never combines the two.
     */
    private String song_image_suffix;
    private String song_url;
    private String song_lyrics_url;
    private String copyright_name;
    /**
     * Has no matching key among SongModel's key names.
     */
    private String singer;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public int getSong_type() {
        return song_type;
    }

    public void setSong_type(int song_type) {
        this.song_type = song_type;
    }

    public int getSong_status() {
        return song_status;
    }

    public void setSong_status(int song_status) {
        this.song_status = song_status;
    }

    public int getSong_play_count() {
        return song_play_count;
    }

    public void setSong_play_count(int song_play_count) {
        this.song_play_count = song_play_count;
    }

    public int getSong_age_type() {
        return song_age_type;
    }

    public void setSong_age_type(int song_age_type) {
        this.song_age_type = song_age_type;
    }

    public int getSong_copy_right_type() {
        return song_copy_right_type;
    }

    public void setSong_copy_right_type(int song_copy_right_type) {
        this.song_copy_right_type = song_copy_right_type;
    }

    public String getSong_image() {
        return song_image;
    }

    public void setSong_image(String song_image) {
        this.song_image = song_image;
    }

    public String getSong_image_suffix() {
        return song_image_suffix;
    }

    public void setSong_image_suffix(String song_image_suffix) {
        this.song_image_suffix = song_image_suffix;
    }

    public String getSong_url() {
        return song_url;
    }

    public void setSong_url(String song_url) {
        this.song_url = song_url;
    }

    public String getSong_lyrics_url() {
        return song_lyrics_url;
    }

    public void setSong_lyrics_url(String song_lyrics_url) {
        this.song_lyrics_url = song_lyrics_url;
    }

    public String getCopyright_name() {
        return copyright_name;
    }

    public void setCopyright_name(String copyright_name) {
        this.copyright_name = copyright_name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }
}
