/*
 * Serializable bundle of everything shown for one event: basic information, images, categories,
 * invited friends, organizer, attendees and their count, latest announcement, lucky draw, photo
 * and comment totals, latest comments, location, membership and recommend flags, tickets,
 * remaining days, join code, server time and review. Apart from attendee_count, which is public,
 * every field is reached only through its plain accessor. No value is checked: any list or object
 * may be null, and counts are stored exactly as given.
 */
package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance needs every non-transient field type, such as EventBasicInfo,
 * Category, UserProfile, LuckyDraw and Location, to be serializable as well, or writing fails with
 * NotSerializableException.
 */
public class EventDetail implements Serializable {


    private EventBasicInfo basic_info;

    private List<String> introduction_images;

    private List<Category> categories;

    private List<UserProfile> invited_friends;

    private User organizer;

    private List<User> attendee;

    /**
     * Public, unlike every other field here, so it can be changed without setAttendee_count; it is
     * stored apart from the attendee list and never checked against its size.
     */
    public int attendee_count;

    private EventAnnouncement latest_announcement;

    private LuckyDraw draw;
    /**
     * photo_count and comment_count are stored totals and are not derived from latest_comment or
     * any other list in this class.
     */
    private int photo_count;
    private int comment_count;
    private List<Comment> latest_comment;
    private Location location;
    /**
     * Read through is_member() and is_recommend(), which keep the field names instead of the usual
     * isX getter form.
     */
    private boolean is_member;
    private List<TicketDetail> ticket_details;
    private int left_days;
    private boolean is_recommend;
    private int join_code;
    /**
     * Held as a long, wide enough for a millisecond timestamp; the class itself fixes no unit.
     */
    private long server_current_time;
    private int review_up_count;

    public int getReview_up_count() {
        return review_up_count;
    }

    public void setReview_up_count(int review_up_count) {
        this.review_up_count = review_up_count;
    }

    public EventReviewModel getReview() {
        return review;
    }

    public void setReview(EventReviewModel review) {
        this.review = review;
    }

    private EventReviewModel review;


    public List<User> getAttendee() {
        return attendee;
    }

    public int getLeft_days() {

        return left_days;
    }

    public void setLeft_days(int left_days) {
        this.left_days = left_days;

    }

    public List<TicketDetail> getTicket_details() {
        return ticket_details;
    }

    public void setTicket_details(List<TicketDetail> ticket_details) {
        this.ticket_details = ticket_details;
    }

    public boolean is_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(boolean is_recommend) {
        this.is_recommend = is_recommend;
    }

    public int getJoin_code() {
        return join_code;
    }

    public void setJoin_code(int join_code) {
        this.join_code = join_code;
    }

    /**
     * Reads the public field, so it also reflects direct writes that bypassed the setter.
     */
    public int getAttendee_count() {
        return attendee_count;
    }


    public long getServer_current_time() {
        return server_current_time;
    }

    public void setServer_current_time(long server_current_time) {
        this.server_current_time = server_current_time;
    }

    public void setAttendee_count(int attendee_count) {
        this.attendee_count = attendee_count;
    }

    public void setAttendee(List<User> attendee) {
        this.attendee = attendee;
    }



    public List<String> getIntroduction_images() {
        return introduction_images;
    }

    public void setIntroduction_images(List<String> introduction_images) {
        this.introduction_images = introduction_images;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<UserProfile> getInvited_friends() {
        return invited_friends;
    }

    public void setInvited_friends(List<UserProfile> invited_friends) {
        this.invited_friends = invited_friends;
    }

    public EventBasicInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(EventBasicInfo basic_info) {
        this.basic_info = basic_info;
    }

    public User getOrganizer() {
        return organizer;
    }

    public void setOrganizer(User organizer) {
        this.organizer = organizer;
    }


    public int getPhoto_count() {
        return photo_count;
    }

    public void setPhoto_count(int photo_count) {
        this.photo_count = photo_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public List<Comment> getLatest_comment() {
        return latest_comment;
    }

    public void setLatest_comment(List<Comment> latest_comment) {
        this.latest_comment = latest_comment;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean is_member() {
        return is_member;
    }

    public void setIs_member(boolean is_member) {
        this.is_member = is_member;
    }

    public LuckyDraw getDraw() {
        return draw;
    }

    public void setDraw(LuckyDraw draw) {
        this.draw = draw;
    }

    public EventAnnouncement getLatest_announcement() {
        return latest_announcement;
    }

    public void setLatest_announcement(EventAnnouncement latest_announcement) {
        this.latest_announcement = latest_announcement;
    }
}
