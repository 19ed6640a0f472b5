/*
 * Checks that AsidKeys.asidKeys holds the single key asid and nothing else.
 */
package com.ironsource.environment.keys;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;

public class AsidKeysTest {
    @Test
    public void holdsTheAsidKey() {
        assertEquals(List.of("asid"), new AsidKeys().asidKeys);
    }
}
