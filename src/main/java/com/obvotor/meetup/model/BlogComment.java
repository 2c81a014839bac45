package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.Date;

public class BlogComment implements Serializable {

    private int id;
    private int blog_item_id;
    private String content;
    private Date create_time;
    private User from;
    private User to;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public User getFrom() {
        return from;
    }

    public void setFrom(User from) {
        this.from = from;
    }

    public User getTo() {
        return to;
    }

    public void setTo(User to) {
        this.to = to;
    }
}
