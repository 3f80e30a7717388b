/*
 * Immutable holder of a single post id, fixed at construction and read through getmPostId.
 */
package com.dalvator.dalvator.event;

public class PostUpdateEvent {
    private final long mPostId;

    public PostUpdateEvent(long post_id) {
        mPostId = post_id;
    }

    public long getmPostId() {
        return mPostId;
    }
}
