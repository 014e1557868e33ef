/*
 * Parse-backed chat message whose accessors read and write values by string key: conversation,
 * sender, recipient, content type, status, text, send time, image file and distance. It declares
 * no constructor, so the implicit no-argument one serves Parse. Some keys differ from the local
 * message table, such as text here against the message column there, and sentAt against time.
 */
package io.newfaces.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;

/**
 * This represents an instant message sent between 2 users.
 */
@ParseClassName("Message")
public class Message extends ParseObject {

    public String getConversationId() {
        return this.getString("conversationId");
    }

    public void setConversationId(String conversationId) {
        this.put("conversationId", conversationId);
    }

    public String getSenderId() {
        return this.getString("senderId");
    }

    public void setSenderId(String senderId) {
        this.put("senderId", senderId);
    }

    public String getSenderName() {
        return this.getString("senderName");
    }

    public void setSenderName(String senderName) {
        this.put("senderName", senderName);
    }

    public String getRecipientId() {
        return this.getString("recipientId");
    }

    public void setRecipientId(String recipientId) {
        this.put("recipientId", recipientId);
    }

    public int getContentType() {
        return this.getInt("contentType");
    }

    public void setContentType(int contentType) {
        this.put("contentType", contentType);
    }

    /**
     * This class has no setter for it, and getInt gives 0 when the key is absent.
     */
    public int getSysMsgType() {
        return this.getInt("sysMsgType");
    }

    public int getStatus() {
        return this.getInt("status");
    }

    public void setStatus(int status) {
        this.put("status", status);
    }

    /**
     * Only a setter exists for the image file.
     */
    public void setImage(ParseFile file) {
        this.put("image", file);
    }

    public String getText() {
        return this.getString("text");
    }

    public void setText(String text) {
        this.put("text", text);
    }

    /**
     * getDate returns null when sentAt was never set.
     */
    public Date getSentAt() {
        return this.getDate("sentAt");
    }

    public void setSentAt(Date date) {
        this.put("sentAt", date);
    }

    public int getDistanceInMeters() {
        return this.getInt("distanceInMeters");
    }

    public void setDistanceInMeters(int distanceInMeters) {
        this.put("distanceInMeters", distanceInMeters);
    }
}
