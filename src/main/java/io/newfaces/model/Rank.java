package io.newfaces.model;

/**
 * This class holds a rank value.
 */

public class Rank {

    private int value;

    /**
     * Plain holder; the value is never changed after construction.
     */
    public Rank(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
