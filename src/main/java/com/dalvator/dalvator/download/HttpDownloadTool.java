/*
 * Downloads one URL into a file sized in advance, split into byte ranges. Each range is fetched by
 * a task on a pool of five threads shared by every instance, and per-range progress is saved
 * through DownloadDBHelper so a later run can resume. ready() must come first: it loads the saved
 * ranges for the URL, or, when there are none or the file is gone, probes the size with a GET,
 * sizes the file and saves fresh ranges. start() then queues one DownloadRunnable per range; each
 * writes at its own offset, reports every chunk to the listener and saves its completed count when
 * it stops. pause(), stop() and delete() only change the shared state, which the runnables check
 * after each chunk; delete() also removes the file.
 */
package com.dalvator.dalvator.download;

import android.util.Log;

import com.dalvator.dalvator.data.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloadTool {

    private final static String TAG = HttpDownloadTool.class.getSimpleName();

    private String urlstr ;
    private String localPath ;
    private String fileName;
    private int threadCount ;
    /**
     * Read by the pool threads after every chunk, so a change here stops them at their next check.
     */
    private Download_State state = Download_State.Ready;
    /**
     * Bytes already saved when ready() ran; it is not updated while the download runs.
     */
    private int globalCompelete = 0;
    private DownloadHttpToolListener mListener = null;
    /**
     * Static, so at most five ranges from all downloads run at once, and the rest wait in the
     * pool's queue.
     */
    private static final ExecutorService sEecutor = Executors.newFixedThreadPool(5);


    public HttpDownloadTool(int threadcount,String urlstr,String localPath,String filename,DownloadHttpToolListener listener) {
        this.threadCount = threadcount;
        this.urlstr = urlstr;
        this.localPath = localPath;
        this.fileName = filename;
        this.mListener = listener;
    }

    private List<DownloadInfo> downloadInfos;

    /**
     * Stays 0 when the probe throws before reading the length, and is -1 when the server gives no
     * length, so callers treat anything not positive as no download.
     */
    private int fileSize = 0 ;

    public void ready(){
        Log.d(TAG,"ready");

        // Cleared so that calling ready() again does not add the saved counts a second time.
        globalCompelete = 0 ;

        downloadInfos = DownloadDBHelper.getInstance().getInfos(urlstr);
        if (downloadInfos.size() == 0){
            initFirst();
        }else{
            File file = new File(localPath + "/" + fileName);
            // Saved ranges whose file is gone are deleted from storage before fresh ranges are
            // made.
            if (!file.exists()){
               for( DownloadInfo info : downloadInfos) {
                   DownloadDBHelper.getInstance().delete(info);
               }
                initFirst();
            }
            else {
                // Relies on the last saved range being the one that ends at the end of the file;
                // its endPos is inclusive, so the size is one more.
                fileSize = downloadInfos.get(downloadInfos.size() - 1).getEndPos() + 1;

                // With one range 0 to 999 that saved 300 bytes, fileSize is 1000 and
                // globalCompelete is 300.
                for (DownloadInfo info : downloadInfos) {
                    globalCompelete += info.getCompeleteSize();
                }
                Log.d(TAG, "globalCompelete:::" + globalCompelete);
            }
        }
    }


    public void start(){
        Log.d(TAG,"start");

        if (downloadInfos !=null){
            // Keeps a second start() from queuing duplicate runnables over the same ranges.
            if (state == Download_State.Downloading){
                return;
            }
            state = Download_State.Downloading;
            for(DownloadInfo info : downloadInfos){
                Log.v(TAG,"startThread");
                sEecutor.execute(new DownloadRunnable(info));
            }
        }

    }


    /**
     * Runnables finish the chunk in hand, stop, and save their progress for a later ready() and
     * start().
     */
    public void pause(){
        state = Download_State.Pause;
    }

    public void stop(){
        state = Download_State.Pause;
    }

    /**
     * Setting Delete also stops the runnables after their current chunk. The saved ranges stay,
     * but the next ready() finds no file and discards them.
     */
    public void delete(){
        state = Download_State.Delete;
        compelete();
        new File(localPath + File.separator + fileName).delete();
    }

    public void compelete(){

    }

    public int getFileSize() {
        return fileSize;
    }

    public int getCompeleteSize(){
        return globalCompelete;
    }


    private void initFirst(){
        Log.d(TAG,"initFirst");

        URL url = null;
        HttpURLConnection connection = null;
        RandomAccessFile randomAccessFile = null;

        try{
            url = new URL(urlstr);
            // Only the response headers are used for the size; the connection is disconnected in
            // the finally block.
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");

            fileSize = connection.getContentLength();

            if (fileSize > 0){

                Log.d(TAG,"fileSize::"+fileSize);

                File fileParent = new File(localPath);
                // mkdir creates only the last directory level, so the directory above it must
                // already exist.
                if(!fileParent.exists()){
                    fileParent.mkdir();
                }
                File file = new File(fileParent,fileName);
                if (!file.exists()){
                    file.createNewFile();
                }

                // reserve the full size so threads can write their ranges anywhere
                randomAccessFile = new RandomAccessFile(file,"rwd");
                randomAccessFile.setLength(fileSize);
                randomAccessFile.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (connection != null){
                connection.disconnect();
            }
            try{
                if (randomAccessFile !=null){
                    randomAccessFile.close();
                }
            }catch (IOException e2){
                e2.printStackTrace();
            }
        }

        if (fileSize >0 ){
            // split the file into one byte range per thread; the last one takes the remainder
            int blockSize = fileSize/threadCount;
            downloadInfos = new ArrayList<DownloadInfo>();

            for (int threadId = 0 ; threadId < threadCount - 1 ;threadId++){
                int startPos = threadId * blockSize;
                int endPos = (threadId+1) * blockSize - 1;
                DownloadInfo info = new DownloadInfo(threadId,startPos,endPos,0,urlstr);
                downloadInfos.add(info);
            }
            int threadID = threadCount - 1;
            int startPos = threadID * blockSize;
            int endPos = fileSize - 1 ;
            DownloadInfo info = new DownloadInfo(threadID,startPos,endPos,0,urlstr);
            downloadInfos.add(info);

            // Saving the ranges at once lets a later ready() resume even if no bytes arrive.
            DownloadDBHelper.getInstance().insertInfos(downloadInfos);
        }

    }


    private enum Download_State{
        Downloading ,Pause ,Ready ,Delete ,}

    /**
     * Both callbacks run on pool threads.
     */
    public interface DownloadHttpToolListener{
        public void onUpdate(int threadId,String url,int length);
        public void onError(int threadId,String url);
    }

    private class DownloadRunnable implements Runnable{


        private DownloadInfo mInfo = null;
        private int threadId ;
        private int startPos ;
        private int endPos ;
        private int totalThreadSize;
        private int compeleteSize ;
        private String urlstr ;

        public DownloadRunnable(DownloadInfo info){
            mInfo = info;
            threadId = info.getThreadId();
            startPos = info.getStartPos();
            endPos = info.getEndPos();
            // Both ends are inclusive, so the range 0-332 holds 333 bytes.
            totalThreadSize = endPos - startPos + 1 ;
            urlstr = info.getUrl();
            // Starts from the saved count, so both the seek and the Range header skip bytes
            // already written.
            compeleteSize = info.getCompeleteSize();
        }

        @Override
        public void run() {

            // A range that is already full is skipped and reports an empty update, so a download
            // whose ranges were all saved full still completes.
            if ( compeleteSize < totalThreadSize)
            {
                URL url = null;
                HttpURLConnection connection = null;
                RandomAccessFile randomAccessFile = null;
                InputStream is = null;

                try {
                    // "rwd" mode writes each change to the file's content through to storage
                    // before the write returns.
                    randomAccessFile = new RandomAccessFile(localPath + File.separator + fileName,"rwd");
                    randomAccessFile.seek(startPos + compeleteSize);
                    url = new URL(urlstr);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    // resume from where this thread's range left off
                    connection.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
                    is = connection.getInputStream();

                    byte[] buffer = new byte[8192];

                    while ( true )
                    {
                        int length = is.read(buffer);
                        if(length == -1){
                            // A connection that ends before the range is full has failed too.
                            if (compeleteSize < totalThreadSize){
                                throw new IOException("range ended at " + compeleteSize + " of " + totalThreadSize);
                            }
                            break;
                        }
                        randomAccessFile.write(buffer,0,length);
                        compeleteSize+= length;

                        Log.d(TAG,"Threadid::"+ threadId + "    compelete::" + compeleteSize  + "    total::" + totalThreadSize);
                        if(mListener !=null){
                            mListener.onUpdate(threadId,urlstr,length);
                        }

                        // The check comes after the write, so a chunk that was already read is
                        // always written and reported before the loop stops.
                        if (state != Download_State.Downloading || compeleteSize >= totalThreadSize){
                            break;
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    // The task hears of the failure, so its place in the queue is given up.
                    if(mListener !=null){
                        mListener.onError(threadId,urlstr);
                    }
                }finally {
                    try{
                        if (is !=null){
                            is.close();
                        }
                        if (randomAccessFile !=null){
                            randomAccessFile.close();
                        }
                        if (connection!=null){
                            connection.disconnect();
                        }
                    }catch (Exception e2){
                e2.printStackTrace();
                    }
                    // Runs whether the range finished, paused or failed, so the next ready()
                    // resumes from the saved count.
                    mInfo.setCompeleteSize(compeleteSize);
                    DownloadDBHelper.getInstance().updataInfos(mInfo);
                }
            }
            else if (mListener !=null){
                mListener.onUpdate(threadId,urlstr,0);
            }

        }

    }

}
