/*
 * Unity player activity that installs multidex support when its base context attaches and records
 * the launch time in epoch milliseconds on create. Before the activity is destroyed, it tears down
 * the Unity player's views and runtime.
 */
package com.solrodex.chili.multidex;

import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.unity3d.player.UnityPlayerActivity;

public class ChiliMultidexSupportActivity extends UnityPlayerActivity
{
    public static long EpochLaunchDateInMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Recorded before super.onCreate so the time is taken before the base class's own startup
        // work.
        EpochLaunchDateInMillis = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex must be installed this early, before any class from a secondary dex file is
        // loaded.
        MultiDex.install(this);
    }

    @Override
    protected void onDestroy ()
    {
        // The player's views are removed and the player quits before super.onDestroy runs.
        mUnityPlayer.removeAllViews();
        // Quit Unity
        mUnityPlayer.quit();
        super.onDestroy();
    }

}
