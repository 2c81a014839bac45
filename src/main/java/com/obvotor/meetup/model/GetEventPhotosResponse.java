package com.obvotor.meetup.model;

import java.util.List;

public class GetEventPhotosResponse {

    private int count;
    private List<photo> photos;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<photo> photos) {
        this.photos = photos;
    }
}
