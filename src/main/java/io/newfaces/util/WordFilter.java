package io.newfaces.util;

import android.content.res.Resources;

import java.util.regex.Pattern;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;

/**
 * Checks text against the banned words in the string-array resource banned_words. A banned
 * word matches case-insensitively as a whole word: not when it is part of a longer run of
 * letters ("ass" is not found in "class").
 */
public class WordFilter {

    public static boolean containsBannedWord(String text) {
        if (text == null || text.isEmpty() || NewFacesApp.getInstance() == null) {
            return false;
        }
        Resources resources = NewFacesApp.getInstance().getResources();
        String[] bannedWords = resources.getStringArray(R.array.banned_words);

        for (String word : bannedWords) {
            // Blank entries are skipped, since an empty pattern would match every text.
            String trimmed = word == null ? "" : word.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            // Pattern.quote makes regex characters in the word literal. The lookarounds test
            // letters only, not \b, so a digit or "_" next to the word does not hide it: "ass1"
            // matches, "class" does not.
            Pattern pattern = Pattern.compile(
                    "(?<!\\p{L})" + Pattern.quote(trimmed) + "(?!\\p{L})",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            if (pattern.matcher(text).find()) {
                return true;
            }
        }
        return false;
    }
}
