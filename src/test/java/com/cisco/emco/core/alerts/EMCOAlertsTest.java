/*
 * Checks EMCOAlerts.hasAlerts against alert rows the test writes itself. It expects true for a
 * user linked to an OPEN message under another category, and false for a CLOSED message or a
 * "Planning Manager" row. The two message ids are deleted from both tables first, so a rerun
 * starts from the same rows.
 */
package com.cisco.emco.core.alerts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cisco.emco.core.TestData;

public class EMCOAlertsTest {

    @Test
    public void onlyOpenAlertsOutsidePlanningManagerCount() throws Exception {
        Integer open = new Integer(6001);
        Integer closed = new Integer(6002);
        TestData.run("DELETE FROM mco_alr_messages WHERE alert_msg_id IN (?, ?)", open, closed);
        TestData.run("DELETE FROM mco_alr_user_messages WHERE alert_msg_id IN (?, ?)", open, closed);
        // Each pair is a message id and its status: 6001 is OPEN and 6002 is CLOSED.
        TestData.run("INSERT INTO mco_alr_messages VALUES (?, ?), (?, ?)", open, "OPEN", closed, "CLOSED");
        // Each triple is a message id, a user and a category. The open message goes to two users,
        // and only the one outside "Planning Manager" should report alerts.
        TestData.run("INSERT INTO mco_alr_user_messages VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
            open, "alert-open", "Shortage", closed, "alert-closed", "Shortage", open, "alert-planner", "Planning Manager");

        assertTrue(EMCOAlerts.hasAlerts("alert-open"));
        assertFalse(EMCOAlerts.hasAlerts("alert-closed"));
        assertFalse(EMCOAlerts.hasAlerts("alert-planner"));
    }
}
