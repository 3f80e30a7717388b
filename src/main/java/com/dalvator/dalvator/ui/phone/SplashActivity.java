/*
 * Splash screen that shows a layout for two seconds, then opens the main activity and finishes
 * itself. The countdown starts in onResume and is cancelled in onPause, so the two seconds run
 * only while the screen is in front. The static start method launches it from any non-null
 * Context.
 */
package com.dalvator.dalvator.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.dalvator.dalvator.R;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.phone.main.ActivityMain;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends UIBaseActivity {
    private static final String TAG = "SplashActivity";


    private final long SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Ticks every 500 ms, but only onFinish acts; each call to start begins a fresh 2000 ms count,
     * so returning to the screen waits the full two seconds again.
     */
    private CountDownTimer mUpdateTimer = new CountDownTimer(SPLASH_DISPLAY_LENGTH, 500) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            ActivityMain.start(mActivity);
            finish();
        }
    };

    public static void start(Context context) {
        // A null context is ignored instead of causing a failure.
        if (context != null) {
            Intent it = new Intent(context, SplashActivity.class);
            context.startActivity(it);
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(mActivity);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUpdateTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Back or leaving stops the countdown, so the main screen opens only from the shown splash.
        mUpdateTimer.cancel();
    }

}
