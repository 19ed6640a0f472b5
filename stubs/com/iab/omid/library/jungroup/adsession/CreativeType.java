/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * CreativeType is the kind of creative a session measures.
 */
package com.iab.omid.library.jungroup.adsession;

public enum CreativeType {
    VIDEO,
    DEFINED_BY_JAVASCRIPT
}
