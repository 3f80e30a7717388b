/*
 * Keeps one process-wide user-info callback in a static field. setListener replaces it and
 * getListener returns it, or null if nothing has been set.
 */
package com.dalvator.dalvator.network;

public class SNSApi {

    protected static UserInfoListener listener;

    public interface UserInfoListener{
        public void onGetUserInfo(String userId, String userName, String userAvatar);
    }

    public static UserInfoListener getListener() {
        return listener;
    }

    public static void setListener(UserInfoListener listener) {
        SNSApi.listener = listener;
    }
}
