/*
 * Holds one array of boxed integer message ids; the setter stores the caller's array itself, not a
 * copy.
 */
package com.obvotor.meetup.model;

public class DeleteInboxREST {
    private Integer[] messages;

    public Integer[] getMessages() {
        return messages;
    }

    public void setMessages(Integer[] messages) {
        this.messages = messages;
    }
}
