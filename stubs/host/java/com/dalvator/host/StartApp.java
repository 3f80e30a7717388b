/*
 * The start: runs the app as the system would, under Robolectric, against the stand-in server:
 * the launcher's WelcomeActivity (catalog sync), the splash with its 2-second timer, then the main
 * screen, saving what each screen shows as target/start-*.png. Run: mvn -B test -Dtest=StartApp
 */
package com.dalvator.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dalvator.dalvator.R;
import com.dalvator.dalvator.ui.WelcomeActivity;
import com.dalvator.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.parseInt(System.getProperty("standin.port", "8765")),
                Paths.get(System.getProperty("standin.data", "stubs/server/data")));
        try {
            Host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName()));
            Activity splash = Host.next();
            System.out.println("saved " + Host.screenshot(splash, "start-splash"));
            Host.pass(Duration.ofSeconds(2));
            Activity main = Host.next();
            RecyclerView lists = main.findViewById(R.id.recyclerView);
            Host.waitFor(() -> lists.getChildCount() > 0 && ((ImageView) lists.getChildAt(0)
                    .findViewById(R.id.play_list_image)).getDrawable() instanceof TransitionDrawable);
            System.out.println("saved " + Host.screenshot(main, "start-main"));
        } finally {
            server.stop();
        }
    }
}
