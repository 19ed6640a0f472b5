/*
 * Checks that ValidationUtils.checkNotNull returns true for a value and false for null, and logs
 * only in the null case.
 */
package com.ironsource.mediationsdk.validation;

import static org.junit.Assert.*;

import android.util.Log;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {
    @Test
    public void checkNotNullPassesAValueAndLogsTheMessageForNull() {
        assertTrue(ValidationUtils.checkNotNull("value", "not logged"));
        assertFalse(ValidationUtils.checkNotNull(null, "adUnit is null"));
        // A single ERROR entry under tag API, carrying the given message, also shows that the
        // non-null call logged nothing.
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("API");
        assertEquals(1, logged.size());
        assertEquals(Log.ERROR, logged.get(0).type);
        assertEquals("adUnit is null", logged.get(0).msg);
    }
}
