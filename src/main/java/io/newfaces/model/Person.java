package io.newfaces.model;

import com.parse.ParseGeoPoint;

import java.util.ArrayList;

/**
 * This is the representation of one Person in the Server
 */

public class Person {

    /**
     * Plain holder filled through setters; every field starts as null or 0.
     */
    private String name;
    private String photo;
    private String bio;
    private ParseGeoPoint location;
    private ArrayList<String> tags;
    private ArrayList<String> interests;
    private int score;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBio() {
        return this.bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public ParseGeoPoint getLocation() {
        return this.location;
    }

    public void setLocation(ParseGeoPoint location) {
        this.location = location;
    }

    /**
     * Returns the stored list itself, so changes by the caller affect this Person.
     */
    public ArrayList<String> getTags() {
        return this.tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Interests can be set but have no getter here.
     */
    public void setInterests(ArrayList<String> interests) {
        this.interests = interests;
    }

    public int getScore() {
        return this.score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
