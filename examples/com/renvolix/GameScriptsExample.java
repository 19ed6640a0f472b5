/*
 * Calls three SDK entry points from a launched activity under Robolectric: the advertising id
 * request, the network status listener and the thread posters. Each asynchronous answer is waited
 * for on a CountDownLatch for at most 10 seconds. await's result is ignored, so a missing answer
 * only delays the run. Network changes come from setting ShadowConnectivityManager's active
 * network info and default-network flag. The post helper idles the main looper on the test thread,
 * so tasks posted to main get a chance to run.
 */
package com.renvolix;

import static android.net.ConnectivityManager.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import com.ironsource.environment.threading.*;
import com.renvolix.ads.AdvertisingIdHelper;
import com.renvolix.utility.network.NetworkConnectionHelper;
import com.solrodex.chili.LaunchApp;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/**
 * Does what the game's scripts do through the engine: asks for the advertising id, listens to the
 * network status and posts tasks to the mediation layer's threads, printing what comes back.
 * There is no device here: Robolectric's network is made to come and go through its shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsExample {
    @Test
    public void run() throws Exception {
        // The manifest's launcher activity, already resumed, serves as the context for the calls
        // below.
        Activity activity = LaunchApp.startLauncherActivity().get();
        System.out.println("launched " + activity.getClass().getSimpleName());

        CountDownLatch answered = new CountDownLatch(1);
        new AdvertisingIdHelper().RequestAdvertisingIdentifierAsync(activity, (id, isLAT, error) -> {
            System.out.println("advertising id " + id + ", limit ad tracking " + isLAT + ", error \"" + error + "\"");
            answered.countDown();
        });
        // Returns false after 10 seconds without an answer; the result is not checked, so the run
        // goes on either way.
        answered.await(10, SECONDS);

        // The status callback only prints; the helper is stopped with ShutDown once the network
        // has gone.
        NetworkConnectionHelper network = NetworkConnectionHelper.CreateInstance(
                status -> System.out.println("network status " + status + " (0 lost, 1 unmetered, 2 metered)"));
        ShadowConnectivityManager shadow = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // Runs twice, wifi then mobile: each pass replaces the active network with a CONNECTED,
        // available and connected NetworkInfo of that type (subtype 0) and marks the default
        // network active.
        for (int type : new int[] {TYPE_WIFI, TYPE_MOBILE}) {
            System.out.println("[Robolectric: " + (type == TYPE_WIFI ? "wifi" : "mobile") + " network comes up]");
            shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, true));
            shadow.setDefaultNetworkActive(true);
        }
        System.out.println("[Robolectric: the network goes]");
        // Only the default-network flag is cleared; the active network info stays the mobile one
        // set last.
        shadow.setDefaultNetworkActive(false);
        network.ShutDown();

        // Each poster is passed as a Consumer<Runnable>, so post can hand it the same printing
        // task.
        post("ThreadDispatcher main", ThreadDispatcher.INSTANCE::postToMain);
        post("ThreadDispatcher background", ThreadDispatcher.INSTANCE::postToBackground);
        post("ThreadDispatcher callbacks", ThreadDispatcher.INSTANCE::postToCallbacks);
        post("ThreadPoster main, 500 ms later", task -> ThreadPoster.postToMain(task, 500));
        post("ThreadPoster background", ThreadPoster.INSTANCE::postToBackground);
    }

    /** Posts a task, runs the main looper 500 ms on, waits for the task. */
    private static void post(String where, Consumer<Runnable> poster) throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        // The printed thread name shows where the poster ran the task.
        poster.accept(() -> {
            System.out.println(where + ": ran on thread " + Thread.currentThread().getName());
            ran.countDown();
        });
        // Under Robolectric the main looper runs on the test thread, so main-thread tasks due
        // within these 500 ms run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Background tasks run on their own threads and are waited for here, for at most 10
        // seconds.
        ran.await(10, SECONDS);
    }
}
