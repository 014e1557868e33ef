package io.newfaces.util;

import android.location.Location;

import com.google.android.gms.ads.AdRequest;

import java.util.List;

/**
 * Builds the banner ad request with the app's keywords and, when known, the saved location.
 */
public class AdRequestFactory {

    /**
     * Null or empty keywords are skipped; a null location is left out.
     */
    public static AdRequest createRequest(List<String> keywords, Location location) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (keywords != null) {
            for (String keyword : keywords) {
                // Strings made only of spaces are not empty, so they are still added.
                if (keyword != null && !keyword.isEmpty()) {
                    builder.addKeyword(keyword);
                }
            }
        }
        if (location != null) {
            builder.setLocation(location);
        }
        // A new builder is made on every call, so no keywords carry over between requests.
        return builder.build();
    }
}
