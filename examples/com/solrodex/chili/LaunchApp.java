/*
 * Finds the activity the app declares as its launcher and drives it through Robolectric.
 * startLauncherActivity builds a MAIN/LAUNCHER intent limited to the app's package and sets the
 * first match up to resumed; GameScriptsExample reuses it. launch prints the window's view tree
 * with sizes and visibility, then pauses, stops and destroys the activity.
 */
package com.solrodex.chili;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric as a launcher would: resolves the MAIN/LAUNCHER activity from
 * the manifest, runs it to resumed, prints what the screen holds, then destroys it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        ActivityController<? extends Activity> controller = startLauncherActivity();
        Activity activity = controller.get();
        System.out.println("resumed " + activity.getClass().getName());
        // Starting at the decor view prints the window's own frame views as well as the content.
        print(activity.getWindow().getDecorView(), "  ");
        controller.pause().stop().destroy();
        System.out.println("destroyed " + activity.getClass().getSimpleName() + ", finishing=" + activity.isFinishing());
    }

    /** The activity that the manifest's MAIN/LAUNCHER intent resolves to, created, started and resumed. */
    public static ActivityController<? extends Activity> startLauncherActivity() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws IndexOutOfBoundsException when nothing matches; with several matches the
        // first returned is taken.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The intent is passed so getIntent() in the activity returns it; setup() runs create,
        // start, post-create, resume and makes the activity visible.
        return Robolectric.buildActivity(activityClass, main).setup();
    }

    private static void print(View view, String indent) {
        // Any visibility other than VISIBLE, INVISIBLE or GONE, prints as hidden.
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
