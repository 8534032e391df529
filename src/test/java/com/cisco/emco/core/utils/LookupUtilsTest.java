/*
 * Checks how LookupUtils reads ccm_lookup. The lookups of a type come back ordered by code, or by
 * a named column, and rows whose end_date_active has passed are left out. A single code can also
 * be fetched on its own. getAllOrgs turns org_organization_definitions rows into Lookups with the
 * id in attribute_1 and the code in attribute_2. addShipModes is shared with PopupTest.
 */
package com.cisco.emco.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.cisco.emco.core.TestData;

public class LookupUtilsTest {

    static void addLookup(String type, String code, String meaning, String attribute1, Timestamp endDate) throws Exception {
        TestData.run("INSERT INTO ccm_lookup (lookup_type, lookup_code, meaning, attribute_1, end_date_active) VALUES (?, ?, ?, ?, ?)",
            type, code, meaning, attribute1, endDate);
    }

    public static void addShipModes() throws Exception {
        // Deletes first so that repeated runs do not duplicate the rows.
        TestData.run("DELETE FROM ccm_lookup WHERE lookup_type = ?", "TEST SHIP");
        addLookup("TEST SHIP", "SEA", "Boat", "slow", null);
        addLookup("TEST SHIP", "AIR", "Zeppelin", "fast", null);
        // OLD ended a day ago, so it must be left out of the active lookups.
        addLookup("TEST SHIP", "OLD", "Cart", "gone", new Timestamp(System.currentTimeMillis() - 86400000L));
    }

    private static String codes(List lookups) {
        StringBuffer codes = new StringBuffer();
        for (Iterator i = lookups.iterator(); i.hasNext();) {
            codes.append(((Lookup) i.next()).getLookupCode()).append(' ');
        }
        // The codes are joined with spaces, and trim drops the trailing one.
        return codes.toString().trim();
    }

    @Test
    public void readsActiveLookupsInOrderAndTheOrgs() throws Exception {
        addShipModes();
        assertEquals("AIR SEA", codes(LookupUtils.getLookup("SJ(mfgis)", "TEST SHIP")));
        // Sorting on meaning puts Boat before Zeppelin, so SEA comes before AIR.
        assertEquals("SEA AIR", codes(LookupUtils.getSortedLookup("SJ(mfgis)", "TEST SHIP", "meaning")));
        assertEquals("Zeppelin", ((Lookup) LookupUtils.getLookup("SJ(mfgis)", "TEST SHIP", "AIR").get(0)).getMeaning());

        TestData.run("DELETE FROM org_organization_definitions WHERE organization_id = ?", new Integer(901));
        // A two-column insert of organization id and code, in table order.
        TestData.run("INSERT INTO org_organization_definitions VALUES (?, ?)", new Integer(901), "T91");
        boolean found = false;
        for (Iterator i = LookupUtils.getAllOrgs().iterator(); i.hasNext();) {
            Lookup org = (Lookup) i.next();
            // The check accumulates over all orgs, since other rows may exist; the id 901 arrives
            // as the string "901".
            found |= org.getAttribute_1().equals("901") && org.getAttribute_2().equals("T91");
        }
        assertTrue(found);
    }
}
