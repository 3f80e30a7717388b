/*
 * Feeds a pager with one page per forum, each page a ForumContentFragment that gets its forum id
 * through fragment arguments. setForums replaces the list in place and notifies the pager. Each
 * content fragment shows that forum's posts in a RecyclerView with pull-to-refresh and load-more
 * in pages of 20. It also reloads the first page when a ForumUpdateEvent for its forum arrives
 * through EventBus, registering when its view is created and unregistering when it is destroyed.
 */
package com.dalvator.dalvator.ui.phone.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.kennyc.view.MultiStateView;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.event.ForumUpdateEvent;
import com.dalvator.dalvator.model.Forum;
import com.dalvator.dalvator.model.requestResult.ForumPostsResult;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.view.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ForumPageAdapter extends FragmentPagerAdapter {

	/**
	 * Created once and only changed in place by setForums, so it is never null.
	 */
	private List<Forum> mForums = new ArrayList<>();
	public ForumPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The page is built from the forum id alone; the forum's other fields are not passed on.
		return ForumContentFragment.newsInstance(mForums.get(position).getId());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Returns null for an empty list or a position outside it.
		return (mForums == null || mForums.size() <= 0 || position < 0 || position >= mForums.size()) ? null : mForums.get(position).getName();
	}

	public long getCurrentForumId(int position){
		// Returns -1 when no forums are loaded.
		return (mForums == null || mForums.size() == 0) ? -1 : mForums.get(position).getId();
	}

	@Override
	public int getCount() {
		return mForums.size();
	}

	/**
	 * Clears before adding, so repeated calls replace rather than accumulate forums.
	 */
	public void setForums(List<Forum> forums){
		mForums.clear();
		mForums.addAll(forums);
		notifyDataSetChanged();
	}

	public static class ForumContentFragment extends UIBaseFragment{

		private static final String FORUM_SECTION_ID = "FORUM_SECTION_ID";
		private long forumId;
		private static final String TAG = "ForumContentFragment";
		private RecyclerView mRecyclerView;
		private LinearLayoutManager mLayoutManager;
		private PostListAdapter mAdapter;

		private MaterialRefreshLayout mSwipeRefreshLayout;
		private MultiStateView multiStateView;

		public static ForumContentFragment newsInstance(long forumId){
			ForumContentFragment fragment = new ForumContentFragment();
			Bundle argument = new Bundle();
			argument.putLong(FORUM_SECTION_ID, forumId);
			fragment.setArguments(argument);
			// The fragment is registered with EventBus in onCreateView, and unregistered in
			// onDestroyView.
			return  fragment;
		}

		@Override
		protected String getTAG() {
			return TAG;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			// Falls back to -1 if the argument is missing.
			forumId = getArguments().getLong(FORUM_SECTION_ID, -1);
			mFragmentRootView = inflater.inflate(R.layout.fragment_forum_list_recycleview, null);
			initView(mFragmentRootView);
			bind(mFragmentRootView);
			// Registration comes after the views are built, because an event immediately triggers
			// a network load that updates the adapter and refresh layout.
			EventBus.getDefault().register(this);
			return mFragmentRootView;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			EventBus.getDefault().unregister(this);
		}

		/**
		 * greenrobot EventBus delivers to methods named onEventMainThread on the main thread, so
		 * the views can be touched here; events for other forums are ignored.
		 */
		public void onEventMainThread(ForumUpdateEvent event){
			if(event.getForumId() == forumId){
				getPostsByForumId(0, 20);
			}
		}

		private void initView(View rootView){
			mRecyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
			mSwipeRefreshLayout = (MaterialRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
		}

		private void bind(View rootView){

			mLayoutManager = new LinearLayoutManager(mActivity);
			mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(mLayoutManager);

			mAdapter = new PostListAdapter(mFragment);
			mRecyclerView.setAdapter(mAdapter);

			RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
			mRecyclerView.addItemDecoration(itemDecoration);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			mRecyclerView.setHasFixedSize(false);

			//init SwipeRefreshLayout
			mSwipeRefreshLayout.setLoadMore(true);
			mSwipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
				@Override
				public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
					getPostsByForumId(0, 20);
				}
				@Override
				public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
					super.onRefreshLoadMore(materialRefreshLayout);
					// The offset is the count of posts already shown; with 20 loaded, the next
					// request asks for offset 20, limit 20.
					getPostsByForumId(mAdapter.getItemCount(), 20);
				}
			});

			// Triggers a refresh as soon as the view is built, rather than waiting for the user to
			// pull.
			mSwipeRefreshLayout.autoRefresh();
		}

		private void getPostsByForumId(final int  offset, int limit){
			ServerApi.getPostsByForumId(forumId, offset, limit, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					// Offset 0 means a refresh and any other offset a load-more, so the matching
					// indicator is stopped; the error path does the same so the spinner never
					// stays on.
					if(offset == 0){
						mSwipeRefreshLayout.finishRefresh();
					}else{
						mSwipeRefreshLayout.finishRefreshLoadMore();
					}

					ForumPostsResult forumPostsResult =  JSON.parseObject(response, ForumPostsResult.class);

					mAdapter.setForumId(forumId);
					if(forumPostsResult != null && forumPostsResult.getRecord() != null){
						// A refresh replaces the list, while load-more appends to it.
						if(offset == 0){
							mAdapter.setPosts(forumPostsResult.getRecord().getPostdata());
						}else{
							mAdapter.appendPosts(forumPostsResult.getRecord().getPostdata());
						}
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(offset == 0){
						mSwipeRefreshLayout.finishRefresh();
					}else{
						mSwipeRefreshLayout.finishRefreshLoadMore();
					}
				}
			});
		}
	}
}
