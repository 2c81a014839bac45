package com.obvotor.meetup.model;

import java.io.Serializable;

public class InviteProcess implements Serializable {

    private boolean action;

    public boolean isAction() {
        return action;
    }

    public void setAction(boolean action) {
        this.action = action;
    }
}
