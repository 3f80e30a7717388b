/*
 * Shows playlists as rows of a name and cover image for a hosting fragment. The owner fills the
 * private list through setPlayLists (replace) or appendPlayLists (add to the end), and
 * RecyclerView then asks getItemCount and binds each row from that list. Tapping a row's name
 * opens the playlist screen with that entry's id, name, image, type and song count.
 */
package com.dalvator.dalvator.ui.phone.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.data.PlayListInfo;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.phone.playlist.ActivityPlayList;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> {

    private final UIBaseFragment mFragment;
    private final ArrayList<PlayListInfo> mSongLists;

    /**
     * Holds the two views of one play_list_item row, looked up once so that rebinding a recycled
     * row skips findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView PlaylistName;
        public ImageView PlaylistImage;

        public ViewHolder(View itemView) {
            super(itemView);

            PlaylistName = (TextView) itemView.findViewById(R.id.play_list_name);
            PlaylistImage = (ImageView) itemView.findViewById(R.id.play_list_image);
        }
    }

    public PlayListAdapter(UIBaseFragment fragment) {
        mFragment = fragment;
        mSongLists = new ArrayList<PlayListInfo>();
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping the list passed in; null
     * or empty input just clears. The refresh is skipped only when the adapter was already empty
     * and nothing is added, for example an empty list given to an empty adapter.
     */
    public void setPlayLists(List<PlayListInfo> songs) {
        boolean updated = false;
        if (mSongLists.size() > 0) {
            mSongLists.clear();
            updated = true;
        }
        if (songs != null && songs.size() > 0) {
            mSongLists.addAll(songs);
            updated = true;
        }
        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds after the current entries; null or empty input changes nothing and sends no refresh.
     */
    public void appendPlayLists(List<PlayListInfo> songs) {
        boolean updated = false;
        if (songs != null && songs.size() > 0) {
            mSongLists.addAll(songs);
            updated = true;
        }
        if (updated) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mSongLists.size();
    }

    @Override
    public PlayListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(parent.getContext(), R.layout.play_list_item, null);
        PlayListAdapter.ViewHolder viewHolder = new PlayListAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PlayListAdapter.ViewHolder holder, int position) {

        PlayListInfo songlist = mSongLists.get(position);

        // The fields are copied into final locals so the click listener below can capture them;
        // each bind installs a new listener, so a recycled row opens the entry it currently shows.
        final int song_list_id = songlist.getId();
        final String song_list_image = songlist.getSong_list_image();
        final String song_list_name = songlist.getSong_list_name();
        final int song_count = songlist.getSong_count();
        final int songlist_type = songlist.getSonglist_type();
        holder.PlaylistName.setText(song_list_name);
        // Glide.with(mFragment) ties the request to the fragment's lifecycle; the default image
        // shows while loading and also when the load fails.
        Glide.with(mFragment).load(song_list_image)
                .centerCrop()
                .placeholder(R.drawable.video_item_default_image)
                .error(R.drawable.video_item_default_image)
                .into(holder.PlaylistImage);

        holder.PlaylistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlayList.start(mFragment, song_list_id, song_list_name, song_list_image, songlist_type, song_count);
            }
        });

    }

}
