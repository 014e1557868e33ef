/*
 * Counts digits and configured number words in user text.
 */
package io.newfaces.util;

import io.newfaces.config.AppConfig;

public class StringUtils {
    /**
     * Counts every digit character, including non-ASCII digits. A null text gives 0.
     */
    public static int countDigits(String text) {
        int counter = 0;

        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (java.lang.Character.isDigit(text.charAt(i))) {
                    counter++;
                }
            }
        }

        return counter;
    }

    /**
     * Lowercases the input in the default locale and counts how many entries of
     * AppConfig.numberWords occur in it as substrings. Each entry adds at most one however often
     * it appears, and it can match inside a longer word. Null or empty input gives 0.
     */
    public static int countKeywords(String input) {
        int counter = 0;
        if (input != null)
            input = input.toLowerCase();

        String[] words = AppConfig.numberWords;

        if (input != null && !input.isEmpty()) {
            for (int i = 0; i < words.length; i++) {
                if (input.contains(words[i])) {
                    counter++;
                }
            }
        }

        return counter;
    }
}
