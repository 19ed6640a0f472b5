/*
 * Checks that AdvertisingIdHelper sends the advertising id, a tracking flag and an error string to
 * its callback on a thread other than the caller's. When the Play services lookup is shadowed, the
 * id comes back with an empty error. Without Play services, a zero id, false and the exception's
 * text come back exactly once.
 */
package com.renvolix.ads;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.Context;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdHelperTest {
    /** The device's Play services. */
    @Implements(AdvertisingIdClient.class)
    public static class PlayServices {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info("ad-id", true);
        }
    }

    private final AdvertisingIdHelper helper = new AdvertisingIdHelper();
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    /**
     * Each callback stores its three arguments plus the thread it ran on, so the tests can check
     * both the values and the thread.
     */
    private void request() {
        helper.RequestAdvertisingIdentifierAsync(getApplication(),
                (id, tracking, error) -> results.add(new Object[] {id, tracking, error, Thread.currentThread()}));
    }

    @Test
    @Config(shadows = PlayServices.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
    public void playServicesIdComesBackOnTheHelpersThread() throws Exception {
        request();
        Object[] r = results.poll(10, SECONDS);
        assertEquals("ad-id", r[0]);
        assertEquals(true, r[1]);
        assertEquals("", r[2]);
        // The callback ran on a thread other than the test's.
        assertNotSame(Thread.currentThread(), r[3]);
    }

    @Test
    public void withoutPlayServicesZeroIdAndTheErrorComeBackOnce() throws Exception {
        request();
        CountDownLatch next = new CountDownLatch(1);
        // The second request serves as a marker: the test relies on its callback coming after the
        // first, so the first result must already be queued, and only once.
        helper.RequestAdvertisingIdentifierAsync(getApplication(), (id, tracking, error) -> next.countDown());
        assertTrue(next.await(10, SECONDS));
        assertEquals(1, results.size());
        Object[] r = results.poll();
        assertEquals("00000000-0000-0000-0000-000000000000", r[0]);
        assertEquals(false, r[1]);
        // With Play services unavailable, the error is the exception's class name, a space, and
        // its null message.
        assertEquals("com.google.android.gms.common.GooglePlayServicesNotAvailableException null", r[2]);
    }
}
