/*
 * Holds the settings a page header and footer are built from: the window and main titles, lists of
 * script and stylesheet files plus inline script and style source, navigation labels and URLs, a
 * help URL, a close-window flag, a site index application name and the current request. Navigation
 * labels and URLs are each stored as one delimited string with its own delimiter. Every member is
 * a plain getter or setter, except the two-argument navigation setters, which may also replace a
 * delimiter.
 */
package com.cisco.emco.core.servlet;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class HeaderFooterInfo {

    private String headerTitle = "Engineering and Manufacturing Connection Online";
    private Vector headerJSFiles;
    private String headerJSSrc;
    private Vector headerCSSFiles;
    private String headerCSSSrc;
    private String headerMainText = "Engineering and Manufacturing Connection Online";
    private HttpServletRequest req;
    private String pageType;
    /**
     * Stored unsplit; the delimiter for this string is kept separately in navlinksDelim and starts
     * as a comma.
     */
    private String navlinks;
    private String navlinksDelim = ",";
    private String navurls;
    private String navurlsDelim  = ",";
    private String helpurl = "https://portal.example/help/index.html";
    private boolean useCloseWindow = true;
    private String siteindexAppName = null;

    public void setHeaderTitle(String headerTitle) { this.headerTitle = headerTitle; }
    public String getHeaderTitle() { return headerTitle; }

    public void setHeaderJSFiles(Vector headerJSFiles) { this.headerJSFiles = headerJSFiles; }
    public Vector getHeaderJSFiles() { return headerJSFiles; }

    public void setHeaderJSSrc(String jsSrc) { headerJSSrc = jsSrc; }
    public String getHeaderJSSrc() { return headerJSSrc; }

    public void setHeaderCSSFiles(Vector headerCSSFiles) { this.headerCSSFiles = headerCSSFiles; }
    public Vector getHeaderCSSFiles() { return headerCSSFiles; }

    public void setHeaderCSSSrc(String cssSrc) { headerCSSSrc = cssSrc; }
    public String getHeaderCSSSrc() { return headerCSSSrc; }

    public void setHttpRequest(HttpServletRequest req) { this.req = req; }
    public HttpServletRequest getHttpRequest() { return req; }

    public void setPageType(String pg_type) { pageType = pg_type; }
    public String getPageType() { return pageType; }

    /**
     * Leaves navlinksDelim unchanged, so the labels must use whatever delimiter is already in
     * place.
     */
    public void setNavlinks(String navlinks) { this.navlinks = navlinks; }

    /**
     * Replaces the delimiter only when delim is non-null and non-empty; for example
     * setNavlinks("Home|Help", "") keeps the current delimiter, which is "," unless changed
     * earlier.
     */
    public void setNavlinks(String navlinks, String delim) {
        this.navlinks = navlinks;
        if (delim != null && !delim.equals(""))
            navlinksDelim = delim;
    }

    public String getNavlinks() { return navlinks; }

    public String getNavlinksDelimiter() { return navlinksDelim;  }

    public void setNavurls(String navurls) { this.navurls = navurls; }

    /**
     * Same rule as setNavlinks: a null or empty delim keeps the current URL delimiter, which is
     * independent of the label delimiter.
     */
    public void setNavurls(String navurls, String delim) {
        this.navurls = navurls;
        if (delim != null && !delim.equals(""))
            navurlsDelim = delim;
    }

    public String getNavurls() { return navurls; }

    public String getNavurlsDelimiter() { return navurlsDelim;  }

    public void setHelpurl(String helpurl) { this.helpurl = helpurl; }

    public String getHelpurl() { return helpurl; }
    
    public void setCloseWindow(boolean useCW) { this.useCloseWindow = useCW; }
    
    public boolean getCloseWindow() { return useCloseWindow; } 
    
    public void setSiteIndexAppName(String siteindexAppName) { this.siteindexAppName = siteindexAppName; }
    
    public String getSiteIndexAppName() { return siteindexAppName; } 

}
