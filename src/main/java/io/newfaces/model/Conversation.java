/*
 * Parse-backed conversation between two user ids, storing whether it was accepted and how many
 * messages it holds under the keys user1, user2, accepted and numberMessages.
 */
package io.newfaces.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * This is the representation of one server Conversation
 */
@ParseClassName("Conversation")
public class Conversation extends ParseObject {

    public Conversation() {
        super();
    }

    /**
     * put only changes the local object; the server sees these values once the object is saved.
     */
    public Conversation(String user1Id, String recipientId, boolean isAccepted, int numberMsgs) {
        super();
        this.put("user1", user1Id);
        this.put("user2", recipientId);
        this.put("accepted", isAccepted);
        this.put("numberMessages", numberMsgs);
    }

    public String getUser1() {
        return this.getString("user1");
    }

    public int getNumberMessages() {
        return this.getInt("numberMessages");
    }

    public void setNumberMessages(int numberMsgs) {
        this.put("numberMessages", numberMsgs);
    }

    public boolean getAccepted() {
        return this.getBoolean("accepted");
    }

    public void setAccepted(boolean accepted) {
        this.put("accepted", accepted);
    }
}
