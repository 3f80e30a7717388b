/*
 * Lists the locally stored playlists in a vertical RecyclerView. onCreateView finds the list,
 * attaches a PlayListAdapter and loads rows right away, and after that each PlayListUpdateEvent
 * reloads them. Rows come from the local database, filtered on playlist type and status, sorted,
 * and handed to the adapter, which replaces its old contents.
 */
package com.dalvator.dalvator.ui.phone.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvator.dalvator.R;
import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.data.PlayListInfo;
import com.dalvator.dalvator.event.PlayListUpdateEvent;
import com.dalvator.dalvator.ui.UIBaseFragment;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PlayListFragment extends UIBaseFragment {
    private static final String TAG = PlayListFragment.class.getSimpleName();

    private PlayListAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * EventBus calls this on the main thread, so updating the adapter here is allowed; it fires
     * only between the register in onCreateView and the unregister in onDestroyView.
     */
    public void onEventMainThread(PlayListUpdateEvent event) {
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentRootView = inflater.inflate(R.layout.fragment_video_recycleview, null);
        initView(mFragmentRootView);
        bind(mFragmentRootView);

        EventBus.getDefault().register(this);
        return mFragmentRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering together with the view keeps loadData from running for a fragment whose
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    private void initView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    private void bind(View rootView) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);

        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter must be set before loadData, which calls into mAdapter.
        mAdapter = new PlayListAdapter(mFragment);
        mRecyclerView.setAdapter(mAdapter);

        loadData();
    }


    private void loadData() {
        List<PlayListInfo> playListInfoList = getPlayListInfoList();
        mAdapter.setPlayLists(playListInfoList);
    }

    /**
     * Queries rows whose fields match every entry of the map. Returns null instead of an empty
     * list when nothing matches; setPlayLists then simply clears the adapter.
     */
    private List<PlayListInfo> getPlayListInfoList() {
        LocalDatabaseHelper dbHelper = LocalDatabaseHelper.getHelper();
        HashMap nameValues = new HashMap();
        nameValues.put("songlist_type", 1); // 歌单类型：1 歌单
        nameValues.put("song_list_status", 1); // 1 正常状态
        List<PlayListInfo> songsList = dbHelper.getSongListInfoRuntimeDAO().queryForFieldValues(nameValues);
        if (songsList == null || songsList.size() <= 0) {
            songsList = null;
        } else {
            // Rows come back in id order; the stored index keeps the server's order.
            Collections.sort(songsList);
        }

        return songsList;
    }


}
