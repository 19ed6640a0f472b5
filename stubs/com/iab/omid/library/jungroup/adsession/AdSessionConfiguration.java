/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * AdSessionConfiguration says what kind of creative a session measures and which side (native or
 * JavaScript) reports its impression and its media events.
 */
package com.iab.omid.library.jungroup.adsession;

import com.iab.omid.library.jungroup.d.c;

public final class AdSessionConfiguration {
    final CreativeType creativeType;
    final ImpressionType impressionType;
    final Owner impressionOwner;
    final Owner mediaEventsOwner;
    final boolean isolateVerificationScripts;

    private AdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner,
            boolean isolateVerificationScripts) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }

    /**
     * Throws IllegalArgumentException for a null argument or when no side owns the impression.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType, Owner impressionOwner,
            Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        c.a(creativeType, "CreativeType is null");
        c.a(impressionType, "ImpressionType is null");
        c.a(impressionOwner, "Impression owner is null");
        c.a(mediaEventsOwner, "Media events owner is null");
        if (impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Impression owner is none");
        }
        return new AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts);
    }
}
