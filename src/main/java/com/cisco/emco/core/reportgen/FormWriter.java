/*
 * Builds an HTML input form for a report from rows in a form-header table and a form-details
 * table, selected by the request's sFormId parameter. generateForm runs the whole sequence: it
 * checks the user profile and opens the main connection. It then reads the header row, resolves
 * the value that stands in for VARX1 through getScheduler, and checks a resource authorization.
 * Last, it writes the page header, the form tag, one table row per detail row (chosen by
 * PARAM_TYPE), the fixed hidden fields, the buttons and the footer. suppressElements takes effect
 * only if it is called before generateForm; it fills parallel name/value vectors that turn
 * matching fields into hidden inputs. The print helpers build markup fragments, most of them from
 * the current detail row, and escapeHtml encodes the values placed into attributes.
 */
package com.cisco.emco.core.reportgen;

import com.cisco.emco.core.auth.EMCOSiteMinderUtils;
import com.cisco.emco.core.auth.EMCOUserProfile;
import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.servlet.EMCOUserInterface;
import com.cisco.emco.core.servlet.HeaderFooterInfo;
import com.cisco.emco.core.utils.ApplicationPropertiesManager;
import com.cisco.emco.core.utils.PropertiesManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds one suppression list and the properties loaded at construction, so a single instance can
 * serve repeated generateForm calls. Each call opens and closes its own connections.
 */
class FormWriter {

    /**
     * Connection name that generateForm passes to the connection manager to read the header and
     * details tables.
     */
    private String mConnName = "ODS(cme)";
    /**
     * Loaded once in the constructor; generateForm reads the breadcrumb text and URL from it.
     */
    private Properties mProps = null;

    /**
     * Raw string from the most recent suppressElements call, kept as given.
     */
    private String mStrFields = "";
    /**
     * Turns true only once suppressElements has run, even when that call parsed no pair. It gates
     * the hidden-field check for every detail row.
     */
    private boolean mSuppressElements;
    /**
     * Parallel to mValues: the name at index x is paired with the value at index x, and the two
     * grow together in suppressElements.
     */
    private Vector mNames = null;
    /**
     * Values written into the hidden inputs for the names at the same index in mNames.
     */
    private Vector mValues = null;

    /**
     * Construction fails with a plain Exception when the properties file cannot be read, so
     * generateForm never runs with mProps null. The lookup failure is also logged to standard
     * output with its stack trace.
     */
    FormWriter(String connName) throws Exception {
        try {
            mProps = PropertiesManager.getProperties("EMCOCoreServices.properties", true);
        } catch (EMCOException excp) {
            System.out.println(
                    "Exception Reading Properties File" + excp.toString());
            excp.printStackTrace(System.out);
            // The specific EMCOException is replaced here; only its text and stack trace reach
            // standard output.
            throw new Exception("Unable to read the EMCOCoreServices.properties file");
        }

        // Both vectors start empty, so without suppressElements the loop in generateForm never
        // prints hidden fields.
        mSuppressElements = false;
        mNames = new Vector();
        mValues = new Vector();
    }

    /**
     * Parses a list of name=value pairs separated by "|" and appends them to mNames/mValues. For
     * example, "a=1|b=x=y" adds a→"1" and b→"x=y". The split uses the first '=', so later '='
     * signs stay in the value. A second call appends to the earlier pairs instead of replacing
     * them.
     */
    void suppressElements(String strFields) {

        try {

            mStrFields = strFields;

            // StringTokenizer treats "|" as a delimiter set and skips empty tokens, so "a=1||b=2"
            // still yields exactly two pairs.
            String strDelim = "|";

            try {
                StringTokenizer stkFields = new StringTokenizer(mStrFields, strDelim);

                while (stkFields.hasMoreTokens()) {
                    try {

                        String strNameValue = stkFields.nextToken();
                        // A token without '=' gives -1 here. substring(0, -1) then throws, the
                        // per-token catch below logs it, and only that token is dropped.
                        int ind = strNameValue.indexOf("=");
                        // The name is added before the value. If the value substring failed after
                        // the name was added, the vectors would no longer line up; with
                        // substring(ind + 1) that cannot happen once ind >= 0.
                        mNames.addElement(strNameValue.substring(0, ind).toString());
                        mValues.addElement(strNameValue.substring(ind + 1, strNameValue.length()).toString());
                    } catch (Exception ex) {
                        ex.printStackTrace(System.out);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
            }

            // Set after parsing whatever the input held, so an empty or entirely malformed string
            // still enables the (empty) suppression check.
            mSuppressElements = true;
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Writes the complete form page, or error text, into the response body. Most failures are
     * printed into the page instead of thrown. Missing sFormId, a null user profile and connection
     * failures end the call early, and the outer finally still flushes the writer. A non-numeric
     * sFormId makes parseInt throw NumberFormatException, which leaves the method after that
     * flush.
     */
    void generateForm(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        PrintWriter out = null;
        try {

            // All messages, including errors, go to the response body. The writer is flushed when
            // the method ends, whichever way it leaves.
            out = new PrintWriter(response.getOutputStream());

            // The InputParams object is discarded; a failure in its constructor is only reported
            // in the page, and form generation goes on.
            try {
                new InputParams(request);
            } catch (Exception e) {
                out.println(
                        "Exception initializing Input Params" + e.toString());
                e.printStackTrace(System.out);
            }

            String[] strInVals = null;
            int FormId = 0;
            // Only the first value of a repeated sFormId parameter is used.
            strInVals = request.getParameterValues("sFormId");
            if (strInVals == null) {
                out.println("Form ID is null. Form could not be generated.");
                return;
            }

            // FormId is an int from here on, so the two queries below concatenate only digits into
            // their WHERE clauses.
            FormId = Integer.parseInt(strInVals[0]);

            EMCOUserProfile userProfile = null;

            String userID = null;
            String userName = null;
            String userType = null;
            // Starts as a single space so the hidden sLOGINVID field has a value when the profile
            // lookup throws or the profile has no vendor id.
            String vendorID = " ";
            String userOrg = null;

            // If the lookup throws, the message is printed and generation continues with userID as
            // read or null. Only a profile that comes back null stops the request.
            try {
                userID = request.getRemoteUser();
                userProfile = EMCOUserProfile.getUserProfile(userID);

                // A missing profile ends the request before any database work.
                if (userProfile == null) {
                    out.println("User Profile is null. Form could not be generated.");
                    return;
                }
                userName = userProfile.getUserid();
                userType = userProfile.getUsertype();
                userOrg = userProfile.getOrganization();
                vendorID = userProfile.getVendorid();
                if (vendorID == null)
                    vendorID = " ";
            } catch (Exception e) {
                out.println("Problem while reading user profile: " + e.toString());
            }

            Connection _oracon = null;

            try {
                // A connection failure ends the call after printing the connection name and the
                // exception; the outer finally flushes those messages.
                _oracon = EMCOConnectionManager.getConnection(mConnName);
            } catch (Exception ex) {
                String msg = "MCOInputFormGen could not open DB connection, Exception during getConnection. ";
                out.println(msg + " Connection: " + mConnName);
                out.println("<BR>");
                out.println(ex.toString());
                ex.printStackTrace(System.out);
                return;
            }

            // A connection manager that returns null instead of throwing also ends the call.
            if (_oracon == null) {
                String msg = "MCOInputFormGen could not open DB connection, returning";
                out.println(msg);
                out.flush();
                return;
            }

            // nvl gives defaults for nullable columns; a missing resource_name becomes "NONE",
            // which the authorization check below always rejects. In Oracle an empty literal '' is
            // NULL, so script_path and submit_options can still come back null, which is why later
            // code tests them for null.
            String FormHeaderQuery = "Select Form_Title "
                    + ", banner_Gif_File_Name "
                    + ", nvl(banner_Gif_Url,' ') banner_Gif_Url "
                    + ", strip_Gif_File_Name "
                    + ", nvl(strip_Gif_Url,' ') strip_Gif_Url "
                    + ", Report_Id "
                    + ", nvl(resource_name,'NONE') resource_name "
                    + ", nvl(script_path,'') script_path "
                    + ", nvl(submit_options, '') submit_options "
                    + ", nvl(support_url, 'support@company.example') support_url "
                    + ", nvl(report_name, 'Report generator Form Writer') report_name "
                    + " From erp_pln_form_headers "
                    + " Where Form_Id = " + FormId;

            // Rows come back ordered by sequence_number, which fixes the order of fields on the
            // page. DB_NAME falls back to the same name as mConnName, so a field without its own
            // database queries the main one.
            String FormDetailsQuery = "Select FORM_ID, GROUP_ID, SUBGROUP_ID, FIELD_ID, SEQUENCE_NUMBER, PARAM_TYPE, PARAM_LABEL, nvl(PARAM_NAME, ' ') PARAM_NAME, PARAM_URL, PARAM_PASSED_NAME, DISPLAY_SIZE, nvl(DEFAULT_VALUE, '') DEFAULT_VALUE, nvl(DB_NAME, 'ODS(cme)') DB_NAME, NEW_LINE, DATA_FIELD, CHECKED, MULTIPLE_VALUES, MANDATORY, FIELD_SQL "
                    + " From erp_pln_form_details "
                    + " Where Form_Id = " + FormId
            + " ORDER BY sequence_number";


            // get the header information and print header, title bar other forms
            try {
                String FormName = "";
                String banner_GifFileName = "";
                String banner_GifUrlName = "";
                String strip_GifFileName = "";
                String strip_GifUrlName = "";
                String scriptPath = null;
                String submitOptions = "";
                String UpdateDate = "";
                String MailTo = "";
                String FeedbackApp = "";

                // Declared outside the inner try so the finally below can close it.
                ResultSet rsetHdr = null;

                Statement stmt = null;
                int ReportId = 0;
                String ResourceName = "";
                // "%" is passed to getScheduler as its default. Because it is non-empty,
                // getScheduler skips its empty-default branch.
                String str_sVARX1 = "%";
                // Set only after every header column is read, so any failure before then stops
                // form generation at the check below.
                boolean bSuccess = false;

                try {
                    stmt = _oracon.createStatement();

                    Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();

                    // A missing or blank FETCH_SIZE gives 0. Any value of 10 or less is replaced
                    // by 200: "500" sets 500, and "5" or "" sets 200. A non-numeric value throws
                    // here and counts as a header-query failure.
                    int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null
                            && !lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
                            ? Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim()) : 0;

                    if (fetchSize > 10) {
                        stmt.setFetchSize(fetchSize);
                    } else {
                        fetchSize = 200;
                        stmt.setFetchSize(fetchSize);
                    }

                    rsetHdr = stmt.executeQuery(FormHeaderQuery);
                    // If several header rows match, the last one wins. If none match, the initial
                    // values remain, including an empty ResourceName that goes to the resource
                    // check unchanged and a ReportId of 0.
                    while (rsetHdr.next()) {
                        FormName = rsetHdr.getString("Form_Title");
                        banner_GifFileName = rsetHdr.getString("banner_Gif_File_Name");
                        banner_GifUrlName = rsetHdr.getString("banner_Gif_Url");
                        strip_GifFileName = rsetHdr.getString("strip_Gif_File_Name");
                        strip_GifUrlName = rsetHdr.getString("strip_Gif_Url");
                        ReportId = rsetHdr.getInt("Report_Id");
                        ResourceName = rsetHdr.getString("resource_name");
                        scriptPath = rsetHdr.getString("script_path");
                        submitOptions = rsetHdr.getString("submit_options");
                        MailTo = rsetHdr.getString("support_url");
                        FeedbackApp = rsetHdr.getString("report_name");
                    }

                    // Reached only when the query and every column read succeeded.
                    bSuccess = true;
                } catch (Exception ex1) {
                    String msg = "Exception executing FormHeaderQuery or its results: ";
                    out.println(msg + ex1.toString());
                    ex1.printStackTrace(System.out);
                } finally {
                    // Closing the statement also closes its result set under JDBC, and closing an
                    // already closed result set is a no-op. A SQLException from either close
                    // reaches the outer catch below.
                    if (stmt != null) {
                        stmt.close();

                    }

                    if (rsetHdr != null) {
                        rsetHdr.close();
                    }
                }

                // Turns the header failure into an exception for the outer catch, so nothing of
                // the form is printed after the error message.
                if (!bSuccess) {
                    throw new Exception("Exception executing FormHeaderQuery");
                }

                // resolve the value substituted for VARX1 in field queries
                try {
                    // Gives the user id when that user appears as a planner code, otherwise "%".
                    // If getScheduler throws, str_sVARX1 keeps "%".
                    str_sVARX1 = getScheduler(_oracon, userID, str_sVARX1);
                } catch (Exception exc) {
                    out.println("getScheduler threw exception : " + exc.toString());
                    exc.printStackTrace(System.out);
                }

                // verify ability to use form
                boolean userAuthorized = false;
                // Access is granted only when ResourceName is not "NONE" and hasResource accepts
                // it. On denial the message is printed, and the exception thrown is caught at
                // once, which prints a second message. userAuthorized stays false, so only the
                // connection close follows.
                try {
                    if (ResourceName.equals("NONE") ||
                            !EMCOSiteMinderUtils.hasResource(request, ResourceName)) {
                        out.println("Proper authorization is required for this form.");
                        throw new Exception("Unauthorized Form Request");
                    } else
                        userAuthorized = true;
                } catch (Exception e) {
                    out.println("<br>Exception during responsiblity check: " + e.toString());
                    e.printStackTrace(System.out);
                }

                // Everything that builds the form is inside this block, so an unauthorized user
                // sees only the messages printed above.
                if (userAuthorized) {

                    // print header
                    HeaderFooterInfo HFInfo = new HeaderFooterInfo();
                    // page type
                    HFInfo.setPageType("standard");

                    // A null or empty script path adds no script to the header.
                    if (scriptPath != null && scriptPath.length() > 0) {
                        HFInfo.setHeaderJSSrc(scriptPath);
                    }
                    HFInfo.setHeaderTitle(FormName);
                    HFInfo.setHttpRequest(request);
                    // Breadcrumb labels are the configured text plus the form title joined by a
                    // comma; for example "Reports" and "Sales" give "Reports,Sales". The URLs come
                    // only from the property.
                    HFInfo.setNavlinks(mProps.getProperty("RGBREADCRUMBTEXT") + "," + FormName);
                    HFInfo.setNavurls(mProps.getProperty("RGBREADCRUMBURL"));
                    // A header or heading failure is only logged, and the form body is still
                    // written.
                    try {
                        EMCOUserInterface.printHeader(out, HFInfo);

                        // page heading bar
                        out.println("<br>");
                        EMCOUserInterface.printSectionHeading(out, FormName, request);

                    } catch (Exception hdrExc) {
                        hdrExc.printStackTrace(System.out);
                    }

                    // form opening tag: submit options from the DB, or a default POST form

                    if (submitOptions != null) {
                        if (submitOptions.length() > 0) {
                            out.println(submitOptions);
                        } else {
                            out.println("<FORM NAME=\"params\" METHOD=POST ACTION=\"" + escapeHtml(request.getRequestURI()) + "\" TARGET=\"_top\">\n");
                        }
                    } else // submit options left null in DB
                     	{
                        out.println("<FORM NAME=\"params\" METHOD=POST ACTION=\"" + escapeHtml(request.getRequestURI()) + "\" TARGET=\"_top\">\n");
                    }

                    // Written right after the opening form tag so the vendor id is always
                    // submitted with the form.
                    out.println("<INPUT TYPE=HIDDEN NAME=\"sLOGINVID\" value=\"" + escapeHtml(vendorID) + "\">");
                    // Declared outside the try so the finally can close it even when the loop
                    // stops partway.
                    ResultSet rsetQry = null;
                    try {
                        // If the details query fails, only a stack trace is logged and rsetQry
                        // stays null. The field table is then skipped, but the hidden fields,
                        // buttons and footer below are still printed.
                        try {
                            // Reuses the header statement variable, which the header finally
                            // already closed; this new statement is closed in the finally below.
                            stmt = _oracon.createStatement();

                            Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();

                            int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null
                                    && !lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
                                    ? Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim()) : 0;

                            if (fetchSize > 10) {
                                stmt.setFetchSize(fetchSize);
                            } else {
                                fetchSize = 200;
                                stmt.setFetchSize(fetchSize);
                            }

                            rsetQry = stmt.executeQuery(FormDetailsQuery);
                        } catch (Exception ex) {
                            ex.printStackTrace(System.out);
                        }

                        if (rsetQry != null) {
                            // Opens the table that holds every field row. printTitle closes and
                            // reopens tables in the middle of it, and the close after the loop
                            // ends the last one.
                            out.println("<p><TABLE COLUMN SIZE = 3 >\n");
                            // Keeps the DB_NAME of the most recent SELECT row.
                            String tmpConnName = "";

                            while (rsetQry.next()) {

                                // True once the row has been written as a hidden input, which
                                // skips its visible rendering below.
                                boolean bPrintOption = false;

                                // IF ITEMS ARE TO BE SUPPRESSED FROM THE REPORT, PRINT THEM AS HIDDEN VALUES
                                if (mSuppressElements) {
                                    // Exact, case-sensitive match of PARAM_NAME against each
                                    // suppressed name, stopping at the first match. With duplicate
                                    // names the earlier value wins. For example, a pair sRegion=US
                                    // and a row named sRegion give a hidden input with value US
                                    // and no visible field.
                                    if ((!mNames.isEmpty())) {
                                        for (int x = 0; x < mNames.size(); x++) {
                                            if ((rsetQry.getString("Param_Name")
                                                    .compareTo(mNames.elementAt(x).toString()) == 0)) {
                                                bPrintOption = true;
                                                try {
                                                    out.println(
                                                            printHidden(mNames.elementAt(x).toString(),
                                                                    mValues.elementAt(x).toString()));
                                                    break;
                                                } catch (Exception ex) {
                                                    ex.printStackTrace(System.out);
                                                }
                                            }
                                        }
                                    }
                                }
                                // ELSE CONTINUE PROCESSING AS NORMAL

                                if (!bPrintOption) {
                                    // Dispatches on PARAM_TYPE with exact, case-sensitive values;
                                    // a row whose type matches none of the branches prints
                                    // nothing.
                                    if ((rsetQry.getString("Param_Type")).equals("TITLE")) {
                                        try {
                                            out.println(printTitle(rsetQry));
                                        } catch (Exception ex) {
                                            ex.printStackTrace(System.out);
                                        }
                                    } else if ((rsetQry.getString("Param_Type")).equals("TEXT")) {
                                        try {
                                            String textFieldSQL = null;
                                            String textConnName = null;
                                            Connection _texttmpcon = null;
                                            ResultSet textrsetSQL = null;
                                            Statement textstmt1 = null;

                                            try {
                                                textFieldSQL = rsetQry.getString("Field_SQL");
                                            } catch (Exception exc) {
                                                out.println("Exception getting FieldSql for select from the result set" + exc.toString());
                                                exc.printStackTrace(System.out);
                                            }

                                            if (textFieldSQL != null) {

                                                try {
                                                    InputParams texttmpIn = null;
                                                    textrsetSQL = null;
                                                    // Each such row opens its own connection named by
                                                    // DB_NAME, and the finally below closes it.
                                                    textConnName = rsetQry.getString("DB_NAME");
                                                    _texttmpcon = EMCOConnectionManager.getConnection(textConnName);

                                                    try {
                                                        // A fresh InputParams per row is used only for the
                                                        // VARX1 substitution; if it cannot be built, a
                                                        // message replaces the field.
                                                        texttmpIn = new InputParams(request);
                                                    } catch (Exception excp) {
                                                        out.println("<BR> MCOPLNInputFormGen Exception creating MCOPLNInputParams <BR>" + excp.toString());
                                                        excp.printStackTrace(System.out);
                                                    }
                                                    if (texttmpIn == null) {
                                                        out.println("<BR> texttmpIn is null <BR>");
                                                    } else {
                                                        try {
                                                            // The SQL goes through findNreplace with the VARX1
                                                            // token and the value resolved by getScheduler. A
                                                            // substitution failure is printed, and the query
                                                            // then runs as last assigned.
                                                            textFieldSQL = texttmpIn.findNreplace(textFieldSQL, "VARX1", str_sVARX1);
                                                        } catch (Exception excp) {
                                                            out.println("<BR>Exception using MCOPLNInputParams.findN..<BR>" + excp.toString());
                                                            excp.printStackTrace(System.out);
                                                        }
                                                        try {
                                                            textstmt1 = _texttmpcon.createStatement();
                                                            // The label cell is written before the query runs. A
                                                            // query failure therefore leaves the cell open,
                                                            // followed by the error text.
                                                            out.println("<TR><TD class=formtext>" + rsetQry.getString("Param_Label") + "</TD><TD  class=inputtext>");

                                                            String strName = rsetQry.getString("Param_Name");
                                                            String strSize = rsetQry.getString("Display_Size");
                                                            textrsetSQL = textstmt1.executeQuery(textFieldSQL);
                                                            if (textrsetSQL == null) {
                                                                out.println("<Input type=TEXT name=" + strName
                                                                        + " value=\"" + escapeHtml(rsetQry.getString("Default_Value"))
                                                                        + "\" Size=" + strSize + ">");
                                                            } else if (textrsetSQL.getMetaData().getColumnCount() >= 1) {
                                                                // Moves to the first row. If the query returns no
                                                                // rows, getString(1) throws, and the catch prints a
                                                                // message in place of the input.
                                                                textrsetSQL.next();
                                                                out.println("<Input type=TEXT name=" + strName
                                                                        + " value=\"" + escapeHtml(textrsetSQL.getString(1))
                                                                        + "\" Size=" + strSize + ">");
                                                            }
                                                            out.println("</TD></TR>");
                                                            // Closes early and nulls the statement so the
                                                            // finally does not close it a second time.
                                                            if (textrsetSQL != null) {
                                                                textrsetSQL.close();
                                                                textstmt1.close();
                                                                textstmt1 = null;
                                                            }
                                                        } catch (Exception excInSel) {
                                                            out.println("Exception in select fieldqry processoing" + excInSel.toString());
                                                            excInSel.printStackTrace(System.out);
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    out.println("Exception in Fieldqry processoing" + ex.toString());
                                                    ex.printStackTrace(System.out);
                                                } finally {
                                                    if (textrsetSQL != null) {
                                                        textrsetSQL.close();
                                                        textrsetSQL = null;
                                                    }
                                                    if (textstmt1 != null) {
                                                        textstmt1.close();
                                                        textstmt1 = null;
                                                    }

                                                    // Closes this row's connection whichever way the row
                                                    // ended.
                                                    if (_texttmpcon != null) {
                                                        _texttmpcon.close();
                                                    }
                                                }
                                            } else {
                                                try {
                                                    out.println(printText(rsetQry));
                                                } catch (Exception ex) {
                                                    ex.printStackTrace(System.out);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace(System.out);
                                        }
                                    } else if ((rsetQry.getString("Param_Type")).equals("TEXTAREA")) {
                                        try {
                                            out.println(printTextArea(rsetQry));
                                        } catch (Exception ex) {
                                            ex.printStackTrace(System.out);
                                        }
                                    } else if ((rsetQry.getString("Param_Type")).equals("RADIO")) {
                                        try {
                                            // Only "Y" and "N" are recognised; any other CHECKED
                                            // value prints no radio button.
                                            if ((rsetQry.getString("CHECKED")).equals("Y")) {
                                                out.println(printRadioChecked(rsetQry));
                                            } else if ((rsetQry.getString("CHECKED")).equals("N")) {
                                                out.println(printRadio(rsetQry));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace(System.out);
                                        }
                                    } else if ((rsetQry.getString("Param_Type")).equals("SELECT")) {
                                        InputParams tmpIn = null;
                                        String FieldSQL = null;
                                        ResultSet rsetSQL = null;
                                        Connection _tmpcon = null;

                                        try {
                                            try {
                                                FieldSQL = rsetQry.getString("Field_SQL");
                                            } catch (Exception exc) {
                                                out.println("Exception getting FieldSql for select from the result set" + exc.toString());
                                                exc.printStackTrace(System.out);
                                            }

                                            // The row's connection is opened before FIELD_SQL is
                                            // checked, so it is opened even for a null query. The
                                            // finally at the end of this branch closes it.
                                            tmpConnName = rsetQry.getString("DB_NAME");
                                            _tmpcon = EMCOConnectionManager.getConnection(tmpConnName);

                                            if (FieldSQL != null) {


                                                try {
                                                    tmpIn = new InputParams(request);
                                                } catch (Exception excp) {
                                                    out.println("<BR> MCOPLNInputFormGen Exception creating MCOPLNInputParams <BR>" + excp.toString());
                                                    excp.printStackTrace(System.out);
                                                }
                                                if (tmpIn == null) {
                                                    out.println("<BR> tmpIn is null <BR>");
                                                } else {
                                                    try {
                                                        // Same VARX1 substitution as the TEXT branch, using
                                                        // the same resolved value.
                                                        FieldSQL = tmpIn.findNreplace(FieldSQL, "VARX1", str_sVARX1);

                                                    } catch (Exception excp) {
                                                        out.println("<BR>Exception using MCOPLNInputParams.findN..<BR>" + excp.toString());
                                                        excp.printStackTrace(System.out);
                                                    }
                                                    Statement stmt1 = null;
                                                    try {
                                                        try {
                                                            stmt1 = _tmpcon.createStatement();
                                                        } catch (SQLException ex) {
                                                            ex.printStackTrace(System.out);
                                                        }



                                                        // "Y" gives a three-row multi-select list and "N" a
                                                        // single-choice drop-down; the match ignores case.
                                                        String sMultiple = rsetQry.getString("MULTIPLE_VALUES");
                                                        if (sMultiple.equalsIgnoreCase("Y")) {
                                                            out.println("<TR><TD class=formtext>" + rsetQry.getString("Param_Label") + "</TD><TD class=inputtext>"
                                                                    + "<Select SIZE=3 MULTIPLE Name=\"" + rsetQry.getString("Param_Name") + "\">\n");
                                                        } else if (sMultiple.equalsIgnoreCase("N")) {
                                                            out.println("<TR><TD class=formtext>" + rsetQry.getString("Param_Label") + "</TD><TD  class=inputtext>"
                                                                    + "<Select Name=\"" + rsetQry.getString("Param_Name") + "\">\n");
                                                        }

                                                        rsetSQL = stmt1.executeQuery(FieldSQL);
                                                        if (rsetSQL != null) {
                                                            // Column 1 becomes the option value and column 2 the
                                                            // shown text, both escaped; for example the row
                                                            // ("10", "East") gives an option with value "10"
                                                            // showing East.
                                                            while (rsetSQL.next()) {
                                                                out.println("<OPTION VALUE = \"" + escapeHtml(rsetSQL.getString(1)) + "\">" + escapeHtml(rsetSQL.getString(2)) + "</OPTION>");
                                                            }
                                                        }
                                                        out.println("</SELECT></TD></TR>");
                                                        // Result set and statement are closed and nulled
                                                        // here so the finally does not close them again
                                                        // after a normal run.
                                                        if (rsetSQL != null) {
                                                            rsetSQL.close();
                                                            rsetSQL = null;


                                                        }

                                                        if (stmt1 != null) {
                                                            stmt1.close();
                                                            stmt1 = null;


                                                        }

                                                    } catch (Exception excInSel) {
                                                        out.println("Exception in select fieldqry processoing" + excInSel.toString());
                                                        excInSel.printStackTrace(System.out);
                                                    }  finally {
                                                        if (rsetSQL != null) {
                                                            rsetSQL.close();
                                                            rsetSQL = null;
                                                        }
                                                        if (stmt1 != null) {
                                                            stmt1.close();
                                                            stmt1 = null;

                                                        }
                                                    }
                                                }

                                            } else {
                                                // A SELECT row without FIELD_SQL prints this message
                                                // in place of the list.
                                                out.println("FIELD SQL is NULL");
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace(System.out);
                                        } finally {
                                            if (_tmpcon != null) {
                                                _tmpcon.close();
                                            }
                                        }
                                    } else if ((rsetQry.getString("Param_Type")).equals("CHECKBOX")) {
                                        // Same Y/N rule as radio buttons: other CHECKED values
                                        // print nothing.
                                        if ((rsetQry.getString("CHECKED")).equals("Y")) {
                                            out.println(printCheckBoxChecked(rsetQry));
                                        } else if ((rsetQry.getString("CHECKED")).equals("N")) {
                                            out.println(printCheckBox(rsetQry));
                                        }
                                    }
                                }
                            }
                            // Closes the field table, or the last table that printTitle opened.
                            out.println("</TABLE>");
                        }
                    } catch (Exception ex1) {
                        out.println(ex1.toString());
                        ex1.printStackTrace(System.out);
                    } finally {
                        // Runs however the loop ended, including after a failure part way through
                        // the rows.
                        if (stmt != null) {
                            stmt.close();
                        }

                        if (rsetQry != null) {
                            rsetQry.close();
                        }
                    }

                    // These fixed hidden fields go with every submit. sReportGrpId carries the
                    // header's Report_Id, which is 0 when no header row was found.
                    out.println("<INPUT TYPE=\"hidden\" name=\"sGlobalName\" value =\"US\">");
                    out.println("<INPUT TYPE=\"hidden\" name=\"sSubLedger\" value = 1 >");
                    out.println("<INPUT TYPE=\"hidden\" name=\"sReportGrpId\" value= " + ReportId + " >");
                    out.println("<INPUT TYPE=\"hidden\" name=\"operation\" value= 31 >");
                    out.println("<HR SIZE=4 align=left width=504>\n");
                    out.println("<TABLE>\n");
                    out.println("<TR><TD class=button><INPUT TYPE=\"Reset\" value=\"Reset\"></TD>\n");
                    out.println("<TD class=button><INPUT TYPE=\"Submit\" Name=\"submit\" value=\"Submit\"></TD></TR>\n");
                    out.println("</TABLE>\n");
                    out.println("</FORM>");

                    // footer_out
                    try {
                        // Uses the same HFInfo as the page header; a footer failure is printed
                        // into the page.
                        EMCOUserInterface.printFooter(out, HFInfo);
                    } catch (Exception e) {
                        out.println("<br>Problem with footer_out: " + e.toString());
                        e.printStackTrace(System.out);
                    }
                }
            } catch (Exception excp) {
                out.println("<BR>Exception generating inputform " + excp.toString());
                excp.printStackTrace(System.out);
            } finally {
                // The main connection is closed on every path that got this far, and a close
                // failure is printed instead of thrown.
                try {
                    if (_oracon != null) {
                        _oracon.close();
                    }
                } catch (Exception exc) {
                    out.println("<BR>Exception releasing dbconnection" + exc.toString());
                    exc.printStackTrace(System.out);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace(System.out);
        } finally {
            // Flushes every message, including those written before an early return, because a
            // return inside the try still runs this finally.
            if (out != null) {
                out.flush();
            }
        }
    }

    /**
     * Name and value are both escaped. The hidden input is wrapped in a table row so it fits
     * inside the field table.
     */
    private String printHidden(String sname, String svalue) {
        try {
            return "<TR><TD class=inputtext><Input Name=\"" + escapeHtml(sname) + "\" Type=\"HIDDEN\" Value=\"" + escapeHtml(svalue) + "\"></TD></TR>\n";
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return "Exception while printing Hidden Fields" + e.toString();
        }
    }

    /**
     * A null DEFAULT_VALUE gives an input with no Value attribute; otherwise the default is
     * escaped into it. On failure the error text is returned and printed as if it were markup.
     */
    private String printText(ResultSet rsetQry) {
        try {
            String strVal = rsetQry.getString("Default_Value");
            String strReturn = "";
            if (strVal == null) {
                strReturn = "<TR><TD class=formtext>" + rsetQry.getString("Param_Label") + "</TD><TD class=inputtext>"
                        + "<Input Name=\"" + rsetQry.getString("Param_Name") + "\" Type=\"Text\" Size=" + rsetQry.getString("Display_Size") + "></TD></TR>\n";
            } else {
                strReturn = "<TR><TD class=formtext>" + rsetQry.getString("Param_Label") + "</TD><TD class=inputtext>"
                        + "<Input Name=\"" + rsetQry.getString("Param_Name") + "\" Type=\"Text\" Value=\"" + escapeHtml(rsetQry.getString("Default_Value")) + "\" Size=" + rsetQry.getString("Display_Size") + "></TD></TR>\n";
            }
            return strReturn;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return "1 SQL statement in error" + e.toString();
        }
    }

    /**
     * Fills the field with the current time as formatted by Date.toString.
     */
    private String printDate(ResultSet rsetQry) {
        try {
            Date myDate = new Date();
            return "<TR><TD class=formtext>" + rsetQry.getString("Param_Label") + "</TD><TD class=inputtext>"
                    + "<Input Name=\"" + rsetQry.getString("Param_Name") + "\" Type=\"Text\" Value=\"" + myDate + "\" Size=" + rsetQry.getString("Display_Size") + "></TD></TR>\n";
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return "1 SQL statement in error" + e.toString();
        }
    }

    /**
     * Writes an input element with Type "TextArea" carrying the escaped default value and
     * DISPLAY_SIZE as its size.
     */
    private String printTextArea(ResultSet rsetQry) {
        try {
            return "<TR><TD class=formtext>" + rsetQry.getString("Param_Label") + "</TD><TD class=inputtext>"
                    + "<Input Name=\"" + rsetQry.getString("Param_Name") + "\" Type=\"TextArea\" Value=\"" + escapeHtml(rsetQry.getString("Default_Value"))
                    + "\" Size = " + rsetQry.getString("Display_Size") + "></TD></TR>\n";
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return "2 SQL statement in error" + e.toString();
        }
    }

    /**
     * Closes the current table, prints the label as an H3 heading in a table of its own, then
     * opens a new table. Later rows continue in the new table, which the close after the loop
     * ends.
     */
    private String printTitle(ResultSet rsetQry) {
        try {
            return "</table>"+
	    	   "<table><TR><TD><H3>" + rsetQry.getString("Param_Label") + "</H3>"
                    +"</TD></TR>"+
		   "</table><table column size=3>\n";
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return "3 SQL statement in error" + e.toString();
        }
    }

    /**
     * The input has no value attribute; the label follows the button in the same cell.
     */
    private String printRadio(ResultSet rsetQry) {
        try {
            return "<TR><TD class=inputtext><Input Name=\"" + rsetQry.getString("Param_Name") + "\" Type=\"Radio\">"
                    + rsetQry.getString("Param_Label") + "</TD></TR>\n";
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return "5 SQL statement in error" + e.toString();
        }
    }

    /**
     * Same markup as printRadio with CHECKED added, so the button starts selected.
     */
    private String printRadioChecked(ResultSet rsetQry) {
        try {
            return "<TR><TD class=inputtext><Input Name=\"" + rsetQry.getString("Param_Name") + "\" Type=\"Radio\" CHECKED >"
                    + rsetQry.getString("Param_Label") + "</TD></TR>\n";
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return "5 SQL statement in error" + e.toString();
        }
    }

    /**
     * The input has no value attribute; the label follows the box in the same cell.
     */
    private String printCheckBox(ResultSet rsetQry) {
        try {
            return "<TR><TD class=inputtext><Input Name=\"" + rsetQry.getString("Param_Name") + "\" Type=\"CheckBox\">"
                    + rsetQry.getString("Param_Label") + "</TD></TR>\n";
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return "6 SQL statement in error" + e.toString();
        }
    }

    /**
     * Same markup as printCheckBox with CHECKED added, so the box starts ticked.
     */
    private String printCheckBoxChecked(ResultSet rsetQry) {
        try {
            return "<TR><TD class=inputtext><Input Name=\"" + rsetQry.getString("Param_Name") + "\" Type=\"CheckBox\" CHECKED >"
                    + rsetQry.getString("Param_Label") + "</TD></TR>\n";
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return "6 SQL statement in error" + e.toString();
        }
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes, one character at
     * a time. For example, a<"b"> becomes a&lt;&quot;b&quot;&gt;, and an existing "&amp;" becomes
     * "&amp;amp;". A null input returns null, which string concatenation prints as "null".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns user_id when at least one dss_system_items row has a planner_code equal to it
     * (ignoring case), otherwise "%". For example, a count of 3 for "abc" returns "abc", and a
     * count of 0 returns "%". A null connection returns strDefault unchanged. If the query fails,
     * the value set before it is returned.
     */
    private String getScheduler(Connection oraCon, String user_id, String strDefault)
            throws SQLException {

        ResultSet rset = null;
        PreparedStatement stmt = null;

        String str_sVARX1 = strDefault;

        if (oraCon == null) {
            return strDefault;
        } else if (strDefault.length() == 0) {
            if (user_id.length() == 0) {
                str_sVARX1 = "%";
            } else
                str_sVARX1 = user_id;
        }

        try {
            int nScheds = 0;
            String strSchedQuery =
                    " Select count(*) numScheds from dss_system_items where upper(planner_code) = upper(?)";

            stmt = oraCon.prepareStatement(strSchedQuery);

            Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();

            // Same rule as in generateForm: a missing or blank FETCH_SIZE, or a value of 10 or
            // less, becomes 200.
            int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null
                    && !lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
                    ? Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim()) : 0;

            if (fetchSize > 10) {
                stmt.setFetchSize(fetchSize);
            } else {
                fetchSize = 200;
                stmt.setFetchSize(fetchSize);
            }

            // The user id is bound as a parameter instead of being joined into the SQL text.
            stmt.setString(1, user_id);
            rset = stmt.executeQuery();
            // count(*) yields exactly one row, so the loop reads a single count.
            while (rset.next()) {
                nScheds = rset.getInt("numScheds");
            }

            if (nScheds > 0) {
                str_sVARX1 = user_id;
            } else
                str_sVARX1 = "%";
        } catch (Exception except) {
            except.printStackTrace(System.out);
        } finally {
            // Close failures are thrown as SQLException to the caller, which prints them and keeps
            // "%".
            if (stmt != null) {
                stmt.close();
            }
            if (rset != null) {
                rset.close();
            }
        }

        return str_sVARX1;
    }
}
