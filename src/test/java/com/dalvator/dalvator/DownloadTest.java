/*
 * Drives video downloads end to end, from the play list rows through DownloadQueue, against a
 * server whose v301.mp4 is 22 MB of seeded random bytes, so a download lasts long enough to
 * interrupt. Each test registers itself on the EventBus. onEvent records every
 * FileDownloadStatusEvent and, once progress reaches pauseAt or dropAt, pauses the running task or
 * restarts the server mid-transfer. The tests then compare downloaded bytes with the source and
 * inspect the SongDownloadInfo and DownloadInfo tables, the order and values of the events, and
 * the row icons.
 */
package com.dalvator.dalvator;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalvator.dalvator.data.DownloadInfo;
import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.data.SongDownloadInfo;
import com.dalvator.dalvator.download.DownloadQueue;
import com.dalvator.dalvator.download.DownloadTask;
import com.dalvator.dalvator.event.FileDownloadStatusEvent;
import com.dalvator.host.Host;
import com.dalvator.standin.StandInServer;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

    /**
     * The server's data with v301.mp4 (first video of list 30) made 22 MB, and list 10 made long
     * enough to scroll, with the big file third.
     */
    private static Path data;
    /**
     * The extra 7 bytes make the length odd, so no power-of-two block size divides the file
     * evenly.
     */
    private static byte[] big;
    /**
     * Written on the downloading thread and read on the test thread, hence a copy-on-write list.
     */
    private final List<FileDownloadStatusEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Progress thresholds for onEvent; 1000 lies above any progress the tests accept (at most
     * 101), so it means off.
     */
    private volatile int pauseAt = 1000;
    private volatile int dropAt = 1000;

    @Override
    protected Path dataDir() {
        try {
            // data is static, so the copied directory and big are built on the first test's
            // @Before and then shared by every test of the class in the JVM.
            if (data == null) {
                Path dir = Files.createTempDirectory("standin"), src = Paths.get("stubs/server/data");
                Files.createDirectories(dir.resolve("media"));
                for (Path p : Files.newDirectoryStream(src.resolve("media"))) {
                    Files.copy(p, dir.resolve("media").resolve(p.getFileName()));
                }
                List<String> rows = new ArrayList<>(Files.readAllLines(src.resolve("data.tsv")));
                // Adds one row for v301.mp4 and fourteen rows (ids 111 to 124) for v302.mp4 under
                // 10, giving list 10 enough rows to scroll.
                rows.add("video\t110\t10\tv301.mp4\tv301.png\t长板");
                for (int i = 111; i < 125; i++) {
                    rows.add("video\t" + i + "\t10\tv302.mp4\tv302.png\t第" + i + "课");
                }
                Files.write(dir.resolve("data.tsv"), rows);
                big = new byte[22 * 1024 * 1024 + 7];
                // Seed 1 gives the same bytes on every run, and big is kept to compare the
                // downloaded file against.
                new Random(1).nextBytes(big);
                Files.write(dir.resolve("media/v301.mp4"), big);
                dir.resolve("media/v301.mp4").toFile().deleteOnExit();
                data = dir;
            }
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs on the downloading thread. */
    public void onEvent(FileDownloadStatusEvent event) {
        events.add(event);
        // Resetting pauseAt before pausing makes the pause fire once; later events of the same
        // download do not pause it again.
        if (event.progress >= pauseAt) {
            pauseAt = 1000;
            DownloadQueue.getInstance().getCurrentTask().pause();
        }
        if (event.progress >= dropAt) {
            // the server goes down and up again: the running range's connection is cut
            dropAt = 1000;
            // server is replaced with a new instance on the same port, so AppTest's stopServer
            // stops the restarted one.
            server.stop();
            try {
                server = StandInServer.start(server.port(), dataDir());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private RecyclerView openList30() {
        // Registers before the list opens, so events from the very first click are recorded.
        EventBus.getDefault().register(this);
        return VideoTabTest.openList30();
    }

    static SongDownloadInfo row(int id) {
        return dao().queryForId(id);
    }

    static boolean finished(int id) {
        // A missing row counts as not finished, which also covers a download whose row was removed
        // after failing.
        return row(id) != null && row(id).getIs_finished();
    }

    private static byte[] file(int id) throws IOException {
        return Files.readAllBytes(Paths.get(row(id).getSong_local_path()));
    }

    private static ImageView action(RecyclerView videos, int row) {
        // row is a child index of the RecyclerView, that is, a visible row, not an adapter
        // position.
        return videos.getChildAt(row).findViewById(R.id.video_action);
    }

    private static int icon(RecyclerView videos, int row) {
        // Robolectric records the resource id each drawable was made from; the tests compare it
        // with R.drawable icons.
        return shadowOf(action(videos, row).getDrawable()).getCreatedFromResId();
    }

    /**
     * Queues two downloads, checks they ran one after the other with correct bytes, then deletes
     * the first in edit mode.
     */
    @Test
    public void downloadsQueuedBehindEachOtherThenDeleteInEditMode() throws Exception {
        RecyclerView videos = openList30();
        action(videos, 0).performClick();
        action(videos, 1).performClick();
        // Waits only for 302; because the queue runs in order, 301 must already be finished, as
        // the next line asserts.
        Host.waitFor(() -> finished(302));

        assertTrue(finished(301));
        assertArrayEquals(big, file(301));
        assertArrayEquals(Files.readAllBytes(data.resolve("media/v302.mp4")), file(302));
        // the second starts when the first is through; no progress goes negative
        String url = row(301).getSong_url();
        // second starts at events.size() and drops to the index of the first event for another
        // URL; every 301 event at or after it must report 100 or more.
        int second = events.size();
        for (int i = 0; i < events.size(); i++) {
            FileDownloadStatusEvent e = events.get(i);
            if (!e.url.equals(url)) {
                second = Math.min(second, i);
            } else {
                assertTrue(e.progress + " at " + e.downloadedSize, e.progress >= 0 && (e.progress >= 100 || i < second));
            }
        }
        assertEquals(R.drawable.item_downloaded, icon(videos, 0));
        assertEquals(View.GONE, videos.getChildAt(0).findViewById(R.id.video_download_progress).getVisibility());
        // performClick returns false when no click listener ran, so a finished row's action does
        // nothing.
        assertFalse(action(videos, 0).performClick());

        Activity playList = (Activity) videos.getContext();
        // top_aciton toggles edit mode: the icon turns to delete, and after the removal a second
        // toggle turns it back to download.
        playList.findViewById(R.id.top_aciton).performClick();
        Host.waitFor(() -> icon(videos, 0) == R.drawable.item_delete);
        String path = row(301).getSong_local_path();
        action(videos, 0).performClick();
        assertFalse(new File(path).exists());
        assertNull(row(301));
        assertEquals(View.VISIBLE, videos.getChildAt(0).findViewById(R.id.video_disabled).getVisibility());
        playList.findViewById(R.id.top_aciton).performClick();
        Host.waitFor(() -> icon(videos, 0) == R.drawable.item_download);
    }

    @Test
    public void downloadStoppedHalfwayResumesWhereItStopped() throws Exception {
        RecyclerView videos = openList30();
        // The download pauses when progress first reaches 50, which makes the paused thread save
        // how far its range got.
        pauseAt = 50;
        action(videos, 0).performClick();
        // the stopped thread saves how far its range got
        Host.waitFor(() -> saved() > 0);
        int stopped = saved();
        // Allows up to ten points past the 50 percent pause before the saved size counts as too
        // far. For 22 MB this is about 13.8 million bytes.
        assertTrue(stopped < big.length * 6 / 10);
        // started again: a new process's queue, restored as SkiApplication does
        Constructor<DownloadQueue> fresh = DownloadQueue.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        // Builds a new queue through the inaccessible constructor and discards the result; the
        // test then goes through getInstance() to restore the saved task.
        fresh.newInstance();
        // Clears the events from before the restart, so the checks below see only the resumed run.
        events.clear();
        DownloadQueue.getInstance().restoreTask();
        Host.waitFor(() -> finished(301));

        assertArrayEquals(big, file(301));
        // The second event of the resumed run must already be past where the pause left off, so
        // the earlier bytes were not fetched again.
        assertTrue(events.get(1).downloadedSize > stopped);
        for (FileDownloadStatusEvent e : events) {
            assertEquals(big.length, e.fileSize);
            assertTrue(e.progress >= 0 && e.progress <= 101);
        }
    }

    @Test
    public void downloadCutOffPartwayIsDroppedAndTheNextQueuedOneRuns() {
        RecyclerView videos = openList30();
        // The server restarts once progress reaches 30; 301 must then fail and lose its row, while
        // the queued 302 still finishes.
        dropAt = 30;
        action(videos, 0).performClick();
        action(videos, 1).performClick();
        Host.waitFor(() -> finished(302));
        assertNull(row(301));
        // Rebuilt from the port, which the restart keeps, to match the URL in 301's events.
        String url = "http://127.0.0.1:" + server.port() + "/media/v301.mp4";
        FileDownloadStatusEvent last = null;
        for (FileDownloadStatusEvent e : events) {
            last = e.url.equals(url) ? e : last;
        }
        // Only the last event for 301 is checked; a failed download ends with progress -1.
        assertEquals(-1, last.progress);
    }

    @Test
    public void aRowScrolledOntoAnotherVideoDropsTheProgressItShowed() {
        // Opens the second play list by hand, because the big file is its third row.
        EventBus.getDefault().register(this);
        RecyclerView lists = Host.launch().findViewById(R.id.recyclerView);
        Host.waitFor(() -> lists.getChildCount() == 2);
        lists.getChildAt(1).findViewById(R.id.play_list_name).performClick();
        RecyclerView videos = Host.next().findViewById(R.id.recyclerView);
        Host.waitFor(() -> videos.getChildCount() > 3);
        pauseAt = 50;
        action(videos, 2).performClick();
        Host.waitFor(() -> saved() > 0);
        assertEquals(View.VISIBLE, videos.getChildAt(2).findViewById(R.id.video_download_progress).getVisibility());
        // scrolled to the end, the rows now shown are other videos
        for (int i = 0; i < 40; i++) {
            // Forty scrolls of 40 px move the list up to 1600 px, past the paused row, so the rows
            // now on screen are bound to other videos.
            videos.scrollBy(0, 40);
        }
        // Gives the rebound rows 100 ms to lay out before their progress views are checked.
        Host.pass(Duration.ofMillis(100));
        for (int i = 0; i < videos.getChildCount(); i++) {
            assertEquals(View.GONE, videos.getChildAt(i).findViewById(R.id.video_download_progress).getVisibility());
        }
    }

    private static int saved() {
        List<DownloadInfo> ranges = LocalDatabaseHelper.getHelper().getDownloadInfoRuntimeDAO().queryForAll();
        // Completed size of the first saved range, or 0 while no range row exists; a value above 0
        // shows the paused thread saved its progress.
        return ranges.isEmpty() ? 0 : ranges.get(0).getCompeleteSize();
    }

    /**
     * Works on DownloadQueue directly, without the UI, to check which URLs add() accepts.
     */
    @Test
    public void queueRefusesQueuedAndRecordedUrlsUntilAFailedOneIsDropped() {
        DownloadQueue queue = DownloadQueue.getInstance();
        String dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
        // dead points at port 1 on localhost, where the test expects the connection to fail.
        String recorded = "http://127.0.0.1:" + server.port() + "/media/v302.mp4", dead = "http://127.0.0.1:1/v.mp4";
        dao().create(new SongDownloadInfo(1, 1, "d", 0, null, null, recorded, null, 0, null, dir + "/d", true, 0, 1, 0));
        // A finished row already records this URL, so add refuses it even though it is not queued.
        assertFalse(queue.add(new DownloadTask(dir, "d", recorded)));

        assertTrue(queue.add(new DownloadTask(dir, "v", dead)));
        // The same URL under another name is refused while the first task for it is still queued.
        assertFalse(queue.add(new DownloadTask(dir, "w", dead)));
        // Gives the queued dead URL a row, so its failure has a row to remove.
        dao().create(new SongDownloadInfo(2, 1, "v", 0, null, null, dead, null, 0, null, dir + "/v", false, 0, 1, 0));
        // a download that cannot start fails: its row goes and the url may be queued again
        Host.waitFor(() -> row(2) == null);
        assertNull(queue.getCurrentTask());
        // Once the failed task has gone and no task is current, the same URL is accepted again.
        assertTrue(queue.add(new DownloadTask(dir, "w", dead)));
    }

    private static RuntimeExceptionDao<SongDownloadInfo, Integer> dao() {
        return LocalDatabaseHelper.getHelper().getSongDownloadInfoRuntimeDAO();
    }
}
