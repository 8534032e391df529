/*
 * Reports whether a request carries a header named by a resource, trying the raw name and then its
 * URL-encoded form; any error gives false.
 */
package com.cisco.emco.core.auth;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class EMCOSiteMinderUtils {

    public static boolean hasResource(HttpServletRequest aRequest, String aResourceName) {
        boolean returnFlag = false;

        try {
            if (aRequest.getHeader(aResourceName) != null) {
                returnFlag = true;
            }
            else if (aRequest.getHeader(encode(aResourceName)) != null) {
                returnFlag = true;
            }

        }
        catch (Throwable t) {
            returnFlag = false;
        }
        return returnFlag;
    }

    /**
     * URLEncoder turns a space into +, which is replaced by %20, so "a b" becomes "a%20b".
     */
    private static String encode(String toEncode) throws Exception {
        return (toEncode != null)
            ? (URLEncoder.encode(toEncode, "utf-8").replaceAll("\\+", "%20"))
            : null;
    }

}
