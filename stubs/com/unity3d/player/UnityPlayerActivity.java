/*
 * Stand-in for the Unity engine's player activity (the engine is not rebuilt here): only what the
 * game's launcher activity uses. It creates the player view, makes it the whole screen and records
 * itself as the player's current activity, as the engine does for the game's plug-ins.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unlike Unity's activity, this one passes no lifecycle calls to the player.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
