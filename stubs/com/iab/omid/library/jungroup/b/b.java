/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * b holds the shared measurement state while any session is active: whether the tree walker runs
 * (a), whether the volume observer is registered (b_3) and the last device volume, 0..1 (c, null
 * when unknown).
 */
package com.iab.omid.library.jungroup.b;

public final class b {
    public static final b d = new b();
    public boolean a;
    public boolean b_3;
    public Float c;

    private b() {
    }
}
