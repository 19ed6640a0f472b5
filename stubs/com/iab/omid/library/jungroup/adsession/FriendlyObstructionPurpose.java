/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * FriendlyObstructionPurpose says why a view over the ad is a friendly obstruction.
 */
package com.iab.omid.library.jungroup.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    OTHER
}
