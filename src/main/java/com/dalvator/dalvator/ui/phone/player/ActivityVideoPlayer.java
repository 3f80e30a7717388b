/*
 * Plays a list of videos full screen, one after another. A video plays from its file when a
 * finished download record matches both its id and its URL; otherwise it streams through an HTTP
 * proxy cache that writes to the app's movies directory. start sets the static list and index, and
 * onResume plays the current entry. Each completion, error or next/previous click then moves
 * through getNextSong, which wraps around the list and skips videos that the present network
 * cannot reach. A count-down timer posts VedioPlayStatusEvent each second, and this activity also
 * receives those events on the main thread to draw time, progress and cache level, and to pause a
 * stream whose cache runs low. A limit on automatic advances, read from preferences, ends playback
 * with a rest screen, and timers hide the control bars and the playlist after five seconds.
 */
package com.dalvator.dalvator.ui.phone.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.FileCache;
import com.danikula.videocache.HttpProxyCache;
import com.danikula.videocache.HttpUrlSource;
import com.danikula.videocache.ProxyCacheException;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.SkiApplication;
import com.dalvator.dalvator.data.LocalDatabaseHelper;
import com.dalvator.dalvator.data.SongDownloadInfo;
import com.dalvator.dalvator.data.SongPlayRecord;
import com.dalvator.dalvator.event.FileDownloadCompleteEvent;
import com.dalvator.dalvator.event.VedioPlayStatusEvent;
import com.dalvator.dalvator.model.SongModel;
import com.dalvator.dalvator.model.Video;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.phone.pwindow.pWindow;
import com.dalvator.dalvator.ui.view.RourdCornerNetworkImageView;
import com.dalvator.dalvator.util.Utility;
import com.umeng.analytics.MobclickAgent;
import com.yqritc.scalablevideoview.ScalableAndroidVideoView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most state here is plain fields, read and written by the click listeners, count-down timers and
 * player callbacks registered in initView and playUri.
 */
public class ActivityVideoPlayer extends UIBaseActivity {
	private static final String TAG = "ActivityVideoPlayer";
	private ImageView mBackButton;
	private ImageView mModeButton;
	private ImageView mPlayNextButton;
	private ImageView mPlayLastButton;
	private TextView mVideoTitle;
	private TextView mVideoLengthText;
	private ProgressBar mProgress;
	private ImageView mPlayPauseButton;
	private TextView mVideoCurrentTime;
	private View mVideoControlView;
	private ScalableAndroidVideoView mVideoView;
	private boolean mShowLoading = false;
	/**
	 * Mirrors the stored single-cycle preference and is flipped by the mode button; mSongMoveStep
	 * carries the same choice as a step of 0 or 1.
	 */
	private boolean mSongPlaySingleMode = true;
	private boolean isOpen = false;
	private int mPlayProgress;

	private static final String PARAMS_SONGS_INDEX = "PARAMS_SONGS_INDEX";
	private static final int SONG_STEP_SINGLE = 0; // 单曲循环
	private static final int SONG_STEP_NORMAL = 1; // 列表循环
	/**
	 * Static, like videoList, so start can set it before the activity exists; it is the position
	 * getNextSong steps from and the list selection when the playlist opens.
	 */
	private static int mCurrentIndex;
	private View mTopBar;
	private View mBottomBar;
	private View mVideoViewTouchView;
	private View mMonkeyBackground;
	private ImageView mNetworkDisableMonkey;

	/**
	 * Listed videos that have a finished download record; used only to show full secondary
	 * progress for them.
	 */
	private List<Video> mPageDownloadList = new ArrayList<>();
	/**
	 * Large enough to act as no limit: with a step of 1 it would take a thousand automatic
	 * advances to reach 0.
	 */
	private static final int UNLIMITED = 1000;
	/**
	 * Added to or taken from mCurrentIndex on an automatic advance, and taken from mSongLimit
	 * after it. It is 0 in single-cycle mode, so the same video repeats and the limit is never
	 * used up; manual next/previous always step by 1.
	 */
	private int mSongMoveStep = SONG_STEP_NORMAL;
	/**
	 * Automatic advances left before the rest screen; initView shows how a stored limit of 5, 10
	 * or 15 maps to it.
	 */
	private int mSongLimit = UNLIMITED;
	private ListView mVideolist; // 播放列表
	private PlayerListAdapter mPlayerListAdapter; // 播放列表适配器
	private View mPopWindowView; // 弹出框
	private CountDownTimer mHideControllBarTimer;
	private CountDownTimer mContentUpdateTimer;
	private CountDownTimer mHideSongPlayerList; // 播放列表隐藏定时器
	private ImageView mVideoPlayerList; // 列表图片
	private ImageView mVideoPlayShare;
	/**
	 * The video last picked by getNextSong; onPrepared, the playlist highlight and the downloaded
	 * check in the event handler all read it.
	 */
	private Video curretnSong;
	/**
	 * Replaced as a whole by start; the adapter, getNextSong and getPageDownloadInfoList all read
	 * this one list.
	 */
	private static List<Video> videoList = new ArrayList<>();
	@SuppressWarnings("unused")
	private ArrayList<SongModel> songs = null;
	private boolean mReceivedBroadcast = false;
	private int mCachePercentage; // 缓存百分比
	/**
	 * One proxy at a time: playUrl shuts the old one before making the next, and onDestroy shuts
	 * the last.
	 */
	private HttpProxyCache proxyCache;
	/**
	 * Set when the event handler pauses a stream for lack of cache, and cleared by
	 * onCacheDataAvailable once the cache is ahead again.
	 */
	private boolean isNetworkPoor = false; // 网络是否差
	/**
	 * Copies songs into the static list before launching, so the new screen reads the same
	 * entries; FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. A null context does
	 * nothing, and playCurrentSong later begins from index.
	 */
	public static void start(Context context, ArrayList<Video> songs, int index) {

		if (context == null)
			return;
		Intent intent = new Intent(context, ActivityVideoPlayer.class);
		videoList.clear();
		videoList.addAll(songs);
		mCurrentIndex = index;
		intent.putExtra(PARAMS_SONGS_INDEX, index);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Registers with EventBus before any playback can post status events; initView runs first
	 * because the hide timer started here works on the views it looks up. Playback itself begins
	 * in onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_video_player);
		initView();
		initData(); // 初始化已下载视频列表
		startTimerToHideControll();
	}

	/**
	 * Keeps which listed videos have a finished download, so each status event can check
	 * membership without a database query.
	 */
	private void initData() {
		mPageDownloadList = getPageDownloadInfoList();
	}

	/**
	 * Receives every status event posted by playUri's timer, prepare and completion callbacks;
	 * times arrive in whole seconds.
	 */
	public void onEventMainThread(VedioPlayStatusEvent event) { // 更新视频播放进度时间状态
		if (event.currentSongLength > 0) { // 如果当前播放的视频长度大于零
			mVideoLengthText.setVisibility(View.VISIBLE);
			// Seconds to mm:ss: a length of 125 gives 2 minutes and 5 seconds, shown as 02:05.
			// Minutes are not capped, so a 65-minute video shows 65:00.
			int min = event.currentSongLength;
			int sec = min % 60;
			min /= 60;
			String lengthText = String.format("%02d:%02d", min, sec);
			mVideoLengthText.setText(lengthText);

			// Percent played in integer math: 30 s of 120 s gives 25. The length check above rules
			// out division by zero.
			int progress = event.currentSongTime * 100 / event.currentSongLength;
			mPlayProgress = progress;
			mProgress.setProgress(progress); // 更新进度条
			min = event.currentSongTime;
			sec = min % 60;
			min /= 60;
			String currentTimeText = String.format("%02d:%02d", min, sec);
			mVideoCurrentTime.setText(currentTimeText);
		}
		// A video counts as downloaded when it is in the list built from finished download
		// records; that list is rebuilt on each FileDownloadCompleteEvent.
		boolean downloaded = (curretnSong != null) && mPageDownloadList.contains(curretnSong);
		if (downloaded) {
			// 已下载完成的视频缓冲进度为100%
			mProgress.setSecondaryProgress(100);
		} else {
			mProgress.setSecondaryProgress(mCachePercentage);
		}

		// A time of zero or more shows the pause icon, meaning playback is under way.
		if(event.currentSongTime>=0){
			mPlayPauseButton.setImageResource(R.drawable.song_play_pause);
		} else {
			mPlayPauseButton.setImageResource(R.drawable.song_play_play);
		}
		if(mCachePercentage > 0){ // 如果缓存大于零
			// Stall guard for streams: when the cache leads playback by less than 6 percentage
			// points and is not complete, playback pauses and isNetworkPoor is set.
			// onCacheDataAvailable resumes it. Example: cache 30 with progress 26 pauses. Nothing
			// happens until the first cache report, since mCachePercentage starts at 0. A
			// downloaded video plays from its file, whatever an earlier stream left cached.
			if (((mCachePercentage - mProgress.getProgress()) < 6) && (mCachePercentage != 100) && !downloaded) { // 缓存百分比与播放进度相差小于6，并且不等于百分之百
				if(mVideoView.isPlaying()){ // 如果视频正在播放
					mVideoView.pause(); // 暂停视频
					mMonkeyBackground.setVisibility(View.VISIBLE); // 显示加载视图
					mLoadingImageView.setVisibility(View.VISIBLE); // 加载中图片显示
				}
				mPlayPauseButton.setEnabled(false);// 播放暂停按钮不可用
				isNetworkPoor = true;
			} else {
				mPlayPauseButton.setEnabled(true); // 缓存充足或已缓存完成
			}
		}
	}

	/**
	 * Rebuilds the downloaded list so the next status event shows full buffering for a video whose
	 * cache just completed.
	 */
	public void onEventMainThread(FileDownloadCompleteEvent event) {
		mPageDownloadList = getPageDownloadInfoList();
	}

	// 初始化组件

	private static final int SONGS_5 = 5;
	private static final int SONGS_10 = 10;
	private static final int SONGS_15 = 15;
	private static final int TIME_TO_LOCK = 15 * 1000; // 15秒
	private Button mClose;

	/**
	 * Looks up the views, starts the loading animation, and reads three preferences in order: play
	 * control with its time limit sets mSongLimit, single cycle then forces the step to 0, and the
	 * same single-cycle value picks the mode icon. It then attaches all click, scroll and item
	 * listeners.
	 */
	private void initView() {
		mVideoView = (ScalableAndroidVideoView) findViewById(R.id.video_view);
		mVideoControlView = findViewById(R.id.video_control_view);
		mTopBar = findViewById(R.id.video_player_top_bar);
		mBackButton = (ImageView) findViewById(R.id.video_player_back);
		mVideoTitle = (TextView) findViewById(R.id.video_player_title);
		mModeButton = (ImageView) findViewById(R.id.video_player_option);
		mBottomBar = findViewById(R.id.video_player_bottom_bar);
		mPlayPauseButton = (ImageView) findViewById(R.id.video_player_play_status);
		mPlayNextButton = (ImageView) findViewById(R.id.video_player_move_to_next);
		mPlayLastButton = (ImageView) findViewById(R.id.video_player_play_last);
		mProgress = (ProgressBar) findViewById(R.id.video_player_progress);
		mVideoLengthText = (TextView) findViewById(R.id.video_player_time_status);
		mNetworkDisableMonkey = (ImageView) findViewById(R.id.network_disable_monkey);
		mVideoCurrentTime = (TextView) findViewById(R.id.video_player_current_time);
		mVideoViewTouchView = findViewById(R.id.video_view_touch);
		mMonkeyBackground = findViewById(R.id.video_control_monkey_background);

		circleLl = (LinearLayout) findViewById(R.id.video_rest_circle_ll);
		circleImg1 = (ImageView) findViewById(R.id.video_rest_circle_img1);
		circleImg2 = (ImageView) findViewById(R.id.video_rest_circle_img2);
		circleImg3 = (ImageView) findViewById(R.id.video_rest_circle_img3);
		mLoadingImageView = (ImageView) findViewById(R.id.video_loading);

		// The loading drawable animates for the screen's whole life; its visibility is what shows
		// the user a video is loading.
		final AnimationDrawable loadingAnimation = (AnimationDrawable) mLoadingImageView.getDrawable();
		loadingAnimation.start();
        ImageView mPandaIv = (ImageView) findViewById(R.id.video_rest_panda);
        animationDrawable = (AnimationDrawable) mPandaIv.getDrawable();

		mVideoPlayerList = (ImageView) findViewById(R.id.video_player_list); // 视频列表图标
		mVideolist = (ListView) findViewById(R.id.lv_song_player_list); // 列表的视频列表

		mRestView = findViewById(R.id.video_rest);
		mClose = (Button) findViewById(R.id.video_rest_close);

		// With play control off the limit stays UNLIMITED. With it on, a stored limit other than
		// 5, 10 or 15 matches no case and also leaves it UNLIMITED.
		if (!Preferences.getPreferences(mActivity).getPlayControl()) {
			mModeButton.setImageResource(R.drawable.song_play_set_all);
			mSongMoveStep = SONG_STEP_NORMAL;
		} else {
			switch (Preferences.getPreferences(mActivity).getTimeLimit()) {
			case SONGS_5:
				mSongMoveStep = SONG_STEP_NORMAL;
				// Stored one lower because onResume starts the first video, not an automatic
				// advance. With 5, mSongLimit is 4: completions one to four each take 1 and start
				// videos 2 to 5, and the fifth completion finds 0 and shows the rest screen.
				mSongLimit = SONGS_5 -1;
				mModeButton.setImageResource(R.drawable.song_play_set_5);

				break;

			case SONGS_10:
				mSongMoveStep = SONG_STEP_NORMAL;
				mSongLimit = SONGS_10 - 1;
				mModeButton.setImageResource(R.drawable.song_play_set_10);

				break;

			case SONGS_15:
				mSongMoveStep = SONG_STEP_NORMAL;
				mModeButton.setImageResource(R.drawable.song_play_set_15);
				mSongLimit = SONGS_15 - 1;
				break;

			}
		}

		// Checked after the limit, so single cycle wins: the step becomes 0 while any limit stays
		// set but is never reduced.
		if (Preferences.getPreferences(mActivity).getSingleCycle()) {
			mModeButton.setImageResource(R.drawable.phone_song_play_single_cycle);
			mSongMoveStep = SONG_STEP_SINGLE;
		}
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(getApplicationContext(), "close_rest");
				closeSuspend();
				finish();
			}
		});

		// A tap on the video closes the playlist and toggles both bars. Showing them restarts the
		// five-second hide timer; hiding them leaves no timer running.
		mVideoViewTouchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHideControllBarTimer != null) {
					mHideControllBarTimer.cancel();
					mHideControllBarTimer = null;
				}
				if (mHideSongPlayerList != null) { // 播放列表隐藏定时器
					mHideSongPlayerList.cancel();
					mHideSongPlayerList = null;
				}
				mVideolist.setVisibility(View.GONE); // 设置列表被隐藏
				mPlayerListAdapter = null; // 播放列表适配器为null

				if (mTopBar.getVisibility() == View.VISIBLE) {
					mTopBar.setVisibility(View.GONE);
					mBottomBar.setVisibility(View.GONE);
				} else {
					mTopBar.setVisibility(View.VISIBLE);
					mBottomBar.setVisibility(View.VISIBLE);

					startTimerToHideControll();
				}
			}
		});

		// 拦截控制栏上的点击
		mBottomBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		mTopBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// Click监听
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops every timer before leaving so none fires on the views of a finishing
				// screen; onDestroy repeats these steps.
				MobclickAgent.onEvent(ActivityVideoPlayer.this, "songPlay_return");
				closeSuspend();
				if (mContentUpdateTimer != null) {
					mContentUpdateTimer.cancel();
					mContentUpdateTimer = null;
				}
				if (mWaitingTimer != null) {
					mWaitingTimer.cancel();
					mWaitingTimer = null;
				}
				if (mHideControllBarTimer != null) {
					mHideControllBarTimer.cancel();
					mHideControllBarTimer = null;
				}
				if (mHideSongPlayerList != null) {
					mHideSongPlayerList.cancel();
					mHideSongPlayerList = null;
				}
				onBackPressed();
			}
		});
		// Click播放暂停监听
		mPlayPauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing keeps the position and start resumes from it; either way the bars stay
				// up another five seconds.
				if (mVideoView.isPlaying()) {
					MobclickAgent.onEvent(getApplicationContext(), "stop_play");
					mVideoView.pause();
					mPlayPauseButton.setImageResource(R.drawable.song_play_play);
				} else {
					mVideoView.start();
					mPlayPauseButton.setImageResource(R.drawable.song_play_pause);
				}
				startTimerToHideControll();
			}
		});

		// Click下一首侦听
		mPlayNextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks less than 800 ms after the last accepted one are dropped. mLastTime moves
				// only on an accepted click, so rapid tapping skips at most once every 800 ms.
				if (checkValid()) {
					mLastTime = mCurTime;
					MobclickAgent.onEvent(getApplicationContext(), "next_click");
					// Manual skips pass auto false: they step by 1 whatever the mode and do not
					// reduce the limit.
					playNextSong(false); // 不自动播放
				}
			}
		});

		// Click上一首侦听
		mPlayLastButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkValid()) {
					mLastTime = mCurTime;
					MobclickAgent.onEvent(getApplicationContext(), "pre_click");
					playPreSong(false);
				}
			}
		});

		// Opens the playlist over the video with a new adapter, so row highlights follow
		// curretnSong, scrolled to the current index; both bars are hidden and their hide timer
		// cancelled.
		mVideoPlayerList.setOnClickListener(new View.OnClickListener() { // 列表点击事件

			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(ActivityVideoPlayer.this, "songPlay_list_count"); // 友盟统计
				mVideolist.setVisibility(View.VISIBLE); // 视频列表可视
				mPlayerListAdapter = new PlayerListAdapter(); // 播放列表适配器新建
				mVideolist.setAdapter(mPlayerListAdapter); // 列表来自列表适配器
				mVideolist.setSelection(mCurrentIndex); // 当前选择为当前下标
				startTimerToHidePlayList(); // 定时隐藏播放列表
				if (mHideControllBarTimer != null) { // 播放顶部和底部控制定时器不为null
					mHideControllBarTimer.cancel(); // 控制定时器关闭
					mHideControllBarTimer = null; // 重置为null
				}

				if (mHideSongPlayerList != null) { // 播放列表隐藏定时器不为空
					mHideSongPlayerList.cancel();// 定时隐藏播放列表定时器关闭
					mHideSongPlayerList = null; // 定时器设置为null
				}
				mTopBar.setVisibility(View.GONE); // 顶部隐藏
				mBottomBar.setVisibility(View.GONE); // 视频列表底部隐藏
			}
		});

		mVideolist.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Each call restarts the five-second countdown, so the list stays up while it is
				// being scrolled.
				startTimerToHidePlayList(); // 定时隐藏播放列表
			}
		});

		mVideolist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(mActivity, "songPlay_page_skip_counts"); // 列表点击事件次数统计
				// The position matches the index in videoList because rows map one to one onto it.
				// If the tapped video cannot play on the present network, playCurrentSong moves on
				// to the next one that can.
				mCurrentIndex = position; // 下标为position位置
				playCurrentSong();
				if (mHideSongPlayerList != null) {
					mHideSongPlayerList.cancel();
					mHideSongPlayerList = null;
				}
				mVideolist.setVisibility(View.GONE);
				mPlayerListAdapter = null;
			}
		});

		// 播放模式图片显示
		// Only the mode button clears the stored play control, so a video limit set for this
		// player holds on every opening.
		mSongPlaySingleMode = Preferences.getPreferences(mActivity).getSingleCycle();
		if (mSongPlaySingleMode) {
			mModeButton.setImageResource(R.drawable.song_play_single);
			Preferences.getPreferences(mActivity).setSingleCycle(true);
		} else {
			mModeButton.setImageResource(R.drawable.song_play_all_play_list);
		}
		mModeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View buttonview) {
				// The icon, the step on completion and the stored mode change together.
				// mSongLimit keeps the value set when the view was created.
				mSongPlaySingleMode = !mSongPlaySingleMode;
				if (mSongPlaySingleMode) {
					mModeButton.setImageResource(R.drawable.song_play_single);
					mSongMoveStep = SONG_STEP_SINGLE;
					Preferences.getPreferences(mActivity).setSingleCycle(true);
					Preferences.getPreferences(mActivity).setPlayControl(false);
				} else {
					mModeButton.setImageResource(R.drawable.song_play_all_play_list);
					mSongMoveStep = SONG_STEP_NORMAL;
					Preferences.getPreferences(mActivity).setSingleCycle(false);
					Preferences.getPreferences(mActivity).setPlayControl(false);
				}
			}
		});
	}

	private long mLastTime; // 前次时间
	private long mCurTime; // 当前时间

	// 防止连续点击，两次间隔至少800毫秒
	private boolean checkValid() {
		mCurTime = System.currentTimeMillis();
		// mLastTime starts at 0, so the first click always passes.
		if (mCurTime - mLastTime >= 800) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces any running hide timer, so each call gives the bars a full five seconds from now;
	 * on finish it also dismisses the shared popup window.
	 */
	private void startTimerToHideControll() {
		if (mHideControllBarTimer != null) {
			mHideControllBarTimer.cancel();
			mHideControllBarTimer = null;
		}
		mHideControllBarTimer = new CountDownTimer(5000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				mTopBar.setVisibility(View.GONE);
				mBottomBar.setVisibility(View.GONE);
				mHideControllBarTimer = null;
				pWindow.dismissPopWindow();
				mPopWindowView = null;
			}
		};
		mHideControllBarTimer.start();
	}

	/**
	 * Same replace-and-restart pattern as the bar timer, for the playlist alone.
	 */
	private void startTimerToHidePlayList() {
		if (mHideSongPlayerList != null) {
			mHideSongPlayerList.cancel();
			mHideSongPlayerList = null;
		}
		mHideSongPlayerList = new CountDownTimer(5000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				mPlayerListAdapter = null;
				mVideolist.setVisibility(View.GONE);

			}
		};
		mHideSongPlayerList.start();
	}

	// 加载图片
    private ImageView mLoadingImageView;

	private void setBottom() {
		mPlayLastButton.setEnabled(false);
		mPlayNextButton.setEnabled(false);
		mPlayPauseButton.setEnabled(false);

		// Disabling the touch view keeps a tap from bringing the bars back over the rest screen.
		mVideoViewTouchView.setEnabled(false);
	}

	private View mRestView;
	private int number = 6;
	private LinearLayout circleLl;
	private CountDownTimer mWaitingTimer;
	private ImageView circleImg1, circleImg2, circleImg3;
    private AnimationDrawable animationDrawable;

	/**
	 * Ends a limited session. It stops playback and resets mSongLimit to UNLIMITED, so a later
	 * advance does not land here again at once. It then shows the rest view, whose three circles
	 * fill over the first ticks before the close button appears.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void startSuspend() {
		// 禁用底部控制按钮
		setBottom();
		// 进度条最大长度
		mProgress.setMax(mProgress.getMax());
		MobclickAgent.onEvent(getApplicationContext(), "restCount");
		mPlayPauseButton.setImageResource(R.drawable.song_play_play);
		mModeButton.setImageResource(R.drawable.song_play_set_all);
		this.stopPlay();
		mSongLimit = UNLIMITED;
		// mTopBar关闭
		mTopBar.setVisibility(View.GONE);
		// mBottomBar关闭
		mBottomBar.setVisibility(View.GONE);

		animationDrawable.start();
		mRestView.setVisibility(View.VISIBLE);
		mWaitingTimer = new CountDownTimer(6000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				// number starts at 6 and drops once per tick: 5 clears all three circles, 4, 3 and
				// 2 fill one, two and three, and 1 swaps the circles for the close button and
				// resets number to 6 for the next rest.
				number--;
				if (number == 5) {
					circleImg1.setBackgroundResource(R.drawable.video_rest_circle_n);
					circleImg2.setBackgroundResource(R.drawable.video_rest_circle_n);
					circleImg3.setBackgroundResource(R.drawable.video_rest_circle_n);
				}
				if (number == 4) {
					circleImg1.setBackgroundResource(R.drawable.video_rest_circle_p);
					circleImg2.setBackgroundResource(R.drawable.video_rest_circle_n);
					circleImg3.setBackgroundResource(R.drawable.video_rest_circle_n);
				}
				if (number == 3) {
					circleImg1.setBackgroundResource(R.drawable.video_rest_circle_p);
					circleImg2.setBackgroundResource(R.drawable.video_rest_circle_p);
					circleImg3.setBackgroundResource(R.drawable.video_rest_circle_n);
				}
				if (number == 2) {
					circleImg1.setBackgroundResource(R.drawable.video_rest_circle_p);
					circleImg2.setBackgroundResource(R.drawable.video_rest_circle_p);
					circleImg3.setBackgroundResource(R.drawable.video_rest_circle_p);
				}
				if (number == 1) {
					number = 6;
					mClose.setVisibility(View.VISIBLE);
					circleLl.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish() {
			}

		};
		mWaitingTimer.start();
	}

	/**
	 * Called from back, close, the error limit and onDestroy whether or not the rest view is up;
	 * it only hides and cancels, so a repeated call just repeats that.
	 */
	private void closeSuspend() {
		animationDrawable.stop();

		// 关闭
		mRestView.setVisibility(View.GONE);
		
		 if (mWaitingTimer != null) {
		 mWaitingTimer.cancel();
		
		 mWaitingTimer = null;
		 }
	}

	// 播放当前歌曲
	private void playCurrentSong() {
		// 停止播放歌曲
		stopPlay();
		// Steps back one so that getNextSong's forward step of 1 lands on the current index again:
		// 3 becomes 2, then 3, and 0 becomes -1, then wraps to 0. If that video cannot play, the
		// search goes on forward.
		mCurrentIndex--;
		curretnSong = getNextSong(false, true);
		if (curretnSong != null) {
			playSong(curretnSong);
		}
	}

	/**
	 * Picks the next playable video first, then checks the limit. A positive limit plays it and,
	 * on an automatic advance, takes mSongMoveStep from the limit. A used-up limit shows the rest
	 * screen, though mCurrentIndex has already moved. With limit left but no playable video, an
	 * error toast shows and the screen closes.
	 */
	private void playNextSong(boolean auto) {

		this.stopPlay();
		curretnSong = getNextSong(auto, true);
		if ((mSongLimit > 0) && (curretnSong != null)) {
			if (auto) {
				mSongLimit -= mSongMoveStep;
			}
			playSong(curretnSong);
		} else if (mSongLimit <= 0) {
			startSuspend();
		} else if (curretnSong == null) {
			Utility.showToast(this, "歌曲地址出错", Toast.LENGTH_SHORT);
			finish();
		}
	}

	/**
	 * Steps backward with wrap-around; unlike playNextSong it ignores the limit and does nothing
	 * when no video can play.
	 */
	private void playPreSong(boolean auto) {
		stopPlay();
		curretnSong = getNextSong(auto, false);
		if (curretnSong != null) {
			playSong(curretnSong);
		}
	}

	/**
	 * Records the play first, then prefers a finished local download, which plays without the
	 * loading overlay. Otherwise the video streams when Wi-Fi is up, or when cellular is up and
	 * Wi-Fi-only is off; in every other case it skips on with a manual step.
	 */
	private void playSong(Video video) {
		final SongDownloadInfo downloadInfo = getDownloadInfo(video);

		addPlayRecordInfo(video); // 添加播放记录
		if (downloadInfo == null) {
			String url = video.getSong_url();
			String song_name = video.getSong_name();
			int song_id = (int) video.getId();

			if (url != null) {

				if (!Utility.isWifiOk(SkiApplication.getApplication()) &&
					(Preferences.getPreferences(SkiApplication.getApplication()).getWifiOnly() || !Utility.isCellOk(SkiApplication.getApplication())))
				{
					playNextSong(false);
				}
				else
				{
					playUrl(video, song_id, song_name, url);
				}
			} else {
				playNextSong(false);
			}
		} else {
			playUri(downloadInfo.getSong_id(), downloadInfo.getSong_name(), downloadInfo.getSong_local_path(), false);
		}
	}

	/**
	 * Cancels the status timer before stopping, so no tick reads a stopped player; stopPlayback is
	 * called only while playing.
	 */
	private void stopPlay() {

		if (mContentUpdateTimer != null) {
			mContentUpdateTimer.cancel();
			mContentUpdateTimer = null;
		}
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.stopPlayback(); // 播放停止
			}
		}
		mPlayPauseButton.setImageResource(R.drawable.song_play_play); // 播放图片
	}

	/**
	 * Shared end point for local files and proxy URLs. It sets the path and builds a status timer
	 * that starts only once the player is prepared. It then hooks completion, prepare and error
	 * listeners and starts playback. monkeyAppear is true for streams and shows the loading
	 * overlay if preparing takes over 500 ms.
	 */
	private void playUri(final int song_id, final String song_name, String path, boolean monkeyAppear) {
		if (path == null) {
			playNextSong(false);
		} else {
			mMonkeyAppear = monkeyAppear;
			mPlayPauseButton.setImageResource(R.drawable.song_play_pause);
			mVideoTitle.setText(song_name);

			mVideoView.setVideoPath(path);
			if (mVideoView != null) {
				// The 10,000,000 ms span, about 2.8 hours, only bounds how long ticks go on; each
				// one-second tick posts the position while playing.
				mContentUpdateTimer = new CountDownTimer(10000000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (mVideoView.isPlaying()) {
							final long current = mVideoView.getCurrentPosition();
							final long total = mVideoView.getDuration();
							// Milliseconds are truncated to whole seconds: 61,900 ms becomes 61.
							int seconds_now = (int) (current / 1000);
							int seconds_total = (int) (total / 1000);
							EventBus.getDefault()
									.post(new VedioPlayStatusEvent(song_id, song_name, seconds_now, seconds_total));
						}
					}

					@Override
					public void onFinish() {
					}
				};
				mVideoView.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Posts a last status with the end position, so the bar and time reach the
						// end before the player is reset.
						final long current = mVideoView.getCurrentPosition();
						final long total = mVideoView.getDuration();
						int seconds_now = (int) (current / 1000);
						int seconds_total = (int) (total / 1000);
						EventBus.getDefault()
								.post(new VedioPlayStatusEvent(song_id, song_name, seconds_now, seconds_total));
						mShowLoading = false;
						mLoadingImageView.setVisibility(View.GONE);
						mMonkeyBackground.setVisibility(View.GONE);
						// Clearing the display and resetting leaves the player ready for the next
						// path; passing true makes this advance use mSongMoveStep and count
						// against the limit.
						mp.setDisplay(null);
						mp.reset();
						stopPlay();
						playNextSong(true);
					}
				});
				mVideoView.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer player) {
						mShowLoading = false;
						String currentTime = String.format("%02d:%02d",0,0);
						mVideoCurrentTime.setText(currentTime);
						mLoadingImageView.setVisibility(View.GONE);
						mMonkeyBackground.setVisibility(View.GONE);
						// The count goes up only for a finished download record with this id, so a
						// video that was only streamed leaves it unchanged.
						int id = (int) curretnSong.getId();
						// 增加播放次数
						LocalDatabaseHelper helper = LocalDatabaseHelper.getHelper();
						SongDownloadInfo info = helper.getSongDownloadInfoRuntimeDAO().queryForId(id);
						if ((info != null) && info.getIs_finished()) {
							int cnt = info.getLocal_play_count();
							++cnt;
							info.setLocal_play_count(cnt);
							helper.getSongDownloadInfoRuntimeDAO().createOrUpdate(info);
						}
						// Starting the status timer here, not at setVideoPath, keeps ticks from
						// reading a player that is not ready.
						if (mContentUpdateTimer != null) {
							mContentUpdateTimer.start();
						}
						mProgress.setProgress(0);
						final long total = mVideoView.getDuration();
						if (total > 0) {
							int seconds_total = (int) (total / 1000);
							// An initial event with time 0 sets the length text and the progress
							// at once, before the first tick.
							EventBus.getDefault().post(new VedioPlayStatusEvent(song_id, song_name, 0, seconds_total));
						}
					}
				});
				mVideoView.setOnErrorListener(new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.setDisplay(null);
						mp.reset();
						Utility.showToast(mActivity, "视频加载失败,请检查网络", Toast.LENGTH_SHORT);
						stopPlay();
						// mErrorCounts is never reset in this class, so it counts every error on
						// this screen, not only consecutive ones; the 20th closes the screen.
						mErrorCounts++;
						if (mErrorCounts < 20) {
							// Posted rather than called directly, so the next video starts after
							// this error callback has returned.
							mVideoView.post(new Runnable() {
								@Override
								public void run() {
									playNextSong(false);
								}
							});
						} else {
							closeSuspend();
							if (mContentUpdateTimer != null) {
								mContentUpdateTimer.cancel();
								mContentUpdateTimer = null;
							}
							if (mWaitingTimer != null) {
								mWaitingTimer.cancel();
								mWaitingTimer = null;
							}
							if (mHideControllBarTimer != null) {
								mHideControllBarTimer.cancel();
								mHideControllBarTimer = null;
							}
							onBackPressed();
						}
						// Returning true marks the error handled, so MediaPlayer does not also
						// call the completion listener.
						return true;
					}
				});
				mVideoView.start();
				mShowLoading = true;
				// mShowLoading is cleared by prepare and by completion; if either comes within 500
				// ms, the overlay never appears.
				if (monkeyAppear) {
					mLoadingImageView.postDelayed(new Runnable() {

						@Override
						public void run() { // 仍在加载则显示加载视图
							if (mShowLoading) {
								mLoadingImageView.setVisibility(View.VISIBLE);
								mMonkeyBackground.setVisibility(View.VISIBLE);
							}
						}
					}, 500);
				}
			} else {
				playNextSong(false);
			}
		}
	}

	/**
	 * Video Player 管理列表
	 */
	class PlayerListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their holder in the tag, which saves the view lookups. Both
			// colors are set below because a recycled row may still carry another video's
			// highlight.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_vide_player_list, null);
				holder.song_icon = (RourdCornerNetworkImageView) convertView
						.findViewById(R.id.item_iv_play_list_image); // 视频图标
				holder.song_title = (TextView) convertView.findViewById(R.id.item_tv_play_list_title); // 视频名称
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Video song = videoList.get(position);
			String song_image = song.getSong_image();
			String song_name = song.getSong_name();
			holder.song_icon.setImageUrl(song_image, ServerApi.getImageLoader());
			holder.song_title.setText(song_name); // 设置名称
			// Matching is by id, so every row holding the current video's id is highlighted.
			if ((curretnSong != null) && (song.getId() == curretnSong.getId())) {
				holder.song_icon.setBackgroundResource(R.color.app_hight_color);
				holder.song_title.setTextColor(mActivity.getResources().getColor(R.color.app_hight_color));
			} else {
				holder.song_icon.setBackgroundResource(R.color.transparent);
				holder.song_title.setTextColor(mActivity.getResources().getColor(R.color.white));
			}
			return convertView;
		}

	}

	class ViewHolder {
		RourdCornerNetworkImageView song_icon; // 视频图片
		TextView song_title; // videoTitle
	}

	private boolean mMonkeyAppear;
	private int mErrorCounts;

	/**
	 * Each stream gets its own cache file in the app's external movies directory, named by
	 * Utility.getCacheKey of the URL. The previous proxy is shut down first because only one is
	 * kept. playUri then plays the proxy's local URL; if setup fails before that URL is known,
	 * cache_url stays null and playUri skips to the next video.
	 */
	private void playUrl(final Video curretnSong, final int song_id, final String song_name, final String url) {
		if ((url == null) || (url.length() == 0)) {
			playNextSong(false);
		} else {
			final String CACHE_KEY = Utility.getCacheKey(url);
			String cache_url = null;
			try {
				if (proxyCache != null) {
					proxyCache.shutdown();
				}
				File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), CACHE_KEY);
				String parent = file.getParent();
				File parentFile = new File(parent);
				// Creates the movies directory if needed, so FileCache can create its file there.
				if(!parentFile.exists()){
					parentFile.mkdirs();
				}
				FileCache cache = new FileCache(new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), CACHE_KEY));
				HttpUrlSource source = new HttpUrlSource(url);
				proxyCache = new HttpProxyCache(source, cache);

				cache_url = proxyCache.getUrl();

				proxyCache.setCacheListener(new CacheListener() { // 缓存监听
					@Override
					public void onError(ProxyCacheException e) {
					}

					@Override
					public void onCacheDataAvailable(int cachePercentage) { // 已缓存的百分比
						mCachePercentage = cachePercentage; // 设置已缓存的百分比
						// Resumes once the cache passes the played percent or completes: with
						// progress at 26, a report of 27 restarts playback.
						if(isNetworkPoor && (mCachePercentage > mProgress.getProgress() || mCachePercentage == 100)){ // 如果网络差 并且当前缓存的百分比大于当前播放的百分比
							if(!mVideoView.isPlaying()){
								mVideoView.start();
								mMonkeyBackground.setVisibility(View.GONE);
								mLoadingImageView.setVisibility(View.GONE);
							}
							mPlayPauseButton.setEnabled(true);
							isNetworkPoor = false;
						}
					}

					@Override
					public void OnCacheComplete(int contentInByte) { // 缓存完成
						// 判断当前视频的url是否是下载完成的
						HashMap<String, Object> query = new HashMap<>();
						// Rows still downloading this same URL are marked finished with the cache
						// file as their path. If there are none, a new finished record is built
						// from the video instead.
						query.put("song_url", url);
						query.put("is_finished", false);
						LocalDatabaseHelper helper = LocalDatabaseHelper.getHelper();
						List<SongDownloadInfo> downloadsongsList = helper.getSongDownloadInfoRuntimeDAO()
								.queryForFieldValues(query);
						if ((downloadsongsList != null) && (downloadsongsList.size() > 0)) {
							for (SongDownloadInfo song : downloadsongsList) {
								song.setIs_finished(true);
								// The whole video is in the cache file, not in the download's own file.
								song.setSong_local_path(file.getPath());
								helper.getSongDownloadInfoRuntimeDAO().update(song);
								EventBus.getDefault().post(new FileDownloadCompleteEvent());
							}
						} else {
							// 缓存状态更新
							SongDownloadInfo info = SongDownloadInfo.crateSongDownloadInfoFromModel(curretnSong);
							info.setIs_finished(true);
							// The same path as the cache file opened above.
							info.setSong_local_path(getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator + CACHE_KEY);
							LocalDatabaseHelper.getHelper().getSongDownloadInfoRuntimeDAO()
									.createIfNotExists(info);
							EventBus.getDefault().post(new FileDownloadCompleteEvent());
						}
					}
				});
			} catch (ProxyCacheException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			playUri(song_id, song_name, cache_url, true);
		}
	}

	/**
	 * Shuts the proxy and unregisters from EventBus so cache and status callbacks stop coming to
	 * this activity; the rest screen, player and timers are stopped as well.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (proxyCache != null) {
			proxyCache.shutdown();
			proxyCache = null;
		}
		pWindow.dismissPopWindow();
		mPopWindowView = null;
		EventBus.getDefault().unregister(this);
		// Ended by the system back key or by the system, not only by the back button: no timer
		// outlives the screen.
		closeSuspend();
		stopPlay();
		if (mHideControllBarTimer != null) {
			mHideControllBarTimer.cancel();
			mHideControllBarTimer = null;
		}
		if (mHideSongPlayerList != null) {
			mHideSongPlayerList.cancel();
			mHideSongPlayerList = null;
		}
	}

	// 暂停视频
	@Override
	public void onPause() {
		super.onPause();
		mVideoView.pause();
		mPlayPauseButton.setImageResource(R.drawable.song_play_play); // 播放图片
	}

	// 视频重新播放
	@Override
	public void onResume() {
		// Also runs on first start, so playback of the index passed to start begins here. After a
		// pause the current video is loaded again from the beginning, unless the rest screen is
		// up: it stays until closed.
		super.onResume();
		if (mRestView.getVisibility() != View.VISIBLE) {
			playCurrentSong(); // 播放上次视频
		}
	}

	/**
	 * Tries at most one step per list entry: an empty list returns null without touching the
	 * index, and a list with nothing playable returns null after a full circle. With 4 videos,
	 * forward from 3 gives (4 + 4) % 4 = 0, and back from 0 gives (-1 + 4) % 4 = 3. With auto true
	 * in single-cycle mode the step is 0, so every check looks at the same video.
	 */
	private Video getNextSong(boolean auto, boolean next) {

		int checkCount = videoList.size();
		Video result = null;

		// 最多检查列表中的每个条目一次
		while (checkCount > 0) {
			checkCount--;

			if (next) {
				mCurrentIndex += auto ? mSongMoveStep : 1;
			} else {
				mCurrentIndex -= auto ? mSongMoveStep : 1;
			}
			mCurrentIndex = (mCurrentIndex + videoList.size()) % videoList.size();
			Video song = getSong(mCurrentIndex);
			SongDownloadInfo downloadInfo = getDownloadInfo(song);
			if (downloadInfo != null) {
				result = song;
				break;
			} else {
				// Same network rule as playSong: Wi-Fi, or cellular with Wi-Fi-only off.
				if (song.getSong_url() != null) {
					if (Utility.isWifiOk(SkiApplication.getApplication()) ||
						(!Preferences.getPreferences(SkiApplication.getApplication()).getWifiOnly() && Utility.isCellOk(SkiApplication.getApplication())))
					{
						result = song;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns null for an index outside the list; the wrap in getNextSong keeps its index in
	 * range.
	 */
	private Video getSong(int index) {

		if ((videoList != null) && (videoList.size() > index) && (index >= 0)) {
			return videoList.get(index);
		}
		return null;
	}

	/**
	 * A record counts only if it is finished and was made for the video's present URL, so a video
	 * whose URL changed streams again; a video with no URL never has one.
	 */
	private SongDownloadInfo getDownloadInfo(Video video) {
		LocalDatabaseHelper helper = LocalDatabaseHelper.getHelper();
		HashMap<String, Object> query = new HashMap<>();
		query.put("id", video.getId());
		query.put("is_finished", true);
		SongDownloadInfo info = null;
		String url = video.getSong_url();
		if (url != null) {
			List<SongDownloadInfo> downloadsongsList = helper.getSongDownloadInfoRuntimeDAO().queryForFieldValues(query);
			if ((downloadsongsList != null) && (downloadsongsList.size() > 0)) {
				info = downloadsongsList.get(0);
				if ((info == null) || !info.getIs_finished() || !info.getSong_url().equals(url)) {
					info = null;
				}
			}
		}
		return info;
	}

	/**
	 * Runs on every playSong, including calls that then skip for lack of network or URL, so the
	 * count is of attempts.
	 */
	private void addPlayRecordInfo(Video video) {
		LocalDatabaseHelper helper = LocalDatabaseHelper.getHelper();
		SongPlayRecord songPlayRecord = helper.getSongPlayRecordRuntimeDAO().queryForId((int) video.getId());
		if (songPlayRecord != null) {
			int cnt = songPlayRecord.getSong_play_count();
			++cnt;
			// A fresh record carries this play's time; the count goes on from the stored one.
			songPlayRecord = SongPlayRecord.createSongPlayRecordFromVideo(video);
			songPlayRecord.setSong_play_count(cnt);
		} else {
			songPlayRecord = SongPlayRecord.createSongPlayRecordFromVideo(video);
		}
		helper.getSongPlayRecordRuntimeDAO().createOrUpdate(songPlayRecord);
	}

	/**
	 * Uses one query per listed video and checks only the id and finished flag, while
	 * getDownloadInfo also needs the URL to match.
	 */
	private List<Video> getPageDownloadInfoList() {
		List<Video> pageDownloadInfoList = new ArrayList<>();
		for (Video video : videoList) {
			int song_id = (int) video.getId();
			SongDownloadInfo info = LocalDatabaseHelper.getHelper().getSongDownloadInfoRuntimeDAO().queryForId(song_id);
			if ((info != null) && info.getIs_finished()) {
				pageDownloadInfoList.add(video);
			}

		}
		return pageDownloadInfoList;
	}

}
