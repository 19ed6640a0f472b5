/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * VerificationScriptResource is one verification script of an ad: the vendor's key, the script's
 * URL and the parameters handed to it.
 */
package com.iab.omid.library.jungroup.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    final String vendorKey;
    final URL resourceUrl;
    final String verificationParameters;

    public VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }
}
