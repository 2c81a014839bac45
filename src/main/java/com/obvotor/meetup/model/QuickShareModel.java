/*
 * Holds a share request made of a platform name, an upload file string, the ids of added photos
 * and comment text.
 */
package com.obvotor.meetup.model;

import java.util.ArrayList;

public class QuickShareModel {

    private String platform ;

    private String upload_file;

    /**
     * Starts as an empty list, so getAdded_photo returns null only after setAdded_photo is given
     * null; ids added to the returned list change this object directly.
     */
    private ArrayList<Integer> added_photo = new ArrayList<>();

    private String comments;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUpload_file() {
        return upload_file;
    }

    public void setUpload_file(String upload_file) {
        this.upload_file = upload_file;
    }

    public ArrayList<Integer> getAdded_photo() {
        return added_photo;
    }

    public void setAdded_photo(ArrayList<Integer> added_photo) {
        this.added_photo = added_photo;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
