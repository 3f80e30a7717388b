/*
 * Response type extending RequestResult that holds a nested record listing post and author pairs
 * as PostData entries.
 */
package com.dalvator.dalvator.model.requestResult;

import com.dalvator.dalvator.model.PostData;

import java.util.ArrayList;
import java.util.List;

public class ForumPostsResult extends RequestResult {
    /**
     * Null until setRecord is called, even though the nested list inside a record starts empty.
     */
    private PostsRecord record;

    public PostsRecord getRecord() {
        return record;
    }

    public void setRecord(PostsRecord record) {
        this.record = record;
    }

    public class PostsRecord{
        /**
         * Starts empty, so getPostdata returns a list unless setPostdata is given null; the setter
         * keeps the passed reference instead of copying it.
         */
        private List<PostData> postdata = new ArrayList<>();

        public List<PostData> getPostdata() {
            return postdata;
        }

        public void setPostdata(List<PostData> postdata) {
            this.postdata = postdata;
        }
    }
}
