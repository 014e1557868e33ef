package io.newfaces.model;

/**
 * This represents one Candidate in the Server
 */

public class Candidate {

    private int score;
    private Person person;

    /**
     * The score is kept apart from the Person's own score.
     */
    public Candidate(int score, Person person) {
        this.score  = score;
        this.person = person;
    }

    public int getScore() {
        return this.score;
    }

    public Person getPerson() {
        return this.person;
    }
}
