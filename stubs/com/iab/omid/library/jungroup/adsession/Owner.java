/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * Owner says which side reports an event: the native code, the ad's JavaScript, or none.
 */
package com.iab.omid.library.jungroup.adsession;

public enum Owner {
    NATIVE,
    JAVASCRIPT,
    NONE
}
