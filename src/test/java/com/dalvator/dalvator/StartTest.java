/*
 * Starts the app the way the launcher does and checks where the start sequence ends: on the main
 * screen with three tabs, or on no new screen when the user backs out of the splash.
 */
package com.dalvator.dalvator;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.dalvator.dalvator.ui.phone.SplashActivity;
import com.dalvator.dalvator.ui.phone.main.ActivityMain;
import com.dalvator.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherEndsOnMainWithThreeTabs() {
        Activity main = Host.launch();

        assertTrue(main instanceof ActivityMain);
        assertEquals("视频", ((RadioButton) main.findViewById(R.id.tab_video)).getText().toString());
        assertEquals("社区", ((RadioButton) main.findViewById(R.id.tab_forum)).getText().toString());
        assertEquals("我", ((RadioButton) main.findViewById(R.id.tab_me)).getText().toString());
        // The pager holds one page per tab, 3 in all.
        assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.video_id_pager)).getAdapter().getCount());
    }

    @Test
    public void backDuringTheSplashOpensNoMainScreenLater() {
        Activity splash = Host.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Host.pass(Duration.ofSeconds(1));
        splash.onBackPressed();
        Host.endFinished();
        // The splash was up 1 s when Back was pressed, and 2 s more goes past the 2 s Host.launch
        // allows the splash timer, so a timer still running would have asked for the main screen.
        Host.pass(Duration.ofSeconds(2));
        // No start request may be left pending.
        assertNull(Host.nextIntent());
    }
}
