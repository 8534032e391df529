/*
 * Tests UserPreference against the database behind connection SJ(mfgis): one preference for a test
 * address is created, overwritten by name, read by name and by its returned id, listed, then
 * deleted twice, and the second delete must throw SQLException.
 */
package com.cisco.emco.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.Vector;

import org.junit.Test;

import com.cisco.emco.core.TestData;

public class UserPreferenceTest {

    @Test
    public void setsGetsListsAndDeletesAPreference() throws Exception {
        // Removes rows left by earlier runs so that the listing below sees only the one preference
        // made here.
        TestData.run("DELETE FROM ccm_cookie WHERE email_address = ?", "pref@plant.test");
        UserPreference preferences = new UserPreference();
        preferences.setConnection("SJ(mfgis)");

        String id = preferences.setPreference("pref@plant.test", "", "layout", "wide", "PAGE", "");
        preferences.setPreference("pref@plant.test", "layout", "narrow");
        assertEquals("narrow", preferences.getPreference("pref@plant.test", "layout"));
        assertEquals("narrow", preferences.getPreference(id).get("layout"));

        Vector names = preferences.getPreferenceNames("pref@plant.test", "lay", "PAGE");
        // With one matching preference, the vector holds two entries: the id first, then the name.
        assertEquals(2, names.size());
        assertEquals(id, names.get(0));
        assertEquals("layout", names.get(1));

        preferences.deletePreference("pref@plant.test", id);
        assertEquals("", preferences.getPreference("pref@plant.test", "layout"));
        try {
            preferences.deletePreference("pref@plant.test", id);
            fail("a second delete finds nothing to delete");
        } catch (SQLException expected) {
        }
    }
}
