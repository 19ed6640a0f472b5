/*
 * Fetches the device's advertising ID off the calling thread and reports it through a callback,
 * along with the limit-ad-tracking flag and an error message. Each helper owns one single-thread
 * executor, so requests from one helper run one after another. The callback runs on that executor
 * thread, not on the caller's. If any exception is thrown, the callback gets a fixed placeholder
 * ID, false for the tracking flag, and a description of the exception.
 */
package com.renvolix.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdvertisingIdHelper
{
    //////////////////////////////// HELPERS TYPES ////////////////////////////////
    public interface AdvertisingIdCallback
    {
        void OnResult(String advertisingId, boolean isLAT, String errorMessage);
    }

    ////////////////////////////////  MEMBERS VARIABLES ////////////////////////////////
    ExecutorService mExecutor;
    ////////////////////////////////  CONSTRUCTOR ////////////////////////////////
    public AdvertisingIdHelper()
    {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    ////////////////////////////////  PUBLIC ////////////////////////////////
    public void RequestAdvertisingIdentifierAsync(Context context, AdvertisingIdCallback callback)
    {
        // Threat operation on a background thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //Background work here
                try
                {
                    // This call blocks and must not run on the main thread, which is why it runs
                    // inside the executor task.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String advertisingId  = "" + adInfo.getId();
                    callback.OnResult(advertisingId, adInfo.isLimitAdTrackingEnabled(), "");

                }
                catch (Exception e)
                {
                    // This is the exception's canonical class name, a space, then its message. A
                    // null message appears as the text null.
                    String errorMessage = e.getClass().getCanonicalName() + " " + e.getMessage();
                    callback.OnResult("00000000-0000-0000-0000-000000000000", false, errorMessage);
                }
            }
        };

        // Tasks queue behind any earlier request and run in submission order.
        mExecutor.execute(runnable);
    }

}
