package com.dalvator.dalvator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.download.DownloadQueue;
import com.dalvator.dalvator.network.ServerApi;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Makes the start-up calls and tracks whether one of the app's activities is in front.
 */
public class SkiApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static SkiApplication sApplication;

    /**
     * Activities resumed and not yet paused.
     */
    private int mResumedActivities = 0;

    public static SkiApplication getApplication() {
        return sApplication;
    }

    public boolean isInFrontground() {
        return mResumedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        registerActivityLifecycleCallbacks(this);
        // The database must exist before DownloadDBHelper loads, and ServerApi before any request.
        LocalDatabaseHelper.init(this);
        ServerApi.init(this);
        DownloadQueue.getInstance().restoreTask();
        // The "register" result arrives in MiPushMessageReceiver.
        MiPushClient.registerPush(this, Constants.MIPUSH_APP_ID, Constants.MIPUSH_APP_KEY);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mResumedActivities--;
    }

    // Only resume and pause matter for isInFrontground.
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // not tracked
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // not tracked
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // not tracked
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // not tracked
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // not tracked
    }
}
