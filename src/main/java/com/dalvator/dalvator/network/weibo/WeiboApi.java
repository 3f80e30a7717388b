package com.dalvator.dalvator.network.weibo;

import android.content.Intent;

import com.dalvator.dalvator.network.SNSApi;

/**
 * Weibo sign-in. It is not wired into the login screen, so it starts nothing of its own.
 */
public class WeiboApi extends SNSApi {

    /**
     * Whether the activity result belonged to a Weibo sign-in; none is ever started, so never.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
