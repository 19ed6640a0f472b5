package com.renvolix.utility.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity broadcasts below API 24: reports 0 when no network is connected, 1 for an unmetered
 * and 2 for a metered one, through the shared NetworkConnectionHelper.
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        int networkStatus = 0;
        // No active network, or one not yet connected, both report 0.
        if (activeNetwork != null && activeNetwork.isConnected())
            networkStatus = connectivityManager.isActiveNetworkMetered() ? 2 : 1;

        // A broadcast that arrives while no helper instance exists is dropped, not queued.
        if (NetworkConnectionHelper.Instance != null)
            NetworkConnectionHelper.Instance.OnNetworkStatusReceived(networkStatus);
    }
}
