/*
 * Pairs an integer type with a Person; both are fixed at construction because there are no
 * setters.
 */
package io.newfaces.model;

/**
 * This represents one Candidate in the Server
 */

public class Candidate {

    private int type;
    private Person person;

    public Candidate(int type, Person person) {
        this.type  = type;
        this.person = person;
    }

    public int getType() {
        return this.type;
    }

    public Person getPerson() {
        return this.person;
    }
}
