package com.obvotor.meetup.model;

public class RestBlogComment {

    private int blog_item_id;
    private String content;
    private int from_id;
    private int to_id;

    public int getBlog_item_id() {
        return blog_item_id;
    }

    public void setBlog_item_id(int blog_item_id) {
        this.blog_item_id = blog_item_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public int getTo_id() {
        return to_id;
    }

    public void setTo_id(int to_id) {
        this.to_id = to_id;
    }
}
