/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * VastProperties are the VAST facts of a video ad that the loaded event carries: whether and when
 * it can be skipped, whether it plays on its own, and its position.
 */
package com.iab.omid.library.jungroup.adsession.media;

import org.json.JSONException;
import org.json.JSONObject;

public final class VastProperties {
    private final boolean isSkippable;
    private final Float skipOffset;
    private final boolean isAutoPlay;
    private final Position position;

    /**
     * The skip offset is in seconds, null when the ad cannot be skipped.
     */
    public VastProperties(boolean isSkippable, Float skipOffset, boolean isAutoPlay, Position position) {
        this.isSkippable = isSkippable;
        this.skipOffset = skipOffset;
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    /**
     * The properties as the loaded event's data; a null skip offset or position is left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("skippable", isSkippable);
            json.put("autoPlay", isAutoPlay);
            // This publishes the enum name; the OM SDK publishes the lower-case value, such as
            // standalone.
            json.put("position", position == null ? null : position.name());
            json.put("skipOffset", skipOffset);
        } catch (JSONException e) {
            // Only an infinite skip offset gets here; it is left out.
        }
        return json;
    }
}
