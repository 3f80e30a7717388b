/*
 * Shows one image in a crop view and, on confirm, saves the cropped area as a JPEG in the app's
 * external cache and returns its path. A caller starts it for a result with the image path.
 * onCreate reads the path, finds the views, and then bindView loads the image and wires the
 * confirm and cancel buttons. Cancel and the back key both finish with RESULT_CANCELED and no
 * data.
 */
package com.dalvator.dalvator.ui.phone.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lyft.android.scissors.CropView;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.SkiApplication;
import com.dalvator.dalvator.ui.UIBaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityImageCrop extends UIBaseActivity {
	private static final String TAG = "ActivityImageCrop";
	private static final String PARAM_IMAGE_PATH = "PARAM_IMAGE_PATH";
	public static final String IMAGE_CROP_REQUEST_RESULT = "IMAGE_CROP_REQUEST_RESULT";

	/**
	 * A null activity makes this do nothing. The requestCode is passed through unchanged so the
	 * caller can match the result.
	 */
	public static void start(Activity activity, int requestCode, String path) {
		if (activity != null) {
			Intent it = new Intent(activity, ActivityImageCrop.class);
			it.putExtra(PARAM_IMAGE_PATH, path);
			activity.startActivityForResult(it, requestCode);
		}
	}

	public static void start(Fragment fragment, int requestCode, String path) {
		if (fragment != null) {
			Intent it = new Intent(fragment.getActivity(), ActivityImageCrop.class);
			it.putExtra(PARAM_IMAGE_PATH, path);
			fragment.startActivityForResult(it, requestCode);
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * Keeps the path across recreation. onRestoreInstanceState runs after onCreate, so the
	 * restored value replaces the intent value, though bindView has already loaded the image from
	 * the intent by then.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			outState.putString(PARAM_IMAGE_PATH, mImagePath);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			mImagePath = savedInstanceState.getString(PARAM_IMAGE_PATH);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_crop);

		mImagePath = getIntent().getStringExtra(PARAM_IMAGE_PATH);

		initView();
		bindView();
	}

	private CropView mImageCropView;
	private TextView mOKButton;
	private TextView mCancelButton;

	private void initView() {
		mImageCropView = (CropView) findViewById(R.id.crop_view);
		mOKButton = (TextView) findViewById(R.id.ok);
		mCancelButton = (TextView) findViewById(R.id.cancel);
	}

	private String mImagePath;

	private void bindView() {
		// A non-null path is required here because contains is called on it. Strings containing
		// http load as URLs; others load as local files.
		if (mImagePath.contains("http")) {
			Glide.with(mActivity).load(mImagePath).fitCenter().into(mImageCropView);
		} else {
			Glide.with(mActivity).load(new File(mImagePath)).fitCenter().into(mImageCropView);
		}

		mOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCropedImagePath returns null when the temp file cannot be written. That null
				// still goes into the extra with RESULT_OK, so callers must treat the extra as
				// possibly null.
				String cropedImagePath = getCropedImagePath();
				Intent data = new Intent();
				data.putExtra(IMAGE_CROP_REQUEST_RESULT, cropedImagePath);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	public String getCropedImagePath() {
		Bitmap bitmap = mImageCropView.crop();
		// Any crop taller than 640 pixels is scaled to exactly 640 by 640 whatever its width, so a
		// 1000x1200 crop becomes 640x640. Smaller crops are kept as cut, and the unscaled bitmap
		// is recycled once the copy replaces it.
		if (bitmap.getHeight() > 640) {
			// crop image height is too large, so convert it
			Bitmap cloneBitmap = Bitmap.createScaledBitmap(bitmap, 640, 640, true);
			bitmap.recycle();
			bitmap = cloneBitmap;
		}

		String filePath = null;
		try {
			// createTempFile puts a unique part between the prefix and suffix, so repeated crops
			// write separate files.
			File tempFile = File.createTempFile("SKI_TEMP_FILE_", ".jpg", SkiApplication.getApplication().getExternalCacheDir());
			// Quality 90 out of 100. The stream is flushed before close so the whole JPEG is on
			// disk before the path is returned; it is closed on a failed write too.
			try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			}
			// Reached only after a complete write. An IOException from creating or writing the
			// file skips this line and leaves the path null.
			filePath = tempFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return filePath;
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
