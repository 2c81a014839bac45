package com.obvotor.meetup.model;

import java.util.List;

public class RestDeletePhotos {

    private List<Integer> photo_ids;

    public void setPhoto_ids(List<Integer> photo_ids) {
        this.photo_ids = photo_ids;
    }
}
