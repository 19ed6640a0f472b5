/*
 * Checks that NetworkConnectionHelper reports connectivity to its listener as codes: 1 for Wi-Fi,
 * 2 for mobile, and 0 when the default network is lost or disconnected. The reports come either
 * from its registered network callback or from a connectivity broadcast passed through
 * NetworkConnectionReceiver. Each test first launches the app's launcher activity and then drives
 * the shadow ConnectivityManager.
 */
package com.renvolix.utility.network;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import com.solrodex.chili.LaunchApp;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionHelperTest {
    private final List<Integer> got = new ArrayList<>();
    private ShadowConnectivityManager net;

    @Before
    public void launch() throws Exception {
        LaunchApp.startLauncherActivity();
        net = shadowOf(getApplication().getSystemService(ConnectivityManager.class));
    }

    private void active(int type, boolean connected) {
        // A disconnected network is also marked not connected, so nothing suggests it is usable.
        net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, connected));
    }

    private void comesUp(int type) {
        active(type, true);
        // The active network is set before the default network is marked active, so whatever the
        // helper reads at that moment is the new network.
        net.setDefaultNetworkActive(true);
    }

    @Test
    public void reportsUnmeteredMeteredAndLostDefaultNetwork() {
        NetworkConnectionHelper.CreateInstance(got::add);
        // A second CreateInstance must not register another callback; the single list of 1, 2, 0
        // also shows each change is reported once, not once per listener.
        NetworkConnectionHelper.CreateInstance(got::add);
        assertEquals(1, net.getNetworkCallbacks().size());
        comesUp(TYPE_WIFI);
        comesUp(TYPE_MOBILE);
        net.setDefaultNetworkActive(false);
        // Wi-Fi gives 1, mobile 2, and losing the default network 0.
        assertEquals(List.of(1, 2, 0), got);
    }

    @Test
    public void shutDownStopsReportsAndUnregisters() {
        // ShutDown unregisters the callback, and later changes report nothing until a new instance
        // is created.
        NetworkConnectionHelper.CreateInstance(got::add).ShutDown();
        assertEquals(0, net.getNetworkCallbacks().size());
        comesUp(TYPE_WIFI);
        assertEquals(List.of(), got);
        NetworkConnectionHelper.CreateInstance(got::add);
        comesUp(TYPE_WIFI);
        assertEquals(List.of(1), got);
    }

    @Test
    public void receiverReportsTheActiveNetworkOfABroadcast() {
        Runnable broadcast = () -> new NetworkConnectionReceiver().onReceive(getApplication(), new Intent(CONNECTIVITY_ACTION));
        // Instance is static, so it is cleared explicitly to reach the receiver's path with no
        // helper.
        NetworkConnectionHelper.Instance = null;
        broadcast.run(); // no helper: nobody to tell
        NetworkConnectionHelper.CreateInstance(got::add);
        active(TYPE_WIFI, true);
        broadcast.run();
        active(TYPE_MOBILE, true);
        broadcast.run();
        active(TYPE_WIFI, false);
        broadcast.run();
        net.setActiveNetworkInfo(null);
        broadcast.run();
        // Connected Wi-Fi gives 1, mobile 2, disconnected Wi-Fi 0 and no active network 0; the
        // first broadcast added nothing.
        assertEquals(List.of(1, 2, 0, 0), got);
    }
}
