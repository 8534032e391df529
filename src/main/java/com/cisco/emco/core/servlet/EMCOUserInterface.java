/*
 * Writes the shared HTML page frame for servlet responses straight to a PrintWriter: the header,
 * the footer, small heading tables and two stand-alone error pages. printHeader and printFooter
 * first check the HeaderFooterInfo and its request. They then pick a private builder by page type:
 * "public", "popup", or anything else (null included), which goes to the standard variant. Each
 * header ends by opening a content table, row and cell, and the matching footer closes those three
 * before its own markup, so a page calls printHeader, writes its body, then printFooter with the
 * same page type. The standard header looks up the remote user's profile and falls back to the
 * public header when none is found; the standard header and footer read link targets from
 * properties files loaded through PropertiesManager.
 */
package com.cisco.emco.core.servlet;

import com.cisco.emco.core.auth.EMCOUserProfile;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.utils.PropertiesManager;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static methods and no fields, so callers use it without creating an instance and no
 * state is shared between requests.
 */
public class EMCOUserInterface {

  /**
   * printHeader static method to print out the EMCO Header based on the page type<BR>
   * If print for popup, user cannot see navigation icon links<BR>
   * @param pOut PrintWriter.
   * @param pHFInfo HeaderFooterInfo object set up with <code>HeaderFooterInfo</code> object.
   */
  public static void printHeader(PrintWriter pOut, HeaderFooterInfo pHFInfo) {

	// A missing HeaderFooterInfo is reported as plain text inside the response instead of an
	// exception, and no header markup is written at all.
	if (pHFInfo == null)
	{
	    pOut.println("HFInfo object must be set.");
	}
    else if (pHFInfo.getHttpRequest() == null)
	{
	    // Every header builder takes its context path from this request, so without it none of
	    // them can build image, CSS or script URLs.
	    pOut.println("The Request must be set into the Header Footer Info Object.");
	}
	else
	{
	    String pageType = pHFInfo.getPageType();
	    // A null page type is treated as empty, so the equals checks below cannot throw and the
	    // page gets the standard header.
	    if (pageType == null)
	    {
	    	pageType = "";
	    }
	    if (pageType.equals("public"))
	    {
	        // Any exception from the public builder is caught and written into the page as one
	        // text line, so header failures never reach the calling servlet.
	        try
			{
				printPublicHeader(pOut, pHFInfo);
			}
			catch (Exception io)
			{
				pOut.println("Problem with public servlet: "+io.toString());
			}
	    }
	    else if (pageType.equals("popup"))
	    {
	        try
			{
				printPopupHeader(pOut, pHFInfo);
			}
			catch (Exception io)
			{
				pOut.println("Problem with print emco standard header for printHeader: "+io.toString());
				// The stack trace goes to standard output, not to the response; only the one-line
				// message reaches the browser.
				io.printStackTrace(System.out);
			}
	    }
	    else
	    {
			// Every page type other than "public" or "popup", for example "" or "main", lands
			// here.
			try
			{
			    // currently the default is to print the standard emco header
				printStandardHeader(pOut, pHFInfo);
			}
			catch (Exception io)
			{
				pOut.println("Problem with print emco standard header for printHeader: "+io.toString());
				io.printStackTrace(System.out);
			}
		}
	}
  } // end of printHeader method

  /**
   * printFooter() static method to print out the EMCO footer based on the page type
   * @param pOut PrintWriter.
   * @param pHFInfo HeaderFooterInfo object set up with <code>HeaderFooterInfo</code> object.
   */
  public static void printFooter(PrintWriter pOut, HeaderFooterInfo pHFInfo) {
      // Unlike printHeader, which nests its checks in else branches, this method stops early with
      // return after writing the message.
      if (pHFInfo == null)
      {
        pOut.println("The HFInfo Object must not be null.");
        return;
      }
      if (pHFInfo.getHttpRequest() == null)
      {
  	    pOut.println("The Request must be set into the Header Footer Info Object.");
  	  	return;
      }

      // The page type must match the one given to printHeader, because each footer closes the
      // content table opened by the header of the same type.
      String pageType = pHFInfo.getPageType();
      if (pageType == null)
        pageType = "";

      // The public and popup footers are called without a try block, so a runtime exception from
      // them reaches the caller; only the standard footer, which declares EMCOException, is
      // wrapped.
      if (pageType.equals("public"))
      {
        printPublicFooter(pOut, pHFInfo);
      }
      else if (pageType.equals("popup"))
      {
        printPopupFooter(pOut, pHFInfo);
      }
      else
      {
        try
        {
          // currently the default is to print the standard emco footer
          printStandardFooter(pOut, pHFInfo);
        }
        catch (Exception io)
        {
          // A failure here leaves the content table opened by the header unclosed, since only this
          // message is written.
          pOut.println("Problem with print emco standard footer for printFooter: "+io.toString());
          io.printStackTrace(System.out);
        }
      }

  }

  /*
   * printPageHeading  method prints out formated HTML for a Page Heading table including a horizontal line under heading
   * @param req HttpServletRequest.
   * @param pw_out PrintWriter.
   * @param heading Heading to be displayed in table.
   */
  public static void printPageHeading(HttpServletRequest req, PrintWriter pw_out, String heading)
  {

    // Every image URL starts with the context path, so with an application mounted at "/app" the
    // mask image resolves to "/app/images/emco/...".
    String l_contextPath = req.getContextPath();

    pw_out.println("  <table width='100%' border='0' cellspacing='0' cellpadding='0'>");
    pw_out.println("    <tr class=appsnavbordercolor>");
    pw_out.println("      <td>");
    pw_out.println("        <table width='100%' border='0' cellspacing='0' cellpadding='2'>");
    pw_out.println("          <tr>");
    // The heading text is inserted verbatim between the span tags, with no conversion of its
    // characters.
    pw_out.println("            <td><span class='pageheading'>"+heading+"</span></td>");
    pw_out.println("          </tr>");
    pw_out.println("        </table>");
    pw_out.println("      </td>");
    pw_out.println("      <td valign=top>");
    pw_out.println("        <div align=right><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/whitemask11_upright.gif' width='11' height='11' ></div>");
    pw_out.println("      </td>");
    pw_out.println("    </tr>");
    pw_out.println("    <tr>");
    // The three one-pixel rows below, spacer, colored rule and spacer, together draw the
    // horizontal line under the heading.
    pw_out.println("      <td colspan='2'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='1' ></td>");
    pw_out.println("    </tr>");
    pw_out.println("    <tr class='appsnavbordercolor'>");
    pw_out.println("      <td colspan='2'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='1' ></td>");
    pw_out.println("    </tr>");
    pw_out.println("    <tr>");
    pw_out.println("      <td colspan='2'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='1' ></td>");
    pw_out.println("    </tr>");
    pw_out.println("  </table>");
    // The writer is flushed so the heading reaches the client even if the caller writes nothing
    // more for a while.
    pw_out.flush();
  }

  /**
   * noRemoteUserResponse() method prints out appropriate HTML for the response when there is no remote user
   * @param pOut PrintWriter.
   */
  public static void noRemoteUserResponse(PrintWriter pOut)
  {
	// Emits a whole document with its own HTML, HEAD and BODY tags, independent of the header and
	// footer builders.
	pOut.println("<HTML>");
	pOut.println("  <HEAD>");
	pOut.println("    <TITLE>Engineering & Manufacturing Connection Online</TITLE>");
	pOut.println("  </HEAD>");
	pOut.println("  <BODY>");
	pOut.println("    <HR>");
	pOut.println("    <BR>");
	pOut.println("    <BR>");
	pOut.println("    <B><STRONG>You do not have access to requested EMCO page.</STRONG></B>");
	pOut.println("    <BR>");
	pOut.println("    <BR>");
	pOut.println("  </BODY>");
	pOut.println("</HTML>");
	pOut.flush();
  } // end of noRemoteUserResponse

  /**
   * account_error() method prints out appropriate HTML for the response when there is no account match
   * @param pOut PrintWriter.
   */
  public static void account_error(PrintWriter pOut) {

	// Like noRemoteUserResponse, this writes a complete document rather than content for the
	// inside of a header and footer frame.
	pOut.println("<HTML>");
	pOut.println("  <HEAD>");
	pOut.println("    <TITLE>MCO Authorization Failed</TITLE>");
	pOut.println("  </HEAD>");
	pOut.println("  <BODY>");
	pOut.println("    <BR>");
	pOut.println("    <H3>MCO Authorization Failed</H3>");
	// print rather than println keeps the next sentence on the same output line.
	pOut.print("      Your MCO user profile cannot be authorized.");
	// The href value is written by the following steps on its own line, unquoted, and the tag is
	// closed by the " >" at the start of the line printed after it; HTML allows whitespace around
	// the equals sign.
	pOut.println("    <BR>Please report this problem at the <A href=");
    try {
      // read the URL from property file
      Properties lEMCOCoreServicesProperties = PropertiesManager.getProperties("EMCOCoreServices.properties",true);

      pOut.println(lEMCOCoreServicesProperties.getProperty("SUPPORT_URL"));

	} catch (EMCOException ex) {
      // When the properties file cannot be loaded, a fixed support address is printed in place of
      // the configured one so the anchor still has a target.
      pOut.println("https://tools.corp.example/tools/support/SupportTool");
      ex.printStackTrace();
	}
	pOut.println(" >EMCO support</A> page.");
	pOut.println("    <BR><BR><BR>");
	pOut.println("    <HR>Comments: <A href='mailto:app-support?subject=EMCO Authorization Failed'>EMCO Team</A>");
	pOut.println("    <BR>");
	pOut.println("  </BODY>");
	pOut.println("</HTML>");
	pOut.flush();
  } // end of account_error

  /**
   * Builds the header used when no user profile applies: document head with core styles and
   * scripts, logo and title banner, an empty gray bar and the current date, ending with an open
   * content cell that a footer closes.
   */
  private static void printPublicHeader(PrintWriter pw_out, HeaderFooterInfo p_hfinfo)
  {

    // The context path defaults to empty, which makes every asset URL root-relative when no
    // request is available.
    String l_contextPath = "";

	String js_src = p_hfinfo.getHeaderJSSrc();
	if (p_hfinfo != null && p_hfinfo.getHttpRequest() != null) l_contextPath = p_hfinfo.getHttpRequest().getContextPath();

    StringBuffer sb = new StringBuffer();

    sb.append("<HTML>\n");
    sb.append(" <HEAD>\n");
    sb.append("    <TITLE>Engineering & Manufacturing Connection Online</TITLE>\n");
    sb.append("    <LINK rel='stylesheet' type='text/css' href='"+l_contextPath+"/css/emco/coreservices/MCOmainnew.css'></LINK>\n");
    sb.append("    <LINK rel='stylesheet' type='text/css' href='"+l_contextPath+"/css/emco/coreservices/apps.css'></LINK>\n");
    sb.append("    <LINK rel='stylesheet' type='text/css' href='"+l_contextPath+"/css/emco/coreservices/apps.css'></LINK>\n");
    // Custom script from checkJavaScript is appended after global.js, so it appears later in the
    // HEAD than the shared script.
    sb.append("    <SCRIPT language='JavaScript' src='"+l_contextPath+"/js/emco/coreservices/gui/global.js'></SCRIPT>\n");
    // add any custom java script
    if (js_src != null)
    {
       checkJavaScript(sb, js_src, l_contextPath);
    }
    sb.append(" </HEAD>\n");
    sb.append("<BODY bottommargin='0' topmargin='0'>\n");
    sb.append("<!-- BEGIN EMCO HEADER -->\n");
    // The first row holds only spacers; their widths of 81, 9, 100%, 175 and 120 fix the five
    // columns that the later rows span.
    sb.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
    sb.append("  <tr>\n");
	sb.append("    <td width='81' nowrap><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='81' height='1' border='0' ></td>\n");
    sb.append("    <td width='9' nowrap><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='9' height='1' border='0' ></td>\n");
    sb.append("    <td width='100%' nowrap><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' height='1' border='0' ></td>\n");
	sb.append("    <td width='175' nowrap><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif'  width='175' height='1' border='0' ></td>\n");
	sb.append("    <td width='120' nowrap><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='120' height='1' border='0' ></td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr height='1'>\n");
    // The logo cell spans four rows, and its width of 90 equals the first two spacer columns, 81
    // plus 9.
    sb.append("    <td width='90' rowspan='4' valign='bottom' nowrap>");
    sb.append("      <a href=http://www.corp.example><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/ciscologo.gif' border='0' /></a></td>\n");
    sb.append("    <td width='9'>");
    sb.append("      <img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='9' height='1' border='0' />");
    sb.append("    </td>\n");
    sb.append("    <td><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='1' border='0' />\n");
    sb.append("    </td>\n");
    sb.append("    <td rowspan='2' colspan='2' align='right' valign='bottom' nowrap>\n");
	sb.append("      &nbsp;&nbsp;\n");
    sb.append("    </td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr>\n");
    sb.append("    <td align='right'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/vertlines_left.gif' width='9' height='8' /></td>\n");
    sb.append("    <td align='right' background='"+l_contextPath+"/images/emco/coreservices/gui/templates/vertlines.gif'>\n");
    sb.append("      <img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/vertlines_rightmask.gif' width='7' height='8' border='0' /></td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr>\n");
    // The title cell spans three columns and the cell after it fills the fourth, matching the row
    // above, where the last two columns are joined.
    sb.append("    <td class='title' colspan='3' valign='center' bgcolor='#336666'>");
    sb.append("      <img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='35' border='0' />\n");
    sb.append("      <b>Engineering & Manufacturing Connection Online</b>\n");
    sb.append("    </td>\n");
    sb.append("    <td bgcolor='#336666' align=right> &nbsp;\n");
    sb.append("    </td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr>\n");
    sb.append("    <td colspan='4' bgcolor='#669999'>");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='3' border='0' /></td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr>\n");
    // This gray bar spans all five columns and carries only the left banner image, with its middle
    // cell left empty.
    sb.append("    <td bgcolor='cccccc' colspan='5' height='22' width='100%'>\n");
    sb.append("      <table border='0' width='100%' cellpadding='0' cellspacing='0'>\n");
    sb.append("        <tr>\n");
    sb.append("          <td height='22' valign='center' align='left' width='20' nowrap>\n");
    sb.append("            <img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/banner_left.gif' border='0' height='22' width='20'></td>\n");
    sb.append("          <td valign='center' align='left' nowrap>\n");
    sb.append("          </td>\n");
    sb.append("          <td bgcolor='cccccc'>&nbsp;</td>\n");
    sb.append("        </tr>\n");
    sb.append("      </table>\n");
    sb.append("    </td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr>\n");
    sb.append("    <td height='1' colspan='5' bgcolor='003333' align='left'>");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif'  border='0' height='1' width='3' border='0'></td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr>\n");
    sb.append("    <td colspan='5' bgcolor='ffffff' align='left'>");

    // The pattern gives day, short month name, four-digit year, 12-hour time, AM/PM marker and
    // zone name, all in the server's default locale and time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy, hh:mm a z");
	Calendar cal = GregorianCalendar.getInstance();
	sb.append(sdf.format(cal.getTime()));

    sb.append("    </td>\n");
    sb.append("  </tr>\n");
    sb.append("</table>\n");
    // Leaves a table, row and cell open on purpose; printPublicFooter and the other footers close
    // all three.
    sb.append("<!-- START TABLE FOR CONTENT SECTION OF THE PAGE -->\n");
    sb.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
    sb.append("  <tr>\n");
    sb.append("    <td valign='top' align='left'>\n");

    // The whole header is built in the buffer first and written with one println, followed by a
    // flush.
    pw_out.println(sb.toString());
	pw_out.flush();
  }

  /**
   * Builds the header for a signed-in user: document head with page and core styles and scripts,
   * the top link strip, the logo and title bar, the breadcrumb bar, the welcome line with the
   * date, and an SSL warning when needed. It throws EMCOException when a properties file cannot be
   * loaded, which printHeader catches.
   */
  private static void printStandardHeader(PrintWriter pw_out, HeaderFooterInfo hfinfo) throws EMCOException
  {
	// Obtain Request object
    HttpServletRequest req = hfinfo.getHttpRequest();
    // The request is taken as non-null here because printHeader checks it before calling this
    // method.
    String l_contextPath = req.getContextPath();

    EMCOUserProfile userProfile = null;
    // The profile is looked up by the container's remote user name; a lookup failure is treated
    // the same as a missing profile.
    try {
      userProfile = EMCOUserProfile.getUserProfile(req.getRemoteUser());
    } catch (EMCOException e) {
      userProfile=null;
    }
	// if UserProfile cannot be found, print a public header and return
	if (userProfile == null)
	{
		// Without a profile the public header is printed and the method returns, so none of the
		// user-specific markup below is written.
		printPublicHeader(pw_out, hfinfo);
		return;
	}

	// print out the appropriate header based on authorized user type
	String userType = userProfile.getUsertype();
    // Header
	String  p_title= hfinfo.getHeaderTitle();

    // Header CSS
    Vector  p_css_files = hfinfo.getHeaderCSSFiles();
    String  p_css_src = hfinfo.getHeaderCSSSrc();

    // Header JS
    Vector  p_js_files = hfinfo.getHeaderJSFiles();
    String  js_src = hfinfo.getHeaderJSSrc();

    StringBuffer sb = new StringBuffer();

    // various variable definitions
    String navlinks;
    String navurls;
    String navlinksDelim;
    String navurlsDelim;
    String helpurl;

    // The breadcrumb labels and URLs arrive as delimited strings, each with its own delimiter, and
    // are split further down.
    navlinks = hfinfo.getNavlinks();
    navurls = hfinfo.getNavurls();
    navlinksDelim = hfinfo.getNavlinksDelimiter();
    navurlsDelim = hfinfo.getNavurlsDelimiter();
    helpurl = hfinfo.getHelpurl();

    sb.append("<HTML>\n");
    sb.append("  <HEAD>\n");
    sb.append("    <TITLE>");
    // An empty title is treated like a null one and replaced by the default site title.
    if (p_title != null && p_title.length()>0) {
      sb.append(p_title);
    } else {
      sb.append("Engineering & Manufacturing Connection Online");
    }

    sb.append("</TITLE>\n");

    // add in the css files if existing
    if (p_css_files != null) {
     // Each page CSS entry goes through checkCSS, which cuts a whole href attribute down to its
     // path and leaves a plain path unchanged.
     StringBuffer csslink = new StringBuffer();
     for (int i = 0; i < p_css_files.size(); i++) {
         csslink.append("    <LINK rel=stylesheet type='text/css' href='");
         csslink.append(checkCSS((String) p_css_files.elementAt(i)));
         csslink.append("'></LINK>\n");
      }
      sb.append(csslink.toString());
    }

    // add in the custom style sheet if it exists
    if (p_css_src != null)
    {
      StringBuffer csslink = new StringBuffer();
      csslink.append("    <LINK rel=stylesheet type='text/css' href='");
      csslink.append(checkCSS(p_css_src));
      csslink.append("'></LINK>\n");
      sb.append(csslink.toString());
    }
    sb.append("    <LINK rel='stylesheet' type='text/css' href='"+l_contextPath+"/css/emco/coreservices/MCOmainnew.css'></LINK>\n");
    sb.append("    <LINK rel='stylesheet' type='text/css' href='"+l_contextPath+"/css/emco/coreservices/apps.css'></LINK>\n");

    sb.append("    <SCRIPT language='JavaScript' src='"+l_contextPath+"/js/emco/coreservices/gui/global.js'></SCRIPT>\n");

    // add in any java scripts if they exist
    if (p_js_files != null) {
      StringBuffer jslink = new StringBuffer();
      for (int i = 0; i < p_js_files.size(); i++) {
         jslink.append("    <script language=JavaScript src='");
         // Script paths get the context path prepared, unlike the CSS entries, so "/js/page.js"
         // becomes "/app/js/page.js" for an application mounted at "/app".
         jslink.append(req.getContextPath() + (String)p_js_files.elementAt(i));
         jslink.append("'></script>\n");
      }
      sb.append(jslink.toString());

    }
    // add any custom java script
    if (js_src != null) {
       checkJavaScript(sb, js_src, l_contextPath);
    }
	// Only internal users get dirReset, which resets the first form in the document.
	if (userType.equals("internal")) {
      sb.append("<script language='JavaScript'>");
      sb.append("  function dirReset() {");
      sb.append("    document.forms[0].reset();");
      sb.append("  }");
      sb.append("</script>\n");
    }

    // read the property file
    Properties lEMCOCoreServicesProperties = PropertiesManager.getProperties("EMCOCoreServices.properties",true);

    sb.append("  </HEAD>\n");
    sb.append("<BODY bottommargin=0 topmargin=0>\n");
    sb.append("<!-- BEGIN EMCO HEADER -->\n");

    // top strip with the navigation links
    sb.append("<TABLE cellspacing='0' cellpadding='0' width='100%' border='0'>\n");
    sb.append("  <TR>\n");
    sb.append("    <TD width='100%' bgcolor='#FFFFFF' colspan='5'>\n");
    sb.append("    <TABLE width='100%' border='0' cellspacing='0' cellpadding='0' height='19'>\n");
    sb.append("        <TR>\n");
    sb.append("          <TD width='65%'>\n");
    sb.append("            <TABLE width='100%' border='0' cellspacing='0' cellpadding='0' height='19'>\n");
    sb.append("              <TR>\n");
    sb.append("                <TD width='100' height='11' bgcolor='#FFFFFF'>");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='90' height='11' ></TD>\n");
    sb.append("                <TD height='11' bgcolor='#FFFFFF' width='99%'>&nbsp;</TD>\n");
    sb.append("              </TR>\n");
    sb.append("              <TR>\n");
    sb.append("                <TD width='100' height='8' bgcolor='#FFFFFF'>");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='91' height='8' >");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/vertlines_left.gif' width='9' height='8' border='0' ></TD>\n");
    sb.append("                <TD height='8' bgcolor='#FFFFFF' background='"+l_contextPath+"/images/emco/coreservices/gui/templates/vertlines.gif' width='99%'>");
    sb.append("<div align=right><img height='8' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/vertlines_rightmask.gif' width='9' border='0'>");
    sb.append("</div></TD>\n");
    sb.append("              </TR>\n");
    sb.append("            </TABLE>\n");
    sb.append("          </TD>\n");
    sb.append("          <TD width='35%' height='19' bgcolor='#FFFFFF' valign='bottom' nowrap>");
    sb.append("<div align='right'>");
	// myEMCO
	sb.append("              <a class='secondarynav' href='"+lEMCOCoreServicesProperties.getProperty("MYEMCO_URL")+"'>\n");
    sb.append("              <b><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='10' height='8' border='0' >myEMCO </b></a>\n");
    sb.append("              <img height='8' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='8' >| <img height='8' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='8'>\n");
	// EMCO
    sb.append("              <a class='secondarynav'  href='"+lEMCOCoreServicesProperties.getProperty("EMCO_URL")+"' ><b>EMCO </b></a>\n");
    sb.append("              <img height='1' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='7' >| <img height='1' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='8'>\n");
	// company site
    sb.append("              <a class='secondarynav' href='"+lEMCOCoreServicesProperties.getProperty("CISCO.COM_URL")+"' ><b>corp.example </b></a>\n");
    sb.append("              <img height='1' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='7' >| <img height='1' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='8'>\n");
	// site index
    sb.append("              <a class='secondarynav' href='"+lEMCOCoreServicesProperties.getProperty("SITE_INDEX_URL")+"' ><b>Site Index </b></a>\n");
    sb.append("              <img height='1' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='7' >| <img height='1' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='8'>\n");
	// support
	String  support_link = getSupportLink(hfinfo);
    sb.append("<a "+support_link +" class='secondarynav'>");
	sb.append("<b>Support</b></a>\n");
	// help
    sb.append("              <img height='1' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='7' >| <img height='1' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='8' >\n");
    // The help anchor's href value is written unquoted, and the class attribute follows after a
    // space.
    sb.append("              <a href=");
	// The help URL comes from the HeaderFooterInfo first, then from HelpURL in
	// DefaultEMCOApplication.properties; if neither is set, StringBuffer appends the text null.
	if (helpurl == null) {
	  // read DefaultEMCOApplication Property File
      Properties lDefaultAppProperties = PropertiesManager.getProperties("DefaultEMCOApplication.properties", true);
	  if (lDefaultAppProperties.getProperty("HelpURL") != null)
	  helpurl = lDefaultAppProperties.getProperty("HelpURL");
	}
	sb.append(helpurl);
    sb.append(" class='secondarynav'><b>Help </b></a>\n");
    sb.append("              <img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='5' height='8' border='0' ></div>\n");
    sb.append("          </TD>\n");
    sb.append("        </TR>\n");
    sb.append("      </TABLE>\n");
    sb.append("    </TD>\n");
    sb.append("  </TR>\n");
    sb.append("  <TR>\n");
    sb.append("    <TD width='100%' bgcolor='#FFFFFF' colspan='5'>\n");
    sb.append("      <TABLE width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
    sb.append("        <TR>\n");
	// company logo
    sb.append("          <TD width='90'>");
    sb.append("<a href=http://www.corp.example/><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/ciscologo.gif' border='0' ></a>");
    sb.append("          </TD>\n");
	// title bar
    sb.append("          <TD bgcolor='#336666' class='title'>");
    sb.append("<img height='35' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' border='0'> ");
    sb.append("Engineering & Manufacturing Connection Online");
    sb.append("          </TD>\n");
    sb.append("        </TR>\n");
    // colors
    sb.append("        <TR>\n");
    sb.append("          <TD bgcolor='#FFFFFF' width='81'>");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='81' height='3' ></TD>\n");
    sb.append("          <TD bgcolor='#669999'>");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='3'></TD>\n");
    sb.append("        </TR>\n");
    sb.append("      </TABLE>\n");
    sb.append("    </TD>\n");
    sb.append("  </TR>\n");
    sb.append("  <TR>\n");

    // This is the directory search box -- internal users only!!
	if (userType.equals("internal"))
	{
      // The image map defines two clickable rectangles for the directory image that the search
      // cell shows through usemap '#dir.mapMap'.
      sb.append("    <form action=http://directory.corp.example/index.cgi method=post>\n");
      sb.append("            <map name='dir.mapMap'> \n");
      sb.append("              <area shape=RECT target=_top coords=35,0,92,15 href=http://directory.corp.example/>\n");
      sb.append("              <area shape=RECT target=_top coords=0,0,92,15 href=http://intranet.corp.example/>\n");
      sb.append("            </map>\n");
    }

    sb.append("    <TD width='100%' bgcolor='#CCCCCC' colspan=5>\n");
    sb.append("      <TABLE height=18 cellspacing='0' cellpadding='0' width='100%' border='0'>\n");
    sb.append("        <TR>\n");
    sb.append("          <TD valign=center nowrap align=left width=16 height=18 bgcolor='#CCCCCC' ");
    sb.append("background='"+l_contextPath+"/images/emco/coreservices/gui/templates/banner_left_BG.gif'>");
    sb.append("<img height=22 src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width=16 border='0'></TD>\n");
    sb.append("          <TD valign=center nowrap align=left width=4 height=18 bgcolor='#CCCCCC'>");
    sb.append("<img height=22 src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width=4 border='0'></TD>\n");
    sb.append("          <TD valign=center align=left height=18 width='100%' bgcolor='#CCCCCC'>\n");

    StringTokenizer navtk;
    StringTokenizer navurltk;
    int numtk=0;
    int numurltk=0;

    // Null strings become empty so the tokenizers below see no tokens instead of failing on a null
    // text.
    if (navlinks == null) {
      navlinks = "";
    }
    if (navurls == null) {
      navurls = "";
    }

    // countTokens is read before any nextToken call, so the counts reflect every label and URL.
    navtk = new StringTokenizer(navlinks, navlinksDelim);
    numtk = navtk.countTokens();
    navurltk = new StringTokenizer(navurls, navurlsDelim);
    numurltk = navurltk.countTokens();
    // breadcrumb: every link but the last gets a url, the last one is plain text
    if ((numtk > 0) && (numurltk >= (numtk - 1))) {
      // Starting the loop at 1 makes it run numtk minus 1 times, leaving the last label for the
      // plain-text step.
      for (int n = 1; n < numtk; n++) {
         sb.append("            <a href='");
         sb.append(navurltk.nextToken());
         sb.append("'>");
         sb.append(navtk.nextToken());
         sb.append("</a> > \n");
      }
      sb.append("            ");
      sb.append(navtk.nextToken());
      sb.append("\n");
    }

    sb.append("          </TD>\n");

	// ONLY DISPLAY THE DIRECTORY BOX FOR INTERNAL USERS....
	// HIDE IT FOR EXTERNAL USERS (PARTNERS, ETC)
	if (userType.equals("internal"))
	{
      sb.append("          <TD valign=center nowrap align=right bgcolor='#cccccc' height=18>\n");
      sb.append("            <img height=16 src='"+l_contextPath+"/images/emco/coreservices/gui/templates/directory.gif' width=93 border='0' valign=center ");
      sb.append("usemap='#dir.mapMap'> \n");
      // The text input named "name" is submitted by the form opened above when the image button is
      // clicked.
      sb.append("            <input size=10 name='name'>\n");
      sb.append("            <input type=image height=17 alt='go' width=20 src='"+l_contextPath+"/images/emco/coreservices/gui/templates/ciscogo.gif' ");
      sb.append("border='0' name='image'>\n");
      sb.append("            <img height='1' src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width=4 border='0'> \n");
      sb.append("          </TD>\n");
	}
	else
	{
		sb.append("          <TD valign=center nowrap align=right bgcolor='#cccccc' height=18>&nbsp;</TD>\n");
	}

    sb.append("        </TR>\n");
    sb.append("      </TABLE>\n");
    sb.append("    </TD>\n");

	// Closes the form opened for internal users, matching the earlier check on the same user type.
	if (userType.equals("internal"))
	{
      sb.append("    </form>\n");
	}

	// SECOND STRIP
    sb.append("  </TR>\n");
    sb.append("  <TR>\n");
    sb.append("    <TD width='100%' bgcolor='#003333' colspan=5>");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width=5 height=1></TD>\n");
    sb.append("  </TR>\n");

	// THIRD STRIP -- USERNAME AND DATE
    sb.append("  <TR>\n");
    sb.append("    <TD bgcolor='#ffffff' align=left>\n");

	// The welcome line shows the profile's first and last names separated by one space.
	sb.append("      <b>Welcome - ");
	sb.append(userProfile.getFirstname());
	sb.append(" ");
	sb.append(userProfile.getLastname());
	sb.append("</b></TD>\n");

    sb.append("    <TD>\n");
    sb.append("      <div align='right'>");


    // Date Display...

	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy, hh:mm a z");
	// The date uses the same pattern as the public header, in the server's default locale and time
	// zone.
	Calendar cal = GregorianCalendar.getInstance();
	sb.append(sdf.format(cal.getTime()));

    sb.append("</div>\n");
    sb.append("    </TD>\n");
    sb.append("  </TR>\n");
    sb.append("</TABLE>\n");
    sb.append("<!-- END EMCO HEADER -->\n");

  // warn when the page is not served over https
  String l_scheme = req.getScheme();

  // Any scheme other than exactly "https", including null, adds the red SSL warning between the
  // header and the content; the comparison is case-sensitive.
  if (l_scheme == null || !l_scheme.equals("https"))
  {

    sb.append("<!-- START TABLE FOR SSL WARNING -->\n");
    sb.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
    sb.append("  <tr>\n");
    sb.append("    <td valign=top align=center>\n");
    sb.append("      <b><font color=red size=6>EMCO Applications Must Use SSL</font></b>\n");
    sb.append("    </td>\n");
    sb.append("  </tr>\n");
    // if production environment -- give this message

    String l_lifecycle = System.getProperty("cisco.life");

    // Only the exact lifecycle value "prod" selects the message to contact the owner; a missing or
    // different value selects the web.xml message.
    if ("prod".equals(l_lifecycle))
    {
      sb.append("  <tr>\n");
      sb.append("    <td valign=top align=center>\n");
      sb.append("      <h2>Please Contact the application owner to correct this security issue.</h2>\n");
      sb.append("    </td>\n");
      sb.append("  </tr>\n");
    }
    // if non production environment -- give this message
    else
    {
      sb.append("  <tr>\n");
      sb.append("    <td valign=top align=center>\n");
      sb.append("      <h2>Please Configure this application's web.xml file appropriately.</h2>\n");
      sb.append("    </td>\n");
      sb.append("  </tr>\n");
    }
    sb.append("</table>\n");
    sb.append("<!-- END TABLE FOR SSL WARNING -->\n");

	}

    // As in the other headers, a table, row and cell stay open for the page body and are closed by
    // the footer.
    sb.append("<!-- START TABLE FOR CONTENT SECTION OF THE PAGE -->\n");
    sb.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
    sb.append("  <tr>\n");
    sb.append("    <td valign=top align=left>\n");

    pw_out.println(sb.toString());
	pw_out.flush();

  }

  /**
   * Builds a reduced header for popup windows: title, styles and scripts, then a narrow colored
   * band with an optional Close Window link. It does no user lookup and reads no properties, so it
   * declares no checked exception.
   */
  private static void printPopupHeader(PrintWriter pw_out, HeaderFooterInfo hfinfo)
  {
    // Header
    String  p_title= hfinfo.getHeaderTitle();

    // Header CSS
    Vector  p_css_files = hfinfo.getHeaderCSSFiles();
    String  p_css_src = hfinfo.getHeaderCSSSrc();

    // Header JS
    Vector  p_js_files = hfinfo.getHeaderJSFiles();
    String  js_src = hfinfo.getHeaderJSSrc();

    StringBuffer sb = new StringBuffer();

	// Obtain Request object
    HttpServletRequest req = hfinfo.getHttpRequest();
    String l_contextPath = req.getContextPath();
	if (hfinfo != null && hfinfo.getHttpRequest() != null) l_contextPath = hfinfo.getHttpRequest().getContextPath();

    sb.append("<HTML>\n");

    sb.append("  <HEAD>\n");
    sb.append("    <TITLE>");
    if (p_title != null && p_title.length()>0) {
      sb.append(p_title);
    } else {
      sb.append("Engineering & Manufacturing Connection Online");
    }
    sb.append("</TITLE>\n");

    // Unlike the standard header, the two core sheets come first here, and page CSS entries are
    // written exactly as given, without checkCSS.
    sb.append("    <link rel='stylesheet' type='text/css' href='"+l_contextPath+"/css/emco/coreservices/MCOmainnew.css'></link>\n");
    sb.append("    <link rel='stylesheet' type='text/css' href='"+l_contextPath+"/css/emco/coreservices/apps.css'></link>\n");

    // add in the css files if existing
    if (p_css_files != null) {
     StringBuffer csslink = new StringBuffer();
     for (int i = 0; i < p_css_files.size(); i++) {
         csslink.append("    <link rel=stylesheet type='text/css' href='");
         csslink.append((String)p_css_files.elementAt(i));
         csslink.append("'></link>\n");
      }
      sb.append(csslink.toString());
    }
    // add in the custom style sheet if it exists
    if (p_css_src != null) {
      StringBuffer csslink = new StringBuffer();
      csslink.append("    <link rel=stylesheet type='text/css' href='");
      csslink.append(p_css_src);
      csslink.append("'></link>\n");
      sb.append(csslink.toString());
    }

    // add in any java scripts if they exist
    if (p_js_files != null) {
      StringBuffer jslink = new StringBuffer();
      for (int i = 0; i < p_js_files.size(); i++) {
         jslink.append("    <script language=JavaScript src='");
         // Script paths get the context path prepared, the same way as in the standard header.
         jslink.append(l_contextPath);
         jslink.append((String)p_js_files.elementAt(i));
         jslink.append("'></script>\n");
      }
      sb.append(jslink.toString());
    }
    // add any custom java script
    if (js_src != null) {
       checkJavaScript(sb, js_src, l_contextPath);
    }

    sb.append("  </HEAD>\n");
    sb.append("<BODY bottommargin=0 topmargin=0>\n");

    sb.append("<!-- BEGIN EMCO HEADER -->\n");

    sb.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
    sb.append("  <tr>\n");
    sb.append("    <td width=90 bgcolor='#336666' nowrap valign=top>");
	sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/menu/spacer.gif' height=8 width=90 border='0'></td>\n");
    sb.append("    <td width=69% bgcolor='#336666' nowrap valign=top>");
	sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/menu/spacer.gif' height=8 width='1' border='0'></td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr>\n");
    // The close-window flag controls the link here, and printPopupFooter reads the same flag to
    // decide on its own Close Window link.
    if (hfinfo.getCloseWindow())
    {
      sb.append("    <td valign=top nowrap><a href='javascript:window.close();' class=secondarynav>");
      sb.append("Close Window</a></td>\n");
    }
    else
    {
      sb.append("    <td valign=top nowrap>&nbsp;</td>\n");
    }
    sb.append("    <td background='"+l_contextPath+"/images/emco/coreservices/gui/templates/grn_vertlines_top.gif'");
    sb.append(" align=left valign=top><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/whitemask11_botleft.gif'");
    sb.append(" vspace=0 hspace=0 border='0'><img src='"+l_contextPath+"/images/emco/coreservices/gui/menu/spacer.gif'");
    sb.append(" height=8 width='1' border='0'></td>\n");
    sb.append("  </tr>\n");
    sb.append("</table>\n");
    sb.append("<!-- END EMCO HEADER -->\n");

    sb.append("<!-- START TABLE FOR CONTENT SECTION OF THE PAGE -->\n");
    sb.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
    sb.append("  <tr>\n");
    sb.append("    <td valign=top align=left>\n");

    pw_out.println(sb.toString());
	pw_out.flush();

  }




  private static void printPublicFooter(PrintWriter pw_out, HeaderFooterInfo p_hfinfo)
  {
	  String l_contextPath = "";
	  // The context path stays empty when there is no request, giving root-relative image URLs.
	  if (p_hfinfo != null && p_hfinfo.getHttpRequest() != null)
	  {
		// Obtain Request object
	 	l_contextPath = p_hfinfo.getHttpRequest().getContextPath();
	  }
    pw_out.println("    </td>");
    pw_out.println("  </tr>");
    pw_out.println("</table>");
    pw_out.println("<!-- BEGIN EMCO FOOTER -->");
    pw_out.println("<table width='100%' border='0' cellspacing='0' cellpadding='0'>");
    pw_out.println("  <tr>");
    pw_out.println("    <td width=14 bgcolor=669999><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/footer_left.gif' border='0' width=14 height=4></td>");
    pw_out.println("    <td bgcolor=669999><img src='"+l_contextPath+"/images/emco/coreservices/gui/menu/spacer.gif' border='0' width=67 height=1></td>");
    pw_out.println("    <td bgcolor=669999 align=right><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/content_right1.gif' border='0' width=10 height=4></td>");
    pw_out.print("    <td bgcolor=669999 width='100%' align=right>");
    pw_out.println("<img src='"+l_contextPath+"/images/content_right2.gif' border='0' width=7 height=4></td>");
    pw_out.println("    <td bgcolor=669999><img src='"+l_contextPath+"/images/emco/coreservices/gui/menu/spacer.gif' border='0' width=177 height=4></td>");
    pw_out.println("  </tr>");
    pw_out.println("  <tr>");
    pw_out.print("    <td width=14 height=3 bgcolor=669999>");
    pw_out.println("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/footer_left.gif' border='0' width=14 height=3></td>");
    pw_out.println("    <td width=67 height=3 bgcolor=669999><img src='"+l_contextPath+"/images/emco/coreservices/gui/menu/spacer.gif' border='0' width=67 height=3></td>");
    pw_out.println("    <td colspan=3 width='100%'><img src='"+l_contextPath+"/images/emco/coreservices/gui/menu/spacer.gif' border='0' height=1></td>");
    pw_out.println("  </tr>");
    pw_out.println("  <tr>");
    pw_out.println("    <td colspan='2'></td>");
    pw_out.println("    <td colspan=3>");
    // The notice links call the page script function openLargePopup with a window name instead of
    // navigating directly.
    pw_out.println("      <div class='DefaultRootHome'><span class='footertext'>&copy; 1992-2005 Example Corp. All rights reserved. <a class='footerlink' title='Open Popup Window' href='javascript:openLargePopup(\"http://www.corp.example/en/US/swassets/sw293/sitewide_important_notices.html\",\"popuplarge\");'>Terms and Conditions</a>, <a class='footerlink' title='Open Popup Window' href='javascript:openLargePopup(\"http://www.corp.example/en/US/swassets/sw293/privacy_statement.html\",\"popuplarge\");'>Privacy Statement</a>, <a class='footerlink' title='Open Popup Window' href='javascript:openLargePopup(\"http://www.corp.example/en/US/swassets/sw293/privacy_statement.html#cookies\",\"popuplarge\");'>Cookie Policy</a> and <a class='footerlink' title='Open Popup Window' href='javascript:openLargePopup(\"http://www.corp.example/en/US/swassets/sw293/trademark_statement.html\",\"popuplarge\");'>Trademarks</a> of Example Corp.</span></div>");
    pw_out.println("    </td>");
    pw_out.println("  </tr>");
    pw_out.println("</table>");
    pw_out.println("<!-- END EMCO FOOTER -->");
    pw_out.println("</body>");
    pw_out.println("</html>");
    pw_out.flush();
  } // end of printPublicFooter




  private static void printStandardFooter(PrintWriter pw_out, HeaderFooterInfo headerFooterInfo) throws EMCOException {

	String helpurl;

	// Obtain Request object
    HttpServletRequest req = headerFooterInfo.getHttpRequest();
    // Reached through printFooter the request is already known to be non-null, but a direct null
    // still gets a message and an early return.
    if (req == null) {
      pw_out.println("Need to set request into HFInfo object.");
      pw_out.flush();
      return;
    }

    // read the property file
    Properties lEMCOCoreServicesProperties = PropertiesManager.getProperties("EMCOCoreServices.properties",true);

    String l_contextPath = req.getContextPath();

    StringBuffer sb = new StringBuffer();

    // These three closing tags end the cell, row and table that every header opened for the page
    // content.
    sb.append("\n    </td>\n");
    sb.append("  </tr>\n");
    sb.append("</table>\n");
    sb.append("<!-- Closed table for content -->\n");

    sb.append("<!-- BEGIN EMCO FOOTER -->\n");

    sb.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>\n");
    sb.append("  <tr>\n");
    sb.append("    <td width='14' bgcolor='669999'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/footer_left.gif' border='0' width='14' height='4'></td>\n");
    sb.append("    <td bgcolor='669999'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' border='0' width='67' height='1'></td>\n");
    sb.append("    <td bgcolor='669999' align='right'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/content_right1.gif' border='0' width='10' height='4'></td>\n");
    sb.append("    <td bgcolor='669999' width='100%' align='right'>");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/content_right2.gif' border='0' width='7' height='4'></td>\n");
    sb.append("    <td bgcolor='669999'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' border='0' width='177' height='4'></td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr>\n");
    sb.append("    <td width='14' height='3' bgcolor='669999'>");
    sb.append("<img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/footer_left.gif' border='0' width='14' height='3'></td>\n");
    sb.append("    <td width='67' height='3' bgcolor='669999'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' border='0' width='67' height='3'></td>\n");
    sb.append("    <td colspan='3' width='100%'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' border='0' height='1'></td>\n");
    sb.append("  </tr>\n");
    sb.append("  <tr>\n");
    sb.append("    <td colspan='2'></td>\n");
    sb.append("    <td colspan='3'>\n");
    sb.append("      <b>\n");
    // The four footer links use the same property keys as the standard header's top strip, so both
    // lead to the same targets.
    sb.append("      <a href='"+lEMCOCoreServicesProperties.getProperty("MYEMCO_URL")+"' class='footerlink'>myEMCO</a> |\n");
    sb.append("      <a href='"+lEMCOCoreServicesProperties.getProperty("EMCO_URL")+"' class='footerlink'>EMCO</a> |\n");
    sb.append("       <a href='"+lEMCOCoreServicesProperties.getProperty("CISCO.COM_URL")+"' class='footerlink'>corp.example</a> |\n");
    sb.append("     <a href='"+lEMCOCoreServicesProperties.getProperty("SITE_INDEX_URL")+"' class='footerlink'>Site Index</a> |\n");
    // support link
	String  support_link = "href='"+lEMCOCoreServicesProperties.getProperty("SUPPORT_URL")+"'";
	// getSupportLink supplies the complete href attribute, including any application parameters,
	// which is what the support anchor uses.
	support_link = getSupportLink(headerFooterInfo);
    sb.append("<a "+support_link +" class='footerlink'>Support</a> |");
    // help link
    helpurl = headerFooterInfo.getHelpurl();
	sb.append("     <a href=");
    // The same help URL order applies as in the header: HeaderFooterInfo first, then HelpURL from
    // DefaultEMCOApplication.properties.
    if (helpurl == null) {
      // read DefaultEMCOApplication Property File
      Properties lDefaultAppProperties = PropertiesManager.getProperties("DefaultEMCOApplication.properties", true);
	  if (lDefaultAppProperties.getProperty("HelpURL") != null)
	    helpurl = lDefaultAppProperties.getProperty("HelpURL");
    }
    sb.append(helpurl);
    sb.append(" class=footerlink>Help</a> |\n");
    sb.append("      </b>\n");
    sb.append("      <br>\n");
    sb.append("      <div class='DefaultRootHome'><span class='footertext'>&copy; 1992-2005 Example Corp. All rights reserved. <a class='footerlink' title='Open Popup Window' href='javascript:openLargePopup(\"http://www.corp.example/en/US/swassets/sw293/sitewide_important_notices.html\",\"popuplarge\");'>Terms and Conditions</a>, <a class='footerlink' title='Open Popup Window' href='javascript:openLargePopup(\"http://www.corp.example/en/US/swassets/sw293/privacy_statement.html\",\"popuplarge\");'>Privacy Statement</a>, <a class='footerlink' title='Open Popup Window' href='javascript:openLargePopup(\"http://www.corp.example/en/US/swassets/sw293/privacy_statement.html#cookies\",\"popuplarge\");'>Cookie Policy</a> and <a class='footerlink' title='Open Popup Window' href='javascript:openLargePopup(\"http://www.corp.example/en/US/swassets/sw293/trademark_statement.html\",\"popuplarge\");'>Trademarks</a> of Example Corp.</span></div>");
    sb.append("    </td>\n");
    sb.append("  </tr>\n");
    sb.append("</table>\n");

    sb.append("<!-- END EMCO FOOTER -->\n");
    sb.append("</body>\n");
    sb.append("</html>\n");

    pw_out.println(sb.toString());
    pw_out.flush();
  } //end of printStandardFooter method


  /**
   * Closes the content table and writes a short popup footer with an optional Close Window link
   * and a patterned strip, then ends the document.
   */
  private static void printPopupFooter(PrintWriter pw_out, HeaderFooterInfo headerFooterInfo)
  {
	// Obtain Request object
    HttpServletRequest req = headerFooterInfo.getHttpRequest();
    // The request is taken as non-null because printFooter returns before calling this when it is
    // missing.
    String l_contextPath = req.getContextPath();

    pw_out.println("    </td>");
    pw_out.println("  </tr>");
    pw_out.println("</table>");
    pw_out.println("<!-- begin pop up footer -->");
    pw_out.println("<table width='100%' border='0' cellspacing='0' cellpadding='0'>");
    pw_out.println("<tr>");
    pw_out.println("<td colspan='4'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='17' alt=></td>");
    pw_out.println("</tr>");
    pw_out.println("<tr>");
    pw_out.println("<td width='13'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='13' height='1' alt=></td>");

    // The same close-window flag that printPopupHeader read is checked again, so the link appears
    // at both top and bottom or at neither.
    if (headerFooterInfo.getCloseWindow())
    {
      pw_out.println("<td width='100%' class=featuretext nowrap colspan='2'><a href=javascript:self.close(); class=secondarynav>Close Window</a></td>");
    }
    else
    {
      pw_out.println("<td width='100%' class=featuretext nowrap colspan='2'>&nbsp;</td>");
    }

    pw_out.println("<td><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='14' height='1' alt=></td>");
    pw_out.println("</tr>");
    pw_out.println("<tr>");
    pw_out.println("<td colspan='4'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='4' alt=></td>");
    pw_out.println("</tr>");
    pw_out.println("<tr bgcolor='669999'>");

    pw_out.println("<td background='"+l_contextPath+"/images/emco/coreservices/gui/templates/popup_footer_pattern.gif'><img src="+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif width='13' height='1' alt=></td>");
    pw_out.println("<td width='100%' colspan='3'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='4' alt=></td>");
    pw_out.println("</tr>");
    pw_out.println("<tr>");
    pw_out.println("<td background='"+l_contextPath+"/images/emco/coreservices/gui/templates/popup_footer_pattern.gif'><img src="+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif width='1' height='3' alt=></td>");
    pw_out.println("<td width='100%'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='1' alt=></td>");
    pw_out.println("<td width='1'><img src='"+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif' width='1' height='1' alt=></td>");
    pw_out.println("</tr>");
    pw_out.println("</table>");

    pw_out.println("<!-- end pop up footer -->");
    pw_out.println("</body>");
    pw_out.println("</html>");
    pw_out.flush();

  } //end of printPopupFooter
  
  /**
   * Returns an href attribute, not a bare URL, built from SUPPORT_URL with optional query
   * parameters. For an Application_Name header of "My App" and a site index name "Orders" the
   * result is href=SUPPORT_URL?appName=My+App&siteindexAppName=Orders. The value is unquoted, so
   * callers place it straight into an anchor tag.
   */
  private static String getSupportLink(HeaderFooterInfo hfInfo) throws EMCOException {
   // read the property file
   Properties lEMCOCoreServicesProperties = PropertiesManager.getProperties("EMCOCoreServices.properties",true);
  
   String default_url = "href="+lEMCOCoreServicesProperties.getProperty("SUPPORT_URL");
   String appName = null;
   String direct_params = "";
   
   // get value from the application name HTTP header
   appName = hfInfo.getHttpRequest().getHeader("Application_Name");
   if (appName == null)
     appName = hfInfo.getHttpRequest().getHeader("application_name");
   if (appName == null)
     appName = hfInfo.getHttpRequest().getHeader("APPLICATION_NAME");
   // URLEncoder turns spaces into plus signs and escapes reserved characters, so the name cannot
   // break the query string.
   if (appName != null)
     direct_params = "?appName="+URLEncoder.encode(appName);
   
   String siteindexAppName = hfInfo.getSiteIndexAppName();
   // The site index parameter starts the query with a question mark when no application name was
   // found and is joined with an ampersand otherwise.
   if (siteindexAppName != null) {
     if (appName == null)
   	    direct_params = "?siteindexAppName="+URLEncoder.encode(siteindexAppName);
   	  else
   	    direct_params += "&siteindexAppName="+URLEncoder.encode(siteindexAppName);
   }
   // With neither value present, the attribute is just href followed by the configured support
   // URL.
   default_url += direct_params;
   return default_url;
   
  }

  // a value ending in .js is included as a script file, anything else as inline script
  private static void checkJavaScript(StringBuffer sb, String jssrc, String aContextPath)
  {
    // Values ending in ".js" become a script tag whose source is the context path plus the value,
    // so "/js/page.js" loads from "/app/js/page.js"; any other value, such as "init();", is
    // written inline. The suffix test is case-sensitive, so ".JS" counts as inline code.
    if (jssrc.endsWith(".js"))
  	{
            sb.append("<SCRIPT language='JavaScript' SRC='"+aContextPath+jssrc+"'>");
    		sb.append("</SCRIPT>");
         }
    else
    {
      sb.append("<SCRIPT language='JavaScript'>");
      sb.append(jssrc);
      sb.append("</SCRIPT>");
    }
  }

  // extracts the css path from a value that may be a whole href attribute
  private static String checkCSS(String css)
  {
    // The lowercase marker is searched first and the uppercase one only if it is absent; a
    // mixed-case "Href" or a plain path returns the input unchanged. For "href='/css/app.css'" the
    // result runs from the first slash to the end of ".css", giving "/css/app.css".
    int i = css.indexOf("href");
	if (i == -1)
	{
	   int h = css.indexOf("HREF");
	   if (h == -1)
           return css;
	   
       // Both searches start at the marker, so slashes or ".css" text before the attribute are
       // ignored; the value must contain a slash and ".css" after it, otherwise substring throws
       // StringIndexOutOfBoundsException.
       int l = css.indexOf("/",h);
       int m = css.indexOf(".css",h);
       return css.substring(l,m+4);       
	}
	
	int j = css.indexOf("/",i);
	// Adding 4 to the index of ".css" makes the cut include the extension itself.
	int k = css.indexOf(".css",i);
	return css.substring(j,k+4);
  }

  /**
   * Prints the section heading for coloring purposes to the screen
   * @param pw_out PrintWriter.
   * @param heading String for heading
   * @param req HttpServletRequest used for the image context path
   */
   public static void printSectionHeading(PrintWriter pw_out, String heading, HttpServletRequest req)
   {
	 // Uses the same layout as printPageHeading, but with a fixed color, the contenttitle class
	 // and no flush at the end.
	 String l_contextPath = req.getContextPath();
     pw_out.println("  <table width=\"100%\" border=0 cellspacing=0 cellpadding=0>");
	 pw_out.println("    <tr bgcolor=\"#ffcc66\">");
     pw_out.println("      <td>");
	 pw_out.println("        <table width=\"100%\" border=0 cellspacing=0 cellpadding=2>");
     pw_out.println("          <tr>");
     // The heading text is inserted verbatim into the cell, with no conversion of its characters.
     pw_out.println("            <td class=\"contenttitle\">"+heading+"</td>");
     pw_out.println("          </tr>");
     pw_out.println("        </table>");
     pw_out.println("      </td>");
     pw_out.println("      <td valign=top>");
     pw_out.println("        <div align=right><img src=\""+l_contextPath+"/images/emco/coreservices/gui/templates/whitemask11_upright.gif\" width=11 height=11></div>");
     pw_out.println("      </td>");
     pw_out.println("    </tr>");
     pw_out.println("    <tr>");
     pw_out.println("      <td colspan=2><img src=\""+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif\" width=1 height=1></td>");
     pw_out.println("    </tr>");
     // The colored row between two spacer rows draws the one-pixel line under the section heading.
     pw_out.println("    <tr bgcolor=\"#ffcc66\">");
     pw_out.println("      <td colspan=2><img src=\""+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif\" width=1 height=1></td>");
     pw_out.println("    </tr>");
     pw_out.println("    <tr>");
     pw_out.println("      <td colspan=2><img src=\""+l_contextPath+"/images/emco/coreservices/gui/templates/spacer.gif\" width=1 height=1></td>");
     pw_out.println("    </tr>");
     pw_out.println("  </table>");
   } //end of printSectionHeading method

}
