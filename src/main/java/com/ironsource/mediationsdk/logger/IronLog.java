package com.ironsource.mediationsdk.logger;

import android.util.Log;

/**
 * Log of the mediation layer, one constant per area; each writes to the Android log under its own tag.
 */
public enum IronLog {
    API;

    public void error(String message) {
        // The constant's name is the tag, so API logs under "API".
        Log.e(name(), message);
    }
}
