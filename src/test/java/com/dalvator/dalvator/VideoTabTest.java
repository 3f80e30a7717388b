/*
 * Checks the video tab's playlists, and one playlist's video rows, against the local server's
 * catalog, and how the stored lists follow that catalog across starts. openList30 is the shared
 * way into list 30, which PlayerTest also uses: it launches through Host, waits for both playlist
 * rows, opens the first, then waits for its three video rows. The row helpers read text and images
 * straight from the RecyclerView's child views, so those rows must already be laid out.
 */
package com.dalvator.dalvator;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.phone.playlist.ActivityPlayList;
import com.dalvator.host.Host;
import com.dalvator.standin.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class VideoTabTest extends AppTest {

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Glide fades the loaded image in over the placeholder. */
    static boolean loaded(RecyclerView list, int row) {
        // A plain placeholder drawable is not a TransitionDrawable, so it reads as not loaded.
        return ((ImageView) list.getChildAt(row).findViewById(R.id.play_list_image)).getDrawable() instanceof TransitionDrawable;
    }

    /** Starts the app and opens list 30 (v301, v302, v303); returns its video rows. */
    static RecyclerView openList30() {
        RecyclerView lists = Host.launch().findViewById(R.id.recyclerView);
        Host.waitFor(() -> lists.getChildCount() == 2);
        // Row 0 is list 30, the first in server order.
        lists.getChildAt(0).findViewById(R.id.play_list_name).performClick();
        RecyclerView videos = Host.next().findViewById(R.id.recyclerView);
        Host.waitFor(() -> videos.getChildCount() == 3);
        return videos;
    }

    @Test
    public void startFillsTabThenPlaylistShowsItsVideos() {
        Activity main = Host.launch();
        RecyclerView lists = main.findViewById(R.id.recyclerView);
        // Waits for both rows and both of their images, because the images arrive after the text.
        Host.waitFor(() -> lists.getChildCount() == 2 && loaded(lists, 0) && loaded(lists, 1));
        // server order 30, 10; list 20 is offline
        assertEquals("单板入门", text(lists, 0, R.id.play_list_name));
        assertEquals("双板进阶", text(lists, 1, R.id.play_list_name));

        lists.getChildAt(0).findViewById(R.id.play_list_name).performClick();
        ActivityPlayList playList = Host.next();
        RecyclerView videos = playList.findViewById(R.id.recyclerView);
        Host.waitFor(() -> videos.getChildCount() == 3);
        assertEquals("换刃", text(videos, 0, R.id.video_name));
        assertEquals("急停", text(videos, 2, R.id.video_name));
        // Nothing is downloaded yet, so the first video shows the download icon.
        assertEquals(R.drawable.item_download, shadowOf(((ImageView) videos.getChildAt(0).findViewById(R.id.video_action)).getDrawable()).getCreatedFromResId());

        // the screen closed, the event bus no longer holds its rows
        Object row = videos.getChildViewHolder(videos.getChildAt(0));
        playList.findViewById(R.id.top_back).performClick();
        Host.endFinished();
        assertFalse(EventBus.getDefault().isRegistered(row));
        // with the server down, the other list's screen says its videos could not be had
        server.stop();
        // Row 1 still shows from memory; with the server down its playlist screen cannot fetch
        // videos and must show the error toast.
        lists.getChildAt(1).findViewById(R.id.play_list_name).performClick();
        Host.next();
        Host.waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void secondStartRewritesTheStoredListsWithTheServers() throws Exception {
        RecyclerView first = Host.launch().findViewById(R.id.recyclerView);
        Host.waitFor(() -> first.getChildCount() == 2);
        // the server's catalog loses list 30
        Path changed = Files.createTempDirectory("standin");
        List<String> rows = new ArrayList<>(Files.readAllLines(dataDir().resolve("data.tsv")));
        // Drops the playlist 30 line and each video line whose third field is 30:
        // "video\t301\t30\t…" goes, "video\t101\t10\t…" stays.
        rows.removeIf(row -> row.matches("(playlist\t30|video\t\\d+\t30)\t.*"));
        Files.write(changed.resolve("data.tsv"), rows);
        server.stop();
        // The same port is reused, so the app reaches the changed catalog at the address it
        // already uses.
        server = StandInServer.start(server.port(), changed);
        // the app starts again in a new process, with a new request queue
        ServerApi.init(RuntimeEnvironment.getApplication());

        RecyclerView lists = Host.launch().findViewById(R.id.recyclerView);
        // Only one listed playlist remains on the server, so the tab shows one row.
        Host.waitFor(() -> lists.getChildCount() == 1);
        assertEquals("双板进阶", text(lists, 0, R.id.play_list_name));
        // After the rewrite the stored table holds 2 lists while the tab shows only 1.
        assertEquals(2, LocalDatabaseHelper.getHelper().getSongListInfoRuntimeDAO().countOf());
    }
}
