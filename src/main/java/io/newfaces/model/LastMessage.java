/*
 * Mutable holder for the text, time and sender side of the newest message in a conversation,
 * filled in by LastMessageLoader.
 */
package io.newfaces.model;

import java.util.Date;

/**
 * This represents the last message of a conversation with another user.
 */
public class LastMessage {

    /**
     * May be null, as the loader leaves it when no message is found.
     */
    private Date time;
    private String message;
    private boolean fromMe;

    public LastMessage(String message, Date time, boolean fromMe) {
        this.time = time;
        this.message = message;
        this.fromMe = fromMe;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean getFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean b) {
        this.fromMe = b;
    }
}
