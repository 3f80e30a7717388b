/*
 * Lets the user page through images one by one, tick them into a selection capped at a limit, and
 * return that selection to the caller. With a non-negative start index it pages over every image
 * in the device's external MediaStore, newest first. With a negative index it pages only over the
 * paths passed in, through an in-memory cursor. onCreate reads the extras, and bind builds the
 * cursor-backed adapter plus a page listener that rebinds the checkbox to the shown image. The
 * done label or the back key finishes with the current selection, and the cursor lives as long as
 * the adapter until onDestroy closes it.
 */
package com.dalvator.dalvator.ui.phone.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.Constants;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.phone.gallery.HackyViewPager;
import com.dalvator.dalvator.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ActivityGalleryImagePicker extends UIBaseActivity {
	private static final String TAG = "ActivityPhotoGallery";
	private static final String ISLOCKED_ARG = "isLocked";
	private static final String SELECTED_IMAGE_LIST = "SELECTED_IMAGE_LIST";
	private static final String IMAGE_PICK_LIMIT = "IMAGE_PICK_LIMIT";
	private static final String IMAGE_INDEX = "IMAGE_INDEX";

	public static final String GALLERY_PICK_RESULT = "GALLERY_PICK_RESULT";

	/**
	 * The passed list seeds the selection. The caller's onActivityResult receives this fixed
	 * request code, with GALLERY_PICK_RESULT holding the list. A null activity makes the call do
	 * nothing.
	 */
	public static void start(UIBaseActivity activity, List<String> selectedImages, int imageIndex, int limit) {
		if (activity != null) {
			Intent it = new Intent(activity, ActivityGalleryImagePicker.class);
			ArrayList<String> imageArrayList = new ArrayList<>();
			if (selectedImages != null && selectedImages.size() > 0) {
				imageArrayList.addAll(selectedImages);
			}
			it.putExtra(IMAGE_PICK_LIMIT, limit);
			it.putStringArrayListExtra(SELECTED_IMAGE_LIST, imageArrayList);
			it.putExtra(IMAGE_INDEX, imageIndex);

			activity.startActivityForResult(it, 1021);
		}
	}

	/**
	 * Fragment variant: it puts the same extras and starts through the fragment, so the result
	 * goes to the fragment.
	 */
	public static void start(UIBaseFragment fragment, List<String> selectedImages, int imageIndex, int limit) {
		if (fragment != null) {
			Intent it = new Intent(fragment.getActivity(), ActivityGalleryImagePicker.class);
			ArrayList<String> imageArrayList = new ArrayList<>();
			if (selectedImages != null && selectedImages.size() > 0) {
				imageArrayList.addAll(selectedImages);
			}
			it.putExtra(IMAGE_PICK_LIMIT, limit);
			it.putStringArrayListExtra(SELECTED_IMAGE_LIST, imageArrayList);
			it.putExtra(IMAGE_INDEX, imageIndex);

			fragment.startActivityForResult(it, 1021);
		}
	}

	/**
	 * Current selection of image paths in the order they were ticked; every result returns this
	 * list.
	 */
	private ArrayList<String> mImageSelectedList = new ArrayList<>();
	private int mImageIndex = 0;
	/**
	 * Upper bound on the selection size, replaced by the intent's value when one is provided.
	 */
	private int mImagePickLimit = Constants.IMAGE_PICKER_LIMIT;

	private View mTopBack;
	private ViewPager mViewPager;
	private TextView mTitleText;
	private TextView mTopAction;
	private CheckBox mSelectedCheck;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_image_picker);

		mImageIndex = getIntent().getIntExtra(IMAGE_INDEX, 0);
		ArrayList<String> images = getIntent().getStringArrayListExtra(SELECTED_IMAGE_LIST);
		if (images != null && images.size() > 0) {
			mImageSelectedList.addAll(images);
		}
		mImagePickLimit = getIntent().getIntExtra(IMAGE_PICK_LIMIT, Constants.IMAGE_PICKER_LIMIT);

		initView();
		bind();

		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			((HackyViewPager) mViewPager).setLocked(isLocked);
		}
	}

	@Override
	public void onBackPressed() {
		// Back still hands the current selection back, only marked RESULT_CANCELED, so a caller
		// can tell done from back by the result code alone.
		Intent it = new Intent();
		it.putStringArrayListExtra(GALLERY_PICK_RESULT, mImageSelectedList);
		setResult(Activity.RESULT_CANCELED, it);
		finish();
	}

	private void initView() {
		mTopBack = findViewById(R.id.top_back);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mTitleText = (TextView) findViewById(R.id.top_title);
		mTopAction = (TextView) findViewById(R.id.top_aciton);
		mSelectedCheck = (CheckBox) findViewById(R.id.is_selected);
	}

	private void bind() {
		mTopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The cursor is built before a negative index is clamped, because createImageCursor uses
		// the sign of mImageIndex to choose its source. Clamping first would always pick the
		// MediaStore query.
		Cursor cursor = createImageCursor();
		mAdapter = new GalleryPagerAdapter(mActivity, cursor);
		mViewPager.setAdapter(mAdapter);
		if (mImageIndex < 0) {
			mImageIndex = 0;
		}
		// The count comes from the adapter, so it is the number of cursor rows: either all device
		// images or only the passed ones. For example, index 0 of 20 rows shows 1/20.
		mTitleText.setText(String.valueOf(mImageIndex + 1) + "/" + String.valueOf(mAdapter.getCount()));
		// The action label shows the selected count over the limit; 3 selected with a limit of 9
		// gives 3/9. It is refreshed on every accepted tick or untick.
		mTopAction.setText("完成(" + mImageSelectedList.size() + "/" + mImagePickLimit + ")");
		ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mTitleText.setText(String.valueOf(position + 1) + "/" + String.valueOf(mAdapter.getCount()));
				final String imagepath = mAdapter.getImagePath(position);
				boolean isSelected = mImageSelectedList.contains(imagepath);
				// The listener is removed before the checkbox state is set, so reflecting an
				// existing selection does not run the add or remove branch. A new listener that
				// captures this page's path is then attached.
				mSelectedCheck.setOnCheckedChangeListener(null);
				mSelectedCheck.setChecked(isSelected);
				mSelectedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// At the limit, a new tick adds nothing: it shows a toast and the box is
						// unticked again. Unticking is always allowed, for example 9 of 9 can go back to 8.
						if (isChecked && mImageSelectedList.size() >= mImagePickLimit) {
							Utility.showToast(mActivity,
									"最多选择" + mImagePickLimit + "图片", Toast
											.LENGTH_SHORT);
							buttonView.setChecked(false);
						} else {
							if (isChecked) {
								mImageSelectedList.add(imagepath);
							} else {
								// Removal compares path strings with equals and takes out the
								// first matching entry.
								mImageSelectedList.remove(imagepath);
							}
							mTopAction.setText("完成(" + mImageSelectedList.size() + "/" + mImagePickLimit + ")");
						}
					}
				});
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		mViewPager.addOnPageChangeListener(pageListener);
		mTopAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done returns the selection with RESULT_OK under the same key that the back path
				// uses.
				Intent it = new Intent();
				it.putStringArrayListExtra(GALLERY_PICK_RESULT, mImageSelectedList);
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		});
		if (mImageIndex >= 0) {
			mViewPager.setCurrentItem(mImageIndex);
		}
		// Selecting page 0 when it is already shown runs no onPageSelected: bind that page here.
		if (mViewPager.getCurrentItem() == 0 && mAdapter.getCount() > 0) {
			pageListener.onPageSelected(0);
		}
	}

	private Cursor createImageCursor() {
		Cursor cursor;
		// With a non-negative index the query covers all external images. Its projection is
		// limited to id and file path, ordered by id descending so the newest come first.
		if (mImageIndex >= 0) {
			final String orderBy = MediaStore.Images.Media._ID + " DESC";
			String[] projection = {
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA};
			cursor = mActivity.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, null, null, orderBy);
		} else {
			String[] projection = {
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA};
			MatrixCursor matrixCursor = new MatrixCursor(projection);
			cursor = matrixCursor;

			// Each row gets its list position as id and the path as data, so page i shows the i-th
			// passed path under the same column names the adapter reads.
			for (int i = 0; i < mImageSelectedList.size(); i++) {
				matrixCursor.addRow(new Object[]{new Integer(i), mImageSelectedList.get(i)});
			}
		}

		return cursor;
	}

	private GalleryPagerAdapter mAdapter;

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
			outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor that bind handed to the adapter, which relies on bind having run in
		// onCreate.
		if (mAdapter.getCursor() != null) {
			mAdapter.getCursor().close();
		}
	}

	private class GalleryPagerAdapter extends PagerCursorAdapter {

		public GalleryPagerAdapter(Context context, Cursor c) {
			super(context, c);
		}

		/**
		 * Moves the adapter's cursor to the page position and reads the file-path column.
		 * getColumnIndexOrThrow throws if that column is absent.
		 */
		public String getImagePath(int position) {
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);

			int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String imagepath = cursor.getString(dataIndex);

			return imagepath;
		}

		@Override
		public View instantiateItem(ViewGroup container, Cursor cursor) {
			int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String imagepath = cursor.getString(dataIndex);

			PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams
					.MATCH_PARENT);
			// URL-like paths go to Glide as strings and all others as files, the same split the
			// plain gallery viewer uses.
			if (imagepath.contains("http")) {
				Glide.with(mActivity).load(imagepath).fitCenter().into(photoView);
			} else {
				Glide.with(mActivity).load(new File(imagepath)).fitCenter().into(photoView);
			}
			return photoView;
		}

	}
}
