package com.obvotor.meetup.model;

import java.io.Serializable;

public class InviteTicketDetail implements Serializable {

    private int id;
    private double ticket_price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(double ticket_price) {
        this.ticket_price = ticket_price;
    }
}
