/*
 * Sends the app's forum, profile and video-catalog calls to the server as signed POST requests
 * over one shared Volley queue. Each public method fills a parameter map and passes it to
 * buildUpRequest. That method adds the common fields and an MD5 signature, and wraps the listeners
 * so that a failed call can fall back to a cached body. The public method then enqueues the
 * result. init must run before any request method, because every one of them calls add on the
 * static queue. Posts, replies and profile edits that carry images first resize them and upload
 * them through KS3Utility, and only send the request once the upload callback returns URLs.
 */
package com.dalvator.dalvator.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.cache.BitmapImageCache;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvator.dalvator.Constants;
import com.dalvator.dalvator.util.KS3Utility;
import com.dalvator.dalvator.util.Utility;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A static holder with no instances: all state sits in the two static fields set by init, and each
 * call is fire-and-forget, with results delivered only through the Volley listeners passed in.
 */
public class ServerApi {


    /**
     * Parameter names for the video endpoints below; "os", "offset", "limit" share their key with
     * the API_PARAM names, so buildUpRequest's common fields overwrite any value put under "os"
     * here.
     */
    private static final String VOLLEY_PARAM_SONGID = "songId";
    private static final String VOLLEY_PARAM_COUNT = "count";
    private static final String VOLLEY_PARAM_PLAYLISTID = "playListId";
    private static final String VOLLEY_PARAM_KEYWORDS = "keyword";
    private static final String VOLLEY_PARAM_APPID = "appId";
    private static final String VOLLEY_PARAM_TYPE = "type";
    /**
     * 视频limit
     */
    private static final String VOLLEY_PARAM_LIMIT = "limit";
    /**
     * 视频索引
     */
    private static final String VOLLEY_PARAM_OFFSET = "offset";

    private static final String VOLLEY_PARAM_OS = "os";
    private static final String VOLLEY_PARAM_VERSION = "versionCode";
    private static final String VOLLEY_PARAM_DEVICE = "device";

    /**
     * Parameter names for the forum and user endpoints; os, version, uuid and channel are filled
     * in by buildUpRequest for every request, not by the public methods.
     */
    private static final String API_PARAM_OS = "os";
    private static final String API_PARAM_VERSION = "version";
    private static final String API_PARAM_UUID = "uuid";
    private static final String API_PARAM_CHANNEL = "channel";
    private static final String API_PARAM_FID = "fid";
    private static final String API_PARAM_LIMIT = "limit";
    private static final String API_PARAM_OFFSET = "offset";
    private static final String API_PARAM_PID = "pid";
    private static final String API_PARAM_TOKEN = "token";
    private static final String API_PARAM_TITLE = "title";
    private static final String API_PARAM_CONTENT= "content";
    private static final String API_PARAM_IMAGES = "images";
    private static final String API_PARAM_SOCIAL_ID = "socialId";
    private static final String API_PARAM_SOCIAL_TYPE = "socialType";
    private static final String API_PARAM_NAME = "name";
    private static final String API_PARAM_AVATAR = "avatar";
    private static final String API_PARAM_BACKGROUND = "background";
    private static final String API_PARAM_LOCATION = "location";
    private static final String API_PARAM_INTRO = "intro";
    private static final String API_PARAM_SKI_TYPE = "skitype";
    private static final String API_PARAM_SKI_LEVEL = "skilevel";
    private static final String API_PARAM_SKI_PREFERENCE = "skipreference";

    /**
     * Video endpoints all hang off Constants.VIDEO_API_URL, while the forum and user endpoints
     * further down use Constants.API_URL.
     */
    private static final String GET_PLAYLIST_URL = Constants.VIDEO_API_URL + "/getplaylist";
    private static final String GET_SONGLIST_URL = Constants.VIDEO_API_URL + "/getsonglistbyplaylistid";
    /**
     * 得到精选集
     */
    private static final String GET_SONGCOLLECTION_URL = Constants.VIDEO_API_URL + "/getchoicesongsbytype";
    private static final String ADD_SONG_PLAY_COUNT = Constants.VIDEO_API_URL + "/addsongplaycount";
    /**
     * 使用关键词搜索
     */
    private static final String GET_SEARCH_SONG_LIST_URL = Constants.VIDEO_API_URL + "/getsongsearch";
    /**
     * 得到远程推荐接口
     */
    private static final String GET_REMOTE_ADVICE_URL = Constants.VIDEO_API_URL + "/getappsearchkeyword";
    /**
     * 得到是否更新
     */
    private static final String GET_UPDATE_MODE_URL = Constants.VIDEO_API_URL + "/getisupgrade";
    /**
     * 顶部广告栏
     */
    private static final String GET_OPERATER_ADVERTISEMENT = Constants.VIDEO_API_URL + "/getappslide";
    /**
     * 更多app
     */
    private static final String GET_MORE_APP = Constants.VIDEO_API_URL + "/getappmore";
    /**
     * 得到更多专题
     */
    private static final String GET_SUBJECT_LIST_URL = Constants.VIDEO_API_URL + "/getspeciallist";
    private static final String ADD_BATCH_SONG_PLAY_COUNT = Constants.VIDEO_API_URL + "/addbatchsongplaycount";
    /**
     * 得到启动页广告
     */
    private static final String GET_SPLASH_ACTIVITY_URL = Constants.VIDEO_API_URL + "/getappbootpage";

    /**
     * Forum and user endpoints; each is posted through buildUpRequest like the video ones, so they
     * carry the same common fields and signature.
     */
    private static final String GET_ALL_FORUM = Constants.API_URL + "/getAllForum";
    private static final String GET_POSTS_BY_FORUM_ID = Constants.API_URL + "/getPostByFid";
    private static final String CREATE_POST = Constants.API_URL + "/createPost";
    private static final String CREATE_POST_REPLY = Constants.API_URL + "/createReply";
    private static final String GET_POSTS_BY_POST_ID = Constants.API_URL + "/getPostById";
    private static final String DELETE_POSTS_BY_POST_ID = Constants.API_URL + "/deletePost";
    private static final String DELETE_POSTS_REPLY_BY_POST_ID = Constants.API_URL + "/deleteReply";
    private static final String DO_SOCIAL_ID_LOGIN_SET_BASE_USER_INFO = Constants.API_URL + "/socialIdLoginSetBaseUserInfo";
    private static final String EDIT_USER_INFO = Constants.API_URL + "/editUserInfo";
    /**
     * volley request queue
     */
    private static RequestQueue sRequestQueue = null;


    /**
     * Image loader built on the same queue as the API calls, with a BitmapImageCache; null until
     * init runs.
     */
    private static SimpleImageLoader sImageLoader = null;

    /**
     * Must be called once with a Context before any other method here; until then both static
     * fields are null and every request method fails with a NullPointerException on
     * sRequestQueue.add. Calling it again replaces the queue and loader, and the cache fallback in
     * buildUpRequest then reads the new queue's cache.
     */
    public static void init(Context context) {
        sRequestQueue = Volley.newRequestQueue(context);
        sImageLoader = new SimpleImageLoader(sRequestQueue, BitmapImageCache.getInstance(null));
    }


    /**
     * Exposes the shared queue so other code can enqueue or cancel its own requests alongside
     * these.
     */
    public static RequestQueue getsRequestQueue() {
        return sRequestQueue;
    }

    public static SimpleImageLoader getImageLoader() {
        return sImageLoader;
    }

    /**
     * Sends only the common fields and signature, since the caller map starts empty; caching stays
     * on, so a failed fetch can replay the last stored forum list.
     */
    public static void getAllForum(Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();


        StringRequest request = buildUpRequest(GET_ALL_FORUM, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }

    /**
     * Pages a forum's posts: offset and limit are passed through unchanged, e.g. offset 20 with
     * limit 10 asks for the third page of ten.
     */
    public static void getPostsByForumId(long fid, int offset, int limit, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(API_PARAM_FID, String.valueOf(fid));
        stringParams.put(API_PARAM_OFFSET, String.valueOf(offset));
        stringParams.put(API_PARAM_LIMIT, String.valueOf(limit));


        StringRequest request = buildUpRequest(GET_POSTS_BY_FORUM_ID, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }


    /**
     * Fetches one post by id; as a read it keeps buildUpRequest's caching, so the error path may
     * replay an earlier body for the same request.
     */
    public static void getPostsByPostId(long pid, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(API_PARAM_PID, String.valueOf(pid));

        StringRequest request = buildUpRequest(GET_POSTS_BY_POST_ID, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }


    /**
     * Creates a post in two phases when images are present: resize and upload them, then send
     * createPost with their URLs. With a null or empty list the request is sent at once. The
     * listener runs on the upload callback in the first case, so the post request is only enqueued
     * after every image has a URL.
     */
    public static void createPost(final String token, final long fid, final String title, final String content, List<String> images, final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        if (images != null && images.size() > 0) {

            // The local file paths are replaced by resized copies before upload; the originals are
            // not what gets sent.
            List<String> resizeImages = Utility.resizeImageFileToUpload(images);
            KS3Utility.uploadImage(resizeImages, null, new KS3Utility.KS3UploadResultListener() {
                @Override
                public void onUploadSucceed(ArrayList<String> imageUrl) {
                    // The uploaded URLs go to the server as one JSON array string, e.g. two images
                    // become ["url1","url2"] under the images key.
                    String imagesJsonString = JSON.toJSONString(imageUrl);
                    Map<String, String> stringParams = new HashMap<String, String>();
                    stringParams.put(API_PARAM_TOKEN, token);
                    stringParams.put(API_PARAM_FID, String.valueOf(fid));
                    stringParams.put(API_PARAM_TITLE, title);
                    stringParams.put(API_PARAM_CONTENT, content);
                    stringParams.put(API_PARAM_IMAGES, imagesJsonString);

                    StringRequest request = buildUpRequest(CREATE_POST, stringParams, listener, errorListener);
                    // Posting is a write, so caching is switched off after buildUpRequest turned
                    // it on.
                    request.setShouldCache(false);

                    sRequestQueue.add(request);
                }

                @Override
                public void onUploadSucceed(String imageUrl) {

                }

                @Override
                public void onUploadFailed() {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(null);
                    }
                }
            });
        } else {
            Map<String, String> stringParams = new HashMap<String, String>();
            stringParams.put(API_PARAM_TOKEN, token);
            stringParams.put(API_PARAM_FID, String.valueOf(fid));
            stringParams.put(API_PARAM_TITLE, title);
            stringParams.put(API_PARAM_CONTENT, content);
            // Without images the key is still sent, as an empty string rather than an empty JSON
            // array, so the signature always includes an images value.
            stringParams.put(API_PARAM_IMAGES, "");

            StringRequest request = buildUpRequest(CREATE_POST, stringParams, listener, errorListener);
            request.setShouldCache(false);

            sRequestQueue.add(request);
        }
    }


    /**
     * Same two-phase flow as createPost, keyed by the parent post id instead of a forum id and
     * without a title.
     */
    public static void createPostReply(final String token, final long pid, final String content, List<String> images, final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        if (images != null && images.size() > 0) {

            List<String> resizeImages = Utility.resizeImageFileToUpload(images);
            KS3Utility.uploadImage(resizeImages, null, new KS3Utility.KS3UploadResultListener() {
                @Override
                public void onUploadSucceed(ArrayList<String> imageUrl) {
                    String imagesJsonString = JSON.toJSONString(imageUrl);
                    Map<String, String> stringParams = new HashMap<String, String>();
                    stringParams.put(API_PARAM_TOKEN, token);
                    stringParams.put(API_PARAM_PID, String.valueOf(pid));
                    stringParams.put(API_PARAM_CONTENT, content);
                    stringParams.put(API_PARAM_IMAGES, imagesJsonString);

                    StringRequest request = buildUpRequest(CREATE_POST_REPLY, stringParams, listener, errorListener);
                    // Replies are writes, so caching is turned off after buildUpRequest enabled
                    // it.
                    request.setShouldCache(false);

                    sRequestQueue.add(request);
                }

                @Override
                public void onUploadSucceed(String imageUrl) {

                }

                @Override
                public void onUploadFailed() {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(null);
                    }
                }
            });
        } else {
            Map<String, String> stringParams = new HashMap<String, String>();
            stringParams.put(API_PARAM_TOKEN, token);
            stringParams.put(API_PARAM_PID, String.valueOf(pid));
            stringParams.put(API_PARAM_CONTENT, content);
            stringParams.put(API_PARAM_IMAGES, "");

            StringRequest request = buildUpRequest(CREATE_POST_REPLY, stringParams, listener, errorListener);
            request.setShouldCache(false);

            sRequestQueue.add(request);
        }
    }



    /**
     * Deletion sends the post id with the user token; caching is off so a failure cannot replay an
     * earlier reply.
     */
    public static void deletePostByPostId(String token, long pid, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(API_PARAM_PID, String.valueOf(pid));
        stringParams.put(API_PARAM_TOKEN, token);

        StringRequest request = buildUpRequest(DELETE_POSTS_BY_POST_ID, stringParams, listener, errorListener);
        request.setShouldCache(false);

        sRequestQueue.add(request);
    }


    /**
     * Same parameters as deletePostByPostId but posted to the reply-deletion endpoint.
     */
    public static void deletePostReplyByPostId(String token, long pid, Response.Listener<String> listener, Response.ErrorListener errorListener){
        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(API_PARAM_PID, String.valueOf(pid));
        stringParams.put(API_PARAM_TOKEN, token);

        StringRequest request = buildUpRequest(DELETE_POSTS_REPLY_BY_POST_ID, stringParams, listener, errorListener);
        request.setShouldCache(false);

        sRequestQueue.add(request);
    }


    /**
     * Unlike the other user calls this one keeps caching on, so a failed call can hand the
     * listener an earlier cached reply. A null name or avatar is put into the map as null and
     * enters the signature as the text "null".
     */
    public static void setDoSocialIdLoginSetBaseUserInfo(String socialId, int socialType, String name, String avatar, Response.Listener<String> listener, Response.ErrorListener errorListener){
        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(API_PARAM_SOCIAL_ID, socialId);
        stringParams.put(API_PARAM_SOCIAL_TYPE, String.valueOf(socialType));
        stringParams.put(API_PARAM_NAME, name);
        stringParams.put(API_PARAM_AVATAR, avatar);

        StringRequest request = buildUpRequest(DO_SOCIAL_ID_LOGIN_SET_BASE_USER_INFO, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }


    /**
     * Sends only the profile fields the caller set: null strings and ski values of zero or less
     * are left out. At most one image is uploaded. When a background path is given it alone is
     * uploaded and sent, and the avatar argument is ignored. Otherwise an avatar path is uploaded,
     * and with neither the request is sent straight away.
     */
    public static void doEditUserInfo(final String token, final String name, final String avatar, String background, final String location, final String intro, final int ski_type, final int ski_level, final int ski_preference, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // The map is final because the upload callbacks below add the image URL to it later, after
        // this method has returned.
        final Map<String, String> stringParams = new HashMap<String, String>();
        if (token != null) {
            stringParams.put(API_PARAM_TOKEN, token);
        }
        if (name != null) {
            stringParams.put(API_PARAM_NAME, name);
        }

        if (location != null) {
            stringParams.put(API_PARAM_LOCATION, location);
        }

        if (intro != null) {
            stringParams.put(API_PARAM_INTRO, intro);
        }

        // A zero means unchanged: e.g. ski_level 0 sends no skilevel key, while 2 sends
        // skilevel=2.
        if (ski_type > 0) {
            stringParams.put(API_PARAM_SKI_TYPE, String.valueOf(ski_type));
        }

        if (ski_level > 0) {
            stringParams.put(API_PARAM_SKI_LEVEL, String.valueOf(ski_level));
        }

        if (ski_preference > 0) {
            stringParams.put(API_PARAM_SKI_PREFERENCE, String.valueOf(ski_preference));
        }

        // Backgrounds are resized to 960 by 1280 before upload, avatars below to 640 by 640.
        if(background != null) {
            String resizeImage = Utility.resizeImageFileToUpload(background, 960, 1280);
            KS3Utility.uploadImage(resizeImage, new KS3Utility.KS3UploadResultListener() {
                @Override
                public void onUploadSucceed(ArrayList<String> imageUrl) {

                }

                @Override
                public void onUploadSucceed(String imageUrl) {
                    if(imageUrl != null){
                        // The URL is added before buildUpRequest runs, so it is covered by the
                        // signature; a key added after the request is built would not be.
                        stringParams.put(API_PARAM_BACKGROUND, imageUrl);

                        StringRequest request = buildUpRequest(EDIT_USER_INFO, stringParams, listener, errorListener);
                        request.setShouldCache(false);
                        sRequestQueue.add(request);
                    }
                }

                @Override
                public void onUploadFailed() {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(null);
                    }
                }
            });
        }else if (avatar != null) {
            String resizeImage = Utility.resizeImageFileToUpload(avatar, 640, 640);
            KS3Utility.uploadImage(resizeImage, new KS3Utility.KS3UploadResultListener() {
                @Override
                public void onUploadSucceed(ArrayList<String> imageUrl) {

                }

                @Override
                public void onUploadSucceed(String imageUrl) {
                    if(imageUrl != null){
                        stringParams.put(API_PARAM_AVATAR, imageUrl);

                        StringRequest request = buildUpRequest(EDIT_USER_INFO, stringParams, listener, errorListener);
                        request.setShouldCache(false);
                        sRequestQueue.add(request);
                    }
                }

                @Override
                public void onUploadFailed() {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(null);
                    }
                }
            });
        }else{
            StringRequest request = buildUpRequest(EDIT_USER_INFO, stringParams, listener, errorListener);
            request.setShouldCache(false);

            sRequestQueue.add(request);
        }
    }


    /**
     * Asks whether the given app id needs an upgrade; the listener receives the raw response
     * string.
     */
    public static void getUpdateMode(int appId, Response.Listener<String> listener, Response.ErrorListener errorListener) {


        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_APPID, String.valueOf(appId));

        StringRequest request = buildUpRequest(GET_UPDATE_MODE_URL, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }

    /**
     * Pages playlists of one type for an app id. It is the only method here that changes force
     * request after building.
     */
    public static void getPlayList(final int type, int appId, int offset, int limit, final Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_TYPE, String.valueOf(type));
        stringParams.put(VOLLEY_PARAM_APPID, String.valueOf(appId));
        stringParams.put(VOLLEY_PARAM_OFFSET, String.valueOf(offset));
        stringParams.put(VOLLEY_PARAM_LIMIT, String.valueOf(limit));

        StringRequest request = buildUpRequest(GET_PLAYLIST_URL, stringParams, listener, errorListener);

        // Overrides the force flag that buildUpRequest sets to true, leaving everything else about
        // the request as built.
        request.setForceRequest(false);

        sRequestQueue.add(request);
    }

    /**
     * Pages the songs of one playlist using offset and limit.
     */
    public static void getSongList(int playListId, int offset, int limit, final Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_PLAYLISTID, String.valueOf(playListId));
        stringParams.put(VOLLEY_PARAM_OFFSET, String.valueOf(offset));
        stringParams.put(VOLLEY_PARAM_LIMIT, String.valueOf(limit));

        StringRequest request = buildUpRequest(GET_SONGLIST_URL, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }


    /**
     * Keyword search; String.valueOf passes the text through, and a null keyword becomes the
     * literal text "null" in both the request and the signature.
     */
    public static void getSearchSongList(String keyWords, int appId, int type, int offset, int limit, final Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_KEYWORDS, String.valueOf(keyWords));
        stringParams.put(VOLLEY_PARAM_TYPE, String.valueOf(type));
        stringParams.put(VOLLEY_PARAM_OFFSET, String.valueOf(offset));
        stringParams.put(VOLLEY_PARAM_LIMIT, String.valueOf(limit));
        stringParams.put(VOLLEY_PARAM_APPID, String.valueOf(appId));

        StringRequest request = buildUpRequest(GET_SEARCH_SONG_LIST_URL, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }

    /**
     * Fetches the server-side keyword suggestions for an app, paged like the other lists.
     */
    public static void getRemoteAdviceSongList(int appId, int type, int offset, int limit, final Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_TYPE, String.valueOf(type));
        stringParams.put(VOLLEY_PARAM_OFFSET, String.valueOf(offset));
        stringParams.put(VOLLEY_PARAM_LIMIT, String.valueOf(limit));
        stringParams.put(VOLLEY_PARAM_APPID, String.valueOf(appId));

        StringRequest request = buildUpRequest(GET_REMOTE_ADVICE_URL, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }

    /**
     * Builds exactly the same request as the four-argument getSongList; canRefreash does not enter
     * the parameters or the request settings.
     */
    public static void getSongList(int playListId, int offset, int limit, boolean canRefreash, final Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_PLAYLISTID, String.valueOf(playListId));
        stringParams.put(VOLLEY_PARAM_OFFSET, String.valueOf(offset));
        stringParams.put(VOLLEY_PARAM_LIMIT, String.valueOf(limit));

        StringRequest request = buildUpRequest(GET_SONGLIST_URL, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }


    /**
     * Pages the chosen-songs collection for one type and app id.
     */
    public static void getCollectionSongList(int type, int appId, int offset, int limit, final Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_TYPE, String.valueOf(type));
        stringParams.put(VOLLEY_PARAM_APPID, String.valueOf(appId));
        stringParams.put(VOLLEY_PARAM_OFFSET, String.valueOf(offset));
        stringParams.put(VOLLEY_PARAM_LIMIT, String.valueOf(limit));

        StringRequest request = buildUpRequest(GET_SONGCOLLECTION_URL, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }


    /**
     * Slide list for the top banner; os and versionCode are fixed here, and a null device becomes
     * the text "null" through String.valueOf.
     */
    public static void getOperaterAdapterList(int appId, String device, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_APPID, String.valueOf(appId));
        stringParams.put(VOLLEY_PARAM_DEVICE, String.valueOf(device));
        stringParams.put(VOLLEY_PARAM_OS, "android");
        // versionCode is a separate key from the version field buildUpRequest adds, so both carry
        // 904 in the request.
        stringParams.put(VOLLEY_PARAM_VERSION, String.valueOf(904));

        StringRequest request = buildUpRequest(GET_OPERATER_ADVERTISEMENT, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }

    /**
     * The os argument is put under "os", which buildUpRequest then overwrites with "android", so
     * the value the caller passes is not what the server receives.
     */
    public static void getMoreAPPList(int appId, String device, String os, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_APPID, String.valueOf(appId));
        stringParams.put(VOLLEY_PARAM_DEVICE, String.valueOf(device));
        stringParams.put(VOLLEY_PARAM_OS, String.valueOf(os));
        stringParams.put(VOLLEY_PARAM_VERSION, String.valueOf(904));

        StringRequest request = buildUpRequest(GET_MORE_APP, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }


    /**
     * Fetches the boot-page image data with the same fixed os and versionCode fields as the banner
     * call.
     */
    public static void getSplashActivityImageUrl(int appId, String device, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_APPID, String.valueOf(appId));
        stringParams.put(VOLLEY_PARAM_DEVICE, String.valueOf(device));
        stringParams.put(VOLLEY_PARAM_OS, "android");
        stringParams.put(VOLLEY_PARAM_VERSION, String.valueOf(904));

        StringRequest request = buildUpRequest(GET_SPLASH_ACTIVITY_URL, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }


    /**
     * 得到更多专题
     */
    public static void getSubjectList(int appId, int type, int offset, int limit, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Sends app id, type, offset and limit for one page of the topic list.
        Map<String, String> stringParams = new HashMap<String, String>();

        stringParams.put(VOLLEY_PARAM_APPID, String.valueOf(appId));
        stringParams.put(VOLLEY_PARAM_TYPE, String.valueOf(type));
        stringParams.put(VOLLEY_PARAM_OFFSET, String.valueOf(offset));
        stringParams.put(VOLLEY_PARAM_LIMIT, String.valueOf(limit));

        StringRequest request = buildUpRequest(GET_SUBJECT_LIST_URL, stringParams, listener, errorListener);

        sRequestQueue.add(request);
    }




    /**
     * 增加单个视频的播放次数
     */
    public static void addPlayCount(int songId, int songCount, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        // Reports a play count for one song id; caching is turned off since this is a write.
        Map<String, String> stringParams = new HashMap<String, String>();

        stringParams.put(VOLLEY_PARAM_SONGID, String.valueOf(songId));
        stringParams.put(VOLLEY_PARAM_COUNT, String.valueOf(songCount));

        StringRequest request = buildUpRequest(ADD_SONG_PLAY_COUNT, stringParams, listener, errorListener);
        request.setShouldCache(false);

        sRequestQueue.add(request);
    }


    /**
     * Key for the batch play-count body, which the caller has already serialized to JSON.
     */
    private static final String VOLLEY_PARAM_playCountInfoJson = "playCountInfoJson";

    /**
     * Batch form of addPlayCount: one request carries the counts for many songs as a single JSON
     * string, so the whole batch succeeds or fails together.
     */
    public static void updateRecord(String playCountInfoJson, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String, String> stringParams = new HashMap<String, String>();
        stringParams.put(VOLLEY_PARAM_playCountInfoJson, playCountInfoJson);

        StringRequest request = buildUpRequest(ADD_BATCH_SONG_PLAY_COUNT, stringParams, listener, errorListener);
        request.setShouldCache(false);

        sRequestQueue.add(request);

    }


    /**
     * Builds every request used here: it wraps the listeners, adds the common fields, signs the
     * parameters and applies default cache and force settings. Callers may change those settings
     * afterwards. The caller's map is modified in place, gaining os, version, uuid, channel and
     * sign.
     */
    private static StringRequest buildUpRequest(String url, Map<String, String> params, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // The listeners are attached after construction because the error listener needs the final
        // request reference to look up its cache key.
        final StringRequest request = new StringRequest(Request.Method.POST, url, null, null);
        request.setListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        });

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The caller's error listener always runs first; if the queue's cache then holds a
                // body for this request, the success listener also fires with it. A caller can
                // therefore see onErrorResponse followed by onResponse for one call. Both
                // listeners are invoked without null checks, so both must be non-null.
                errorListener.onErrorResponse(error);
                if (request == null) return;
                // 请求错误了,查看是否有缓存
                Cache.Entry entry = sRequestQueue.getCache().get(request.getCacheKey());
                if (entry != null && entry.data != null) {
                    // 有缓存,则解析出数据回调给listener
                    String response = new String(entry.data, Charset.forName("utf-8"));
                    listener.onResponse(response);
                }
            }
        });

        // These four fields go into every request and overwrite any caller value under the same
        // keys before signing.
        params.put(API_PARAM_OS, "android");
        params.put(API_PARAM_VERSION, String.valueOf(904));
        params.put(API_PARAM_UUID, Utility.getUUID());
        params.put(API_PARAM_CHANNEL, "idreamo");

        // Entries are sorted by key with String.compareTo so the signature does not depend on
        // HashMap iteration order.
        List<Map.Entry<String,String>> contentMapEntryList = new ArrayList<Map.Entry<String,String>>(params.entrySet());
        Collections.sort(contentMapEntryList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> firstMapEntry, Map.Entry<String, String> secondMapEntry) {
                return firstMapEntry.getKey().compareTo(secondMapEntry.getKey());
            }
        });

        // 按参数名排序后拼接所有参数值,再加盐计算签名
        StringBuilder sb = new StringBuilder();
        // Only values are concatenated, in key order, with no separators. E.g. fid 3, offset 0,
        // limit 20 sort to channel, fid, limit, offset, os, uuid, version, giving "idreamo" + "3"
        // + "20" + "0" + "android" + uuid + "904", then the salt. A null value would be appended
        // as the text "null".
        if (contentMapEntryList != null && contentMapEntryList.size() > 0) {
            for (int i = 0; i < contentMapEntryList.size(); i++) {
                sb.append(contentMapEntryList.get(i).getValue());
            }
            sb.append("SIGN_SALT_PLACEHOLDER");
        }

        // The sign entry is added after hashing, so it is never part of its own input; the server
        // must rebuild the same string to check it.
        String md5 = Utility.getMD5(sb.toString());
        params.put("sign", md5);

        request.setParams(params);
        // Responses are cached so the error path above has a stored body to fall back on. The
        // create, delete, edit and play-count calls turn this off after building, so a failed
        // write never gets an earlier reply.
        request.setShouldCache(true);
        // Force request is set to true for every request built here; getPlayList is the only
        // caller shown that switches it back off.
        request.setForceRequest(true);


        return request;
    }
}
