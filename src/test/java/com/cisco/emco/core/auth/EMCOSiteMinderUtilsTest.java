/*
 * Checks that hasResource looks for the resource as a request header, under its plain name or
 * URL-encoded. "Order Desk" matches only through the header "Order%20Desk", and "Admin", whose
 * header the mock answers with null, counts as missing.
 */
package com.cisco.emco.core.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class EMCOSiteMinderUtilsTest {

    @Test
    public void findsAResourceHeaderPlainOrUrlEncoded() {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getHeader("Plan_Reports")).thenReturn("1");
        when(request.getHeader("Order%20Desk")).thenReturn("1");

        assertTrue(EMCOSiteMinderUtils.hasResource(request, "Plan_Reports"));
        assertTrue(EMCOSiteMinderUtils.hasResource(request, "Order Desk"));
        assertFalse(EMCOSiteMinderUtils.hasResource(request, "Admin"));
    }
}
