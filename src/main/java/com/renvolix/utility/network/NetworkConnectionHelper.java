/*
 * Reports network connectivity changes to a registered status callback. Below Android N it uses a
 * broadcast receiver, and from N on it uses a default-network callback. One shared instance is
 * kept in Instance, and CreateInstance tears down any earlier registration before registering
 * again. On the N-and-later path the status sent is 0 when the default network is lost, 1 when it
 * is available and unmetered, and 2 when metered. After ShutDown, OnNetworkStatusReceived reports
 * nothing.
 */
package com.renvolix.utility.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class NetworkConnectionHelper {
    public interface NetworkStatusCallback
    {
        void OnReceivedNetworkStatus(int networkStatus);
    }

    public static NetworkConnectionHelper Instance;

    public NetworkConnectionHelper()
    {

    }

    static final String TAG = "NetworkConnectionHelper";
    /**
     * Set only on the N-and-later path, during registration.
     */
    private ConnectivityManager connectivityManager;

    private NetworkStatusCallback networkStatusCallback;
    /**
     * Reads and writes are synchronized because system network callbacks may arrive on a different
     * thread from the one that registers or shuts down.
     */
    private synchronized NetworkStatusCallback getNetworkStatusCallback(){return this.networkStatusCallback;}
    private synchronized void setNetworkStatusCallback(NetworkStatusCallback callback){this.networkStatusCallback = callback;}

    private NetworkConnectionReceiver networkChangeReceiver;
    /**
     * Stored as Object and cast back to ConnectivityManager.NetworkCallback wherever it is used.
     */
    private Object networkCallback;


    /**
     * Reuses one shared instance; each call shuts the last registration down, registers again and
     * replaces the callback.
     */
    public static NetworkConnectionHelper CreateInstance( final NetworkStatusCallback networkStatusCallback)
    {
        if(Instance == null)
            Instance = new NetworkConnectionHelper();
        else
            Instance.ShutDown();

        Instance.RegisterForNetwork(networkStatusCallback);
        return Instance;
    }

    public void ShutDown()
    {
        // The branch taken here matches the one RegisterForNetwork took on the same device, and
        // each branch undoes only its own registration.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            // UnityPlayer.currentActivity must be non-null at this point.
            Context context =  UnityPlayer.currentActivity.getApplicationContext();
            if(context ==null)
                return;

            if(networkChangeReceiver == null)
                return;

            context.unregisterReceiver(networkChangeReceiver);
            // Nulling the receiver makes a second ShutDown return early. Unregistering a receiver
            // that is not registered throws IllegalArgumentException.
            networkChangeReceiver = null;

        }else if(networkCallback != null)
        {
            connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
            // Nulling the callback keeps a later ShutDown from unregistering it again, which would
            // throw IllegalArgumentException.
            networkCallback = null;
        }

        // Clearing the callback stops further reports.
        setNetworkStatusCallback(null);

    }

    public void OnNetworkStatusReceived(int networkStatus)
    {

        // The callback is read once, so a concurrent ShutDown cannot null it between the check and
        // the call.
        NetworkStatusCallback callback = getNetworkStatusCallback();
        if(callback != null)
            callback.OnReceivedNetworkStatus( networkStatus);
    }

    private void RegisterForNetwork(final NetworkStatusCallback networkStatusCallback) {

        // The callback is set before registering because the first report can arrive as soon as
        // registration completes.
        setNetworkStatusCallback(networkStatusCallback);

        Context context =  UnityPlayer.currentActivity.getApplicationContext();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkChangeReceiver = new NetworkConnectionReceiver();
            context.registerReceiver(networkChangeReceiver, filter);

        }else
        {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // isActiveNetworkMetered checks the active network, not the one passed in. For
                    // example, a metered mobile link sends 2 and unmetered Wi-Fi sends 1.
                    OnNetworkStatusReceived(connectivityManager.isActiveNetworkMetered()? 2: 1);

                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    OnNetworkStatusReceived(0);

                }
            };

            // The manager is fetched before registration, so it is already set when onAvailable
            // first reads it.
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            connectivityManager.registerDefaultNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
        }
    }


    public interface InternetCheckCallback
    {
        void OnInternetStatusReceived(boolean isConnected, int connectivityStatus);
    }

}
