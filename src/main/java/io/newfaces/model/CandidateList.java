/*
 * Wraps a list of Candidate objects; the list is null until setCandidates runs and is shared, not
 * copied.
 */
package io.newfaces.model;

import java.util.ArrayList;

/**
 * This represents a list of Candidates.
 */

public class CandidateList {

    private ArrayList<Candidate> candidates;

    public ArrayList<Candidate> getCandidates() {
        return this.candidates;
    }

    public void setCandidates(ArrayList<Candidate> candidates) {
        this.candidates = candidates;
    }
}
