/*
 * Serializable wrapper around a loosely typed map of song attributes. The public static strings
 * name the keys to look up in that map, and the two int constants give the values found under the
 * song_type key.
 */
package com.dalvator.dalvator.model;

import java.io.Serializable;
import java.util.Map;

public class SongModel implements Serializable{
    /**
     * Compare these with the value read from the map under the song_type key.
     */
    public final static int SONG_TYPE_VIDEO = 1;
    public final static int SONG_TYPE_AUDIO = 2;

    /**
     * These key names are static but not final, so any code can reassign one and every later
     * lookup through it uses the new key.
     */
    public static String id = "id";
    public static String song_name = "song_name";
    // DATA_SONG: 1 表示视频，2 ：表示音频
    public static String song_type = "song_type";
    public static String song_age_type = "song_age_type";
    public static String song_image = "song_image";
    public static String song_image_suffix = "song_image_suffix";
    public static String song_url = "song_url";
    public static String song_lyrics_url = "song_lyrics_url";
    public static String song_copy_right_type = "song_copy_right_type";
    public static String copyright_name = "copyright_name";
    public static String song_play_count = "song_play_count";
    public static String song_status = "song_status";
    public static String song_size = "song_size";
    /**
     * Holds the actual attributes as Object values, so callers cast what they read; it is null
     * until setValue runs.
     */
    private Map<String, Object> value;

    public Map<String, Object> getValue() {
        return value;
    }

    /**
     * Stores the given map reference itself, so later changes made through the caller's map show
     * up here.
     */
    public void setValue(Map<String, Object> value) {
        this.value = value;
    }
}
