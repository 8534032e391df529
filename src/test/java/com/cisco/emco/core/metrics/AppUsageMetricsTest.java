/*
 * Checks AppUsageMetrics.accessed. A code registered in mco_applog_headers gets one detail row
 * under its log id, and an unregistered code raises EMCOException. The header row and this user's
 * detail rows are deleted first, so the count starts at zero.
 */
package com.cisco.emco.core.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.exceptions.EMCOException;

public class AppUsageMetricsTest {

    @Test
    public void accessIsLoggedForARegisteredFunctionOnly() throws Exception {
        TestData.run("DELETE FROM mco_applog_headers WHERE log_id = ?", new Integer(7001));
        TestData.run("DELETE FROM mco_applog_details WHERE user_id = ?", "metrics-user");
        TestData.run("INSERT INTO mco_applog_headers (log_id, log_code, biz_function) VALUES (?, ?, ?)", new Integer(7001), "TEST_VIEW", "Test viewing");

        // The user id is passed mixed case, and the count below looks it up as "metrics-user".
        AppUsageMetrics.accessed("Metrics-User", "TEST_VIEW");
        String count = "SELECT COUNT(*) FROM mco_applog_details WHERE user_id = ? AND log_id = ?";
        // Polls up to 50 times at 100 ms, about five seconds, because the row may appear after
        // accessed returns. The assertion after the loop still requires exactly one row.
        for (int i = 0; i < 50 && TestData.count(count, "metrics-user", new Integer(7001)) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, TestData.count(count, "metrics-user", new Integer(7001)));

        try {
            // An unregistered code must fail in the call itself, not later.
            AppUsageMetrics.accessed("metrics-user", "NOT_REGISTERED");
            fail("an unregistered function is refused");
        } catch (EMCOException expected) {
        }
    }
}
