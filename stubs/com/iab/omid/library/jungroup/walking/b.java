/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * b is the tree walker: while any session is active it visits each active ad view on the main
 * thread at a steady interval, measures how much of it is on screen, sets the ad state and
 * publishes "geometryChange" when the measure changes. g is the walker, i its timer handler (null when
 * stopped), k the periodic walk, h the main handler and a the ad views of the last walk.
 */
package com.iab.omid.library.jungroup.walking;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iab.omid.library.jungroup.adsession.l;
import com.iab.omid.library.jungroup.b.a_2;
import com.iab.omid.library.jungroup.b.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class b {
    private static final long WALK_INTERVAL_MILLIS = 200;

    public static final b g = new b();
    public static final Handler h = new Handler(Looper.getMainLooper());
    public static Handler i;
    public static final Runnable k = new Runnable() {
        @Override
        public void run() {
            g.walk();
            Handler timer = i;
            if (timer != null) {
                timer.postDelayed(this, WALK_INTERVAL_MILLIS);
            }
        }
    };

    public final ArrayList<View> a = new ArrayList<>();
    final HashMap<l, String> lastGeometry = new HashMap<>();

    private b() {
    }

    /**
     * Starts walking now and then at every interval, until i is removed.
     */
    public void start() {
        i = new Handler(Looper.getMainLooper());
        i.post(k);
        com.iab.omid.library.jungroup.b.b.d.a = true;
    }

    void walk() {
        a.clear();
        List<l> activeSessions = new ArrayList<>(a_2.c.b);
        lastGeometry.keySet().retainAll(activeSessions);
        for (l session : activeSessions) {
            View adView = session.b();
            com.iab.omid.library.jungroup.publisher.a_2 publisher = session.e_3;
            if (adView == null || publisher == null) {
                continue;
            }
            a.add(adView);
            JSONObject geometry = measure(adView);
            publisher.setAdState(geometry.optInt("percentageInView") > 0
                    ? com.iab.omid.library.jungroup.publisher.a_2.a_3.AD_STATE_VISIBLE
                    : com.iab.omid.library.jungroup.publisher.a_2.a_3.AD_STATE_HIDDEN);
            String text = geometry.toString();
            if (!text.equals(lastGeometry.get(session))) {
                lastGeometry.put(session, text);
                f.a.a(publisher.c(), "geometryChange", geometry);
            }
        }
    }

    private JSONObject measure(View adView) {
        int[] location = new int[2];
        adView.getLocationOnScreen(location);
        Rect visibleRect = new Rect();
        long area = (long) adView.getWidth() * adView.getHeight();
        boolean shown = adView.isShown() && adView.getWindowVisibility() == View.VISIBLE && adView.getGlobalVisibleRect(visibleRect);
        int percentageInView = shown && area > 0 ? (int) (100L * visibleRect.width() * visibleRect.height() / area) : 0;
        JSONObject geometry = new JSONObject();
        try {
            geometry.put("x", location[0]);
            geometry.put("y", location[1]);
            geometry.put("width", adView.getWidth());
            geometry.put("height", adView.getHeight());
            geometry.put("percentageInView", percentageInView);
        } catch (JSONException e) {
            // Not thrown for integers.
        }
        return geometry;
    }
}
