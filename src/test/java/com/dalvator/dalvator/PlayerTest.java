/*
 * Drives the video player screen end to end under Robolectric against the local media server from
 * AppTest. Each test opens list 30 from the video tab, taps a row and takes the started player
 * activity from Host. No real playback happens: tests call the prepared, completion and error
 * listeners of the shadowed VideoView by hand and read the path it was given. Downloads, play
 * records and cache rows are checked through the app's database helper. Host.waitFor and Host.pass
 * run the main looper, so background results and timers fire between steps.
 */
package com.dalvator.dalvator;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCache;
import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.data.SongDownloadInfo;
import com.dalvator.dalvator.ui.phone.player.ActivityVideoPlayer;
import com.dalvator.dalvator.util.Utility;
import com.dalvator.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static com.dalvator.dalvator.DownloadTest.finished;
import static com.dalvator.dalvator.DownloadTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {

    /**
     * Set by play() to the most recently opened player; play() must run before any helper that
     * reads it.
     */
    private ActivityVideoPlayer player;
    /**
     * Robolectric shadow of the player's VideoView: it records the path set on the view and
     * exposes the listeners the player registered, which the tests call to simulate prepared,
     * completed and failed playback.
     */
    private ShadowVideoView view;

    /** List 30 with v302 downloaded. */
    private static RecyclerView listWithV302Downloaded() {
        RecyclerView videos = VideoTabTest.openList30();
        // Row 1 is v302; its action icon starts a download, and finished(302) waits until that
        // download's row is complete.
        videos.getChildAt(1).findViewById(R.id.video_action).performClick();
        Host.waitFor(() -> finished(302));
        return videos;
    }

    private void play(RecyclerView videos, int row) {
        // A row click only records a start request; Host.next() then creates and resumes the
        // player, pausing and stopping the playlist below it.
        videos.getChildAt(row).performClick();
        player = Host.next();
        view = shadowOf((VideoView) player.findViewById(R.id.video_view));
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.video_player_title)).getText().toString();
    }

    /** The player's buttons take one tap per 800 ms of wall time. */
    private void tap(int id) throws InterruptedException {
        Thread.sleep(800);
        player.findViewById(id).performClick();
    }

    private String media(String file) {
        // The server's own URL with no proxy in between, to compare against the path the player
        // actually plays.
        return "http://127.0.0.1:" + server.port() + "/media/" + file;
    }

    @Test
    public void playsStreamedThenDownloadedAlongTheListAndOnCompletion() throws Exception {
        play(listWithV302Downloaded(), 0);
        // streamed through the local cache proxy
        assertTrue(view.getVideoPath(), view.getVideoPath().matches("http://127\\.0\\.0\\.1:\\d+/media/v301\\.mp4"));
        // The port differs from the server's, so the player reads v301 through its cache proxy
        // rather than straight from the server.
        assertNotEquals(media("v301.mp4"), view.getVideoPath());
        // A 10000 ms duration is what makes the time label read 00:10 below.
        view.setDuration(10000);
        view.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Streaming all of v301 through the cache completes its download row, so v301 counts as
        // downloaded from here on.
        Host.waitFor(() -> finished(301));
        Host.pass(Duration.ofSeconds(2));
        assertEquals("00:10", ((TextView) player.findViewById(R.id.video_player_time_status)).getText().toString());
        // Secondary progress shows the buffered share, which is 100 once the cache holds the whole
        // file.
        assertEquals(100, ((ProgressBar) player.findViewById(R.id.video_player_progress)).getSecondaryProgress());

        tap(R.id.video_player_move_to_next);
        // v302 is downloaded, so the next video plays from its local file, not through the proxy.
        assertEquals(row(302).getSong_local_path(), view.getVideoPath());
        // what the stream's cache last reported does not stall the downloaded file
        cacheListener().onCacheDataAvailable(3);
        view.getOnPreparedListener().onPrepared(new MediaPlayer());
        Host.pass(Duration.ofSeconds(2));
        assertTrue(((VideoView) player.findViewById(R.id.video_view)).isPlaying());
        tap(R.id.video_player_play_last);
        // Going back to v301 now plays its local file, because the finished stream cache turned it
        // into a download.
        assertEquals(row(301).getSong_local_path(), view.getVideoPath());

        ListView list = player.findViewById(R.id.lv_song_player_list);
        player.findViewById(R.id.video_player_list).performClick();
        // each thumbnail that arrives lays the list out again, which restarts its 5 s hide timer
        Host.waitFor(() -> list.getChildCount() == 3 && thumbnail(list, 0) && thumbnail(list, 1) && thumbnail(list, 2));
        // Six seconds outlasts the 5 s hide timer that the last thumbnail's layout restarted.
        Host.pass(Duration.ofSeconds(6));
        assertEquals(View.GONE, list.getVisibility());
        player.findViewById(R.id.video_player_list).performClick();
        Host.pass(Duration.ofMillis(100));
        // Row 2 is the third video; choosing it sets its title and hides the list at once.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("急停", title());
        assertEquals(View.GONE, list.getVisibility());

        tap(R.id.video_player_option); // list mode: completion moves on
        // Completion on the last of the three videos wraps round to the first: v301 again, played
        // from its local file.
        view.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("换刃", title());
        assertEquals(row(301).getSong_local_path(), view.getVideoPath());
    }

    /** The listener the player handed the video cache, called as the cache reports. */
    private CacheListener cacheListener() throws Exception {
        // Both private fields are read by name, so renaming proxyCache in the player or mListener
        // in HttpProxyCache makes this throw NoSuchFieldException.
        Field proxy = ActivityVideoPlayer.class.getDeclaredField("proxyCache");
        proxy.setAccessible(true);
        Field listener = HttpProxyCache.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (CacheListener) listener.get(proxy.get(player));
    }

    private static boolean thumbnail(ListView list, int row) {
        // True once any drawable is set on the row's image.
        return ((ImageView) list.getChildAt(row).findViewById(R.id.item_iv_play_list_image)).getDrawable() != null;
    }

    private int modeIcon() {
        // The resource id the option button's drawable was created from, which tells single mode
        // from list mode.
        return shadowOf(((ImageView) player.findViewById(R.id.video_player_option)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void modeButtonSwitchesRepeatToNextAndTheModeIsKeptForTheNextOpen() throws Exception {
        RecyclerView videos = VideoTabTest.openList30();
        play(videos, 0);
        // a new install starts in single mode: completion repeats the video
        assertEquals(R.drawable.song_play_single, modeIcon());
        // In single mode completion replays the same video, so the title stays on the first video.
        view.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("换刃", title());
        // One tap switches to list mode: the icon changes, and completion now moves on to the
        // second video.
        tap(R.id.video_player_option);
        assertEquals(R.drawable.song_play_all_play_list, modeIcon());
        view.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("立刃转弯", title());

        // Backing out and reopening the same row creates a new player, which must read the mode
        // the earlier player stored.
        tap(R.id.video_player_back);
        Host.endFinished();
        play(videos, 0);
        assertEquals(R.drawable.song_play_all_play_list, modeIcon());
        view.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("立刃转弯", title());
    }

    @Test
    public void aStoredVideoLimitHoldsOnEachOpeningAndItsRestScreenStaysOnAReturn() throws Exception {
        // five videos a session in list mode, as a setting stores them
        RuntimeEnvironment.getApplication().getSharedPreferences("ski_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("play_control", true).putInt("time_limit", 5).putBoolean("single_cycle", false).commit();
        RecyclerView videos = VideoTabTest.openList30();
        play(videos, 0);
        // The first open and close comes before the counted session, which shows the limit holds
        // on a later opening too.
        tap(R.id.video_player_back);
        Host.endFinished();
        play(videos, 0);
        // Five completions reach the stored limit of 5, which brings up the rest screen.
        for (int i = 0; i < 5; i++) {
            view.getOnCompletionListener().onCompletion(new MediaPlayer());
        }
        View rest = player.findViewById(R.id.video_rest);
        assertEquals(View.VISIBLE, rest.getVisibility());
        // the user leaves the app and comes back
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Runs the full leave-and-return lifecycle in the order the system uses.
        system.callActivityOnPause(player);
        system.callActivityOnStop(player);
        system.callActivityOnRestart(player);
        system.callActivityOnStart(player);
        system.callActivityOnResume(player);
        // The return must neither hide the rest screen nor restart playback.
        assertEquals(View.VISIBLE, rest.getVisibility());
        assertFalse(((VideoView) player.findViewById(R.id.video_view)).isPlaying());
    }

    @Test
    public void offlineWithNothingDownloadedTheListStillOpensAndTheBackKeyEndsItsTimers() {
        RecyclerView videos = VideoTabTest.openList30();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        play(videos, 0);
        ListView list = player.findViewById(R.id.lv_song_player_list);
        player.findViewById(R.id.video_player_list).performClick();
        // The list still fills its three rows, with nothing downloaded and no network.
        Host.waitFor(() -> list.getChildCount() == 3);
        // Back finishes the player, and endFinished destroys it; that teardown must also cancel
        // the list's hide timer.
        player.onBackPressed();
        Host.endFinished();
        // the list's hide timer ended with the screen
        Host.pass(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void wholeCacheWritesAFinishedRowOrFinishesAWaitingDownload() throws Exception {
        // A waiting download row for v303 with a placeholder local path, so the test can watch the
        // cache replace that path.
        LocalDatabaseHelper.getHelper().getSongDownloadInfoRuntimeDAO().create(new SongDownloadInfo(303, 1, "急停", 0, null, null,
                media("v303.mp4"), null, 0, null, "/queued/v303", false, 0, 1, 0));
        RecyclerView videos = listWithV302Downloaded();
        play(videos, 0);
        Host.waitFor(() -> finished(301));
        String movies = RuntimeEnvironment.getApplication().getExternalFilesDir("Movies").getPath();
        // The finished file goes into the app's external Movies directory, named by the cache key
        // of the stream URL.
        assertEquals(movies + "/" + Utility.getCacheKey(media("v301.mp4")), row(301).getSong_local_path());
        // The cached copy must match the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/v301.mp4")),
                Files.readAllBytes(Paths.get(row(301).getSong_local_path())));

        // Play last from the first row wraps back to the third video, v303, whose stream then
        // completes the waiting row.
        tap(R.id.video_player_play_last);
        assertEquals("急停", title());
        Host.waitFor(() -> finished(303));
        assertEquals(movies + "/" + Utility.getCacheKey(media("v303.mp4")), row(303).getSong_local_path());

        // the playlist opened again shows the cached video as downloaded
        Activity again = Host.start(((Activity) videos.getContext()).getIntent());
        RecyclerView rows = again.findViewById(R.id.recyclerView);
        Host.waitFor(() -> rows.getChildCount() == 3);
        ImageView action = rows.getChildAt(0).findViewById(R.id.video_action);
        // The first row, v301, now shows the downloaded icon instead of the download icon it had
        // before.
        assertEquals(R.drawable.item_downloaded, shadowOf(action.getDrawable()).getCreatedFromResId());
    }

    private static String[] record(int id) throws Exception {
        // Returns the play count and last play time as strings, or null when no record exists for
        // the id, which assertNull below relies on.
        return LocalDatabaseHelper.getHelper().getSongPlayRecordRuntimeDAO().queryRaw(
                "SELECT song_play_count, last_play_time FROM SongPlayRecord WHERE id = ?", String.valueOf(id)).getFirstResult();
    }

    @Test
    public void eachPlayRecordedOfflineOnlyDownloadedPlayAndFailedStreamMovesOn() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        RecyclerView videos = listWithV302Downloaded();
        // The network is cut only after v302 has finished downloading.
        shadowOf(network).setActiveNetworkInfo(null);
        // offline, the tapped stream is passed over for the downloaded video after it
        play(videos, 0);
        assertEquals(row(302).getSong_local_path(), view.getVideoPath());
        // The stream that was passed over leaves no play record.
        assertNull(record(301));
        // The play is recorded once the video is prepared: count 1 in the record table and 1 in
        // the download row.
        view.getOnPreparedListener().onPrepared(new MediaPlayer());
        String[] first = record(302);
        assertEquals("1", first[0]);
        assertEquals(1, row(302).getLocal_play_count());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Back online, play last from v302 goes to v301, and v301's record already exists before
        // any prepare.
        tap(R.id.video_player_play_last);
        assertEquals("换刃", title());
        assertEquals("1", record(301)[0]);
        // a stream that fails moves on to the next video
        view.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The move after an error runs on the main looper, so a short pass lets it happen.
        Host.pass(Duration.ofMillis(100));
        assertEquals(row(302).getSong_local_path(), view.getVideoPath());
        String[] second = record(302);
        assertEquals("2", second[0]);
        // The 800 ms sleeps in tap() fall between the two plays of v302, so the second
        // last_play_time is the later one.
        assertTrue(Long.parseLong(second[1]) > Long.parseLong(first[1]));
    }
}
