/*
 * Runs the Android screen for writing a forum post with a title, a body and a limited set of
 * attached images. Images come from a picker activity (request 1012) or from the camera writing
 * into a temp file (request 1015). Each result is appended to mImageList, and the tile grid is
 * then rebuilt from that list. Sending checks the body, uploads through ServerApi.createPost,
 * broadcasts a ForumUpdateEvent on success and closes the screen. The image list, forum id and
 * camera path are saved and restored with the instance state.
 */
package com.dalvator.dalvator.ui.phone.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.dalvator.dalvator.Constants;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.event.ForumUpdateEvent;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.phone.dialog.ZZListDialog;
import com.dalvator.dalvator.ui.phone.image.ActivityImagePicker;
import com.dalvator.dalvator.ui.view.ReflowContainerView;
import com.dalvator.dalvator.util.Utility;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityCreatePost extends UIBaseActivity {

    private EditText mPostTitle;
    private EditText mPostContent;
    private View mTopBack;
    private TextView mTopTitle;
    private TextView mTopAction;

    private ReflowContainerView mReflowContainerView;
    private ImageItem mImageViewAdd;

    /**
     * Local file paths in the order they were added; both the tile grid and the upload read this
     * same list, and the delete tiles remove entries from it directly.
     */
    private ArrayList<String> mImageList = new ArrayList<>();
    /**
     * Holds -1 when the launching intent carried no forum id.
     */
    private long mForumId;
    /**
     * Set just before the camera is launched, and read again only when the camera returns
     * RESULT_OK.
     */
    private String mCameraFilePath;

    private static final String TAG = "ActivityCreatePost";
    private static final String FORUM_ID = "FORUM_ID";
    private static final String IMAGE_LIST = "IMAGE_LIST";
    private static final String CAMERA_PATH = "CAMERA_PATH";

    /**
     * A null activity is ignored without error; the forum id is the only extra the screen reads.
     */
    public static void start(Activity activity, long forumId) {
        if (activity == null) {
            return;
        }
        Intent it = new Intent(activity, ActivityCreatePost.class);
        it.putExtra(FORUM_ID, forumId);
        activity.startActivity(it);
    }

    /**
     * Builds the intent from the fragment's context but launches through the fragment itself.
     */
    public static void start(UIBaseFragment fragment, long forumId) {
        if (fragment == null) {
            return;
        }
        Intent it = new Intent(fragment.getContext(), ActivityCreatePost.class);
        it.putExtra(FORUM_ID, forumId);
        fragment.startActivity(it);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putStringArrayList(IMAGE_LIST, mImageList);
            outState.putLong(FORUM_ID, mForumId);
            outState.putString(CAMERA_PATH, mCameraFilePath);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // These saved values replace whatever onCreate set, including the forum id read from
            // the intent, and the tiles onCreate drew are redrawn from the restored list.
            mImageList = savedInstanceState.getStringArrayList(IMAGE_LIST);
            mCameraFilePath = savedInstanceState.getString(CAMERA_PATH);
            mForumId = savedInstanceState.getLong(FORUM_ID);
            refreshTagContainerView(mImageList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        // The image list is still empty here, so the first refresh in bind() shows only the add
        // tile.
        mForumId = getIntent().getLongExtra(FORUM_ID, -1);

        initView();
        bind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1012 must match the request code passed to ActivityImagePicker below, and the picked
        // paths arrive under this extra key; they are appended, so choosing a file again adds a
        // second entry.
        if (requestCode == 1012
                && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> selectedImages = data
                    .getStringArrayListExtra("IMAGE_PICK_REQUEST_RESULT");
            if (selectedImages != null && selectedImages.size() > 0) {
                mImageList.addAll(selectedImages);
                refreshTagContainerView(mImageList);
            }
        }
        // No data intent is checked because the camera writes to the file at mCameraFilePath
        // rather than returning the image.
        if (requestCode == 1015
                && resultCode == Activity.RESULT_OK) {
            mImageList.add(mCameraFilePath);
            refreshTagContainerView(mImageList);
        }
    }

    @Override
    public void onBackPressed() {
        // Anything entered counts as unsaved work, including a camera path set by a capture the
        // user then cancelled.
        if (mImageList.size() > 0 || (mCameraFilePath != null && mCameraFilePath.length() > 0)
                || mPostContent.getText().length() > 0 || mPostTitle.getText().length() > 0) {
            // The dialog cannot be dismissed by tapping outside it, so the user has to pick: the
            // positive button finishes the activity and the negative one leaves the screen open.
            MaterialDialog materialDialog = new MaterialDialog.Builder(mActivity)
                    .backgroundColorRes(R.color.white)
                    .cancelable(false)
                    .content("退出会丢失现在输入的内容")
                    .contentColorRes(R.color.black60)
                    .positiveText("退出")
                    .positiveColorRes(R.color.app_hight_color)
                    .negativeText("取消")
                    .negativeColorRes(R.color.black60)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            finish();
                        }
                    })
                    .build();
            materialDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Must run after setContentView, since every lookup is resolved against the inflated layout.
     */
    private void initView() {
        mPostTitle = (EditText) findViewById(R.id.post_title);
        mPostContent = (EditText) findViewById(R.id.post_content);
        mReflowContainerView = (ReflowContainerView) findViewById(R.id.post_image_container);
        mTopBack = findViewById(R.id.top_back);
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopAction = (TextView) findViewById(R.id.top_aciton);
    }

    private void bind() {
        mPostTitle.requestFocus();
        refreshTagContainerView(mImageList);
        mTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the body is validated; an empty title is sent as an empty string.
        mTopAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mPostContent.getText().toString();
                String title = mPostTitle.getText().toString();

                if (content.length() == 0) {
                    Utility.showToast(mActivity, "帖子内容不能为空", Toast.LENGTH_SHORT);
                } else if (content.length() > 2000) {
                    Utility.showToast(mActivity, "帖子内容太长，超过2000个字", Toast.LENGTH_SHORT);
                } else {
                    createPost();
                }
            }
        });

        // setFilters replaces the whole filter array, so the emoji filter becomes the only input
        // filter on each field.
        mPostTitle.setFilters(new InputFilter[]{Utility.emojiFilter});
        mPostContent.setFilters(new InputFilter[]{Utility.emojiFilter});

        mPostContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString();
                if (result.length() == 0) {
                    mTopAction.setTextColor(mActivity.getResources().getColor(R.color.topbar_action_color_inactive));
                } else {
                    mTopAction.setTextColor(mActivity.getResources().getColor(R.color.topbar_action_color_active));
                }
            }
        });

        // The watcher is registered first, so this call triggers it and sets the inactive colour
        // on start.
        mPostContent.setText("");
    }

    private void createPost() {
        // The non-cancelable progress dialog blocks a second tap on send while the request is in
        // flight.
        MaterialDialog materialDialog = new MaterialDialog.Builder(this).content("发送中").progress(true, 0).cancelable(false).build();
        materialDialog.show();
        String token = Preferences.getPreferences(mActivity).getSkiUserToken();
        ServerApi.createPost(token,
                mForumId, mPostTitle.getText().toString(), mPostContent.getText().toString(), mImageList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The event carries the forum id so that whatever is listening for forum
                        // updates knows which forum changed before this screen closes.
                        EventBus.getDefault().post(new ForumUpdateEvent(mForumId));
                        materialDialog.dismiss();
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the screen stays open with its input intact, so the user can
                        // send again.
                        Utility.showToast(mActivity, "出错了", Toast.LENGTH_SHORT);
                        materialDialog.dismiss();
                    }
                });
    }

    /**
     * Rebuilds the grid from scratch on every call: one tile per path, then the add tile if there
     * is room. Delete tiles capture the list passed in and call this method again after removing
     * their entry.
     */
    private void refreshTagContainerView(final List<String> imageList) {
        mReflowContainerView.removeAllViews();
        mReflowContainerView.setSingleLineMode(false);
        mReflowContainerView.setHorizonalSpace(0);
        mReflowContainerView.setVerticalSpace(0);
        mReflowContainerView.setSingleLineMode(false);

        for (final String image : imageList) {
            ImageItem imageItem = new ImageItem(mActivity);
            imageItem.bind(image, new View.OnClickListener() {
                // Tapping an image tile does nothing; only its delete icon reacts.
                @Override
                public void onClick(View v) {

                }
            }, R.drawable.image_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops the first equal entry only, so a duplicated path loses
                    // one tile per tap.
                    if (imageList.contains(image)) {
                        imageList.remove(image);
                    }
                    refreshTagContainerView(imageList);
                }
            });
            mReflowContainerView.addView(imageItem);
        }

        // The "add" tile is shown only while more images may still be picked
        if (mImageViewAdd == null) {
            // A single add tile is reused across refreshes; removeAllViews above detaches it
            // first, so adding it again does not fail on an existing parent.
            mImageViewAdd = new ImageItem(mActivity);
        }
        // If the limit were 9, a list of 8 paths still shows the add tile and a list of 9 hides
        // it.
        if (imageList != null && imageList.size() < Constants.IMAGE_PICKER_LIMIT) {
            mReflowContainerView.addView(mImageViewAdd);
            // An action resource of -1 skips setting the corner icon, and the null listener clears
            // any click handler on it.
            mImageViewAdd.bind(R.drawable.image_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPictureSourceDialog(mActivity);
                }
            }, -1, null);
        }
    }

    public void showPictureSourceDialog(final Context context) {
        List<String> dialogListItems = new ArrayList<>();
        List<View.OnClickListener> dialogListeners = new ArrayList<>();
        dialogListItems.add("拍照");
        dialogListItems.add("从相册选择");
        // Labels and listeners are matched by index, so the first listener handles the first label
        // (the camera) and the second the album.
        dialogListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null path means no temp file was made, and the camera is then not opened at
                // all.
                mCameraFilePath = Utility.createTempFile();
                if (mCameraFilePath != null) {
                    File outputFile = new File(mCameraFilePath);
                    Utility.startCamera(mActivity, outputFile, 1015);
                }
            }
        });
        dialogListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks only for the remaining slots: with a limit of 9 and 3 images attached, the
                // picker allows 6 more.
                ActivityImagePicker.start(mActivity,
                        1012,
                        Constants.IMAGE_PICKER_LIMIT - mImageList.size());
            }
        });
        ZZListDialog dialog = new ZZListDialog(mActivity, "选择图片来源"
                , dialogListItems, dialogListeners);
        dialog.show();
    }

    /**
     * Declared as an inner class so that bind() can use the enclosing activity for Glide. Each
     * instance inflates image_item into itself and then binds either a drawable or a file path.
     */
    public class ImageItem extends LinearLayout {
        private ImageView mImage;
        private ImageView mImageAction;

        public ImageItem(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.image_item, this, true);
            initView();
        }

        private void initView() {
            mImage = (ImageView) findViewById(R.id.image);
            mImageAction = (ImageView) findViewById(R.id.image_delete);
        }

        public void bind(int imageRes, OnClickListener imageListener, int actionRes, OnClickListener actionListener) {
            // Resource ids of 0 or below leave the image unchanged; CENTER scaling shows the icon
            // at its own size rather than stretched.
            if (imageRes > 0) {
                mImage.setScaleType(ImageView.ScaleType.CENTER);
                mImage.setImageResource(imageRes);
            }
            mImage.setOnClickListener(imageListener);
            if (actionRes > 0) {
                mImageAction.setImageResource(actionRes);
            }
            mImageAction.setOnClickListener(actionListener);
        }

        public void bind(String imagePath, OnClickListener imageListener, int actionRes, OnClickListener actionListener) {
            // A null or empty path leaves the image unchanged, while the listeners are still
            // attached. centerCrop fills the square tile and cuts off the overflow.
            if (imagePath != null && imagePath.length() > 0) {
                Glide.with(mActivity)
                        .load(new File(imagePath))
                        .centerCrop()
                        .into(mImage);
            }
            mImage.setOnClickListener(imageListener);
            if (actionRes > 0) {
                mImageAction.setImageResource(actionRes);
            }
            mImageAction.setOnClickListener(actionListener);
        }
    }

}
