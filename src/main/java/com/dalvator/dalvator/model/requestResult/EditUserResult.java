/*
 * Response type extending RequestResult; its record field wraps the updated user's info.
 * EditUserRecord is an inner, non-static class, so creating one directly needs an enclosing
 * EditUserResult instance.
 */
package com.dalvator.dalvator.model.requestResult;

import com.dalvator.dalvator.model.PostUserInfo;

public class EditUserResult extends RequestResult {
    /**
     * Null until setRecord is called.
     */
    private EditUserRecord record;

    public EditUserRecord getRecord() {
        return record;
    }

    public void setRecord(EditUserRecord record) {
        this.record = record;
    }

    public class EditUserRecord{
        private PostUserInfo userinfo;

        public PostUserInfo getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(PostUserInfo userinfo) {
            this.userinfo = userinfo;
        }
    }
}
