/*
 * Downloads one song or video over HTTP into the app's external music or movies directory and
 * reports how the download goes to an optional listener, an optional DownloadQueue and the default
 * EventBus. The factories build the task from a SongModel value map or a Video and name the local
 * file after the song name plus the URL's hash code. start() runs HttpDownloadTool.ready() on a
 * background thread. Back on the main thread it either starts the ranged transfer when a positive
 * size was found, or reports an error. The tool's callbacks go to mListener, which adds up bytes
 * in downloadedSize, posts percentage events, and finishes the task once that sum reaches
 * fileSize.
 */
package com.dalvator.dalvator.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dalvator.dalvator.SkiApplication;
import com.dalvator.dalvator.event.FileDownloadStatusEvent;
import com.dalvator.dalvator.model.SongModel;
import com.dalvator.dalvator.model.Video;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

public class DownloadTask {

    private HttpDownloadTool mHttpDownloadTool;
    private DownloadQueue mDownloadQueue = null;
    private String mLocalPath;
    private String url;

    /**
     * With one thread, HttpDownloadTool.initFirst makes a single range from byte 0 to the file
     * size minus one.
     */
    private static int DOWNLOAD_THREAD_COUNT = 1;

    /**
     * Returns null when the model or its value map is null; otherwise the map must hold the type,
     * name and URL under the SongModel keys.
     */
    public static DownloadTask createDownloadTaskFromMode(SongModel songModel){
        DownloadTask downloadTask = null;

        if (songModel!=null && songModel.getValue()!=null){
            // Casting the Object to int unboxes an Integer, so a missing type throws a
            // NullPointerException here.
            int song_type = (int) songModel.getValue().get(SongModel.song_type);
            String song_name = (String) songModel.getValue().get(SongModel.song_name);
            String song_url = (String) songModel.getValue().get(SongModel.song_url);
            String local_file_name = localFileName(song_name, song_url);

            // Stays null when the type is neither audio nor video, and the task is still built
            // with that path.
            String local_path = null ;
            if (song_type == SongModel.SONG_TYPE_AUDIO){
                local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
            }
            if (song_type == SongModel.SONG_TYPE_VIDEO){
                local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
            }
            downloadTask = new DownloadTask(local_path,local_file_name,song_url);

        }
        return downloadTask;
    }


    public static DownloadTask createDownloadTaskFromVideo(Video video){
        DownloadTask downloadTask = null;

        if (video!=null ){
            int song_type = video.getSong_type();
            String song_name = video.getSong_name();
            String song_url = video.getSong_url();
            String local_file_name = localFileName(song_name, song_url);

            String local_path = null ;
            if (song_type == SongModel.SONG_TYPE_AUDIO){
                local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
            }
            if (song_type == SongModel.SONG_TYPE_VIDEO){
                local_path = SkiApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
            }

            downloadTask = new DownloadTask(local_path,local_file_name,song_url);
        }
        return downloadTask;
    }

    /**
     * Slashes in the name become underscores, so the name cannot point into a subdirectory, and
     * the URL hash keeps same-named songs from different URLs apart. For example, name "A/B" with
     * a URL hash of 123 gives "A_B123"; a null name becomes "null".
     */
    private static String localFileName(String songName, String songUrl){
        String name = String.valueOf(songName).replace('/', '_').replace(File.separatorChar, '_');
        return name + String.valueOf(songUrl.hashCode());
    }

    public String getDownloadUrl(){
        return url;
    }

    /**
     * Field initializers, mListener among them, have already run when the body passes mListener to
     * the tool.
     */
    public DownloadTask(String localStore,String fileName,String urlStr){
        url = urlStr;
        mHttpDownloadTool = new HttpDownloadTool(DOWNLOAD_THREAD_COUNT,urlStr,localStore,fileName,mListener);
    }


    /**
     * The queue is told finish(this, true) on completion and finish(this, false) on any failure.
     */
    public void setDownloadQueue(DownloadQueue queue){
        mDownloadQueue = queue;
    }


    public void start(){
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                mHttpDownloadTool.ready();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // After ready(), this is either the probed content length or one more than the
                // last saved range's end.
                fileSize = mHttpDownloadTool.getFileSize() ;

                if (fileSize > 0){

                    // Starts from the bytes already saved for this URL, so progress resumes
                    // instead of counting from zero.
                    downloadedSize = mHttpDownloadTool.getCompeleteSize();
                    Log.d("Tag","downloadedSize::" + downloadedSize);

                    if(onDownloadListener !=null){
                        onDownloadListener.downloadStart(fileSize);
                    }
                    EventBus.getDefault().post(new FileDownloadStatusEvent(url,0,0,fileSize));

                    mHttpDownloadTool.start();
                }
                else
                {
                    // Reached when the size is not positive, for example when the probe failed or
                    // the server sent no content length; -1 in the event marks the failure.
                    mHttpDownloadTool.compelete();
                    if(onDownloadListener !=null){
                        onDownloadListener.downloadError(fileSize);
                    }
                    if(mDownloadQueue !=null){
                        mDownloadQueue.finish(DownloadTask.this,false);
                    }
                    EventBus.getDefault().post(new FileDownloadStatusEvent(url,-1,0,0));
                }
            }
        }.execute();
    }


    public void pause(){
        mHttpDownloadTool.pause();
    }

    public void delete(){
        mHttpDownloadTool.delete();
    }


    /**
     * Removing the file first makes the next ready() find saved ranges without a file, drop them
     * and probe the size again.
     */
    public void reset(){
        mHttpDownloadTool.delete();
        start();
    }

    private int fileSize ;

    /**
     * Touched by pool threads through mListener, so additions are made under the task's lock.
     */
    private int downloadedSize = 0;


    private HttpDownloadTool.DownloadHttpToolListener mListener = new HttpDownloadTool.DownloadHttpToolListener() {

        // last posted percentage per url, so each percent step is posted only once
        private HashMap<String,Integer> progressMap = new HashMap<>();

        @Override
        public void onUpdate(int threadID, String urlStr, int length) {

            // Several pool threads may report chunks at once, so the running total is updated
            // while holding the task object's lock.
            synchronized (DownloadTask.this){
                downloadedSize+=length;
            }

            // Fires only when the running total lands exactly on a multiple of 65536, such as
            // after eight full 8192-byte reads.
            if (downloadedSize%65536 ==0){
                if(onDownloadListener !=null){
                    onDownloadListener.downloadProgress(downloadedSize,fileSize);
                }
            }

            Integer lastPercent = progressMap.get(urlStr);
            if (lastPercent==null){
                lastPercent = 0 ;
            }

            // The long cast keeps downloadedSize * 100 from overflowing int, and +1 makes the
            // first bytes count as a step. For example, 8192 of 200000 bytes gives 819200 / 200000
            // = 4, plus 1 = 5.
            int per = (int) ((long) downloadedSize * 100 / fileSize) + 1;
            if (per > lastPercent){
                EventBus.getDefault().post(new FileDownloadStatusEvent(urlStr,per,(downloadedSize),fileSize));
                progressMap.put(urlStr,per);

            }
            if (per <0){
                EventBus.getDefault().post(new FileDownloadStatusEvent(urlStr,per,(downloadedSize),fileSize));

            }


            // Once every byte is counted, the listener, the queue and a final 100 percent event
            // all learn of the completion.
            if (downloadedSize >= fileSize){

                mHttpDownloadTool.compelete();

                if(onDownloadListener !=null){
                    onDownloadListener.downloadEnd(fileSize);
                }
                if(mDownloadQueue !=null){
                    mDownloadQueue.finish(DownloadTask.this,true);
                }
                EventBus.getDefault().post(new FileDownloadStatusEvent(urlStr,100,fileSize,fileSize));

            }
        }

        // A range failed on the network or the server: reported as when the download cannot start.
        @Override
        public void onError(int threadID, String urlStr) {
            if(onDownloadListener !=null){
                onDownloadListener.downloadError(fileSize);
            }
            if(mDownloadQueue !=null){
                mDownloadQueue.finish(DownloadTask.this,false);
            }
            EventBus.getDefault().post(new FileDownloadStatusEvent(urlStr,-1,0,0));
        }
    };


    /**
     * Optional; every call on it is null-checked first.
     */
    private OnDownloadListener onDownloadListener;

    /**
     * downloadStart runs on the main thread, while downloadProgress and downloadEnd come from pool
     * threads. downloadError can come from either: the main thread when the start fails, or a pool
     * thread when a range fails.
     */
    public interface OnDownloadListener{
        public void downloadStart(int fileSize);
        public void downloadError(int fileSize );
        public void downloadProgress(int downloadedSize,int fileSize);
        public void downloadEnd(int fileSize );
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener){
        this.onDownloadListener = onDownloadListener;
    }
}
