/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * f publishes a session's events into its WebView as a JavaScript call,
 * omidEvents.publish(name, data), on the main thread. A WebView whose page is still loading gets
 * its calls once the page has loaded.
 */
package com.iab.omid.library.jungroup.b;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class f {
    public static final f a = new f();
    private final WeakHashMap<WebView, List<String>> pending = new WeakHashMap<>();
    private Handler mainHandler;

    private f() {
    }

    /**
     * Publishes the event without data.
     */
    public void a(WebView webView, String event) {
        a(webView, event, null);
    }

    /**
     * Publishes the event with its data, which may be null. Does nothing without a WebView.
     */
    public void a(WebView webView, String event, JSONObject data) {
        if (webView == null) {
            return;
        }
        String arguments = JSONObject.quote(event);
        if (data != null) {
            arguments += "," + data;
        }
        run(webView, "javascript:if(window.omidEvents){omidEvents.publish(" + arguments + ");}");
    }

    /**
     * Keeps the WebView's calls until release: its page is loading.
     */
    public void holdUntilLoaded(WebView webView) {
        pending.put(webView, new ArrayList<String>());
    }

    /**
     * Runs the calls kept for the WebView, in order, and runs later ones at once.
     */
    public void release(WebView webView) {
        List<String> calls = pending.remove(webView);
        if (calls != null) {
            for (String call : calls) {
                webView.loadUrl(call);
            }
        }
    }

    private void run(final WebView webView, final String call) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    f.this.run(webView, call);
                }
            });
            return;
        }
        List<String> calls = pending.get(webView);
        if (calls != null) {
            calls.add(call);
        } else {
            webView.loadUrl(call);
        }
    }
}
