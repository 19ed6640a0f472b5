/*
 * Checks that AsidLatKeys.adKeys holds exactly asid and then lat, in that order.
 */
package com.ironsource.environment.adkeys;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;

public class AsidLatKeysTest {
    @Test
    public void holdsAsidThenLat() {
        assertEquals(List.of("asid", "lat"), new AsidLatKeys().adKeys);
    }
}
