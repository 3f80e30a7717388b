package com.dalvator.dalvator.network.wechat;

import android.util.Log;

import com.dalvator.dalvator.network.SNSApi;

import java.util.Properties;

import stubs.wechat.WeChatSignIn;

/**
 * WeChat sign-in. The account comes from the sign-in stand-in; its uid, name and avatar go to the
 * listener set with setListener.
 */
public class WXApi extends SNSApi {
    private static final String TAG = "WXApi";

    public static void loginWithWX() {
        Properties account = WeChatSignIn.account();
        if (account == null) {
            // The listener has no failure callback, so a sign-in that cannot start ends here.
            Log.w(TAG, "WeChat sign-in is not available");
            return;
        }
        if (listener != null) {
            listener.onGetUserInfo(account.getProperty("uid"), account.getProperty("name"), account.getProperty("avatar"));
        }
    }
}
