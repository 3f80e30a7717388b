/*
 * Shows a swipeable, zoomable full-screen viewer over a list of image paths or URLs, starting at a
 * given index. A caller uses one of the start methods, which put the list and index into the
 * intent. onCreate reads them back, finds the views, and then bind wires the title counter, the
 * back button and the pager adapter. Each page is a PhotoView that Glide fills from a URL or a
 * local file. The pager's lock state is saved across recreation and restored after bind has set
 * the adapter.
 */
package com.dalvator.dalvator.ui.phone.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ActivityPhotoGallery extends UIBaseActivity {
	private static final String TAG = "ActivityPhotoGallery";
	private static final String ISLOCKED_ARG = "isLocked";
	private static final String IMAGE_LIST = "IMAGE_LIST";
	private static final String IMAGE_INDEX = "IMAGE_INDEX";

	/**
	 * The list is copied into a new ArrayList because the intent extra needs that type. A null or
	 * empty list becomes an empty one, and a null activity makes the call do nothing.
	 */
	public static void start(UIBaseActivity activity, List<String> images, int imageIndex) {
		if (activity != null) {
			Intent it = new Intent(activity, ActivityPhotoGallery.class);
			ArrayList<String> imageArrayList = new ArrayList<>();
			if (images != null && images.size() > 0) {
				imageArrayList.addAll(images);
			}
			it.putStringArrayListExtra(IMAGE_LIST, imageArrayList);
			it.putExtra(IMAGE_INDEX, imageIndex);

			activity.startActivity(it);
		}
	}

	/**
	 * Same as the activity overload, but the intent is built from the fragment's host activity and
	 * started through the fragment.
	 */
	public static void start(UIBaseFragment fragment, List<String> images, int imageIndex) {
		if (fragment != null) {
			Intent it = new Intent(fragment.getActivity(), ActivityPhotoGallery.class);
			ArrayList<String> imageArrayList = new ArrayList<>();
			if (images != null && images.size() > 0) {
				imageArrayList.addAll(images);
			}
			it.putStringArrayListExtra(IMAGE_LIST, imageArrayList);
			it.putExtra(IMAGE_INDEX, imageIndex);

			fragment.startActivity(it);
		}
	}

	/**
	 * Backing list for the adapter; it is filled once in onCreate and only read afterwards.
	 */
	private List<String> mImageList = new ArrayList<>();
	private int mImageIndex = 0;

	private View mTopBack;
	private ViewPager mViewPager;
	private TextView mTitleText;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);

		// Missing extras fall back to index 0 and an empty list.
		mImageIndex = getIntent().getIntExtra(IMAGE_INDEX, 0);
		ArrayList<String> images = getIntent().getStringArrayListExtra(IMAGE_LIST);
		if (images != null && images.size() > 0) {
			mImageList.addAll(images);
		}

		initView();
		bind();

		// The lock flag exists only when there is saved state. It is applied after bind, so the
		// pager already exists when it is cast to its lockable type.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			((HackyViewPager) mViewPager).setLocked(isLocked);
		}
	}

	private void initView() {
		mTopBack = findViewById(R.id.top_back);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mTitleText = (TextView) findViewById(R.id.top_title);
	}

	private void bind() {
		// The title is one-based: a start index of 2 in a list of 5 shows 3/5. onPageSelected
		// keeps it in step as the user swipes.
		mTitleText.setText(String.valueOf(mImageIndex + 1) + "/" + String.valueOf(mImageList.size()));
		mTopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mViewPager.setAdapter(new GalleryPagerAdapter());
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mTitleText.setText(String.valueOf(position + 1) + "/" + String.valueOf(mImageList
						.size()));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The jump to the start page happens only after the adapter is set, so the pager has pages
		// to select.
		mViewPager.setCurrentItem(mImageIndex);
	}

	private void toggleViewPagerScrolling() {
		if (isViewPagerActive()) {
			((HackyViewPager) mViewPager).toggleLock();
		}
	}

	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		if (isViewPagerActive()) {
			// Stored under the same key that onCreate reads, so a recreated activity keeps the
			// pager locked or unlocked.
			outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	private class GalleryPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			String path = mImageList.get(position);
			// Any path containing http is handed to Glide as a URL string; everything else is
			// treated as a local file path.
			if (path.contains("http")) {
				Glide.with(mActivity).load(path).fitCenter().into(photoView);
			} else {
				Glide.with(mActivity).load(new File(path)).fitCenter().into(photoView);
			}
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the PhotoView returned by instantiateItem, so removing it undoes that
			// add.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because each page's key object is its own view.
			return view == object;
		}

	}
}
