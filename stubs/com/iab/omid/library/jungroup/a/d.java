/*
 * Plain stand-in for the OM (Open Measurement) SDK, an ad measurement service that is not served.
 * d observes the system settings for volume changes and publishes the device volume, 0..1, to the
 * active sessions as "volumeChange" when it changes. a is the context it reads with.
 */
package com.iab.omid.library.jungroup.a;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.iab.omid.library.jungroup.adsession.l;
import com.iab.omid.library.jungroup.b.a_2;
import com.iab.omid.library.jungroup.b.b;
import com.iab.omid.library.jungroup.b.f;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class d extends ContentObserver {
    public final Context a;

    public d(Context context, Handler handler) {
        super(handler);
        this.a = context;
    }

    /**
     * The media volume as a share of its maximum, or null when there is no audio service.
     */
    public Float readVolume() {
        AudioManager audioManager = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return null;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (max <= 0) {
            return 0f;
        }
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }

    @Override
    public void onChange(boolean selfChange) {
        Float volume = readVolume();
        b state = b.d;
        if (volume == null || volume.equals(state.c)) {
            return;
        }
        state.c = volume;
        JSONObject data = new JSONObject();
        try {
            data.put("deviceVolume", volume);
        } catch (JSONException e) {
            // Not thrown for a finite volume.
        }
        for (l session : new ArrayList<>(a_2.c.b)) {
            if (session.e_3 != null) {
                f.a.a(session.e_3.c(), "volumeChange", data);
            }
        }
    }
}
