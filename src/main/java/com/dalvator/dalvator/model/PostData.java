/*
 * Plain bean pairing one post with its author's info; both references stay null until their
 * setters are called.
 */
package com.dalvator.dalvator.model;

public class PostData {
    private Post post;
    private PostUserInfo userinfo;

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public PostUserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(PostUserInfo userinfo) {
        this.userinfo = userinfo;
    }
}
