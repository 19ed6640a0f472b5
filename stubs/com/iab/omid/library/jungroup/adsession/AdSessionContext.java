/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * AdSessionContext holds what a session is started with: the partner, the WebView of an HTML ad
 * (null for a native ad, whose session makes its own), the OM JS content, the verification scripts
 * and the reference data.
 */
package com.iab.omid.library.jungroup.adsession;

import android.webkit.WebView;

import com.iab.omid.library.jungroup.d.c;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    final Partner partner;
    final WebView webView;
    final String omidJsScriptContent;
    final List<VerificationScriptResource> verificationScriptResources;
    final String contentUrl;
    final String customReferenceData;
    final AdSessionContextType adSessionContextType;

    /**
     * Throws IllegalArgumentException when the partner or the context type is null.
     */
    public AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent, List<VerificationScriptResource> verificationScriptResources,
            String contentUrl, String customReferenceData, AdSessionContextType adSessionContextType) {
        c.a(partner, "Partner is null");
        c.a(adSessionContextType, "AdSessionContextType is null");
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = new ArrayList<>();
        if (verificationScriptResources != null) {
            this.verificationScriptResources.addAll(verificationScriptResources);
        }
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
        this.adSessionContextType = adSessionContextType;
    }
}
