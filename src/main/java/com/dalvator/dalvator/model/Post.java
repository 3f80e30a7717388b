package com.dalvator.dalvator.model;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum post, also used for a reply (ReplyData.getReply), which has no title, top or
 * commentnum. createdat is in epoch milliseconds.
 */
public class Post {
    private long id;
    private String title;
    private String content;
    private long createdat;
    private int top;
    private int commentnum;
    private List<String> imageList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedat() {
        return createdat;
    }

    public void setCreatedat(long createdat) {
        this.createdat = createdat;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    /**
     * "images" holds the image URLs as JSON array text, as createPost and createReply send them,
     * or "" when there are none. A plain JSON array reaches here as its text too.
     */
    public void setImages(String images) {
        imageList = images == null || images.trim().length() == 0
                ? new ArrayList<String>() : JSON.parseArray(images, String.class);
    }

    public List<String> getImageList() {
        return imageList;
    }
}
