/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * AdSessionContextType says whether the session measures a native ad or an HTML ad in a WebView.
 */
package com.iab.omid.library.jungroup.adsession;

public enum AdSessionContextType {
    NATIVE,
    HTML
}
