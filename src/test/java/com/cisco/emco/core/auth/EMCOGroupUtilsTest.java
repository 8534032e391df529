/*
 * Runs EMCOGroupUtils against the test directory: member lists of two groups that are both
 * expected to hold the same two users, a group search by name prefix, and a check that repeated
 * searches leave the process's count of open files and sockets unchanged.
 */
package com.cisco.emco.core.auth;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

import com.cisco.emco.core.TestData;

public class EMCOGroupUtilsTest {

    @Test
    public void listsMembersOfStaticAndDynamicGroups() throws Exception {
        Vector members = EMCOGroupUtils.getGroupMembers("eg_testers");
        // Members are sorted before comparing, so the assertion does not depend on the order the
        // directory returns entries in.
        Collections.sort(members);
        assertEquals(Arrays.asList(new String[] {"tinkerer", "tinternal"}), members);

        members = EMCOGroupUtils.getGroupMembers("dg_testorg");
        Collections.sort(members);
        assertEquals(Arrays.asList(new String[] {"tinkerer", "tinternal"}), members);
    }

    @Test
    public void findsGroupsByNamePrefix() throws Exception {
        // The prefix "eg_te" is expected to match exactly one group name.
        ArrayList groups = EMCOGroupUtils.getGroupList("eg_te");
        assertEquals(Arrays.asList(new String[] {"eg_testers"}), groups);
    }

    @Test
    public void searchesLeaveNoDirectoryConnectionOpen() throws Exception {
        // The first searches run before the baseline, so anything set up once is already counted.
        // The three later searches must then leave TestData.openFiles at the same number.
        EMCOGroupUtils.getGroupMembers("eg_testers");
        EMCOGroupUtils.getGroupList("eg_te");
        int open = TestData.openFiles();
        EMCOGroupUtils.getGroupMembers("eg_testers");
        EMCOGroupUtils.getGroupMembers("dg_testorg");
        EMCOGroupUtils.getGroupList("eg_te");
        assertEquals(open, TestData.openFiles());
    }
}
