/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * a_2 publishes a session's state: it holds the WebView that receives the session's events (made
 * and loaded with the OM JS content for a native ad, the ad's own for an HTML ad), the ad state
 * (d_3) and when that state last changed (e, System.nanoTime()).
 */
package com.iab.omid.library.jungroup.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iab.omid.library.jungroup.b.f;

import org.json.JSONException;
import org.json.JSONObject;

public final class a_2 {
    /**
     * A WebView of its own is destroyed this long after the session finishes, so the last event
     * published into it still runs.
     */
    private static final long DESTROY_DELAY_MILLIS = 1000;

    public enum a_3 {
        AD_STATE_IDLE,
        AD_STATE_VISIBLE,
        AD_STATE_HIDDEN
    }

    public long e = System.nanoTime();
    public a_3 d_3 = a_3.AD_STATE_IDLE;
    private WebView webView;
    private boolean ownsWebView;

    /**
     * The WebView that receives the events, null before the session starts and after b().
     */
    public WebView c() {
        return webView;
    }

    /**
     * Publishes into the ad's own WebView; it is not destroyed when the session finishes.
     */
    public void useWebView(WebView adWebView) {
        this.webView = adWebView;
        this.ownsWebView = false;
    }

    /**
     * Makes a WebView of its own and loads a page with the OM JS content into it. Events published
     * while the page loads run once it has loaded.
     */
    public void createWebView(Context context, String omJsContent, String baseUrl) {
        WebView ownWebView = new WebView(context);
        ownWebView.getSettings().setJavaScriptEnabled(true);
        ownWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                f.a.release(view);
            }
        });
        f.a.holdUntilLoaded(ownWebView);
        String script = omJsContent == null ? "" : omJsContent.replace("</script", "<\\/script");
        ownWebView.loadDataWithBaseURL(baseUrl, "<html><head><script type=\"text/javascript\">" + script + "</script></head><body></body></html>",
                "text/html", "UTF-8", null);
        this.webView = ownWebView;
        this.ownsWebView = true;
    }

    /**
     * Sets the ad state; a change is timestamped and published as "adStateChange".
     */
    public void setAdState(a_3 adState) {
        if (d_3 == adState) {
            return;
        }
        d_3 = adState;
        e = System.nanoTime();
        JSONObject data = new JSONObject();
        try {
            data.put("adState", adState.name());
            data.put("timestamp", e / 1000000);
        } catch (JSONException ex) {
            // Not thrown for these values.
        }
        f.a.a(webView, "adStateChange", data);
    }

    /**
     * Lets go of the WebView, destroying it shortly after when it is its own.
     */
    public void b() {
        final WebView oldWebView = webView;
        boolean owned = ownsWebView;
        webView = null;
        ownsWebView = false;
        if (oldWebView != null && owned) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    oldWebView.destroy();
                }
            }, DESTROY_DELAY_MILLIS);
        }
    }
}
