package com.cisco.emco.core.auth;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class EMCOVendorUtilsTest {

    @Test
    public void findsVendorUsersInBothTrees() throws Exception {
        List vendors = EMCOVendorUtils.getVendorsByVendorId("TV100");
        assertEquals(2, vendors.size());
        assertEquals("external", ((EMCOUserProfile) vendors.get(0)).getUsertype());
        assertEquals("uid=tvendor1,ou=ccoentities,o=cco.cisco.com", ((EMCOUserProfile) vendors.get(0)).getUserdn());
        assertEquals(2, EMCOVendorUtils.getNoOfUsersAssignedToVendorOrg("TVORG"));
        assertEquals(0, EMCOVendorUtils.getNoOfUsersAssignedToVendorOrg("NOORG"));
    }
}
