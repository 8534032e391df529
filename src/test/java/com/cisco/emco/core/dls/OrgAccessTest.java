/*
 * Runs OrgAccess against org and vendor tables the test fills. It covers children of an org by
 * code and of a vendor by id, a parent-to-children table for one org, and an unknown org.
 * OrgAccess is expected to give an empty list for an unknown org, while OrgAccessHelper given the
 * same code passes the procedure's SQLException up.
 */
package com.cisco.emco.core.dls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.db.EMCOConnectionManager;

public class OrgAccessTest {

    @Test
    public void findsTheChildrenOfAnOrgAndOfAVendor() throws Exception {
        // Ids 801 to 803 and 8100 to 8102 are cleared before inserting, so a rerun does not hit
        // duplicate keys.
        TestData.run("DELETE FROM org_organization_definitions WHERE organization_id BETWEEN ? AND ?", new Integer(801), new Integer(803));
        TestData.run("DELETE FROM per_org_structure_elements WHERE organization_id_parent = ?", new Integer(801));
        TestData.run("DELETE FROM po_vendors WHERE vendor_id BETWEEN ? AND ?", new Integer(8100), new Integer(8102));
        TestData.run("INSERT INTO org_organization_definitions VALUES (?, ?), (?, ?), (?, ?)",
            new Integer(801), "T81", new Integer(802), "T82", new Integer(803), "T83");
        // Both rows have parent 801, so T81's children are T82 and T83.
        TestData.run("INSERT INTO per_org_structure_elements VALUES (?, ?), (?, ?)",
            new Integer(801), new Integer(802), new Integer(801), new Integer(803));
        // Vendor 8100 has a null parent, and 8101 and 8102 both name 8100 as their parent.
        TestData.run("INSERT INTO po_vendors VALUES (?, ?), (?, ?), (?, ?)",
            new Integer(8100), null, new Integer(8101), new Integer(8100), new Integer(8102), new Integer(8100));

        assertEquals(new Vector(Arrays.asList(new String[] {"T82", "T83"})), OrgAccess.getOrgChildren("T81"));
        // Vendor children come back as id strings, not numbers.
        assertEquals(new Vector(Arrays.asList(new String[] {"8101", "8102"})), OrgAccess.getVendorChildren("8100"));
        // The table is keyed by the parent's code, and "T81" maps to a Vector of its two children.
        Hashtable info = OrgAccess.getOrgParentChildInfo("T81");
        assertEquals(1, info.size());
        assertEquals(2, ((Vector) info.get("T81")).size());
        // No org is stored as T99, and this call is expected to answer with an empty Vector
        // instead of an error.
        assertEquals(0, OrgAccess.getOrgChildren("T99").size());
    }

    @Test
    public void theProceduresErrorReachesTheCaller() throws Exception {
        // The helper works on a connection the caller supplies, so the test closes it in finally.
        Connection connection = EMCOConnectionManager.getConnection("SJ(mfgis)");
        try {
            OrgAccessHelper.getOrgParentChildInfo(connection, "T99");
            fail("an unknown org is an error");
        } catch (SQLException expected) {
            // The procedure's own message reaches the caller unchanged.
            assertEquals("Unknown organization T99", expected.getMessage());
        } finally {
            connection.close();
        }
    }
}
