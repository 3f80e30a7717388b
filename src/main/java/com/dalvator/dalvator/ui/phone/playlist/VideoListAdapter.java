/*
 * Adapts a list of Video items into rows that show a name, a Glide-loaded image and an action
 * icon. Each bind reads the song's local download record to choose that icon. Outside edit mode
 * the icon queues a DownloadTask and stores a SongDownloadInfo, and tapping the row opens the
 * player with the whole list. In edit mode, rows with a finished download get a delete action and
 * all other rows are greyed out. Each ViewHolder is registered on EventBus, shows progress from
 * FileDownloadStatusEvent for the url it currently displays, and stays registered until the owning
 * activity calls unregisterHolders.
 */
package com.dalvator.dalvator.ui.phone.playlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.data.SongDownloadInfo;
import com.dalvator.dalvator.download.DownloadQueue;
import com.dalvator.dalvator.download.DownloadTask;
import com.dalvator.dalvator.event.FileDownloadStatusEvent;
import com.dalvator.dalvator.model.Video;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.phone.player.ActivityVideoPlayer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {


    /**
     * This backing list is replaced or extended in place and passed whole to the player when a row
     * is tapped.
     */
    private final ArrayList<Video> mVideoList = new ArrayList<Video>();
    /**
     * Every holder ever created is kept here so unregisterHolders can reach all of them, including
     * those not on screen.
     */
    private final ArrayList<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private final UIBaseActivity mActivity;
    private boolean mEditing;

    public VideoListAdapter(UIBaseActivity activity){
        mActivity = activity;
    }

    /**
     * This method replaces the contents and redraws only on a real change. With 3 items and a null
     * argument, the list is cleared and redrawn. With an empty list and a null or empty argument,
     * nothing happens.
     */
    public void setVideoList(List<Video> videos){
        boolean updated = false;
        if (mVideoList.size() > 0){
            mVideoList.clear();
            updated = true;
        }
        if (videos != null && videos.size() > 0){
            mVideoList.addAll(videos);
            updated = true;
        }
        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * New videos are added after the existing ones; a null or empty argument is a no-op.
     */
    public void appendVideoList(List<Video> videos){
        boolean updated = false;
        if (videos != null && videos.size() > 0){
            mVideoList.addAll(videos);
            updated = true;
        }
        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * The adapter always notifies, so every visible row is bound again and goes through
     * updateHolder in the new mode.
     */
    public void setEditing(boolean isEdit){
        mEditing = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the row layout's own layout params are not
        // applied from a container.
        View view = View.inflate(parent.getContext(), R.layout.ski_video_list_item, null);
        ViewHolder holder = new ViewHolder(view);
        // Each holder subscribes to EventBus so it can show progress events for the url it
        // currently displays, until unregisterHolders.
        EventBus.getDefault().register(holder);
        mHolders.add(holder);
        return holder;
    }

    /**
     * The bus holds each holder strongly, so the screen lets them go when it ends.
     */
    public void unregisterHolders(){
        for (ViewHolder holder : mHolders){
            EventBus.getDefault().unregister(holder);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Video video = mVideoList.get(position);
        // The id is cast to int because the download records are looked up by an int key; ids
        // beyond the int range wrap in this cast.
        final int video_id = (int)video.getId();
        // The lookup runs on every bind. A row counts as downloaded only if a record exists and is
        // marked finished, so a started but unfinished download still counts as not downloaded.
        final SongDownloadInfo songDownloadinfo = LocalDatabaseHelper.getHelper().getSongDownloadInfoRuntimeDAO().queryForId(video_id);
        boolean downloaded = false;
        if (songDownloadinfo != null && songDownloadinfo.getIs_finished()){
            downloaded = true;
        }

        holder.videoName.setText(video.getSong_name());
        Glide.with(mActivity)
                .load(video.getSong_image())
                .error(R.drawable.video_item_default_image)
                .placeholder(R.drawable.video_item_default_image)
                .centerCrop()
                .into(holder.videoImage);

        // Set on every bind because holders are recycled, and progress events are matched against
        // this url. Progress shown for an earlier row's url is cleared.
        holder.setmUrl(video.getSong_url());
        holder.videoDownloadProgressbar.setVisibility(View.GONE);
        holder.videoDownloadPercent.setVisibility(View.GONE);

        updateHolder(holder, mEditing, downloaded, songDownloadinfo, video, position);
    }

    // Sets the action icon and click handlers of an item for the current edit mode and download state.
    private void updateHolder(final ViewHolder holder, final boolean editing, boolean downloaded, final SongDownloadInfo songDownloadinfo, final Video video, final int position) {
        // The overlay is reset on each call because a recycled holder may still show it from an
        // earlier row.
        holder.videoDisabled.setVisibility(View.GONE);
        if (editing) {
            // In edit mode, row taps are removed so that a tap cannot open the player.
            holder.itemView.setOnClickListener(null);
            if (downloaded) {
                holder.videoAction.setImageResource(R.drawable.item_delete);
                holder.videoAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete removes the local file and its record, then redraws only this
                        // holder as not downloaded. The adapter is not notified, and mVideoList is
                        // left unchanged.
                        File file = new File(songDownloadinfo.getSong_local_path());
                        if (file != null) {
                            file.delete();
                        }
                        LocalDatabaseHelper.getHelper().getSongDownloadInfoRuntimeDAO().delete(songDownloadinfo);
                        updateHolder(holder, editing, false, songDownloadinfo, video, position);
                    }
                });
            } else {
                // A row with no finished download has no action in edit mode and gets the disabled
                // overlay.
                holder.videoAction.setImageResource(R.color.transparent);
                holder.videoAction.setOnClickListener(null);
                holder.videoDisabled.setVisibility(View.VISIBLE);
            }
        } else {
            if (downloaded) {
                holder.videoAction.setImageResource(R.drawable.item_downloaded);
                holder.videoAction.setOnClickListener(null);
            } else {
                holder.videoAction.setImageResource(R.drawable.item_download);
                holder.videoAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon and handler are cleared before the task is queued, so a second
                        // tap cannot queue the same video again. Progress events set the icon
                        // later.
                        holder.videoAction.setImageResource(R.color.transparent);
                        holder.videoAction.setOnClickListener(null);
                        DownloadTask task = DownloadTask.createDownloadTaskFromVideo(video);
                        // A record is stored only when a task was created and the queue accepted
                        // it. Otherwise the icon stays blank until the row is bound again.
                        if (task != null && DownloadQueue.getInstance().add(task)) {
                            SongDownloadInfo info = SongDownloadInfo.crateSongDownloadInfoFromVideo(video);
                            LocalDatabaseHelper.getHelper().getSongDownloadInfoRuntimeDAO().createOrUpdate(info);
                        }
                    }
                });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time, and the player receives the
                    // full backing list.
                    ActivityVideoPlayer.start(mActivity ,mVideoList, position);
                }
            });
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView videoName;
        public ImageView videoImage;
        public ImageView videoAction;
        public ProgressBar videoDownloadProgressbar;
        public View videoDisabled;
        public TextView videoDownloadPercent;

        /**
         * This field holds the url of the video currently bound, which incoming events are
         * compared against; it stays null until the first bind.
         */
        private String mUrl;

        public ViewHolder(View itemView) {
            super(itemView);
            videoName = (TextView) itemView.findViewById(R.id.video_name);
            videoImage = (ImageView)itemView.findViewById(R.id.video_image);
            videoAction = (ImageView)itemView.findViewById(R.id.video_action);
            videoDownloadProgressbar = (ProgressBar)itemView.findViewById(R.id.video_download_progress);
            videoDisabled = itemView.findViewById(R.id.video_disabled);
            videoDownloadPercent = (TextView)itemView.findViewById(R.id.video_download_progress_percent);
        }

        public void setmUrl(String url){
            this.mUrl = url;
        }

        /**
         * EventBus calls this on the main thread for each posted FileDownloadStatusEvent. Only
         * events whose url matches mUrl are shown. Progress 42 shows the bar at 42 and "42%"; at
         * 100 or more, the bar and text are hidden and the downloaded icon is set.
         */
        public void onEventMainThread(FileDownloadStatusEvent event){
            if (event != null && mUrl != null && event.url.equals(mUrl)){
                videoDownloadProgressbar.setVisibility(View.VISIBLE);
                videoDownloadProgressbar.setProgress(event.progress);
                videoDownloadPercent.setVisibility(View.VISIBLE);
                videoDownloadPercent.setText(event.progress + "%");

                if (event.progress >= 100) {
                    videoDownloadProgressbar.setVisibility(View.GONE);
                    videoAction.setImageResource(R.drawable.item_downloaded);
                    videoDownloadPercent.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            EventBus.getDefault().unregister(this);
        }
    }


}
