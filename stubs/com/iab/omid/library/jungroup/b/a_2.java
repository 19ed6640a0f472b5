/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * a_2 is the registry of sessions: every created session is in a until it finishes, and every
 * started one is in b as well.
 */
package com.iab.omid.library.jungroup.b;

import com.iab.omid.library.jungroup.adsession.l;

import java.util.ArrayList;

public final class a_2 {
    public static final a_2 c = new a_2();
    public final ArrayList<l> a = new ArrayList<>();
    public final ArrayList<l> b = new ArrayList<>();

    private a_2() {
    }

    /**
     * Whether any session is active (started and not finished).
     */
    public boolean b() {
        return !b.isEmpty();
    }
}
