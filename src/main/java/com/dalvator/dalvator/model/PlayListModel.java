/*
 * Serializable plain bean for one playlist: id, name, owning app id, song count, type, status,
 * weight and several image strings. Each field has a getter and a setter that store and return it
 * with no checks, defaults or derived values.
 */
package com.dalvator.dalvator.model;

import java.io.Serializable;

/**
 * Java serialization can write these objects; with no serialVersionUID declared, the JVM derives
 * one from the class shape, so adding or renaming fields changes it and breaks reading older
 * serialized copies.
 */
public class PlayListModel implements Serializable{
    private long id;
    private String song_list_name;
    private int app_id;
    private int song_count;
    /**
     * An unchecked int code; this class defines no allowed values for it.
     */
    private int song_list_type;
    private String song_list_image;
    private String song_list_fm_image;
    private String song_list_dian_image;
    /**
     * Held separately from the image strings; nothing here joins it to them, so any combining
     * happens in the caller.
     */
    private String song_list_image_suffix;
    /**
     * Any int is accepted; the class attaches no meaning to particular values.
     */
    private int song_list_status;
    /**
     * Stored only; nothing in this class sorts or compares playlists by it.
     */
    private int weight;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSong_list_name() {
        return song_list_name;
    }

    public void setSong_list_name(String song_list_name) {
        this.song_list_name = song_list_name;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public int getSong_count() {
        return song_count;
    }

    public void setSong_count(int song_count) {
        this.song_count = song_count;
    }

    public int getSong_list_type() {
        return song_list_type;
    }

    public void setSong_list_type(int song_list_type) {
        this.song_list_type = song_list_type;
    }

    public String getSong_list_image() {
        return song_list_image;
    }

    public void setSong_list_image(String song_list_image) {
        this.song_list_image = song_list_image;
    }

    public String getSong_list_fm_image() {
        return song_list_fm_image;
    }

    public void setSong_list_fm_image(String song_list_fm_image) {
        this.song_list_fm_image = song_list_fm_image;
    }

    public String getSong_list_dian_image() {
        return song_list_dian_image;
    }

    public void setSong_list_dian_image(String song_list_dian_image) {
        this.song_list_dian_image = song_list_dian_image;
    }

    public String getSong_list_image_suffix() {
        return song_list_image_suffix;
    }

    public void setSong_list_image_suffix(String song_list_image_suffix) {
        this.song_list_image_suffix = song_list_image_suffix;
    }

    public int getSong_list_status() {
        return song_list_status;
    }

    public void setSong_list_status(int song_list_status) {
        this.song_list_status = song_list_status;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
