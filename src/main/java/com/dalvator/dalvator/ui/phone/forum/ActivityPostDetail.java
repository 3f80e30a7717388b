/*
 * Loads one forum post and its replies from the server by post id and shows them in a single
 * vertical list. The id comes from the launching intent or saved state. getPostsByPostId parses
 * the JSON reply into a GetPostsResult and hands it to PostDetailAdapter, which draws row 0 as the
 * post and every later row as one reply. The floating button opens the reply screen, or opens
 * login first with request code 1020; an OK result for that code then opens the reply screen. A
 * PostUpdateEvent carrying this post's id triggers a refetch, so the EventBus register in onCreate
 * must stay paired with the unregister in onDestroy.
 */
package com.dalvator.dalvator.ui.phone.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dalvator.dalvator.Preferences;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.event.PostUpdateEvent;
import com.dalvator.dalvator.model.Post;
import com.dalvator.dalvator.model.ReplyData;
import com.dalvator.dalvator.model.requestResult.GetPostsResult;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.UIBaseActivity;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.phone.gallery.ActivityPhotoGallery;
import com.dalvator.dalvator.ui.phone.login.ActivityLogin;
import com.dalvator.dalvator.ui.phone.user.ActivityUserProfile;
import com.dalvator.dalvator.ui.view.RoundImageView;
import com.dalvator.dalvator.util.Utility;
import com.yqritc.scalablevideoview.ScalableAndroidVideoView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ActivityPostDetail extends UIBaseActivity {
    /**
     * Row type returned by getItemViewType: only position 0 uses the detail layout, and every
     * other position uses the reply layout.
     */
    private static final int VIEW_TYPE_DETAIL = 0;
    private static final int VIEW_TYPE_REPLY = 1;
    /**
     * Serves as the key for both the intent extra and the saved instance state, so the id is
     * stored under the same name in both places.
     */
    private static final String POST_ID = "POST_ID";
    private static final String TAG = "ActivityPostDetail";
    /**
     * Holds -1 when the intent has no extra. That value is passed to the server unchanged, because
     * nothing here checks it.
     */
    private long mPostId;
    private RecyclerView mRecyclerView;
    private PostDetailAdapter mAdapter;
    private ImageView mFloatingActionButton;
    private View mTopBack;

    /**
     * A null activity is ignored silently. Otherwise the post id travels to the new screen as a
     * long extra under POST_ID.
     */
    public static void start(Activity activity, long postId) {
        if (activity == null)
            return;
        Intent it = new Intent(activity, ActivityPostDetail.class);
        it.putExtra(POST_ID, postId);
        activity.startActivity(it);
    }

    /**
     * Same as the activity variant, but builds the intent from the fragment's context and launches
     * it through the fragment.
     */
    public static void start(UIBaseFragment fragment, long postId) {
        if (fragment == null)
            return;
        Intent it = new Intent(fragment.getContext(), ActivityPostDetail.class);
        it.putExtra(POST_ID, postId);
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
            outState.putLong(POST_ID, mPostId);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mPostId = savedInstanceState.getLong(POST_ID);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the views must be looked up before bind() wires them and issues the
        // first fetch. Registration comes last, so update events are only handled once the adapter
        // exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail_recycleview);
        mPostId = getIntent().getLongExtra(POST_ID, -1);
        initView();
        bind();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding this activity and delivering refetches after
        // it is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, so the adapter can be updated directly. Events for
     * other posts are ignored.
     */
    public void onEventMainThread(PostUpdateEvent event) {
        if (event.getmPostId() == mPostId) {
            getPostsByPostId();
        }
    }

    private void initView() {
        mFloatingActionButton = (ImageView) findViewById(R.id.fab);
        mTopBack = findViewById(R.id.top_back);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1020) {
            //登陆成功之后，直接进入回复页面
            ActivityCreatePostReply.start(mActivity, mPostId);
        }
    }

    /**
     * Wires the back view, builds the list with a fresh adapter, sets up the reply button, and
     * ends by starting the first load.
     */
    private void bind() {
        mTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new PostDetailAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty token is treated as not logged in.
                String token = Preferences.getPreferences(mActivity).getSkiUserToken();
                if (token == null || token.length() == 0) {
                    ActivityLogin.start(mActivity, 1020);
                } else {
                    ActivityCreatePostReply.start(mActivity, mPostId);
                }
            }
        });
        getPostsByPostId();
    }


    /**
     * Each call sends a new request; nothing here cancels or deduplicates requests already in
     * flight. On success the whole adapter dataset is replaced. A null parse result or a missing
     * record leaves the current list as it was. A network error only shows a short toast.
     */
    private void getPostsByPostId() {
        ServerApi.getPostsByPostId(mPostId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GetPostsResult getPostsResult = JSON.parseObject(response, GetPostsResult.class);
                if (getPostsResult != null && getPostsResult.getRecord() != null) {
                    mAdapter.setPostsResult(getPostsResult);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.showToast(mActivity, "出错了", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Drives the list from one GetPostsResult. Row 0 binds the post record; row n binds reply n-1
     * of the record's reply list.
     */
    public class PostDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private UIBaseActivity mActivity;
        /**
         * Stays null until the first successful load, which keeps the list empty.
         */
        private GetPostsResult postsResult = null;

        public PostDetailAdapter(UIBaseActivity activity) {
            mActivity = activity;
        }

        /**
         * Replaces the data and redraws every row, because any part of the record may have
         * changed.
         */
        public void setPostsResult(GetPostsResult result) {
            postsResult = result;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Counts one row for the post plus one per reply. For example, 3 replies give 4 rows,
            // and positions 1 to 3 map to reply indexes 0 to 2. Once a result is set, its reply
            // list must be non-null.
            return postsResult == null ? 0 : postsResult.getRecord().getReplydata().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? VIEW_TYPE_DETAIL : VIEW_TYPE_REPLY;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // holder would stay null only for a view type other than the two that getItemViewType
            // produces.
            RecyclerView.ViewHolder holder = null;
            if (viewType == VIEW_TYPE_DETAIL) {
                // The view is inflated without a parent, so the root's layout params from the XML
                // are not applied against the RecyclerView.
                View view = View.inflate(parent.getContext(), R.layout.post_detail_item, null);
                holder = new DetailViewHolder(view);
            } else if (viewType == VIEW_TYPE_REPLY) {
                View view = View.inflate(parent.getContext(), R.layout.post_reply_item, null);
                holder = new ReplyViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The stored user id is read on every bind and compared with each author's uid to
            // decide whether a delete button shows.
            long uid = Preferences.getPreferences(mActivity).getSkiUserId();
            if (holder instanceof DetailViewHolder) {
                DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
                // The button is set to visible or gone on every bind, because a recycled holder
                // may still carry the state of its previous row.
                if (uid == postsResult.getRecord().getPostuserinfo().getUid()) {
                    detailViewHolder.postDelete.setVisibility(View.VISIBLE);
                } else {
                    detailViewHolder.postDelete.setVisibility(View.GONE);
                }

                // The click reads postsResult when clicked, not when bound, so it deletes whatever
                // post is loaded at that moment. The confirm dialog cannot be dismissed by tapping
                // outside, and only the positive button triggers deletePost.
                detailViewHolder.postDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MaterialDialog materialDialog = new MaterialDialog.Builder(mActivity)
                                .backgroundColorRes(R.color.white)
                                .cancelable(false)
                                .content("删除该贴？")
                                .contentColorRes(R.color.black60)
                                .positiveText("删除")
                                .positiveColorRes(R.color.app_hight_color)
                                .negativeText("取消")
                                .negativeColorRes(R.color.black60)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {

                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        deletePost(postsResult.getRecord().getPost());
                                    }
                                })
                                .build();
                        materialDialog.show();
                    }
                });

                detailViewHolder.postUserName.setText(postsResult.getRecord().getPostuserinfo().getName());
                // The default avatar is shown both while loading and when the load fails.
                Glide.with(mActivity)
                        .load(postsResult.getRecord().getPostuserinfo().getAvatar())
                        .centerCrop()
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(detailViewHolder.postUserAvatar);

                detailViewHolder.postUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUserProfile.start(mActivity, postsResult.getRecord().getPostuserinfo());
                    }
                });

                detailViewHolder.postTitle.setText(postsResult.getRecord().getPost().getTitle());
                detailViewHolder.postContent.setText(postsResult.getRecord().getPost().getContent());
                detailViewHolder.postTime.setText(
                        Utility.formatDateTimeString(postsResult.getRecord().getPost().getCreatedat()));
                // The post's image URLs; they are also handed in full to the gallery below.
                final List<String> imageUrls = postsResult.getRecord().getPost().getImageList();
                // Holders are recycled, so all nine slots are first reset to a grey fill and
                // hidden. Slots left over from a previous post with more images would otherwise
                // stay visible.
                for (ImageView iv : detailViewHolder.postImages) {
                    iv.setImageResource(R.color.black30);
                    iv.setVisibility(View.GONE);
                }
                if (imageUrls != null && imageUrls.size() > 0) {
                    // Shows at most as many images as there are slots. For example, 12 URLs fill
                    // all 9 slots, while the gallery still receives all 12 and opens at the tapped
                    // index.
                    for (int i = 0; i < imageUrls.size() && i < detailViewHolder.postImages.size(); i++) {
                        ImageView imageView = detailViewHolder.postImages.get(i);
                        imageView.setVisibility(View.VISIBLE);
                        String imageUrl = imageUrls.get(i);
                        Glide.with(mActivity)
                                .load(imageUrl)
                                .transform(new FixedRatioTranform(mActivity, 340))
                                .into(imageView);
                        // A final copy of the loop index, so each listener opens the gallery at
                        // its own image.
                        final int index = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityPhotoGallery.start(mActivity, imageUrls, index);
                            }
                        });
                    }
                }
            } else {
                // Shifts by one because position 0 is the post. For example, position 1 binds the
                // first reply.
                final ReplyData replyData = postsResult.getRecord().getReplydata().get(position - 1);
                ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
                Glide.with(mActivity)
                        .load(replyData.getReplyuserinfo().getAvatar())
                        .centerCrop()
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(replyViewHolder.replyUserAvatar);

                replyViewHolder.replyUserAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUserProfile.start(mActivity, replyData.getReplyuserinfo());
                    }
                });
                // As with the post, only the reply's author sees the delete button. Visibility is
                // reset on every bind for recycled holders.
                if (uid == replyData.getReplyuserinfo().getUid()) {
                    replyViewHolder.deleteReply.setVisibility(View.VISIBLE);
                } else {
                    replyViewHolder.deleteReply.setVisibility(View.GONE);
                }

                // The listener captures this row's ReplyData, so deleteReply removes that exact
                // object even if the list shifts later.
                replyViewHolder.deleteReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MaterialDialog materialDialog = new MaterialDialog.Builder(mActivity)
                                .backgroundColorRes(R.color.white)
                                .cancelable(false)
                                .content("删除该回复？")
                                .contentColorRes(R.color.black60)
                                .positiveText("删除")
                                .positiveColorRes(R.color.app_hight_color)
                                .negativeText("取消")
                                .negativeColorRes(R.color.black60)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {

                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        deleteReply(replyData);
                                    }
                                })
                                .build();
                        materialDialog.show();
                    }
                });

                replyViewHolder.replyUserName.setText(replyData.getReplyuserinfo().getName());
                replyViewHolder.replyTime.setText(
                        Utility.formatDateTimeString(replyData.getReply().getCreatedat()));
                replyViewHolder.replyContent.setText(replyData.getReply().getContent());
                // Floor label: the post counts as floor 1, so the first reply at position 1 shows
                // 2楼 and the reply at position 5 shows 6楼.
                replyViewHolder.replyUserLevel.setText((position + 1) + "楼");

                final List<String> imageUrls = replyData.getReply().getImageList();
                // Same reset-then-fill sequence as the post images, capped at the holder's nine
                // slots.
                for (ImageView iv : replyViewHolder.postImages) {
                    iv.setImageResource(R.color.black30);
                    iv.setVisibility(View.GONE);
                }
                if (imageUrls != null && imageUrls.size() > 0) {
                    for (int i = 0; i < imageUrls.size() && i < replyViewHolder.postImages.size(); i++) {
                        ImageView imageView = replyViewHolder.postImages.get(i);
                        imageView.setVisibility(View.VISIBLE);
                        String imageUrl = imageUrls.get(i);
                        Glide.with(mActivity)
                                .load(imageUrl)
                                .transform(new FixedRatioTranform(mActivity, 340))
                                .into(imageView);
                        final int index = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityPhotoGallery.start(mActivity, imageUrls, index);
                            }
                        });
                    }
                }
            }
        }


        /**
         * Shows a progress dialog that cannot be cancelled, then deletes by reply id with the
         * stored token. On success the reply object is removed from the loaded record and the
         * whole list redraws, which renumbers the floor labels. On error the dialog closes, the
         * list stays unchanged, and no message is shown.
         */
        private void deleteReply(final ReplyData replyData) {
            final MaterialDialog materialDialog = new MaterialDialog.Builder(mActivity)
                    .content("删除回复中...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
            materialDialog.show();
            String token = Preferences.getPreferences(mActivity).getSkiUserToken();
            ServerApi.deletePostReplyByPostId(token, replyData.getReply().getId(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Editing the loaded record avoids a refetch. getItemCount reads the same
                    // list, so the count drops by one.
                    postsResult.getRecord().removeReplyData(replyData);
                    notifyDataSetChanged();
                    materialDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                }
            });
        }

        /**
         * Deletes the post by id with the stored token behind a progress dialog that cannot be
         * cancelled. On success the activity closes, because the post it shows no longer exists.
         * On error only the dialog closes.
         */
        private void deletePost(final Post post) {
            final MaterialDialog materialDialog = new MaterialDialog.Builder(mActivity)
                    .content("删除帖子中...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
            materialDialog.show();
            String token = Preferences.getPreferences(mActivity).getSkiUserToken();
            ServerApi.deletePostByPostId(token, post.getId(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // finish() only requests closing, so dismissing the dialog right after it
                    // still runs on this activity.
                    finish();
                    materialDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    materialDialog.dismiss();
                }
            });
        }

        /**
         * Holds the post row's views. The nine image slots go into postImages in order 0 to 8,
         * which lets binding address image i by index instead of by field.
         */
        public class DetailViewHolder extends RecyclerView.ViewHolder {
            public TextView postDelete;
            public TextView postUserName;
            public RoundImageView postUserAvatar;
            public TextView postTitle;
            public TextView postContent;
            /**
             * Listed in the same order as post_image_0 to post_image_8, so index i of the URL list
             * lands in slot i.
             */
            public List<ImageView> postImages = new ArrayList<>();
            public ImageView postImage0, postImage1, postImage2, postImage3, postImage4, postImage5,
                    postImage6, postImage7, postImage8;
            public ScalableAndroidVideoView postVideo;
            public TextView postTime;

            public DetailViewHolder(View itemView) {
                super(itemView);
                postDelete = (TextView) itemView.findViewById(R.id.post_delete);
                postUserName = (TextView) itemView.findViewById(R.id.post_user_name);
                postUserAvatar = (RoundImageView) itemView.findViewById(R.id.post_user_image);
                postTitle = (TextView) itemView.findViewById(R.id.post_title);
                postContent = (TextView) itemView.findViewById(R.id.post_content);
                postImage0 = (ImageView) itemView.findViewById(R.id.post_image_0);
                postImage1 = (ImageView) itemView.findViewById(R.id.post_image_1);
                postImage2 = (ImageView) itemView.findViewById(R.id.post_image_2);
                postImage3 = (ImageView) itemView.findViewById(R.id.post_image_3);
                postImage4 = (ImageView) itemView.findViewById(R.id.post_image_4);
                postImage5 = (ImageView) itemView.findViewById(R.id.post_image_5);
                postImage6 = (ImageView) itemView.findViewById(R.id.post_image_6);
                postImage7 = (ImageView) itemView.findViewById(R.id.post_image_7);
                postImage8 = (ImageView) itemView.findViewById(R.id.post_image_8);
                postVideo = (ScalableAndroidVideoView) itemView.findViewById(R.id.post_video);
                postTime = (TextView) itemView.findViewById(R.id.post_time);
                postImages.add(postImage0);
                postImages.add(postImage1);
                postImages.add(postImage2);
                postImages.add(postImage3);
                postImages.add(postImage4);
                postImages.add(postImage5);
                postImages.add(postImage6);
                postImages.add(postImage7);
                postImages.add(postImage8);
            }
        }

        /**
         * Holds a reply row's views. The reply layout reuses the post layout's ids for the delete
         * button, name, avatar and content, and has its own ids for the floor label and the time.
         */
        public class ReplyViewHolder extends RecyclerView.ViewHolder {
            public TextView postReply;
            public RoundImageView replyUserAvatar;
            public TextView replyUserName;
            public TextView replyUserLevel;
            public TextView replyTime;
            public TextView replyContent;
            /**
             * Filled in order 0 to 8, matching reply image URL indexes just as in the detail
             * holder.
             */
            public List<ImageView> postImages = new ArrayList<>();
            public ImageView postImage0, postImage1, postImage2, postImage3, postImage4, postImage5,
                    postImage6, postImage7, postImage8;
            public ScalableAndroidVideoView postVideo;
            public TextView deleteReply;

            public ReplyViewHolder(View itemView) {
                super(itemView);
                deleteReply = (TextView) itemView.findViewById(R.id.post_delete);
                replyUserName = (TextView) itemView.findViewById(R.id.post_user_name);
                replyUserAvatar = (RoundImageView) itemView.findViewById(R.id.post_user_image);
                replyUserLevel = (TextView) itemView.findViewById(R.id.post_user_level);
                replyContent = (TextView) itemView.findViewById(R.id.post_content);
                postImage0 = (ImageView) itemView.findViewById(R.id.post_image_0);
                postImage1 = (ImageView) itemView.findViewById(R.id.post_image_1);
                postImage2 = (ImageView) itemView.findViewById(R.id.post_image_2);
                postImage3 = (ImageView) itemView.findViewById(R.id.post_image_3);
                postImage4 = (ImageView) itemView.findViewById(R.id.post_image_4);
                postImage5 = (ImageView) itemView.findViewById(R.id.post_image_5);
                postImage6 = (ImageView) itemView.findViewById(R.id.post_image_6);
                postImage7 = (ImageView) itemView.findViewById(R.id.post_image_7);
                postImage8 = (ImageView) itemView.findViewById(R.id.post_image_8);
                postVideo = (ScalableAndroidVideoView) itemView.findViewById(R.id.post_video);
                replyTime = (TextView) itemView.findViewById(R.id.reply_time);
                postImages.add(postImage0);
                postImages.add(postImage1);
                postImages.add(postImage2);
                postImages.add(postImage3);
                postImages.add(postImage4);
                postImages.add(postImage5);
                postImages.add(postImage6);
                postImages.add(postImage7);
                postImages.add(postImage8);
            }
        }
    }

    /**
     * Glide transformation that resizes a bitmap to a fixed dp width while keeping its aspect
     * ratio. The target size Glide passes in is not used.
     */
    private class FixedRatioTranform extends BitmapTransformation {
        private static final String TAG = "FixedRatioTranform";
        private Context mContext;
        /**
         * Target width in dp, converted to pixels with the stored context on each transform.
         */
        private final int widthdp;

        public FixedRatioTranform(Context context, int imageWidthDp) {
            super(context);
            mContext = context;
            widthdp = imageWidthDp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // A source with zero width would make the height division below fail. Glide supplies
            // decoded bitmaps here.
            int height = toTransform.getHeight();
            int width = toTransform.getWidth();

            int towidth = Utility.dp2px(mContext, widthdp);
            // The multiplication comes before the division, so integer division only truncates the
            // final value. For example, if the width converts to 680 px, a 1000 by 500 source
            // gives 500 * 680 / 1000 = 340 px.
            int toheight = height * towidth / width;
            // The false argument turns off bilinear filtering, which makes scaling faster but
            // rougher.
            Bitmap result = Bitmap.createScaledBitmap(toTransform, towidth,
                    toheight, false);
            return result;

        }

        @Override
        public String getId() {
            return "FixedRatioTranform";
        }
    }
}
