/*
 * Runs song downloads one at a time: tasks wait in a FIFO queue, the head becomes mCurrentTask and
 * is started, and when finish is called for it the task leaves the queue and the next head starts.
 * SongDownloadInfo rows with an is_finished flag record songs that are pending or done. finish
 * marks or deletes those rows, stop deletes the unfinished ones, and restoreTask rebuilds tasks
 * from them. The queue and the current task are guarded by synchronizing on mDownloadQueue.
 * runNextTask starts nothing unless Wi-Fi is ok or the wifi-only preference is off.
 */
package com.dalvator.dalvator.download;

import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.SkiApplication;
import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.data.SongDownloadInfo;
import com.dalvator.dalvator.model.SongModel;
import com.dalvator.dalvator.util.Utility;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class DownloadQueue {
    private final Queue<DownloadTask> mDownloadQueue = new LinkedList<>();
    /**
     * Created eagerly; the constructor then assigns _Instance again with the same object.
     */
    private static DownloadQueue _Instance = new DownloadQueue();
    /**
     * The task that has been started, or null when none is running. add and restoreTask start a
     * task only while this is null, which keeps a single task running.
     */
    private DownloadTask mCurrentTask = null;


    private DownloadQueue() {
        _Instance = this;
    }

    public static DownloadQueue getInstance() {
        return _Instance;
    }

    public DownloadTask getCurrentTask() {
        return mCurrentTask;
    }

    public Queue<DownloadTask> getDownloadQueue() {
        return mDownloadQueue;
    }

    /**
     * Rejects a task whose URL equals that of a queued task, or whose URL already has any
     * SongDownloadInfo row, finished or not. Otherwise it queues the task and starts it at once if
     * nothing is running. Returns true only when the task was queued.
     */
    public boolean add(DownloadTask task) {

        synchronized (mDownloadQueue) {
            if (mDownloadQueue.size() > 0) {
                for (DownloadTask downloadTask : mDownloadQueue) {
                    if (downloadTask.getDownloadUrl().equals(task.getDownloadUrl())) {
                        return false;
                    }
                }
            }

            if (isDownloaded(task)) {
                return false;
            }

            task.setDownloadQueue(this);
            mDownloadQueue.add(task);
            if (mCurrentTask == null) {
                runNextTask();
            }
            return true;
        }
    }

    /**
     * True when a queued task has the same URL. This includes the running task, because it stays
     * at the head of the queue until finish removes it.
     */
    public boolean check(DownloadTask task) {
        synchronized (mDownloadQueue){
            if(mDownloadQueue.size()>0){
                for (DownloadTask downloadTask : mDownloadQueue) {
                    if (downloadTask.getDownloadUrl().equals(task.getDownloadUrl())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public void remove(DownloadTask task) {
        synchronized (mDownloadQueue) {
            mDownloadQueue.remove(task);
        }
    }

    /**
     * Removes the task, then handles the rows with its song_url and is_finished false: on success
     * they are marked finished, and on failure they are deleted so isDownloaded no longer blocks
     * adding the song again. It then clears mCurrentTask and starts the next head.
     */
    public void finish(DownloadTask task, boolean successed) {
        synchronized (mDownloadQueue) {
            mDownloadQueue.remove(task);
            Map<String, Object> params = new HashMap<>();
            params.put("song_url", task.getDownloadUrl());
            params.put("is_finished", false);
            LocalDatabaseHelper dbHelper = LocalDatabaseHelper.getHelper();
            List<SongDownloadInfo> downloadsongsList = dbHelper.getSongDownloadInfoRuntimeDAO().queryForFieldValues(params);
            if (downloadsongsList != null && downloadsongsList.size() > 0) {
                for (SongDownloadInfo sd : downloadsongsList) {
                    if (successed) {
                        sd.setIs_finished(true);
                        dbHelper.getSongDownloadInfoRuntimeDAO().update(sd);
                    }else{
                        dbHelper.getSongDownloadInfoRuntimeDAO().delete(sd);
                    }
                }
            }
            mCurrentTask = null;
            runNextTask();
        }

    }

    /**
     * Pauses every queued task, deletes each task's unfinished rows and then empties the queue, so
     * the final runNextTask finds nothing to start. Rows already marked finished are kept.
     */
    public void stop() {
        synchronized (mDownloadQueue) {
            for (DownloadTask task : mDownloadQueue) {
                task.pause();
                Map<String, Object> params = new HashMap<>();
                params.put("song_url", task.getDownloadUrl());
                params.put("is_finished", false);
                LocalDatabaseHelper dbHelper = LocalDatabaseHelper.getHelper();
                List<SongDownloadInfo> downloadsongsList = dbHelper.getSongDownloadInfoRuntimeDAO().queryForFieldValues(params);
                if (downloadsongsList != null && downloadsongsList.size() > 0) {
                    for (SongDownloadInfo sd : downloadsongsList) {
                        dbHelper.getSongDownloadInfoRuntimeDAO().delete(sd);
                    }
                }
            }
            mDownloadQueue.clear();
            mCurrentTask = null;
            runNextTask();
        }
    }

    /**
     * Matches on song_url alone, so an unfinished row counts as downloaded too; add relies on this
     * to refuse a song that already has a recorded download.
     */
    public boolean isDownloaded(DownloadTask task) {
        Map<String, Object> params = new HashMap<>();
        params.put("song_url", task.getDownloadUrl());
        LocalDatabaseHelper dbHelper = LocalDatabaseHelper.getHelper();
        List<SongDownloadInfo> downloadsongsList = dbHelper.getSongDownloadInfoRuntimeDAO().queryForFieldValues(params);
        if (downloadsongsList != null && downloadsongsList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Every caller holds the lock on mDownloadQueue. peek, not poll, keeps the started task at the
     * head until finish removes it. If the network check fails, mCurrentTask stays null and
     * nothing starts until a later add, finish or restoreTask.
     */
    private void runNextTask() {
        if (Utility.isWifiOk(SkiApplication.getApplication())||!Preferences.getPreferences(SkiApplication.getApplication()).getWifiOnly()) {
            if (mDownloadQueue.size() > 0) {
                mCurrentTask = mDownloadQueue.peek();
                mCurrentTask.start();
            }
        }
    }

    /**
     * Each unfinished row yields one task appended to the queue. Unlike add, it does not compare
     * URLs against queued tasks or call isDownloaded. It starts the head only when no task is
     * running.
     */
    public void restoreTask() {
        Map<String, Object> params = new HashMap<>();
        params.put("is_finished", false);
        LocalDatabaseHelper dbHelper = LocalDatabaseHelper.getHelper();
        List<SongDownloadInfo> downloadsongsList = dbHelper.getSongDownloadInfoRuntimeDAO().queryForFieldValues(params);
        if (downloadsongsList != null && downloadsongsList.size() > 0) {
            synchronized (mDownloadQueue) {
                for (SongDownloadInfo sd : downloadsongsList) {
                    SongModel song = sd.getSongModel();
                    DownloadTask task = DownloadTask.createDownloadTaskFromMode(song);
                    task.setDownloadQueue(this);
                    mDownloadQueue.add(task);
                }
                if (mCurrentTask == null) {
                    runNextTask();
                }
            }
        }
    }
}
