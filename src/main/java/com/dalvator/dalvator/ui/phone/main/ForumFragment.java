/*
 * Shows the forums as pages in a tabbed pager and starts a new post in the forum on screen. The
 * forum list is fetched once when the view is created; once it arrives, ForumPageAdapter is filled
 * and the tabs are linked to the pager. The floating button sends a logged-out user to login with
 * request code 1019, and a RESULT_OK for that code continues to post creation; a logged-in user
 * goes straight there.
 */
package com.dalvator.dalvator.ui.phone.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.model.requestResult.AllForumResult;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.phone.forum.ActivityCreatePost;
import com.dalvator.dalvator.ui.phone.login.ActivityLogin;
import com.dalvator.dalvator.ui.view.ScrollControllViewPager;
import com.dalvator.dalvator.util.Utility;

public class ForumFragment extends UIBaseFragment {

	private static final String TAG = "ForumFragment";
	private TabLayout mTabs;
	private ScrollControllViewPager mScrollControllViewPager;
	private ForumPageAdapter mForumPageAdapter;
	private ImageView mFloatingActionButton;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept in the shared base-class field before initView and bind use it.
		mFragmentRootView = inflater.inflate(R.layout.fragment_forum, null);
		initView(mFragmentRootView);
		bind(mFragmentRootView);
		return mFragmentRootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && requestCode == 1019){
			startCreatingPost();
		}
	}

	private void initView(View rootView){
		mFloatingActionButton = (ImageView)rootView.findViewById(R.id.fab);
		mScrollControllViewPager = (ScrollControllViewPager)rootView.findViewById(R.id.forum_pager);
		// The forum pages live inside this fragment, so they are managed by its child fragment
		// manager.
		mForumPageAdapter = new ForumPageAdapter(mFragment.getChildFragmentManager());
		mScrollControllViewPager.setAdapter(mForumPageAdapter);
		mTabs =(TabLayout)rootView.findViewById(R.id.tabs);
	}

	private void bind(View rootView){
		getAllForum();
		mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String token = Preferences.getPreferences(mActivity).getSkiUserToken();
				if(token == null || token.length() == 0){
					ActivityLogin.start(mFragment, 1019);
				}else{
					startCreatingPost();
				}
			}
		});
	}

	private void startCreatingPost(){
		// Uses the pager's current page, so the post goes to whichever forum tab is showing.
		int currentPosition = mScrollControllViewPager.getCurrentItem();
		// While no forums are loaded the pager has no page at position 0, so no post is started.
		if(currentPosition >= 0 && currentPosition < mForumPageAdapter.getCount()){
			// Position is already checked against getCount, so this is the id of a loaded forum.
			long forumId = mForumPageAdapter.getCurrentForumId(currentPosition);
			ActivityCreatePost.start(mActivity, forumId);
		}
	}


	private void getAllForum(){
		ServerApi.getAllForum(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AllForumResult allForumResult = JSON.parseObject(response, AllForumResult.class);
				if(allForumResult != null && allForumResult.getRecord() != null){
					// The adapter is filled before the tabs are linked, so the tabs read titles
					// from the loaded forums.
					mForumPageAdapter.setForums(allForumResult.getRecord().getForums());
					mTabs.setupWithViewPager(mScrollControllViewPager);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed fetch leaves the pager empty; nothing retries the request.
				Utility.showToast(mActivity, "出错了", Toast.LENGTH_SHORT);
			}
		});
	}


}
