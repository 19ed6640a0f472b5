/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * a_2 holds a view weakly, so a session never keeps an ad view or an obstruction alive; get()
 * returns the view, clear() drops it.
 */
package com.iab.omid.library.jungroup.e;

import android.view.View;

import java.lang.ref.WeakReference;

public final class a_2 extends WeakReference<View> {

    public a_2(View view) {
        super(view);
    }
}
