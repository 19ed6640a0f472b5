/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * b is the tree walker: while any session is active it walks the view tree of each active ad view
 * on the main thread at a steady interval, measures how much of the ad is on screen and not
 * covered (friendly obstructions do not cover it), sets the ad state and publishes
 * "geometryChange" when the measure changes. g is the walker, i its timer handler (null when
 * stopped), k the periodic walk, h the main handler and a the ad views of the last walk.
 */
package com.iab.omid.library.jungroup.walking;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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
    /**
     * The ad's visible area is sampled on a grid of this many points a side to find the share
     * that is not covered.
     */
    private static final int SAMPLES = 10;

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
            JSONObject geometry = measure(session, adView);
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

    private JSONObject measure(l session, View adView) {
        int[] location = new int[2];
        adView.getLocationOnScreen(location);
        Rect visibleRect = new Rect();
        boolean shown = adView.isShown() && adView.getWindowVisibility() == View.VISIBLE && adView.getGlobalVisibleRect(visibleRect);
        int percentageInView = 0;
        List<Rect> covering = new ArrayList<>();
        long area = (long) adView.getWidth() * adView.getHeight();
        if (shown && area > 0) {
            collectCovering(adView.getRootView(), adView, session, visibleRect, covering, false);
            int uncovered = 0;
            for (int row = 0; row < SAMPLES; row++) {
                for (int column = 0; column < SAMPLES; column++) {
                    int x = visibleRect.left + (2 * column + 1) * visibleRect.width() / (2 * SAMPLES);
                    int y = visibleRect.top + (2 * row + 1) * visibleRect.height() / (2 * SAMPLES);
                    if (!isCovered(covering, x, y)) {
                        uncovered++;
                    }
                }
            }
            long visibleArea = (long) visibleRect.width() * visibleRect.height();
            percentageInView = (int) (100 * visibleArea * uncovered / (area * SAMPLES * SAMPLES));
        }
        JSONObject geometry = new JSONObject();
        try {
            geometry.put("x", location[0]);
            geometry.put("y", location[1]);
            geometry.put("width", adView.getWidth());
            geometry.put("height", adView.getHeight());
            geometry.put("percentageInView", percentageInView);
            geometry.put("obstructions", covering.size());
            geometry.put("friendlyObstructions", session.c.size());
        } catch (JSONException e) {
            // Not thrown for integers.
        }
        return geometry;
    }

    private static boolean isCovered(List<Rect> covering, int x, int y) {
        for (Rect rect : covering) {
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree in drawing order and collects the on-screen rectangles over the ad of the
     * views drawn after the ad view (so above it) that show something: leaves and views with a
     * background. Hidden views, friendly obstructions and everything inside them are skipped.
     * Returns whether the ad view has been passed.
     */
    private static boolean collectCovering(View view, View adView, l session, Rect adRect, List<Rect> covering, boolean passedAdView) {
        if (view == adView) {
            return true;
        }
        if (view.getVisibility() != View.VISIBLE || session.a(view) != null) {
            return passedAdView;
        }
        boolean isGroup = view instanceof ViewGroup;
        if (passedAdView && (!isGroup || view.getBackground() != null)) {
            Rect rect = new Rect();
            if (view.getGlobalVisibleRect(rect) && rect.intersect(adRect)) {
                covering.add(rect);
            }
        }
        if (isGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                passedAdView = collectCovering(group.getChildAt(index), adView, session, adRect, covering, passedAdView);
            }
        }
        return passedAdView;
    }
}
