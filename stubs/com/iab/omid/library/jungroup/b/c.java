/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * c records one friendly obstruction of a session: the view (held weakly), its purpose and the
 * reason given.
 */
package com.iab.omid.library.jungroup.b;

import android.view.View;

import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.jungroup.e.a_2;

public final class c {
    public final a_2 view;
    public final FriendlyObstructionPurpose purpose;
    public final String reason;

    public c(View view, FriendlyObstructionPurpose purpose, String reason) {
        this.view = new a_2(view);
        this.purpose = purpose;
        this.reason = reason;
    }
}
