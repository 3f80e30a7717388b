/*
 * Entry screen that shows nothing: onCreate starts an asynchronous download of the play list,
 * opens the splash screen on phones, and finishes immediately. The static loadVideoListToLocalDB
 * fetches the list through Volley and parses the JSON with fastjson. It then replaces the cached
 * PlayListInfo rows through cachePlayListIntoDB and posts a PlayListUpdateEvent on the default
 * EventBus. Because the request runs after this activity has finished, the result is handled only
 * through the database and the event.
 */
package com.dalvator.dalvator.ui;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.j256.ormlite.table.TableUtils;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.data.PlayListInfo;
import com.dalvator.dalvator.event.PlayListUpdateEvent;
import com.dalvator.dalvator.model.PlayListModel;
import com.dalvator.dalvator.model.requestResult.GetPlayListResult;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.phone.SplashActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

public class WelcomeActivity extends UIBaseActivity {
    private static final String TAG = "WelcomeActivity";
    private boolean isTablet;

    public static void loadVideoListToLocalDB() {
        // Errors are ignored, so a failed request leaves the previously cached rows in place and
        // posts no event.
        ServerApi.getPlayList(1, 1, 0, 1000, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetPlayListResult getPlayListResult = JSON.parseObject(response, GetPlayListResult.class);
                // The event is posted only after the rows are written, so any subscriber that
                // reacts to it finds the new list already in the database.
                if (getPlayListResult != null) {
                    cachePlayListIntoDB(getPlayListResult);
                    EventBus.getDefault().post(new PlayListUpdateEvent());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

    }

    public static void cachePlayListIntoDB(GetPlayListResult playList) {
        if (playList != null && playList.getRecord() != null) {
            try {
                // Clearing first drops rows left from the previous list; if the clear fails, the
                // error is only printed and the new rows are still written.
                TableUtils.clearTable(LocalDatabaseHelper.getHelper().getConnectionSource(), PlayListInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Each song's position in the server list is stored, starting at 0; for example, the
            // third song gets index 2.
            int index = 0;
            for (PlayListModel model : playList.getRecord().getSonglist()) {
                PlayListInfo info = PlayListInfo.crateSongListInfoFromModel(model);
                info.setIndex(index++);
                if (info != null){
                    LocalDatabaseHelper.getHelper().getSongListInfoRuntimeDAO().createOrUpdate(info);
                }
            }

        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        isTablet = getResources().getBoolean(R.bool.isTablet);
        loadVideoListToLocalDB(); //异步加载视频列表
        // Tablets start no next screen, yet both branches reach finish, so on a tablet the
        // activity closes after only starting the download.
        if (isTablet) {//todo..ipad..
        } else {
            SplashActivity.start(mActivity);
            // Using no_anim for both the enter and exit transitions makes the switch to the splash
            // screen happen without a visible animation.
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
