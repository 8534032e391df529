/*
 * Checks that getDBUrl and getDBUserName report the JDBC URL and user of the "SJ(mfgis)" data
 * source without leaving a file or socket open.
 */
package com.cisco.emco.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cisco.emco.core.TestData;

public class EMCOConnectionManagerTest {

    @Test
    public void urlAndUserAreReadWithoutKeepingAConnection() throws Exception {
        // This first call runs outside the count, so setup done once, such as driver loading,
        // lands in the baseline.
        EMCOConnectionManager.getDBUrl("SJ(mfgis)");
        int open = TestData.openFiles();
        String url = EMCOConnectionManager.getDBUrl("SJ(mfgis)");
        String user = EMCOConnectionManager.getDBUserName("SJ(mfgis)");
        assertTrue(url, url.startsWith("jdbc:mysql://127.0.0.1:3306/emco"));
        assertTrue(user, user.startsWith("emco@"));
        assertEquals(open, TestData.openFiles());
    }
}
