/*
 * Bean for one invite: basic info, organizer, applicants and attendees, the user's invite and
 * question, ticket details, process, location and comments, plus distance and score numbers. Every
 * member is a plain field with an unchecked getter and setter; no method derives one value from
 * another, so whatever fills the object has to keep counts and marks consistent. Unlike several
 * sibling beans it does not implement Serializable.
 */
package com.obvotor.meetup.model;

import java.util.List;

public class invite {
    private InviteBasicInfo basic_info;
    /**
     * liked is explicitly false; object fields start null and numeric fields 0 until a setter or
     * mapper fills them.
     */
    private boolean liked = false;
    private User organizer;
    private List<ApplyUser> applicants;
    private List<User> attendee;
    private UserInvite user_invite;
    private InviteQuestion question;
    private List<InviteTicketDetail> ticket_details;
    private InviteProcess invite_process;
    /**
     * attendee_count and total_count are stored on their own, not computed from the attendee list,
     * so that list's size may differ from either count.
     */
    private int attendee_count;
    private int total_count;

    /**
     * distance is a double defaulting to 0.0; no code here computes it from location.
     */
    private double distance;
    private Location location;

    private int comment_count;
    /**
     * latest_comment is a list despite its singular name, and comment_count is kept apart from its
     * size.
     */
    private List<InviteComment> latest_comment;
    private InviteTag tag; //only one tag


    /**
     * distanceMark, timeMark and mark default to 0.0 and are only stored; nothing here combines
     * the first two into mark, so any reader of mark sees only what a caller last set.
     */
    private double distanceMark;
    private double timeMark;
    private double mark;

    public List<InviteTicketDetail> getTicket_details() {
        return ticket_details;
    }

    public void setTicket_details(List<InviteTicketDetail> ticket_details) {
        this.ticket_details = ticket_details;
    }

    public InviteProcess getInvite_process() {
        return invite_process;
    }

    public void setInvite_process(InviteProcess invite_process) {
        this.invite_process = invite_process;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public InviteBasicInfo getBasic_info() {
        return basic_info;
    }

    public void setBasic_info(InviteBasicInfo basic_info) {
        this.basic_info = basic_info;
    }

    public User getOrganizer() {
        return organizer;
    }

    public void setOrganizer(User organizer) {
        this.organizer = organizer;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public InviteQuestion getQuestion() {
        return question;
    }

    public void setQuestion(InviteQuestion question) {
        this.question = question;
    }

    public UserInvite getUser_invite() {
        return user_invite;
    }

    public void setUser_invite(UserInvite user_invite) {
        this.user_invite = user_invite;
    }

    public List<ApplyUser> getApplicants() {
        return applicants;
    }

    public void setApplicants(List<ApplyUser> applicants) {
        this.applicants = applicants;
    }

    public List<User> getAttendee() {
        return attendee;
    }

    public void setAttendee(List<User> attendee) {
        this.attendee = attendee;
    }

    public int getAttendee_count() {
        return attendee_count;
    }

    public void setAttendee_count(int attendee_count) {
        this.attendee_count = attendee_count;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistanceMark() {
        return distanceMark;
    }

    public void setDistanceMark(double distanceMark) {
        this.distanceMark = distanceMark;
    }

    public double getTimeMark() {
        return timeMark;
    }

    public void setTimeMark(double timeMark) {
        this.timeMark = timeMark;
    }

    public double getMark() {
        return mark;
    }

    public void setMark(double mark) {
        this.mark = mark;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public List<InviteComment> getLatest_comment() {
        return latest_comment;
    }

    public void setLatest_comment(List<InviteComment> latest_comment) {
        this.latest_comment = latest_comment;
    }

    public InviteTag getTag() {
        return tag;
    }

    public void setTag(InviteTag tag) {
        this.tag = tag;
    }
}
