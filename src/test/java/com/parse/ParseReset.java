package com.parse;

/**
 * Lets each test's new application start Parse afresh, as Parse's own tests do.
 */
public class ParseReset {
    public static void reset() {
        // Dropping the queue and plugins makes the next initialization build them for the new
        // application instead of keeping the old one's.
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
