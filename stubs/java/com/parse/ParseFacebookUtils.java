// Stand-in for Parse's ParseFacebookUtils (not served for Parse 1.13.1). It holds only the
// member the app calls, getSession(); sign-in with Facebook is not rebuilt.
package com.parse;

import com.facebook.Session;

public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    /** The Facebook SDK's active session, or null when there is none (nothing here opens one). */
    public static Session getSession() {
        return Session.getActiveSession();
    }
}
