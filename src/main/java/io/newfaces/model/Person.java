/*
 * Plain data holder for a server user: id, name, thumbnail URL, location, gender and the lists of
 * blocked and favourited user ids. Setters keep the given references as they are, so a list passed
 * to setBlockedUsers and later changed by the caller also changes what getBlockedUsers returns.
 */
package io.newfaces.model;

import com.parse.ParseGeoPoint;

import java.util.ArrayList;

/**
 * This is the representation of one Person in the Server
 */

public class Person {

    private String objectId;
    private String name;
    private String thumbUrl;
    private ParseGeoPoint location;
    /**
     * Null until setBlockedUsers runs.
     */
    private ArrayList<String> blockedUsers;
    private ArrayList<String> favoritedUsers;
    /**
     * Defaults to 0 until setGender runs.
     */
    private int gender;

    public String getObjectId() {
        return this.objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * The name can be set, but no getter is declared here.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public ParseGeoPoint getLocation() {
        return this.location;
    }

    public void setLocation(ParseGeoPoint location) {
        this.location = location;
    }

    public ArrayList<String> getBlockedUsers() {
        return this.blockedUsers;
    }

    public void setBlockedUsers(ArrayList<String> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    /**
     * Favourited users can be set but have no getter here.
     */
    public void setFavoritedUsers(ArrayList<String> favoritedUsers) {
        this.favoritedUsers = favoritedUsers;
    }

    public int getGender() {
        return this.gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
