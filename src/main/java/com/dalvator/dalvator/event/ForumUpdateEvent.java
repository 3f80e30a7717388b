/*
 * Immutable holder of a single forum id, fixed at construction and read through getForumId.
 */
package com.dalvator.dalvator.event;

public class ForumUpdateEvent {
    private final long forumId;

    public ForumUpdateEvent(long forumId) {
        this.forumId = forumId;
    }

    public long getForumId() {
        return forumId;
    }
}
