/*
 * Shows the device's external-storage images in a three-column grid, newest media ID first, and
 * lets the user toggle selections up to a limit passed in the launch intent. The selected file
 * paths live in mImagePathList, which the cell click handlers, the gallery preview hand-off,
 * gallery results and saved instance state all read or replace. Tapping the action view returns
 * that list as a string-array extra with RESULT_OK. Results with request code 1021 carry a gallery
 * list that either replaces the selection (on cancel) or becomes this screen's result (on OK). The
 * image cursor is opened in bind and closed in onDestroy.
 */
package com.dalvator.dalvator.ui.phone.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.Constants;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.model.Video;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.view.NumberIndicator;
import com.dalvator.dalvator.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class ActivityImagePicker extends UIBaseActivity {
	private static final String TAG = "ActivityImagePicker";
	/**
	 * Bundle key that lets the selection survive activity recreation.
	 */
	private static final String SAVE_SELECTED_IMAGE_PATH_LIST = "SAVE_SELECTED_IMAGE_PATH_LIST";
	private static final String IMAGE_PICK_LIMIT = "IMAGE_PICK_LIMIT";
	/**
	 * Extra key under which callers find the chosen path list in the result intent.
	 */
	public static final String IMAGE_PICK_REQUEST_RESULT = "IMAGE_PICK_REQUEST_RESULT";
	private View mTopBack;
	private TextView mTopTitle;
	private TextView mTopAction;
	private RecyclerView mRecyclerView;
	private ImageAdapter mAdapter;
	private Cursor mCursor;
	private NumberIndicator mSelectionNumber;
	private View mPreview;
	/**
	 * Selected file paths, kept in the order they were tapped.
	 */
	private ArrayList<String> mImagePathList = new ArrayList<String>();
	/**
	 * Maximum number of selections; onCreate replaces it with the launch extra, falling back to
	 * this same constant.
	 */
	private int mImagePickLimit = Constants.IMAGE_PICKER_LIMIT;

    public static void start(Activity activity, int requestCode, int limit) {
        if (activity != null) {
            Intent it = new Intent(activity, ActivityImagePicker.class);
            it.putExtra(IMAGE_PICK_LIMIT, limit);
            activity.startActivityForResult(it, requestCode);
        }
    }
    /**
     * The fragment starts the activity itself, so the result is delivered to the fragment rather
     * than its host activity.
     */
    public static void start(Fragment fragment, int requestCode, int limit){
        if (fragment != null) {
            Intent it = new Intent(fragment.getActivity(), ActivityImagePicker.class);
            it.putExtra(IMAGE_PICK_LIMIT, limit);
            fragment.startActivityForResult(it, requestCode);
            
        }
    }
    
    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_pick);
        // Must be read before bind, because the toggle and preview handlers compare against this
        // limit.
        mImagePickLimit = getIntent().getIntExtra(IMAGE_PICK_LIMIT, Constants.IMAGE_PICKER_LIMIT);
        initView();
        bind();
    }
    private void initView() {
    	mTopBack = findViewById(R.id.top_back);
    	mTopTitle = (TextView)findViewById(R.id.top_title);
    	mTopAction = (TextView)findViewById(R.id.top_aciton);
    	mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
    	mSelectionNumber = (NumberIndicator)findViewById(R.id.selection_number);
    	mPreview = findViewById(R.id.preview);
    }
    private void bind() {
    	mTopBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityImagePicker.this.onBackPressed();
			}
		});
    	
    	GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
    	mRecyclerView.setLayoutManager(layoutManager);
    	// The cursor must exist before the adapter is built from it; the activity owns it and
    	// closes it in onDestroy.
    	mCursor = createImageCursor();
        mAdapter = new ImageAdapter(mActivity, mCursor);
    	mRecyclerView.setAdapter(mAdapter);
    	// Finishes with the current selection; an empty list is returned as well.
    	mTopAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra(IMAGE_PICK_REQUEST_RESULT, mImagePathList);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
    	
    	// On a fresh start this shows zero; onRestoreInstanceState later sets the restored count.
    	mSelectionNumber.setNumber(mImagePathList.size());
    	
    	mPreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Preview opens only when something is selected, and passes -1 as the position,
				// unlike image taps, which pass their cursor row.
				if (mImagePathList.size()>0) {
					ActivityGalleryImagePicker.start(mActivity, mImagePathList, -1, mImagePickLimit);
				}
			}
		});
    }
    
    /**
     * Only _ID and DATA are projected; sorting by _ID descending puts the most recently inserted
     * rows first.
     */
    private Cursor createImageCursor() {
    	String order = MediaStore.Images.Media._ID + " DESC";
		String[] thumbColumns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor  imagesCursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				thumbColumns, null, null, order);
		return imagesCursor;
		
    }
    /**
     * Binds each cursor row to a grid cell and keeps each cell's look in step with mImagePathList.
     */
    public class ImageAdapter extends RecyclerViewCursorAdapter<ImageAdapter.ViewHolder> {
        private final Context mContext;
        private final ArrayList<Video> mVideoList = new ArrayList<Video>();
        public ImageAdapter(Context context, Cursor cursor) {
            super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            this.mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.grid_image_item, null);
            ViewHolder holder = new ViewHolder(view);

            return holder;

        }

		@Override
		public void onBindViewHolder(final ViewHolder holder, Cursor cursor) {
			// DATA holds the file path that Glide loads and that goes into the selection list.
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			final String imagepath = cursor.getString(columnIndex);
			holder.setmImagePath(imagepath);
			Glide.with(mActivity).load(new File(imagepath))
					.centerCrop().into(holder.image);
			// Listeners are set on every bind because holders are recycled and each closure must
			// capture this row's path.
			holder.selectionIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a limit of 9 and 9 selected, tapping an unselected image shows the
					// toast and returns, while tapping a selected one reaches the else branch and
					// removes it.
					boolean isImageSelected = mImagePathList.contains(imagepath);
					if (isImageSelected == false
							&& mImagePathList.size() >= mImagePickLimit) {
						Utility.showToast(mActivity, "最多选择" + mImagePickLimit
								+ "图片", Toast.LENGTH_SHORT);
						return;
					}
					// Because the check above already returned, the size test here is always true
					// for an unselected image.
					if (isImageSelected == false
							&& mImagePathList.size() < mImagePickLimit) {
						mImagePathList.add(imagepath);
						isImageSelected = true;
					} else {
						mImagePathList.remove(imagepath);
						isImageSelected = false;
					}
					
					// Label shows count and limit, e.g. 2 selected with a limit of 9 gives "(2/9)"
					// after the prefix.
					mTopAction.setText("完成("+mImagePathList.size()+"/"+mImagePickLimit+")");
					updateBySelectionStatus(isImageSelected, holder);
					mSelectionNumber.setNumber(mImagePathList.size());
				}
			});
			// Row index in the cursor, captured so the gallery can open at the tapped image.
			final int position = cursor.getPosition();
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityGalleryImagePicker.start(mActivity, mImagePathList, position, mImagePickLimit);
				}
			});
			

			// Recycled holders may still show the previous row's state, so the look is recomputed
			// from the list.
			boolean isImageSelected = mImagePathList.contains(imagepath);
			updateBySelectionStatus(isImageSelected, holder);
		}


		/**
		 * GONE rather than INVISIBLE removes the frame from layout when unselected.
		 */
		private void updateBySelectionStatus(boolean isImageSelected, ViewHolder viewHolder) {
			if (isImageSelected == true) {
				viewHolder.selectionIcon.setImageResource(R.drawable.grid_image_item_selected);
				viewHolder.selectionFrame.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectionIcon.setImageResource(R.drawable.grid_image_item_unselected);
				viewHolder.selectionFrame.setVisibility(View.GONE);
			}
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
        	public ImageView image;
        	public ImageView selectionIcon;
        	public View selectionFrame;
			private String mImagePath;
            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                selectionIcon = (ImageView)itemView.findViewById(R.id.image_select);
                selectionFrame = itemView.findViewById(R.id.image_select_frame);
            }
			public String getmImagePath() {
				return mImagePath;
			}
			public void setmImagePath(String mImagePath) {
				this.mImagePath = mImagePath;
			}
            
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1021) {
			// A cancelled gallery still returns its edited selection; it replaces the local list
			// and every cell is rebound so its checkmark matches.
			if (resultCode == Activity.RESULT_CANCELED) {
				mImagePathList.clear();
				ArrayList<String> imageList = data.getStringArrayListExtra("GALLERY_PICK_RESULT");
				mImagePathList.addAll(imageList);
				mAdapter.notifyDataSetChanged();
				mSelectionNumber.setNumber(mImagePathList.size());
				mTopAction.setText("完成("+mImagePathList.size()+"/"+mImagePickLimit+")");
			}
			// Gallery confirmed; its list is passed straight through as this screen's result.
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> imageList = data.getStringArrayListExtra("GALLERY_PICK_RESULT");
				Intent intent = new Intent();
				intent.putStringArrayListExtra(IMAGE_PICK_REQUEST_RESULT, imageList);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor opened in bind.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the result as cancelled so the caller sees RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList(SAVE_SELECTED_IMAGE_PATH_LIST, mImagePathList);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the list object; the click closures read the field through the outer instance,
		// so they see the restored list. Runs after onCreate, so the views already exist.
		mImagePathList = savedInstanceState.getStringArrayList(SAVE_SELECTED_IMAGE_PATH_LIST);
		mSelectionNumber.setNumber(mImagePathList.size());
		mTopAction.setText("完成("+mImagePathList.size()+"/"+mImagePickLimit+")");
	}

	
}
