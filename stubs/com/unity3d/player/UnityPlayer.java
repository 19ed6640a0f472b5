/*
 * Stand-in for the Unity engine's player view (the engine and its renderer are not rebuilt here):
 * a plain view group that shows one solid surface where the game would render, and can be quit.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** The activity that hosts the player; the game's plug-ins reach the app through it. */
    public static Activity currentActivity;

    private boolean quit;

    public UnityPlayer(Activity activity) {
        super(activity);
        View surface = new View(activity);
        surface.setBackgroundColor(Color.rgb(32, 96, 160));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
    }

    /** Stops the player; it shows nothing afterwards. */
    public void quit() {
        quit = true;
        removeAllViews();
    }

    public boolean hasQuit() {
        return quit;
    }
}
