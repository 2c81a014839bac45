package com.obvotor.meetup.model;

import java.io.Serializable;

public class TicketDetail implements Serializable {

    private int id;
    private String ticket_type;
    private String status;
    private String comment;
    private String entrance_id;
    private String valid_from;
    private String start_time;
    private String end_time;
    private int left_ticket_count;
    private int min_point;
    private double ticket_price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTicket_type() {
        return ticket_type;
    }

    public void setTicket_type(String ticket_type) {
        this.ticket_type = ticket_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getEntrance_id() {
        return entrance_id;
    }

    public void setEntrance_id(String entrance_id) {
        this.entrance_id = entrance_id;
    }

    public String getValid_from() {
        return valid_from;
    }

    public void setValid_from(String valid_from) {
        this.valid_from = valid_from;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getLeft_ticket_count() {
        return left_ticket_count;
    }

    public void setLeft_ticket_count(int left_ticket_count) {
        this.left_ticket_count = left_ticket_count;
    }

    public int getMin_point() {
        return min_point;
    }

    public void setMin_point(int min_point) {
        this.min_point = min_point;
    }

    public double getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(double ticket_price) {
        this.ticket_price = ticket_price;
    }
}
