/*
 * Runs EMCOVendorUtils against the test directory. It finds vendor users by vendor id across both
 * trees, counts the users of a vendor org with zero for an unknown org, holds the open file count
 * steady over repeated searches, and reaches the directory on the port read from the core
 * properties.
 */
package com.cisco.emco.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Properties;

import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.utils.PropertiesManager;

public class EMCOVendorUtilsTest {

    @Test
    public void findsVendorUsersInBothTrees() throws Exception {
        List vendors = EMCOVendorUtils.getVendorsByVendorId("TV100");
        assertEquals(2, vendors.size());
        assertEquals("external", ((EMCOUserProfile) vendors.get(0)).getUsertype());
        // The first user found is external, and its DN places it under ou=ccoentities.
        assertEquals("uid=tvendor1,ou=ccoentities,o=cco.cisco.com", ((EMCOUserProfile) vendors.get(0)).getUserdn());
        assertEquals(2, EMCOVendorUtils.getNoOfUsersAssignedToVendorOrg("TVORG"));
        assertEquals(0, EMCOVendorUtils.getNoOfUsersAssignedToVendorOrg("NOORG"));
    }

    @Test
    public void searchesLeaveNoDirectoryConnectionOpen() throws Exception {
        EMCOVendorUtils.getVendorsByVendorId("TV100");
        // The warm-up search runs before the baseline, so a second search must not add an open
        // file or socket.
        int open = TestData.openFiles();
        EMCOVendorUtils.getVendorsByVendorId("TV100");
        assertEquals(open, TestData.openFiles());
    }

    @Test
    public void theDirectoryIsReachedOnItsConfiguredPort() throws Exception {
        // The Properties object returned here is changed in place. The test expects the next
        // search to read LDAP_Port from it and fail on the changed port.
        Properties core = PropertiesManager.getProperties("EMCOCoreServices.properties", true);
        String port = core.getProperty("LDAP_Port");
        // Nothing answers on port 1, so the search must end in EMCOException rather than a result.
        core.setProperty("LDAP_Port", "1");
        try {
            EMCOVendorUtils.getVendorsByVendorId("TV100");
            fail("nothing answers on port 1");
        } catch (EMCOException expected) {
        } finally {
            // The old port is put back in finally, so later tests reach the directory even when
            // this one fails.
            core.setProperty("LDAP_Port", port);
        }
    }
}
