/*
 * Starts a StandInServer before each Robolectric test and resets the app's static singletons after
 * it, so no test inherits another's server, database helper, download queue, event bus or Glide
 * state. The port comes from the standin.port system property, 8765 by default, and the served
 * directory comes from dataDir(), which subclasses override. Fields are swapped by reflection
 * through create() and setStatic().
 */
package com.dalvator.dalvator;

import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.download.DownloadDBHelper;
import com.dalvator.dalvator.download.DownloadQueue;
import com.dalvator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;

import de.greenrobot.event.EventBus;

/**
 * Runs each test against a fresh stand-in server, and gives each test the app's process-wide
 * singletons anew, as a new process would (Robolectric keeps statics from test to test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    protected Path dataDir() {
        return Paths.get("stubs/server/data");
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Integer.parseInt(System.getProperty("standin.port", "8765")), dataDir());
        // Created when first loaded, with the database helper of that time.
        setStatic(DownloadDBHelper.class, "_INSTANCE", create(DownloadDBHelper.class));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The helper is closed before its static is cleared, so the next test's helper does not
        // share this test's open database.
        LocalDatabaseHelper.getHelper().close();
        setStatic(LocalDatabaseHelper.class, "_instance", null);
        setStatic(DownloadQueue.class, "_Instance", create(DownloadQueue.class));
        setStatic(EventBus.class, "defaultInstance", null);
        // Glide's tearDown is reached by class name through reflection with setAccessible and
        // invoked statically to drop its global state.
        Method tearDown = Class.forName("com.bumptech.glide.Glide").getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    private static Object create(Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
