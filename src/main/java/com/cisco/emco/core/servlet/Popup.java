/*
 * Renders an HTML selection popup for a lookup code taken from the form data. setParams must run
 * first to supply the writer, form data and properties. process then takes its values either from
 * a Vector of Lookup entries cached in the properties under that code (getCachedData) or from a
 * SQL query stored in a lookup record (dbLookup), and writes a page whose list holds value/text
 * pairs. The embedded script from getJavaScript copies the chosen values back into fields of the
 * opener window's form. title and message are instance state, filled by the two data paths and
 * read afterwards when the page is written.
 */
package com.cisco.emco.core.servlet;

import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.utils.Lookup;
import com.cisco.emco.core.utils.LookupUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Popup Module renders a selection list page. The values are fetched from the
 * database unless they are cached in the properties, in which case the cached
 * values are filtered by popup_value and attribute_1.
 */
public class Popup implements ServletModule {

    /**
     * All three are set by setParams; process reads them without checks, so calling it before
     * setParams throws a NullPointerException.
     */
    private PrintWriter out;
    private Hashtable htFormData;
    private Properties properties;
    /**
     * Set by dbLookup from the lookup record's first and second attributes, or (message only) by
     * getCachedData; process falls back to the lookup code when title is still null.
     */
    private String title;
    private String message;

    public void setParams(PrintWriter pwOut_, Hashtable htFormData_,
            Properties properties_) {
        out = pwOut_;
        htFormData = htFormData_;
        properties = properties_;
    }

    /**
     * Prepares the html page in the pwOut_ based on the parameters passed in
     * htFormData and properties.
     */
    public void process() {
        // Only the exact value "Y" enables multi-selection; any other value or none yields a
        // single-select list, and the result is inserted verbatim into the select tag.
        String multiple_select = (String) htFormData.get("multiple_select");
        if (multiple_select == null)
            multiple_select = "";
        else if (multiple_select.equals("Y"))
            multiple_select = "MULTIPLE";
        else
            multiple_select = "";

        String lookup_code = (String) htFormData.get("popup_code");
        if (lookup_code == null)
            lookup_code = "";

        Vector vecList;
        // check if data is not cached then fetch it from data base
        if (properties.get(lookup_code) == null)
            vecList = dbLookup(lookup_code);
        else
            // otherwise fech the data from cache
            vecList = getCachedData(lookup_code);

        // Runs after the lookup because both data paths may set title; if no record is found or
        // its first attribute is null, the code is shown instead.
        if (title == null)
            title = lookup_code;

        // The context path prefixes the stylesheet URL; for example, context "/app" gives
        // "/app/css/emco/coreservices/Popup.css", while a missing request leaves a root-relative
        // path.
        String l_contextPath = "";
        if(htFormData != null){
        	if(htFormData.get("request") != null){
        		// Retrieve the HttpServletRequest object
	    		HttpServletRequest req = (HttpServletRequest)htFormData.get("request");
	    		// Get the application context path
	    		l_contextPath = req.getContextPath();
        	}else{
        		System.out.println("Popup.process(): Unable to retrieve HttpServletRequest as 'request' from htFormData hashtable");
	    		System.out.println("Popup.process(): Using empty string as app context.  CSS file may not be found");
        	}
        }else{
        	System.out.println("Popup.process(): htFormData was null.  Unable to retrieve HttpServletRequest as 'request' from htFormData hashtable");
    		System.out.println("Popup.process(): Using empty string as app context.  CSS file may not be found");
        }
        
        out.println("<html>");
        out.println("<head>");
        out.println("<LINK rel='stylesheet' type='text/css' href='" + l_contextPath + "/css/emco/coreservices/Popup.css'></LINK>\n");
        out.println("  <title>" + escapeHtml(title) + "</title>");
        out.println(getJavaScript());
        out.println("</head>");

        // An empty list gets a page with only a Close button and a notice; it omits the select
        // element and the handlers that refer to document.popup.list.
        if (!vecList.isEmpty()) {
            out
                    .println("<body class=\"popup_body\" onLoad=\"handleLoad()\" onFocus=\"document.popup.list.focus()\">");
            out.println("<form name=\"popup\">");
            out
                    .println("<input type=button value=\"Close\" onClick=\"doClose()\"><br><p>");
            out.println("<center><select name=\"list\" size=10 onChange=\"copyParams();\" "
                    + multiple_select + ">");
            Enumeration e = vecList.elements();

            // Each pass consumes two elements, value then display text, so the Vector must hold an
            // even number of entries; both data paths add them in pairs.
            while (e.hasMoreElements()) {
                out.println("  <option value=\"" + escapeHtml((String) e.nextElement())
                        + "\">" + escapeHtml((String) e.nextElement()) + "</option>");
            }
            out.println("</select>");
            out.println("<br><p><strong>" + message + "</strong></center>");
        } else {
            out.println("<body class=\"popup_body\">");
            out.println("<form name=\"popup\">");
            out
                    .println("<input type=button value=\"Close\" onClick=\"doClose()\"><br><p>");
            out

                    .println("There is no data matching specified value, please try again!");
        }

        out.println("</form>");
        out.println("</body>");
        out.println("</html>");
    }

    /**
     * Prepares the JavaScript code to add into the html header for the response
     * page. It is for client side processing of the selected values.
     */
    private String getJavaScript() {
        // The literal string "undefined" is treated the same as a missing parameter, so no
        // assignment to that field is generated.
        String additional_field = (String) htFormData.get("additional_field");
        if (additional_field == null)
            additional_field = "";
        else if (additional_field.equals("undefined"))
            additional_field = "";

        String display_field = (String) htFormData.get("display_field");
        if (display_field == null)
            display_field = "";
        else if (display_field.equals("undefined"))
            display_field = "";

        // Form and field names are placed inside single-quoted script string literals, so escapeJs
        // turns them into safe literal text. A generated line reads like
        // window.opener.document['f']['x'].value = szValues;.
        String formRef = "window.opener.document['"
                + escapeJs((String) htFormData.get("form")) + "']";
        String fieldRef = "['" + escapeJs((String) htFormData.get("field")) + "']";
        String additionalRef = "['" + escapeJs(additional_field) + "']";
        String displayRef = "['" + escapeJs(display_field) + "']";

        StringBuffer js = new StringBuffer(1024);
        js.append("<script language=\"JavaScript\">\n");
        js.append("<!--\n\n");
        js.append("var iBrowserVersion;\nvar szBrowserName;\n\n");
        js.append("function handleLoad() {\n");
        js.append("    document.popup.list.focus();\n");
        js.append("    iBrowserVersion = getBrowserVersion();\n");
        js.append("    szBrowserName = getBrowserName();\n");
        js.append("}\n\n");
        js.append("function getBrowserName() {\n");
        js.append("    if (navigator == null)\n");
        js.append("        return null;\n\n");
        js.append("    return navigator.appName;\n");
        js.append("}\n\n");
        js.append("function getBrowserVersion() {\n");
        js.append("    if (navigator == null)\n");
        js.append("        return 0;\n\n");
        js.append("    return parseInt(\n");
        js
                .append("       navigator.appVersion.substring(0,navigator.appVersion.indexOf('(')));\n");
        js.append("}\n\n");
        js.append("function copyParams() {\n");
        js.append("    var szValues = \"\";\n\n");
        js.append("    var szDisplayValues = \"\";\n\n");
        // The generated loop starts at the first selected option and appends every selected option
        // after it, joining both values and texts with ", "; for example, selecting "A" and "C"
        // yields "A, C".
        js.append("    for (var i = document.popup.list.selectedIndex; \n");
        js.append("         i < document.popup.list.options.length; i++) {\n");
        js.append("        if (document.popup.list.options[i].selected) {\n");
        js.append("            if (szValues != \"\")\n");
        js.append("                szValues += \", \";\n");
        js.append("            if (szDisplayValues != \"\")\n");
        js.append("                szDisplayValues += \", \";\n");
        js
                .append("            szValues += document.popup.list.options[i].value;\n");
        js
                .append("            szDisplayValues += document.popup.list.options[i].text;\n");
        js.append("        }\n");
        js.append("    }\n\n");
        // A joined value equal to "all" in any letter case asks for confirmation before writing;
        // declining writes nothing and shows an alert pointing to '%' instead.
        js.append("    if (szValues.toUpperCase() == 'ALL') {\n");
        js
                .append("        if (confirm(\"You are not selecting all products but a single value named 'all'. Is this what you want?\")) {\n");
        js
                .append("            "
                        + formRef
                        + fieldRef
                        + ".value = szValues;\n");
        // The additional field receives the same codes as the main field, and the display field
        // receives the option texts; each line is emitted only when its field name was given.
        if (!additional_field.equals(""))
            js
                    .append("            "
                            + formRef
                            + additionalRef + ".value = szValues;\n");
        if (!display_field.equals(""))
            js
                    .append("            "
                            + formRef
                            + displayRef + ".value = szDisplayValues;\n");
        js.append("        }\n");
        js.append("        else {\n");
        js
                .append("            alert(\"To select all values, enter '%' in the box for product.\"); \n");
        js.append("        }\n");
        js.append("    }\n");
        js.append("    else {\n");
        js.append("            "
                + formRef
                + fieldRef + ".value = szValues;\n");
        if (!additional_field.equals(""))
            js.append("            "
                    + formRef + additionalRef
                    + ".value = szValues;\n");
        if (!display_field.equals(""))
            js.append("            "
                    + formRef + displayRef
                    + ".value = szDisplayValues;\n");
        js.append("    }\n");
        js.append("}\n\n");
        // doClose returns focus to the opener's main field before closing the popup, so the opener
        // form must contain that field.
        js.append("function doClose() {\n");
        js.append("            "
                + formRef
                + fieldRef + ".focus();\n");
        js.append("\n");
        js.append("        window.close();\n");
        js.append("}\n\n");
        js.append("// -->\n");
        js.append("</script>\n");

        return js.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities so lookup data and the title can sit
     * in element text and double-quoted attributes. A null input is returned as null, which prints
     * as "null" when concatenated.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJs(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_')
                sb.append(c);
            else
                sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
        }
        return sb.toString();
    }

    private Vector dbLookup(String lookup_code) {
        Vector vecList = new Vector();
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String connName = properties.getProperty("name");

        // An absent or "undefined" value matches everything through "%"; otherwise "%" is
        // appended, so "ab" becomes "ab%" before tokenizing.
        String match_string = (String) htFormData.get("popup_value");
        if (match_string == null)
            match_string = "%";
        else if (match_string.equals("undefined"))
            match_string = "%";
        else
            match_string = match_string + "%";

        String sql = null;
        try {

            // For type "POPUP LOOKUP" and this code, the lookup records supply the title, the
            // message and the SQL text; only the first record is used, and with no record an empty
            // list returns without opening a connection.
            List listLookup = LookupUtils.getLookup(connName, "POPUP LOOKUP",
                    lookup_code);

            if (!listLookup.isEmpty()) {
                Lookup lk = (Lookup) listLookup.get(0);
                title = lk.getAttribute_1();
                message = lk.getAttribute_2();
                // The statement is spread over three attributes and joined in order; it must
                // select the option value in column 1 and its display text in column 2.
                sql = lk.getAttribute_3() + lk.getAttribute_4()
                        + lk.getAttribute_5();
                connection = EMCOConnectionManager.getConnection(connName);
                pstmt = connection.prepareStatement(sql);

                // Each tab-separated token is trimmed, given a trailing "%" and bound to the next
                // placeholder starting at 1, so the stored SQL needs one placeholder per token; a
                // value without tabs fills only the first placeholder.
                StringTokenizer st = new StringTokenizer(match_string, "\t");
                int i = 1;

                while (st.hasMoreTokens()) {
                    String token = st.nextToken().trim() + "%";
                    pstmt.setString(i++, token);
                }

                rs = pstmt.executeQuery();

                while (rs.next()) {
                    vecList.addElement(rs.getString(1));
                    vecList.addElement(rs.getString(2));
                }
                return vecList;
            }
        } catch (SQLException e) {
            System.out.println("<br>SQL: " + sql + "<br>" + "Code: "
                    + match_string + "<br>");
            System.out.println("Error: " + e.getMessage() + "<br>");
        } catch (EMCOException e) {
            System.out.println("Error: " + e.getMessage() + "<br>");
        } finally {
            // Closes in reverse order of opening; an exception from one close skips the closes
            // after it.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                System.out.println("CalendarMain "
                        + "Error in displayCreateAndEdit: " + e.getMessage());
                pstmt = null;
                rs = null;
            }
        }
        return vecList;
    }

    private Vector getCachedData(String lookup_code) {
        // An entry is kept when its code starts with popup_value and its first attribute starts
        // with attribute_1, both case-insensitive; an empty filter matches every entry. For
        // example, popup_value "ab" keeps code "ABC" but not "XAB".
        Vector vecLookup = (Vector) properties.get(lookup_code);
        Vector vecList = new Vector();
        String match_string = (String) htFormData.get("popup_value");
        if (match_string == null)
            match_string = "";
        else if (match_string.equals("undefined"))
            match_string = "";

        String attribute_1 = (String) htFormData.get("attribute_1");
        if (attribute_1 == null)
            attribute_1 = "";
        else if (attribute_1.equals("undefined"))
            attribute_1 = "";

        Enumeration e = vecLookup.elements();

        while (e.hasMoreElements()) {
            Lookup lookup = (Lookup) e.nextElement();

            // skip entries not matching a given filter; empty filters match everything
            if ((!match_string.equals("") && !lookup.getLookupCode()
                    .toLowerCase().startsWith(match_string.toLowerCase()))
                    || (!attribute_1.equals("") && !lookup.getAttribute_1()
                            .toLowerCase().startsWith(attribute_1
                                    .toLowerCase()))) {
                continue;
            }
            // The code is added twice, so it serves as both the option value and the display text.
            vecList.addElement(lookup.getLookupCode());
            vecList.addElement(lookup.getLookupCode());
        }
        // message is set only when something matched; otherwise process takes the empty-result
        // branch and never prints it.
        if (!vecList.isEmpty()) {
            message = "Select a value for " + escapeHtml(lookup_code.toLowerCase())
                    + ", and click Close.";
        }

        return vecList;
    }
}
