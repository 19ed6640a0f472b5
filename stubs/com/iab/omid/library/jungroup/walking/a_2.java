/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * a_2 clears what the tree walker holds once it has stopped; it runs on the main thread.
 */
package com.iab.omid.library.jungroup.walking;

public final class a_2 implements Runnable {
    private final b walker;

    public a_2(b walker) {
        this.walker = walker;
    }

    @Override
    public void run() {
        walker.a.clear();
        walker.lastGeometry.clear();
    }
}
