/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * InteractionType is how the user acted on the ad.
 */
package com.iab.omid.library.jungroup.adsession.media;

/**
 * Only CLICK here; the OM SDK also has INVITATION_ACCEPTED.
 */
public enum InteractionType {
    CLICK
}
