/*
 * Checks the two ways a CacheUtils entry expires: by its own time to live, or, when it has no
 * lifetime of its own, by the idle time set for its application. Both tests sleep in real time.
 */
package com.cisco.emco.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CacheUtilsTest {

    @Test
    public void entryIsReturnedUntilItsTimeToLivePasses() throws Exception {
        // A first CacheAttributes argument of 1 is the lifetime, which the 1.2 s sleep shows is
        // counted in seconds.
        CacheUtils.put("test", "app", "key", new CacheAttributes(1, 0, false, 0, false, null), "value");
        assertEquals("value", CacheUtils.get("test", "app", "key"));
        Thread.sleep(1200);
        assertNull(CacheUtils.get("test", "app", "key"));
    }

    @Test
    public void entryWithoutItsOwnLifetimeFollowsTheApplicationsIdleTime() throws Exception {
        CacheUtils.setAppAttributes("test", "idle", new CacheAttributes(0, 1, false, 0, false, null));
        CacheUtils.put("test", "idle", "key", "value");
        Thread.sleep(600);
        // Reading the entry at 0.6 s and at 1.2 s resets its idle clock, so it outlives one second
        // of total age.
        assertEquals("value", CacheUtils.get("test", "idle", "key"));
        Thread.sleep(600);
        assertEquals("value", CacheUtils.get("test", "idle", "key"));
        Thread.sleep(1200);
        assertNull(CacheUtils.get("test", "idle", "key"));
    }
}
