package com.dalvator.dalvator.model;

/**
 * One reply in a post's thread with its author. Equality is identity, which removeReplyData
 * relies on.
 */
public class ReplyData {
    private Post reply;
    private PostUserInfo replyuserinfo;

    public Post getReply() {
        return reply;
    }

    public void setReply(Post reply) {
        this.reply = reply;
    }

    public PostUserInfo getReplyuserinfo() {
        return replyuserinfo;
    }

    public void setReplyuserinfo(PostUserInfo replyuserinfo) {
        this.replyuserinfo = replyuserinfo;
    }
}
