/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * Position says where the video ad plays relative to other content.
 */
package com.iab.omid.library.jungroup.adsession.media;

/**
 * Only STANDALONE here; the OM SDK also has PREROLL, MIDROLL and POSTROLL.
 */
public enum Position {
    STANDALONE
}
