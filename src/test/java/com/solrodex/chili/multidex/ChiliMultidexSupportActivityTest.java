/*
 * Checks that the app's launcher activity is a ChiliMultidexSupportActivity that records its
 * launch time, logs under the MultiDex tag and shows a UnityPlayer as its first content view. It
 * also checks that destroying the activity empties that player and quits it.
 */
package com.solrodex.chili.multidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.solrodex.chili.LaunchApp;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChiliMultidexSupportActivityTest {
    @Test
    public void launcherActivityShowsUnityPlayerAndQuitsItOnDestroy() throws Exception {
        long before = System.currentTimeMillis();
        ActivityController<? extends Activity> controller = LaunchApp.startLauncherActivity();
        Activity activity = controller.get();

        assertTrue(activity instanceof ChiliMultidexSupportActivity);
        // The static launch time is set during launch, so it is no earlier than the time read just
        // before starting.
        assertTrue(ChiliMultidexSupportActivity.EpochLaunchDateInMillis >= before);
        assertFalse(ShadowLog.getLogsForTag("MultiDex").isEmpty());
        ViewGroup content = activity.findViewById(android.R.id.content);
        UnityPlayer player = (UnityPlayer) content.getChildAt(0);
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(player.isShown() && player.getChildCount() > 0);

        // Pause, stop and destroy, in that order, run the full teardown, after which the player
        // must have no child views and report that it has quit.
        controller.pause().stop().destroy();
        assertEquals(0, player.getChildCount());
        assertTrue(player.hasQuit());
    }
}
