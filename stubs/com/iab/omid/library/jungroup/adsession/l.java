/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * l is the ad session itself: its finished flag (g_3), its friendly obstructions (c), its ad view
 * (d) and the publisher (e_3) whose WebView receives the session's events as JavaScript calls.
 */
package com.iab.omid.library.jungroup.adsession;

import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.jungroup.b.a_2;
import com.iab.omid.library.jungroup.b.f;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class l extends AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    public final List<com.iab.omid.library.jungroup.b.c> c = new ArrayList<>();
    public com.iab.omid.library.jungroup.e.a_2 d = new com.iab.omid.library.jungroup.e.a_2(null);
    public com.iab.omid.library.jungroup.publisher.a_2 e_3 = new com.iab.omid.library.jungroup.publisher.a_2();
    public boolean g_3;
    public boolean started;

    l(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /**
     * The registered ad view, or null when none is registered or it is gone.
     */
    public View b() {
        return d.get();
    }

    /**
     * The friendly obstruction record of the view, or null when the view is not one.
     */
    public com.iab.omid.library.jungroup.b.c a(View view) {
        for (com.iab.omid.library.jungroup.b.c obstruction : c) {
            if (obstruction.view.get() == view) {
                return obstruction;
            }
        }
        return null;
    }

    /**
     * Does nothing on a finished session or for a view that is already a friendly obstruction.
     */
    @Override
    public void a(View friendlyObstruction, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (g_3) {
            return;
        }
        com.iab.omid.library.jungroup.d.c.a(friendlyObstruction, "FriendlyObstruction is null");
        if (a(friendlyObstruction) == null) {
            c.add(new com.iab.omid.library.jungroup.b.c(friendlyObstruction, purpose, detailedReason));
        }
    }

    /**
     * Starts the session once; the ad view must be registered first. A native session (no WebView
     * in its context) gets a WebView of its own, made from the ad view's context, with the OM JS
     * content loaded into it. The first active session starts the tree walker and the volume
     * observer. Does nothing on a started or finished session.
     */
    @Override
    public void a() {
        if (started || g_3) {
            return;
        }
        View adView = b();
        if (adView == null) {
            throw new IllegalStateException("AdView is not registered");
        }
        if (context.webView != null) {
            e_3.useWebView(context.webView);
        } else {
            e_3.createWebView(adView.getContext(), context.omidJsScriptContent, context.contentUrl);
        }
        started = true;
        a_2 registry = a_2.c;
        registry.b.add(this);
        if (registry.b.size() == 1) {
            com.iab.omid.library.jungroup.walking.b.g.start();
            com.iab.omid.library.jungroup.b.g.a().startObserving(adView.getContext());
        }
        f.a.a(e_3.c(), "startSession", startData());
    }

    private JSONObject startData() {
        JSONObject data = new JSONObject();
        try {
            JSONObject partner = new JSONObject();
            partner.put("name", context.partner.name);
            partner.put("version", context.partner.version);
            data.put("partner", partner);
            data.put("contextType", context.adSessionContextType.name());
            data.put("creativeType", configuration.creativeType.name());
            data.put("impressionType", configuration.impressionType.name());
            data.put("impressionOwner", configuration.impressionOwner.name());
            data.put("mediaEventsOwner", configuration.mediaEventsOwner.name());
            data.put("isolateVerificationScripts", configuration.isolateVerificationScripts);
            data.put("contentUrl", context.contentUrl);
            data.put("customReferenceData", context.customReferenceData);
            JSONArray resources = new JSONArray();
            for (VerificationScriptResource resource : context.verificationScriptResources) {
                JSONObject item = new JSONObject();
                item.put("vendorKey", resource.vendorKey);
                item.put("resourceUrl", resource.resourceUrl == null ? null : resource.resourceUrl.toString());
                item.put("verificationParameters", resource.verificationParameters);
                resources.put(item);
            }
            data.put("verificationResources", resources);
        } catch (JSONException e) {
            // Only thrown for a null key or a non-finite number; none is put here.
        }
        return data;
    }
}
