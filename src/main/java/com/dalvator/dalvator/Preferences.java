/*
 * Keeps the signed-in user's session and profile, plus the player settings, in one private
 * SharedPreferences file. Each getter reads straight from that file and each setter writes one
 * key, so instances hold nothing beyond the handle and any number can be made from any Context.
 * The profile numbers (style, level and preference) are stored as strings and read back as "0"
 * when absent. The other strings read back as null when absent.
 */
package com.dalvator.dalvator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's profile and the player/download settings, kept in SharedPreferences.
 * Storing null removes a value.
 */
public class Preferences {
    /**
     * Renaming this file name or any key below leaves values already stored on devices
     * unreachable.
     */
    private static final String PREFS_NAME = "ski_preferences";
    private static final String KEY_USER_ID = "ski_user_id";
    private static final String KEY_USER_TOKEN = "ski_user_token";
    private static final String KEY_USER_NAME = "ski_user_name";
    private static final String KEY_USER_IMAGE = "ski_user_image";
    private static final String KEY_USER_BACKGROUND = "ski_user_background";
    private static final String KEY_USER_INTRO = "ski_user_intro";
    private static final String KEY_USER_LOCATION = "ski_user_location";
    private static final String KEY_USER_STYLE = "ski_user_style";
    private static final String KEY_USER_LEVEL = "ski_user_level";
    private static final String KEY_USER_PREFERENCE = "ski_user_preference";
    private static final String KEY_WIFI_ONLY = "wifi_only";
    private static final String KEY_PLAY_CONTROL = "play_control";
    private static final String KEY_TIME_LIMIT = "time_limit";
    private static final String KEY_SINGLE_CYCLE = "single_cycle";

    private final SharedPreferences mPrefs;

    private Preferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper; the framework caches the SharedPreferences behind it.
     */
    public static Preferences getPreferences(Context context) {
        return new Preferences(context);
    }

    private void putString(String key, String value) {
        // apply() updates the in-memory copy at once, so the next read sees the value, but writes
        // to disk in the background and reports no failure.
        mPrefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Style, level and preference are parsed with Integer.valueOf by their readers, so "0" (unset)
     * stands in for a missing value.
     */
    private String getNumber(String key) {
        String value = mPrefs.getString(key, null);
        // Only a missing key becomes "0"; a stored empty string comes back as "" unchanged.
        return value == null ? "0" : value;
    }

    public long getSkiUserId() {
        // -1 marks that no user id has been stored.
        return mPrefs.getLong(KEY_USER_ID, -1L);
    }

    public void setSkiUserId(long id) {
        // The id is stored as a long, unlike the string fields, so it cannot be removed by storing
        // null.
        mPrefs.edit().putLong(KEY_USER_ID, id).apply();
    }

    public String getSkiUserToken() {
        // Null until a token has been stored.
        return mPrefs.getString(KEY_USER_TOKEN, null);
    }

    public void setSkiUserToken(String token) {
        putString(KEY_USER_TOKEN, token);
    }

    public String getSkiUserName() {
        return mPrefs.getString(KEY_USER_NAME, null);
    }

    public void setSkiUserName(String name) {
        putString(KEY_USER_NAME, name);
    }

    public String getSkiUserImage() {
        return mPrefs.getString(KEY_USER_IMAGE, null);
    }

    public void setSkiUserImage(String image) {
        putString(KEY_USER_IMAGE, image);
    }

    public String getSkiUserBackground() {
        return mPrefs.getString(KEY_USER_BACKGROUND, null);
    }

    public void setSkiUserBackground(String background) {
        putString(KEY_USER_BACKGROUND, background);
    }

    public String getSkiUserIntro() {
        return mPrefs.getString(KEY_USER_INTRO, null);
    }

    public void setSkiUserIntro(String intro) {
        putString(KEY_USER_INTRO, intro);
    }

    public String getSkiUserLocation() {
        return mPrefs.getString(KEY_USER_LOCATION, null);
    }

    public void setSkiUserLocation(String location) {
        putString(KEY_USER_LOCATION, location);
    }

    public String getSkiUserStyle() {
        return getNumber(KEY_USER_STYLE);
    }

    public void setSkiUserStyle(String style) {
        putString(KEY_USER_STYLE, style);
    }

    public String getSkiUserLevel() {
        return getNumber(KEY_USER_LEVEL);
    }

    public void setSkiUserLevel(String level) {
        putString(KEY_USER_LEVEL, level);
    }

    public String getSkiUserPreference() {
        return getNumber(KEY_USER_PREFERENCE);
    }

    public void setSkiUserPreference(String preference) {
        putString(KEY_USER_PREFERENCE, preference);
    }

    /**
     * Download and stream over Wi-Fi only. Nothing in the app sets it, so it is false unless stored.
     */
    public boolean getWifiOnly() {
        return mPrefs.getBoolean(KEY_WIFI_ONLY, false);
    }

    public boolean getPlayControl() {
        return mPrefs.getBoolean(KEY_PLAY_CONTROL, false);
    }

    public void setPlayControl(boolean playControl) {
        putBoolean(KEY_PLAY_CONTROL, playControl);
    }

    /**
     * Number of videos before the rest screen (5, 10 or 15); anything else means no limit.
     */
    public int getTimeLimit() {
        // The default 0 is none of 5, 10 or 15, so there is no limit until a value is stored; this
        // class has no setter for it.
        return mPrefs.getInt(KEY_TIME_LIMIT, 0);
    }

    /**
     * Single-cycle mode: completion repeats the video. The player starts in it until a mode is stored.
     */
    public boolean getSingleCycle() {
        // True by default, so completion repeats the video until setSingleCycle stores false.
        return mPrefs.getBoolean(KEY_SINGLE_CYCLE, true);
    }

    public void setSingleCycle(boolean singleCycle) {
        putBoolean(KEY_SINGLE_CYCLE, singleCycle);
    }
}
