/*
 * Bean for one user's profile, filled from the server's JSON through setters named after its keys.
 * A key missing from the response leaves its string field null. It also leaves skitype, skilevel
 * and skipreference at Java's default 0, which reads as not chosen.
 */
package com.dalvator.dalvator.model;

/**
 * A user's public profile; for the logged-in user it comes back from login and profile edits.
 * skitype 0..2, skilevel 0..5, skipreference 0..3, where 0 means not chosen.
 */
public class PostUserInfo {
    /**
     * Kept as a long, like the signed-in id in Preferences, so ids beyond int range survive.
     */
    private long uid;
    private String name;
    private String avatar;
    private String background;
    private String intro;
    private String location;
    /**
     * These three are ints here, while Preferences stores the same values as strings.
     */
    private int skitype;
    private int skilevel;
    private int skipreference;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSkitype() {
        return skitype;
    }

    public void setSkitype(int skitype) {
        this.skitype = skitype;
    }

    public int getSkilevel() {
        return skilevel;
    }

    public void setSkilevel(int skilevel) {
        this.skilevel = skilevel;
    }

    public int getSkipreference() {
        return skipreference;
    }

    public void setSkipreference(int skipreference) {
        this.skipreference = skipreference;
    }
}
