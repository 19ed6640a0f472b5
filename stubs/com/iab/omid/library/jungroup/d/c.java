/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * c holds the argument and session state checks.
 */
package com.iab.omid.library.jungroup.d;

import com.iab.omid.library.jungroup.adsession.l;

public final class c {

    private c() {
    }

    /**
     * Throws IllegalArgumentException with the message for null or an empty string.
     */
    public static void a(Object value, String message) {
        if (value == null || (value instanceof String && ((String) value).length() == 0)) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throws IllegalStateException when the session is finished or not started.
     */
    public static void b(l session) {
        if (session.g_3) {
            throw new IllegalStateException("AdSession is finished");
        }
        if (!session.started) {
            throw new IllegalStateException("AdSession is not started");
        }
    }
}
