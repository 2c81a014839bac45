package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.List;

public class Collections implements Serializable {

    private int count;
    private List<Collection> blogs;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Collection> getBlogs() {
        return blogs;
    }

    public void setBlogs(List<Collection> blogs) {
        this.blogs = blogs;
    }
}
