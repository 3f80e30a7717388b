/*
 * Lets the user write a text reply to the post whose id arrives in the launch intent, attach
 * photos from the camera or an image picker, and send it. Attached image paths live in mImageList,
 * which refreshTagContainerView draws as a reflowing grid of ImageItem tiles. Every change to that
 * list (picker result, camera result, tile delete, state restore) is followed by a full redraw. On
 * submit, createPostReply sends the token, post id, text and paths through ServerApi, then posts a
 * PostUpdateEvent and closes on success. The camera path is stored in a field before the camera
 * starts, because onActivityResult reads it back from there; it is saved across recreation along
 * with the list and the id.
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
import com.dalvator.dalvator.event.PostUpdateEvent;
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

public class ActivityCreatePostReply extends UIBaseActivity {

    /**
     * Bundle keys; POST_ID is used both as the launch intent extra and as the saved-state key.
     */
    private static final String IMAGE_LIST = "IMAGE_LIST";

    private static final String POST_ID = "POST_ID";
    private static final String CAMERA_PATH = "CAMERA_PATH";

    private static final String TAG = "ActivityCreatePostReply";

    /**
     * Local file paths of the attached images, in the order they were added. The tile delete
     * callbacks remove entries from this same list object, so the list sent on submit always
     * matches the tiles on screen.
     */
    private ArrayList<String> mImageList = new ArrayList<>();
    private ReflowContainerView mReflowContainerView;
    private EditText mPostContent;

    private long mPostId;
    /**
     * Temp file handed to the camera. It is set before the camera launches so the 1016 result can
     * add it, and nothing clears it afterwards.
     */
    private String mCameraFilePath;

    private TextView mTopTitle;
    private TextView mTopAction;
    private View mTopBack;

    /**
     * Created once and re-added on every redraw, since removeAllViews only detaches it from the
     * container.
     */
    private ImageItem mImageViewAdd;

    /**
     * A null activity makes this a silent no-op.
     */
    public static void start(Activity activity, long postId) {
        if(activity != null) {
            Intent it = new Intent(activity, ActivityCreatePostReply.class);
            it.putExtra(POST_ID, postId);
            activity.startActivity(it);
        }
    }

    /**
     * The intent is built from the fragment's context but launched through the fragment itself.
     */
    public static void start(UIBaseFragment fragment, long postId) {
        if(fragment != null) {
            Intent it = new Intent(fragment.getContext(), ActivityCreatePostReply.class);
            it.putExtra(POST_ID, postId);
            fragment.startActivity(it);
        }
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
            outState.putLong(POST_ID, mPostId);
            outState.putString(CAMERA_PATH, mCameraFilePath);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mImageList = savedInstanceState.getStringArrayList(IMAGE_LIST);
            mCameraFilePath = savedInstanceState.getString(CAMERA_PATH);
            mPostId = savedInstanceState.getLong(POST_ID);
            // onCreate drew the tiles before this restore, so they are redrawn from the list.
            refreshTagContainerView(mImageList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post_reply);
        // Falls back to -1 when the activity is started without the extra; that value is then
        // passed to the server as is.
        mPostId = getIntent().getLongExtra(POST_ID, -1);
        initView();
        bind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1013: image picker result
        if (requestCode == 1013) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<String> selectedImages = data.getStringArrayListExtra("IMAGE_PICK_REQUEST_RESULT");
                    if (selectedImages != null && selectedImages.size() > 0) {
                        // Selected images are appended after the existing attachments. The picker
                        // was asked for only the remaining slots, so the total normally stays
                        // within Constants.IMAGE_PICKER_LIMIT.
                        mImageList.addAll(selectedImages);
                        refreshTagContainerView(mImageList);
                    }
                }
            }
        }
        // 1016: camera result
        if (requestCode == 1016) {
            if (resultCode == RESULT_OK) {
                // The returned intent is not read; the photo is expected at the path chosen before
                // the camera launched.
                mImageList.add(mCameraFilePath);
                refreshTagContainerView(mImageList);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Confirmation is required when anything could be lost: attached images, typed text, or a
        // camera path set earlier, even one whose capture was cancelled. Only the positive button
        // has a callback, and that callback finishes the activity.
        if(mImageList.size() > 0 || (mCameraFilePath != null && mCameraFilePath.length() > 0) || mPostContent.getText().length() > 0) {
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

    private void initView() {
        mPostContent = (EditText) findViewById(R.id.post_content);
        mReflowContainerView = (ReflowContainerView) findViewById(R.id.post_image_container);
        mTopBack = findViewById(R.id.top_back);
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopAction = (TextView) findViewById(R.id.top_aciton);
    }

    private void bind() {
        // With an empty list, this first draw shows only the add tile.
        mPostContent.requestFocus();
        refreshTagContainerView(mImageList);
        mTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTopAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mPostContent.getText().toString();
                // Lengths are counted in UTF-16 chars and the text is not trimmed, so
                // whitespace-only text passes. For example, 2000 chars are sent and 2001 are
                // rejected.
                if (content.length() == 0) {
                    showShortToast("帖子内容不能为空");
                } else if (content.length() > 2000) {
                    showShortToast("帖子内容太长，超过2000个字");
                } else {
                    createPostReply();
                }
            }
        });
        // Replaces any filters declared in the layout with the emoji filter alone.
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
                // Only changes the colour of the action; its click handler still checks the
                // content itself.
                String result = s.toString();
                if(result.length() == 0) {
                    mTopAction.setTextColor(mActivity.getResources().getColor(R.color.topbar_action_color_inactive));
                } else {
                    mTopAction.setTextColor(mActivity.getResources().getColor(R.color.topbar_action_color_active));
                }
            }
        });
        // Setting empty text fires afterTextChanged, so the action starts in its inactive colour.
        mPostContent.setText("");
    }

    private void createPostReply() {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .content("发送中")
                .progress(true, 0)
                .cancelable(false)
                .build();
        materialDialog.show();
        // The token is read at send time rather than when the screen opens.
        String token = Preferences.getPreferences(mActivity).getSkiUserToken();
        ServerApi.createPostReply(token, mPostId, mPostContent.getText().toString(), mImageList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The event carries this post's id and is posted before the activity closes.
                EventBus.getDefault().post(new PostUpdateEvent(mPostId));
                materialDialog.dismiss();
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the activity stays open with its text and images intact, so sending
                // can be tried again.
                Utility.showToast(mActivity, "出错了", Toast.LENGTH_SHORT);
                materialDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds every tile from scratch. All callers pass mImageList, so deletes made here change
     * the field itself.
     */
    private void refreshTagContainerView(final List<String> imageList) {
        mReflowContainerView.removeAllViews();
        mReflowContainerView.setSingleLineMode(false);

        // 设置行间距
        mReflowContainerView.setHorizonalSpace(0);
        mReflowContainerView.setVerticalSpace(0);
        // 设置总是Multiple line
        mReflowContainerView.setSingleLineMode(false);

        for(final String image : imageList) {
            ImageItem imageItem = new ImageItem(mActivity);
            imageItem.bind(image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, R.drawable.image_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove drops the first equal path. If the same file was attached twice, a
                    // different copy may go, but the redrawn tiles look the same.
                    if (imageList.contains(image)) {
                        imageList.remove(image);
                    }
                    // Redraws from the updated list, which also brings the add tile back once the
                    // count falls below the limit.
                    refreshTagContainerView(imageList);
                }
            });
            mReflowContainerView.addView(imageItem);
        }
        if(mImageViewAdd == null) {
            mImageViewAdd = new ImageItem(mActivity);
        }
        // The add tile appears only while fewer than IMAGE_PICKER_LIMIT images are attached. For
        // example, with the limit minus one images attached the tile shows; one more image hides
        // it.
        if (imageList != null && imageList.size() < Constants.IMAGE_PICKER_LIMIT) {
            mReflowContainerView.addView(mImageViewAdd);
            // Passing -1 leaves the action icon as the layout defines it, and the null listener
            // clears any click handler on it.
            mImageViewAdd.bind(R.drawable.image_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPictureSourceDialog(mActivity);
                }
            }, -1, null);
        }
    }

    /**
     * One grid tile inflated from image_item, with a main image and a small action icon on top.
     */
    public class ImageItem extends LinearLayout {
        private ImageView mImage;
        private ImageView mImageAction;

        public ImageItem(Context context) {
            super(context);
            ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_item, this, true);
            initView();
        }

        private void initView() {
            mImage = (ImageView) findViewById(R.id.image);
            mImageAction = (ImageView) findViewById(R.id.image_delete);
        }

        /**
         * Only positive resource ids are applied; zero or negative keep whatever the view already
         * shows, which matters because the add tile is reused across redraws.
         */
        public void bind(int imageRes, OnClickListener imageListener, int actionRes, OnClickListener actionListener) {
            if (imageRes > 0) {
                mImage.setScaleType(ImageView.ScaleType.CENTER);
                mImage.setImageResource(imageRes);
            }
            mImage.setOnClickListener(imageListener);
            if(actionRes > 0) {
                mImageAction.setImageResource(actionRes);
            }
            mImageAction.setOnClickListener(actionListener);
        }

        /**
         * Loads the file through Glide, centre-cropped. A null or empty path leaves the previous
         * image in place.
         */
        public void bind(String imagePath, OnClickListener imageListener, int actionRes, OnClickListener actionListener) {
            if (imagePath != null && imagePath.length() > 0) {
                Glide.with(mActivity).load(new File(imagePath)).centerCrop().into(mImage);
            }
            mImage.setOnClickListener(imageListener);
            if(actionRes > 0) {
                mImageAction.setImageResource(actionRes);
            }
            mImageAction.setOnClickListener(actionListener);
        }
    }

    /**
     * Offers a two-option source dialog. ZZListDialog receives the labels and the listeners as
     * parallel lists matched by index.
     */
    public void showPictureSourceDialog(final Context context) {
        List<String> dialogListItems = new ArrayList();
        List<View.OnClickListener> dialogListeners = new ArrayList();
        dialogListItems.add("拍照");
        dialogListItems.add("从相册选择");
        dialogListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If createTempFile returns null, the camera is not launched and the field is left
                // null.
                mCameraFilePath = Utility.createTempFile();
                if (mCameraFilePath != null) {
                    File outputFile = new File(mCameraFilePath);
                    Utility.startCamera(mActivity, outputFile, 1016);
                }
            }
        });
        dialogListeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks only for the free slots; for example, with two images attached it requests
                // the limit minus two.
                ActivityImagePicker.start(mActivity, 1013, Constants.IMAGE_PICKER_LIMIT - mImageList.size());
            }
        });
        ZZListDialog dialog = new ZZListDialog(mActivity, "选择图片来源", dialogListItems, dialogListeners);
        dialog.show();
    }
}
