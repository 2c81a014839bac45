package com.obvotor.meetup.model;

import java.io.Serializable;

public class Order implements Serializable {

    private int id;
    private String uuid;
    private String status;
    private int count;
    private TicketDetail ticket_detail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public TicketDetail getTicket_detail() {
        return ticket_detail;
    }

    public void setTicket_detail(TicketDetail ticket_detail) {
        this.ticket_detail = ticket_detail;
    }
}
