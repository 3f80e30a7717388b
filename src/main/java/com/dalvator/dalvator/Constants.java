package com.dalvator.dalvator;

/**
 * App-wide constants. Both API bases point at the same server; its port comes from the system
 * property "standin.port" (default 8765).
 */
public class Constants {
    public static final String API_URL = "http://127.0.0.1:" + System.getProperty("standin.port", "8765");
    public static final String VIDEO_API_URL = API_URL;
    /**
     * KS3Utility posts an image's bytes to KS3_UPLOAD_URL + "/" + file name and gets its public URL
     * back as plain text.
     */
    public static final String KS3_UPLOAD_URL = API_URL + "/images";
    /**
     * Most images one post or reply can carry.
     */
    public static final int IMAGE_PICKER_LIMIT = 9;
    /**
     * Push registration ids (placeholders).
     */
    public static final String MIPUSH_APP_ID = "MIPUSH_APP_ID_PLACEHOLDER";
    public static final String MIPUSH_APP_KEY = "MIPUSH_APP_KEY_PLACEHOLDER";
}
