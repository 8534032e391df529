/*
 * Reads directory entries through EMCOUserProfile. It covers every attribute of one active user,
 * an inactive user who still gets a profile, an unknown uid that must raise EMCOException, and
 * prefix searches that need at least three letters.
 */
package com.cisco.emco.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;

import com.cisco.emco.core.exceptions.EMCOException;

public class EMCOUserProfileTest {

    @Test
    public void readsActiveAndInactiveProfilesAndRefusesAnUnknownUid() throws Exception {
        // Each getter is checked against the attribute stored for this test user in the directory.
        EMCOUserProfile profile = EMCOUserProfile.getUserProfile("tinternal");
        assertEquals("tinternal", profile.getUserid());
        assertEquals("internal", profile.getUsertype());
        assertEquals("Terry", profile.getFirstname());
        assertEquals("Internal", profile.getLastname());
        assertEquals("tinternal@plant.test", profile.getEmail());
        assertEquals("San Jose", profile.getCity());
        assertEquals("TESTORG", profile.getOrganization());
        assertEquals("tboss", profile.getManagerid());
        assertEquals("A", profile.getActiveflag());

        // An inactive user is returned like any other, and only the active flag shows "I" instead
        // of "A".
        profile = EMCOUserProfile.getUserProfile("tretired");
        assertEquals("internal", profile.getUsertype());
        assertEquals("I", profile.getActiveflag());

        try {
            EMCOUserProfile.getUserProfile("tnobody");
            fail("an unknown uid has no profile");
        } catch (EMCOException expected) {
        }
    }

    @Test
    public void listsProfilesByUidPrefixOfThreeOrMore() throws Exception {
        // The prefix "tin" is expected to match two users, and "tve" one user who belongs to no
        // group.
        ArrayList profiles = EMCOUserProfile.getUserProfileList("tin");
        assertEquals(2, profiles.size());
        // a user who belongs to no groups is listed too
        profiles = EMCOUserProfile.getUserProfileList("tve");
        assertEquals(1, profiles.size());
        try {
            // Two letters are too short a prefix and must raise EMCOException, not return a list.
            EMCOUserProfile.getUserProfileList("ti");
            fail("a two-letter prefix is refused");
        } catch (EMCOException expected) {
        }
    }
}
