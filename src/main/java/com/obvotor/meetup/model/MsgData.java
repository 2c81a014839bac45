/*
 * Serializable message record holding a dialog flag stored as an int, an event type and an event
 * id, a message id, text content, and the receiver and sender user ids.
 */
package com.obvotor.meetup.model;

import java.io.Serializable;

public class MsgData implements Serializable {

    /**
     * Stored as an int rather than a boolean; this class gives its values no meaning.
     */
    private int openDialog;


    private String event_type;

    /**
     * event_id and msg_id are strings while to_id and from_id are ints, so they cannot be compared
     * directly without conversion.
     */
    private String event_id;

    private String msg_id;

    private String content;

    private int to_id;

    private int from_id;


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTo_id() {
        return to_id;
    }

    public void setTo_id(int to_id) {
        this.to_id = to_id;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public int getOpenDialog() {
        return openDialog;
    }

    public void setOpenDialog(int openDialog) {
        this.openDialog = openDialog;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }
}
