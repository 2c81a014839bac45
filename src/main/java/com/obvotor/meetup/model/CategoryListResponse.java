package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.List;

public class CategoryListResponse implements Serializable {

    private int count;
    private List<Category> categories;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
