package com.dalvator.dalvator.model.requestResult;

import com.dalvator.dalvator.model.PostUserInfo;

public class SocialLoginResult extends RequestResult {
    private SocialLoginRecord record;

    public SocialLoginRecord getRecord() {
        return record;
    }

    public void setRecord(SocialLoginRecord record) {
        this.record = record;
    }

    public static class SocialLoginRecord {
        private PostUserInfo userinfo;
        private SessionUser user;
        /**
         * "register" for an account whose ski profile is still to be filled in, else "login".
         */
        private String action;

        public PostUserInfo getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(PostUserInfo userinfo) {
            this.userinfo = userinfo;
        }

        public SessionUser getUser() {
            return user;
        }

        public void setUser(SessionUser user) {
            this.user = user;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }

    /**
     * The session of the signed-in user; its token goes with every later user request.
     */
    public static class SessionUser {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
