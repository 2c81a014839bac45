package com.obvotor.meetup.model;

import java.util.List;

public class GetInboxResponse {

    private boolean success;
    private Messages response;

    public static class Messages {
        private int count;
        private List<Inbox> messages;
    
        public int getCount() {
            return count;
        }
    
        public void setCount(int count) {
            this.count = count;
        }
    
        public List<Inbox> getMessages() {
            return messages;
        }
    
        public void setMessages(List<Inbox> messages) {
            this.messages = messages;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Messages getResponse() {
        return response;
    }

    public void setResponse(Messages response) {
        this.response = response;
    }
}
