/*
 * Shows one song list as a vertical list of rows and lets the user switch it into an edit mode.
 * Either static start method puts the list's id, name, image, type and count into Intent extras,
 * and onCreate reads them back. It then finds the views, wires the title bar and creates a
 * VideoListAdapter, and asks ServerApi for the list's songs. The parsed songs go to the adapter.
 * The title bar's action toggles an edit flag that this screen owns and pushes into the adapter,
 * and onDestroy detaches the adapter's row holders from EventBus.
 */
package com.dalvator.dalvator.ui.phone.playlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.model.requestResult.GetSongsByListIdResult;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.util.Utility;

public class ActivityPlayList extends UIBaseActivity {

    private static final String TAG = "ActivityPlayList";

    /**
     * These keys are shared by both start methods and onCreate, so a value only round-trips if the
     * same key is used on both sides.
     */
    private static final String SONG_LIST_ID = "SONG_LIST_ID";
    private static final String SONG_LIST_NAME = "SONG_LIST_NAME";
    private static final String SONG_LIST_IMAGE = "SONG_LIST_IMAGE";
    private static final String SONG_LIST_TYPE = "SONG_LIST_TYPE";
    private static final String SONG_LIST_COUNT = "SONG_LIST_COUNT";


    private View mTopBack;
    private TextView mTopTitle;
    private TextView mTopAction;
    private RecyclerView mRecyclerView;
    private VideoListAdapter mAdapter;
    private boolean mEditing = false;

    private int mSongListId;
    private String mSongListName;
    private String mSongListImage;
    private int mSongListType;
    private int mSongCounts;

    /**
     * A null context does nothing, so callers get no error and no screen.
     */
    public static void start(Context context, int songlist_id, String songlist_name, String songlist_image, int song_type, int song_count) {
        if (context != null) {
            Intent it = new Intent(context, ActivityPlayList.class);
            it.putExtra(SONG_LIST_ID, songlist_id);
            it.putExtra(SONG_LIST_NAME, songlist_name);
            it.putExtra(SONG_LIST_IMAGE, songlist_image);
            it.putExtra(SONG_LIST_TYPE, song_type);
            it.putExtra(SONG_LIST_COUNT, song_count);
            context.startActivity(it);
        }
    }

    /**
     * The Intent is built from the fragment's activity but launched through the fragment itself; a
     * null fragment does nothing.
     */
    public static void start(UIBaseFragment fragment, int songlist_id, String songlist_name, String songlist_image, int song_type, int song_count) {
        if (fragment != null) {
            Intent it = new Intent(fragment.getActivity(), ActivityPlayList.class);
            it.putExtra(SONG_LIST_ID, songlist_id);
            it.putExtra(SONG_LIST_NAME, songlist_name);
            it.putExtra(SONG_LIST_IMAGE, songlist_image);
            it.putExtra(SONG_LIST_TYPE, song_type);
            it.putExtra(SONG_LIST_COUNT, song_count);
            fragment.startActivity(it);
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);

        // Absent int extras fall back to -1 and absent string extras read as null, so a launch
        // without start() gives id -1 and a null title.
        mSongListId = getIntent().getIntExtra(SONG_LIST_ID, -1);
        mSongListName = getIntent().getStringExtra(SONG_LIST_NAME);
        mSongListImage = getIntent().getStringExtra(SONG_LIST_IMAGE);
        mSongListType = getIntent().getIntExtra(SONG_LIST_TYPE, -1);
        mSongCounts = getIntent().getIntExtra(SONG_LIST_COUNT, -1);

        // The order matters: initView finds the views that bind uses, and bind creates mAdapter
        // before the load callback hands songs to it.
        initView();
        bind();
        loadVideosByListId(true);
    }

    private void initView(){
        mTopBack = findViewById(R.id.top_back);
        mTopTitle = (TextView)findViewById(R.id.top_title);
        mTopAction = (TextView) findViewById(R.id.top_aciton);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);

    }

    private void bind(){
        mTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlayList.this.onBackPressed();
            }
        });
        mTopTitle.setText(mSongListName);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new VideoListAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);


        mTopAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit flag lives here. Passing it to the adapter rebinds every row in the new
                // mode, and the label is updated to match.
                mEditing = !mEditing;
                mAdapter.setEditing(mEditing);
                updateActionText();
            }
        });
        // The action label is set once for the initial non-editing state before any click.
        updateActionText();
    }

    private void updateActionText() {
        if (mEditing){
            mTopAction.setText("完成");
        } else {
            mTopAction.setText("下载管理");
        }
    }


    /**
     * The canRefeash value is passed straight to ServerApi.getSongList, which decides what it
     * does; the request uses the fixed arguments 0 and 1000.
     */
    private void loadVideosByListId(boolean canRefeash){
        ServerApi.getSongList(mSongListId, 0, 1000, canRefeash, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The JSON text is parsed with fastjson, and the songs replace the adapter's
                // contents through setVideoList, so a repeated load does not duplicate rows.
                GetSongsByListIdResult getSongsByListIdResult = JSON.parseObject(response, GetSongsByListIdResult.class);
                mAdapter.setVideoList(getSongsByListIdResult.getRecord().getSongs());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a short toast is shown, and any rows already displayed stay as
                // they were.
                Utility.showToast(mActivity, "出错了", Toast.LENGTH_SHORT);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every holder the adapter created is unregistered here, so the bus stops delivering
        // download events to this finished screen's views.
        mAdapter.unregisterHolders();
    }

}
