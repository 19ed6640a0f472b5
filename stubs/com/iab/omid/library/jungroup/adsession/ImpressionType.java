/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * ImpressionType says when the impression of the ad counts.
 */
package com.iab.omid.library.jungroup.adsession;

public enum ImpressionType {
    BEGIN_TO_RENDER,
    DEFINED_BY_JAVASCRIPT
}
