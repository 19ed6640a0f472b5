/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * g manages the device volume observer (d), registered when the first session becomes active.
 */
package com.iab.omid.library.jungroup.b;

import android.content.Context;
import android.provider.Settings;

import com.iab.omid.library.jungroup.a.d;

public final class g {
    private static final g INSTANCE = new g();
    public d d;

    private g() {
    }

    public static g a() {
        return INSTANCE;
    }

    /**
     * Registers a new volume observer on the system settings, with the application context, and
     * records the current device volume.
     */
    public void startObserving(Context context) {
        Context applicationContext = context.getApplicationContext();
        d observer = new d(applicationContext != null ? applicationContext : context, com.iab.omid.library.jungroup.walking.b.h);
        this.d = observer;
        observer.a.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
        com.iab.omid.library.jungroup.b.b state = com.iab.omid.library.jungroup.b.b.d;
        state.b_3 = true;
        state.c = observer.readVolume();
    }
}
