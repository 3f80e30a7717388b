/*
 * Shows forum posts as rows with a pinned marker, title, time, reply count and up to nine
 * thumbnails, and opens a post's detail screen when its row is tapped. The owner supplies posts
 * with setPosts (replace) or appendPosts (add to the end). onBindViewHolder then redraws every
 * part of a row from its PostData, resetting each image view first because RecyclerView reuses
 * holders for other posts.
 */
package com.dalvator.dalvator.ui.phone.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvator.dalvator.R;
import com.dalvator.dalvator.model.PostData;
import com.dalvator.dalvator.ui.UIBaseFragment;
import com.dalvator.dalvator.ui.phone.forum.ActivityPostDetail;
import com.dalvator.dalvator.util.Utility;
import com.yqritc.scalablevideoview.ScalableAndroidVideoView;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.ViewHolder> {

    private final UIBaseFragment mFragment;
    private final ArrayList<PostData> mPostLists;

    private long forumId;

    /**
     * Holds every view of one post_list_item row, resolved once per holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView postTop;
        public TextView postTitle;
        public TextView postImageCount;

        public View imageFrame;
        public View imageLine0;
        public View imageLine1;
        public View imageLine2;

        public ImageView postImage0;
        public ImageView postImage1;
        public ImageView postImage2;
        public ImageView postImage3;
        public ImageView postImage4;
        public ImageView postImage5;
        public ImageView postImage6;// save up to nine images only
        public ImageView postImage7;
        public ImageView postImage8;
        public ScalableAndroidVideoView postVideo;

        public TextView postTime;
        public TextView postReply;

        /**
         * The nine image views in display order, so binding can fill slot i from image URL i.
         */
        public List<ImageView> postImages;

        public ViewHolder(View itemView) {
            super(itemView);
            postImages = new ArrayList<ImageView>();
            postTop = (ImageView) itemView.findViewById(R.id.post_top);
            postTitle = (TextView) itemView.findViewById(R.id.post_title);
            postImageCount = (TextView) itemView.findViewById(R.id.post_image_count);

            imageFrame = itemView.findViewById(R.id.post_image_frame);
            imageLine0 = itemView.findViewById(R.id.post_image_line_0);
            imageLine1 = itemView.findViewById(R.id.post_image_line_1);
            imageLine2 = itemView.findViewById(R.id.post_image_line_2);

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
            postReply = (TextView) itemView.findViewById(R.id.post_reply);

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

    public PostListAdapter(UIBaseFragment fragment) {
        mFragment = fragment;
        mPostLists = new ArrayList<>();
    }

    /**
     * Replaces the contents; null or empty input clears. A refresh is requested whenever anything
     * was cleared or added, so an empty list given to an empty adapter does nothing.
     */
    public void setPosts(List<PostData> posts) {
        boolean updated = false;
        if (mPostLists.size() > 0) {
            mPostLists.clear();
            updated = true;
        }
        if (posts != null && posts.size() > 0) {
            mPostLists.addAll(posts);
            updated = true;
        }
        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds after the current posts; null or empty input changes nothing and sends no refresh.
     */
    public void appendPosts(List<PostData> posts) {
        boolean updated = false;
        if (posts != null && posts.size() > 0) {
            mPostLists.addAll(posts);
            updated = true;
        }
        if (updated) {
            notifyDataSetChanged();
        }
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    @Override
    public int getItemCount() {
        return mPostLists.size();
    }

    @Override
    public PostListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(parent.getContext(), R.layout.post_list_item, null);
        PostListAdapter.ViewHolder viewHolder = new PostListAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PostListAdapter.ViewHolder holder, int position) {

        final PostData postData = mPostLists.get(position);
        // Any positive top value shows the pin marker; zero or negative hides it, which also
        // clears a marker left over from a recycled row.
        if (postData.getPost().getTop() > 0) {
            holder.postTop.setVisibility(View.VISIBLE);
        } else {
            holder.postTop.setVisibility(View.GONE);
        }
        holder.postTitle.setText(postData.getPost().getTitle());
        holder.postTime.setText(Utility.formatTimeString(postData.getPost().getCreatedat()));
        holder.postReply.setText(String.valueOf(postData.getPost().getCommentnum()));

        List<String> imageUrls = postData.getPost().getImageList();
        // The count badge appears only for more than three images, for example 5 URLs shows "5";
        // with 3 or fewer it stays hidden.
        holder.postImageCount.setVisibility(View.GONE);
        if (imageUrls != null && imageUrls.size() > 3) {
            holder.postImageCount.setText(String.valueOf(imageUrls.size()));
            holder.postImageCount.setVisibility(View.VISIBLE);
        }
        // Every slot is reset to the default image and hidden before filling; otherwise a recycled
        // holder would still show pictures of the post it showed before.
        for (ImageView iv : holder.postImages) {
            iv.setImageResource(R.drawable.post_default_image);
            iv.setVisibility(View.GONE);
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            // Fills at most nine slots: with 12 URLs the first 9 are shown while the badge still
            // reads 12, and with 2 URLs the other seven slots stay hidden.
            for (int i = 0; i < imageUrls.size() && i < holder.postImages.size(); i++) {
                ImageView imageView = holder.postImages.get(i);
                imageView.setVisibility(View.VISIBLE);
                String imageUrl = imageUrls.get(i);
                // Failed loads fall back to the default image; no placeholder is set here, so the
                // default image set above shows while loading.
                Glide.with(mFragment).load(imageUrl)
                        .centerCrop()
                        .error(R.drawable.post_default_image)
                        .into(imageView);
            }
        }

        // The frame and first line are hidden first and shown only when there is at least one URL,
        // so text-only posts take no image space.
        holder.imageFrame.setVisibility(View.GONE);
        holder.imageLine0.setVisibility(View.GONE);
        holder.imageLine1.setVisibility(View.GONE);
        holder.imageLine2.setVisibility(View.GONE);
        if (imageUrls != null && imageUrls.size() > 0) {
            holder.imageLine0.setVisibility(View.VISIBLE);
            holder.imageFrame.setVisibility(View.VISIBLE);
        }

        // Opening the detail screen uses the id of the post captured at bind time; the listener is
        // replaced on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityPostDetail.start(mFragment, postData.getPost().getId());
            }
        });
    }

}
