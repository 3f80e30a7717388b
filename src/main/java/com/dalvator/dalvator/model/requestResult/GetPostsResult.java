/*
 * Response type extending RequestResult whose nested record holds one post, its author's info and
 * the post's reply list. removeReplyData is the only method that changes the list in place rather
 * than replacing it.
 */
package com.dalvator.dalvator.model.requestResult;

import com.dalvator.dalvator.model.Post;
import com.dalvator.dalvator.model.PostUserInfo;
import com.dalvator.dalvator.model.ReplyData;

import java.util.ArrayList;
import java.util.List;

public class GetPostsResult extends RequestResult {
    /**
     * Null until setRecord is called.
     */
    private GetPostRecord record;

    public GetPostRecord getRecord() {
        return record;
    }

    public void setRecord(GetPostRecord record) {
        this.record = record;
    }

    public class GetPostRecord {
        private Post post;
        private PostUserInfo postuserinfo;
        /**
         * Starts empty and is replaced by reference in setReplydata, so removals go to whichever
         * list was last set.
         */
        private List<ReplyData> replydata = new ArrayList<>();

        public Post getPost() {
            return post;
        }

        public void setPost(Post post) {
            this.post = post;
        }

        public PostUserInfo getPostuserinfo() {
            return postuserinfo;
        }

        public void setPostuserinfo(PostUserInfo postuserinfo) {
            this.postuserinfo = postuserinfo;
        }

        public List<ReplyData> getReplydata() {
            return replydata;
        }

        public void setReplydata(List<ReplyData> replydata) {
            this.replydata = replydata;
        }

        /**
         * Both steps match entries with ReplyData.equals. If nothing matches, the list is
         * unchanged; if several match, only the first is removed. A null list left by setReplydata
         * makes this throw NullPointerException.
         */
        public void removeReplyData(ReplyData data){
            if(replydata.contains(data)){
                replydata.remove(data);
            }
        }
    }
}
