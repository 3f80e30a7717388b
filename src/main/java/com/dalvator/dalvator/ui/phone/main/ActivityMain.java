/*
 * Hosts the app's three main pages (video, forum and profile) in a pager that is switched only
 * from a bottom radio bar, with swiping turned off. Touching the profile tab without a stored
 * token opens login with request code 1018 instead of switching; a RESULT_OK for that code then
 * selects and checks the profile tab. The back key needs two presses within two seconds to exit. A
 * silent app update check runs on every creation.
 */
package com.dalvator.dalvator.ui.phone.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.phone.login.ActivityLogin;
import com.dalvator.dalvator.ui.view.ScrollControllViewPager;
import com.dalvator.dalvator.util.Utility;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class ActivityMain extends UIBaseActivity {

	private static final String TAG = "ActivityMain";


	private FragmentPagerAdapter mAdapter;
	/**
	 * Its length sets the page count, so it must match the number of fragments the adapter
	 * creates.
	 */
	public static final String[] TITLES = {"视频", "社区", "我"};

	private ScrollControllViewPager mScrollControllViewPager;

	private RadioGroup mainBottomRadioGroup;
	private RadioButton tab_forum;
	private RadioButton tab_me;
	private RadioButton tab_video;

	@Override
	protected String getTAG() {
		return TAG;
	}

	public static void start(Context context){
		if(context != null){
			Intent it = new Intent(context, ActivityMain.class);
			context.startActivity(it);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		initView();
		bind();
		updateApp();
	}

	private void bind(){
		mAdapter = new MainTabAdapter(getSupportFragmentManager());
		mScrollControllViewPager.setAdapter(mAdapter);
		// bind runs after initView, so this false overrides the true set there and pages change
		// only through the bottom bar.
		mScrollControllViewPager.setScrollable(false);

		mainBottomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				if (id == tab_video.getId()) {
					setSelectionPage(0);
				} else if (id == tab_forum.getId()) {
					setSelectionPage(1);
				} else if (id == tab_me.getId()) {
					setSelectionPage(2);
				}
			}
		});

		tab_me.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is inspected; returning true consumes the touch so the radio
				// button never becomes checked while the user is logged out.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					String token = Preferences.getPreferences(mActivity).getSkiUserToken();
					if(token == null || token.length() == 0){
						ActivityLogin.start(mActivity, 1018);
						return true;
					}
				}
				return false;
			}
		});

		setSelectionPage(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && requestCode == 1018){
			// Calling setChecked on the button also fires the group's listener, which selects page
			// 2 again.
			setSelectionPage(2);
			tab_me.setChecked(true);
			tab_me.setSelected(true);
		}
	}

	private void updateApp(){
		UmengUpdateAgent.silentUpdate(this);
	}

	private void initView(){
		mScrollControllViewPager = (ScrollControllViewPager)findViewById(R.id.video_id_pager);
		mScrollControllViewPager.setScrollable(true);

		mainBottomRadioGroup = (RadioGroup)findViewById(R.id.bottom_bar);
		tab_video = (RadioButton)findViewById(R.id.tab_video);
		tab_forum = (RadioButton)findViewById(R.id.tab_forum);
		tab_me = (RadioButton)findViewById(R.id.tab_me);

	}

	/**
	 * Starts at 0, so the first press is always more than 2000 ms after it and only shows the
	 * hint.
	 */
	private long  lastTimeBackPressed = 0;
	@Override
	public void onBackPressed() {
		long current = System.currentTimeMillis();
		// For example, a press at time t shows the toast; a second press at t+1500 exits, while
		// one at t+2500 shows the toast again and restarts the window.
		if(current - lastTimeBackPressed > 2000){
			lastTimeBackPressed = current;
			Utility.showToast(mActivity, "再点一次返回退出", Toast.LENGTH_SHORT);
		}else{
			super.onBackPressed();
			// The process is ended outright after the activity finishes.
			System.exit(0);
		}
	}

	public void setSelectionPage(int pageId){
		mScrollControllViewPager.setCurrentItem(pageId);
	}

	/**
	 * Builds all three fragments up front in the constructor; position 0 is video, 1 forum, 2
	 * profile, matching the indices the bottom bar passes to setSelectionPage.
	 */
	class MainTabAdapter extends FragmentPagerAdapter{

		private final ArrayList<Fragment> fragmentList = new ArrayList<>();
		public MainTabAdapter(FragmentManager fm) {
			super(fm);
			fragmentList.add(new PlayListFragment());
			fragmentList.add(new ForumFragment());
			fragmentList.add(new ProfileFragment());
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside the list return null instead of throwing.
			if(position < 0 || position >= fragmentList.size()){
				return null;
			}
			return fragmentList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any non-negative position inside TITLES, e.g. position 4 gives
			// index 1.
			return TITLES[position % TITLES.length];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}
}
