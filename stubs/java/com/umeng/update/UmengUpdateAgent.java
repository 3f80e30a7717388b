/*
 * Stand-in for the Umeng update service (not served by Maven Central): the update check finds no
 * newer version, so nothing is shown or downloaded.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    public static void silentUpdate(Context context) {
        Log.d("UmengUpdateAgent", "silentUpdate: no update for " + context.getPackageName());
    }
}
