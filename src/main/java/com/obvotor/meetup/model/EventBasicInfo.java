package com.obvotor.meetup.model;

import java.io.Serializable;
import java.util.Date;

public class EventBasicInfo implements Serializable {

    private int id;
    private String title;
    private String description;
    private String rich_description;
    private String description_url;
    private String image;
    private String location;
    private Date start_time;
    private Date end_time;
    private Date deadline;
    private String type;
    private String status;
    private String phone_required;
    private String verify_required;
    private String contact;
    private int organizer;
    private int max_people;
    private int min_people;
    private int max_ticket;
    private double ticket_price;
    private String entrance_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRich_description() {
        return rich_description;
    }

    public void setRich_description(String rich_description) {
        this.rich_description = rich_description;
    }

    public String getDescription_url() {
        return description_url;
    }

    public void setDescription_url(String description_url) {
        this.description_url = description_url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getStart_time() {
        return start_time;
    }

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone_required() {
        return phone_required;
    }

    public void setPhone_required(String phone_required) {
        this.phone_required = phone_required;
    }

    public String getVerify_required() {
        return verify_required;
    }

    public void setVerify_required(String verify_required) {
        this.verify_required = verify_required;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getOrganizer() {
        return organizer;
    }

    public void setOrganizer(int organizer) {
        this.organizer = organizer;
    }

    public int getMax_people() {
        return max_people;
    }

    public void setMax_people(int max_people) {
        this.max_people = max_people;
    }

    public int getMin_people() {
        return min_people;
    }

    public void setMin_people(int min_people) {
        this.min_people = min_people;
    }

    public int getMax_ticket() {
        return max_ticket;
    }

    public void setMax_ticket(int max_ticket) {
        this.max_ticket = max_ticket;
    }

    public double getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(double ticket_price) {
        this.ticket_price = ticket_price;
    }

    public String getEntrance_id() {
        return entrance_id;
    }

    public void setEntrance_id(String entrance_id) {
        this.entrance_id = entrance_id;
    }
}
