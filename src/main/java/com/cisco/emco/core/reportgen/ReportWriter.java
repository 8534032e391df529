/*
 * Renders a report group as an HTML page. generateReport checks the caller's profile, reads the
 * group header and its enabled detail rows over the connection named at construction, and checks
 * the group's resource permission. It then prints the page header, link script and heading, and
 * calls print_report for each detail of type R. print_report loads that report's SQL, columns and
 * subtotal/average rules over the same connection, runs the SQL on the connection the detail
 * names, and writes fixed-width rows with break suppression, link forms, group totals and a grand
 * total. mConn, mSubtotal and mAverage are shared across those calls, and mEntryFlag decides
 * whether print_report closes mConn.
 */
package com.cisco.emco.core.reportgen;

import com.cisco.emco.core.auth.EMCOSiteMinderUtils;
import com.cisco.emco.core.auth.EMCOUserProfile;
import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.servlet.EMCOUserInterface;
import com.cisco.emco.core.servlet.HeaderFooterInfo;
import com.cisco.emco.core.utils.ApplicationPropertiesManager;
import com.cisco.emco.core.utils.PropertiesManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ReportWriter{
    /**
     * Padding source for padd_text, which takes substrings of this run of spaces. For non-null
     * text, a pad longer than this string makes substring throw; padd_text catches that and
     * returns the unpadded text plus one space.
     */
    private static String mSpace ="                                                                                                                                      ";
    /**
     * Loaded once in the constructor; generateReport reads the RGBREADCRUMBTEXT and
     * RGBREADCRUMBURL keys from it for the breadcrumbs. If loading throws, this initial empty set
     * stays, and those keys come back as null.
     */
    private Properties  mProps          = new Properties(); 
    private String      mConnName       = "";
    /**
     * Names the entry point that is running. generateReport sets it to "generateReport" and
     * nothing in this class resets it. Every print_report call made from there therefore leaves
     * mConn open for the next report; from any other entry point, print_report closes mConn in its
     * finally block.
     */
    private String      mEntryFlag      = "";
    /**
     * Metadata connection, opened from mConnName by generateReport and reused by print_report,
     * which opens it itself only while it is still null. generateReport's finally block closes it.
     */
    private Connection  mConn           = null;
    /**
     * Connection named by the detail row's Db_Name, used only to run the report SQL. print_report
     * opens a new one for each report and closes it in its finally block.
     */
    private Connection  mTmpConn        = null;
    /**
     * Holds subtotal rules and running sums. print_report registers each report's SUBTOTAL rules
     * here, and nothing in this class clears them, so rules and sums carry from one report of the
     * group to the next.
     */
    Subtotal            mSubtotal;
    /**
     * Same role as mSubtotal for AVG rules. The average values it returns are read per break, and
     * each added value is paired with the row's position in its group.
     */
    Average             mAverage;

    /**
     * Stores the connection name and prepares shared state; no database work happens until
     * generateReport. An exception while loading properties is printed to standard output and
     * swallowed rather than thrown to the caller.
     */
    ReportWriter(String connectionName)
    {
        // Until generateReport replaces this value, it makes print_report close mConn when it
        // finishes.
        mEntryFlag = "Constructor";

        try 
        {
            mConnName = connectionName;
            mSubtotal = new Subtotal(); // we need these subtotals for all the subrequests - hence global
            mAverage  = new Average();
            mProps = PropertiesManager.getProperties("EMCOCoreServices.properties", true);  
        }
        catch (Exception ex) 
        {
            ex.printStackTrace(System.out);
        }
    }

    /**
     * Renders the whole page for the group given in the sReportGrpId request parameter. The steps
     * run in a fixed order: profile check, metadata connection, group header query, page header
     * and authorization, detail query with one print_report call per enabled report, then the
     * footer. Errors are mostly printed to standard output and to the page rather than thrown. The
     * finally block closes stmt and mConn and flushes the writer on every path past the profile
     * check.
     */
    void generateReport(HttpServletRequest request, HttpServletResponse response) 
        throws  ServletException, IOException
        
    {         
        // Collects diagnostic text: the per-detail ReportId, ObjectType and Db_Name lines and some
        // error notes. It reaches the page only when the rsetGrp or GroupsReps handler prints it.
        StringBuffer    sOut            = new StringBuffer();
        // All page output goes through this writer on the response's byte stream. It is flushed in
        // the finally block below or in the outer catch, and is not closed here.
        PrintWriter     out             = new PrintWriter(response.getOutputStream());
        
        EMCOUserProfile userProfile            = null;
        mEntryFlag = "generateReport";
        String  userName            = null;
        String  userType            = null;
        String  userOrg             = null;
        String  userID              = null;

        try 
        {
               // The container-authenticated user name keys the profile lookup. Without a profile,
               // the method returns before anything is written or flushed, so the page stays
               // empty.
               userID = request.getRemoteUser();
           
               userProfile = EMCOUserProfile.getUserProfile(userID);
                
               if (userProfile == null)
               {
                  System.out.println("No user profile.");
                  return;
               }
                   
               userName = userProfile.getUserid();
               userType = userProfile.getUsertype();
               userOrg = userProfile.getOrganization();
        }    
        catch(Exception e) 
        {
               // A failed lookup is reported on the page but does not stop rendering; the report
               // group is still processed.
               e.printStackTrace(System.out);
               out.println("<br>Problem retrieving user profile: "+e);
        }

        
    
        // the main set of result sets and values
        InputParams     inParams       = null;
        Statement       stmt            = null;
        int             ReportGrpId    = 0;
        int             ReportId       = 0;
        String          ObjectType     = "";
        String          DbName         = "";
        ResultSet       rsetGrp        = null;
        String          PrintHeading   = "";
        String          ReportName     = "";
        String          ResourceName   = "";
        String          SupportName    = "";
        String          SupportURL     = "";
        String          McoApplogCode  = "";
        
        ResultSet       rsetGrpRep     = null;
        HeaderFooterInfo HFInfo    = null;

        try
        { 
            // InputParams captures the request here. print_report later uses it to rewrite each
            // report's SQL, bind its parameters and fill URL templates.
            inParams        = new InputParams(request);   
            // A missing group id throws an exception whose message the outer handler prints to the
            // page. A non-numeric id fails in parseInt, and the outer handler prints that
            // exception's text instead.
            String          GrpId   = request.getParameter("sReportGrpId");
            if (GrpId  == null)
            {
                throw new Exception("Your request could not be processed. [Err:NullReportGrpId] Please click on the help link on the toolbar.<br>");
            }
            ReportGrpId     = Integer.parseInt(GrpId);


            // Reads the group header. The nvl defaults matter downstream: a null resource_name
            // becomes NONE, which always fails the authorization test, and null image URLs become
            // a single space. The id is appended as its parsed int value between quotes.
            StringBuffer    RepGroupsQuery  = new StringBuffer();
            RepGroupsQuery.append(" Select Report_Name \n");
            RepGroupsQuery.append(" , banner_Gif_File_Name \n");
            RepGroupsQuery.append(" , nvl(banner_Gif_Url, ' ') banner_Gif_Url \n");
            RepGroupsQuery.append(" , strip_Gif_File_Name \n");
            RepGroupsQuery.append(" , nvl(strip_Gif_Url, ' ') strip_Gif_Url \n");
            RepGroupsQuery.append(" , nvl(Support_URL, 'support@reports.example') Support_URL \n");
            RepGroupsQuery.append(" , Support_Name \n");
            RepGroupsQuery.append(" , nvl(resource_name, 'NONE') resource_name \n");
            RepGroupsQuery.append(" , Update_Date \n");
            RepGroupsQuery.append(" , mco_applog_code \n");
            RepGroupsQuery.append(" From erp_pln_Group_Headers \n");           
            RepGroupsQuery.append(" Where Report_Group_Id = '");
            RepGroupsQuery.append(ReportGrpId);
            RepGroupsQuery.append("'\n");  
            
            try
            {
                // HFInfo is filled in after the header query and reused for the footer once the
                // reports are done.
                HFInfo = new HeaderFooterInfo();
                rsetGrp = null;
                try {
                // If the metadata connection cannot be opened, the reason is printed and the
                // method returns; the finally block still runs and flushes the writer.
                mConn = EMCOConnectionManager.getConnection(mConnName);
                    
                    
                }
                catch (Exception ex) 
                {
                       ex.printStackTrace(System.out);
                       String msg = "ReportWriter.generateReport could not open DB connection, Exception during getConnection. ";
                       out.println(msg + " Connection: " + (mConnName));
                       out.println("<BR>");
                       out.println(ex.toString());
                       return;
                }

                
                try {
                    // If no statement can be created, stmt stays null, the next block only logs
                    // that, and rsetGrp stays null.
                    stmt = mConn.createStatement();                                      
                } catch (SQLException ex) {
                    ex.printStackTrace(System.out);
                } 
                  try {
                 if (stmt != null) {
                     Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties() ;
                     // Fetch-size rule used before every query in this class. FETCH_SIZE is read
                     // from the application properties and trimmed; absent or blank counts as 0,
                     // and anything up to 10 is replaced by 200. For example, "50" gives 50, "8"
                     // gives 200 and no setting gives 200. A non-numeric value throws
                     // NumberFormatException, which the SQLException handler here does not catch.
                     int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null
                           && !lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
                      ? Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim()) : 0 ;
                     if (fetchSize > 10) {
                        stmt.setFetchSize(fetchSize);
                     }
                     else {
                       fetchSize = 200;
                       stmt.setFetchSize(fetchSize);
                     }
             rsetGrp = stmt.executeQuery(RepGroupsQuery.toString());
             
                  } else { System.out.println("stmt was null"); }
                } catch (SQLException ex) {
                     ex.printStackTrace(System.out);
                } 
                
                try
                {
                    // Only the last matching row's values are kept. If no row matches, ReportName
                    // and ResourceName stay empty strings. An empty ResourceName is not NONE, so
                    // the authorization test below still calls hasResource with it.
                    while (rsetGrp.next()) {
                        ReportName          = rsetGrp.getString("Report_Name");
                        ResourceName        = rsetGrp.getString("resource_name");
                        SupportName         = rsetGrp.getString("Support_Name");
                        SupportURL          = rsetGrp.getString("Support_URL");
                        McoApplogCode       = rsetGrp.getString("mco_applog_code");
                    }
                    try
                    {
                        try
                        {
                            // The breadcrumb text is the configured prefix followed by the report
                            // name, comma-separated; the URL list comes from a single property. A
                            // failure here is logged, and rendering continues without a header.
                            HFInfo.setPageType("standard");
                            HFInfo.setHeaderTitle(ReportName);
                            HFInfo.setHttpRequest(request);
                            HFInfo.setNavlinks(mProps.getProperty("RGBREADCRUMBTEXT") + "," + ReportName);
                            HFInfo.setNavurls(mProps.getProperty("RGBREADCRUMBURL"));
                            EMCOUserInterface.printHeader(out, HFInfo);
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace(System.out);
                        }
                        
                        // Authorization gate: the group must name a resource and the user must
                        // hold it, and only then is the link script printed. Otherwise the
                        // statement and connection are closed and a refusal message replaces the
                        // reports. The finally block closes them again, which JDBC defines as
                        // having no effect on objects that are already closed.
                        if(!ResourceName.equals("NONE") && EMCOSiteMinderUtils.hasResource(request,ResourceName))
                            print_Script(out);      
                        else
                        {
                            if (stmt != null) {
                               stmt.close();
                            }
                            mConn.close();
                            out.println("MCO Authorization Failed. Proper authorization is required for this area.");
                            return;
                        }
                    }                        
                    catch(Exception e)
                       {
                            e.printStackTrace(System.out);
                            out.println("<br>In print_header: "+e);
                       }
               
                    try
                    {                    
                       out.println("<br>");
                       // Section heading titled with the group's report name, placed under the
                       // page header after a line break.
                       EMCOUserInterface.printSectionHeading(out, ReportName, request);
                    }    
                    catch(Exception e)
                       {
                            e.printStackTrace(System.out);
                            out.println("Problem with printTitle:" + e);
                       }
               
                // Starting colour parity for each report, flipped after each rendered report so
                // that consecutive reports begin on alternating row colours. For example, the
                // first report starts with 0, so its first row is white (#FFFFFF); the second
                // starts with 1, so its first row is grey (#F0F0F0).
                int colorToggle = 0;
                try
                {                   
                    // Lists the group's enabled reports in Sequence_Number order, which is the
                    // order they appear on the page.
                    StringBuffer GroupsReps = new StringBuffer();
                    GroupsReps.append(" Select Report_Id \n");
                    GroupsReps.append("      , Object_Type \n");
                    GroupsReps.append("      , Db_Name \n");
                    GroupsReps.append(" From erp_pln_group_details\n");         
                    GroupsReps.append(" Where Report_Group_Id = \n");
                    GroupsReps.append(ReportGrpId);
                    GroupsReps.append(" and Enabled = 'Y' ");
                    GroupsReps.append(" order by Sequence_Number ");
                    
                    try
                    {                 
                         Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties() ;
                         int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null
                               && !lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
                                ? Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim()) : 0 ;

                      if (fetchSize > 10) {
                         stmt.setFetchSize(fetchSize);
                      }
                      else {
                        fetchSize = 200;
                        stmt.setFetchSize(fetchSize); 
                      }
                       // Running a new query on the same Statement implicitly closes rsetGrp, as
                       // JDBC requires, so the later rsetGrp.close() has nothing left to release.
                       rsetGrpRep = stmt.executeQuery(GroupsReps.toString());                
                    }                                    
                     catch(Exception ex)
                     {
                        ex.printStackTrace(System.out);
                     }
                     // One iteration per enabled detail. The ReportId, ObjectType and Db_Name
                     // lines go into sOut only, so they reach the page only if a later handler
                     // prints sOut.
                     while(rsetGrpRep.next())
                     {
                         ReportId = rsetGrpRep.getInt("Report_Id"); 
                         ObjectType = rsetGrpRep.getString("Object_Type");
                         DbName = rsetGrpRep.getString("Db_Name"); 
                         try
                         {
                                                
                            sOut.append("ReportId: "+ReportId+"<BR>");
                            sOut.append("ObjectType: "+ObjectType+"<BR>");
                            sOut.append("Db_Name: "+DbName+"<BR>");

                            // Only object type R is rendered; any other type is skipped without
                            // output. Each R report goes through print_report with Db_Name as the
                            // connection for its SQL, while the shared subtotal and average state
                            // carries over.
                            if( ObjectType.equals("R"))
                            {
                                try
                                {
                                    print_report(request, out, inParams, ReportId, DbName, colorToggle);
                                    
                                    if (colorToggle==1) 
                                        colorToggle=0;
                                    else 
                                        colorToggle=1;
                                }
                                catch(ServletException ex)
                                {
                                    ex.printStackTrace(System.out);
                                }
                            }
                         }                   
                         catch(Exception e)
                         {
                            e.printStackTrace(System.out);
                            // A failure inside one detail is printed, and the loop moves on to the
                            // next detail.
                            out.println("<br>In rsetGrpRep: "+e);
                         }                                     
                     }  
                }
               catch(Exception ex)
               {
                    // A failure building or running the detail query prints sOut, including the
                    // debug lines of the details already seen, then starts a fresh buffer.
                    ex.printStackTrace(System.out);
                           sOut.append("In GroupsReps: "+ex.toString());
                           out.println(sOut.toString());          
                           sOut = new StringBuffer();
               }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace(System.out);
                    sOut.append("In rsetGrp: "+ex.toString());
                    out.println(sOut.toString());
                }

                // These closes come after all details are processed and before the footer is
                // written.
                rsetGrp.close();            
                rsetGrpRep.close();
                stmt.close();

                try
                { 
                    // The footer reuses the HFInfo that was filled for the header.
                    EMCOUserInterface.printFooter(out, HFInfo);
                } 
                catch(Exception e)
                   {
                        e.printStackTrace(System.out);
                        out.println("<br>Problem with footer_out: "+e);
                   }
            }
            catch(SQLException ex)
               {
                    ex.printStackTrace(System.out);
                    sOut.append("In getGroups: "+ex.toString());
               }
            catch(Exception e)
               {
                    e.printStackTrace(System.out);
                    sOut.append("Generic Exception thrown in MCOPLNReportWriter");                                
               }
        } 
        catch(Exception ex)
           {
                // Handles the missing-group exception and anything else not caught further in. Its
                // text goes to the page, and the writer is flushed at once.
                ex.printStackTrace(System.out);
                out.println(ex.toString());
                out.flush();
           }
        finally
           {
               try
               {
                   // Runs on every path past the profile check, including the early returns after
                   // a failed connection and a failed authorization. The metadata statement and
                   // connection are released here at the latest.
                   if (stmt != null)
                   {
                       stmt.close();
                   }
               }
               catch(SQLException ex)
               {
                   ex.printStackTrace(System.out);
               } 
                if(mConn != null)
                {   
                    try
                    {   
                        mConn.close();
                    }
                    catch (SQLException closeEx) 
                    {
                        closeEx.printStackTrace();
                    }
                }          
                out.flush();
           }
  }
            
         
    /**
     * Renders one report into out. Metadata is read through mConn in a fixed order: column count,
     * SQL and title, compute rules, column layout. The count sizes the per-column arrays, and the
     * compute rules decide whether subtotal and average tracking run. The report SQL then runs on
     * a connection named by dbConn, each row is written as a preformatted line, and a grand-total
     * line follows. colorToggle sets the first row's background; it is a copy, so generateReport
     * does its own flipping.
     */
    private void print_report(HttpServletRequest request, PrintWriter out, InputParams inParams, int ReportId, String dbConn, int colorToggle)
        throws ServletException
    {
    
     Statement   stmt            = null;
     PreparedStatement stmt2     = null;
     StringBuffer    sOut            = new StringBuffer();

     try
        {
            // Printed in place of rows when the report SQL returns nothing.
            String strNoRecordsMsg="<BR> Please try again.";
            strNoRecordsMsg += " Did not find any matching records, satisfying your search criteria."; 
               
            // Fixed bound for the two URL arrays only. The other per-column arrays are sized from
            // the count query below, so the column layout supports at most MaxColumns columns.
            final int           MaxColumns = 80;
            int                 NoOfColumns = 0;   
            int                 n           = 0;
            int                 i           = 0;
            String          UrlLink[]              = new String[MaxColumns];
            String          UrlParams[]            = new String[MaxColumns];
                                    
            /* These deal with report headers */
                    String  PrintHeading        = "N";
                    String  ReportTitle         = "";
                    String  rowColor            = "";
                    String  sumColor            = "";
                    String  ReportQuery         = "";

                    int     totalCount          = 0;
                    ResultSet rset              = null;
                    ResultSet rsetQry           = null;
                    ResultSet rsetHdr           = null;
                    ResultSet rsetcount         = null;
                    ResultSet dataOrg           = null;
                    
                    DecimalFormat dfDefault = new DecimalFormat(",#0.0#");

                    boolean     bSubtotalFlag       = false; 
                    boolean     bAverageFlag        = false;  
                    
                    /* column count query */
                    String sColumnCountQry    = "select count(*) cnt from erp_pln_report_details where report_id = ";

                    /* Report Headers query */
                    StringBuffer    RepHeaderQuery  = new StringBuffer();

                     
                    // count(*) over the report's detail rows gives the number of columns, which
                    // later becomes the length of the per-column arrays.
                    sColumnCountQry += ReportId;
                    
                    RepHeaderQuery.append("Select Report_Sql \n");
                    RepHeaderQuery.append("    ,  nvl(Report_Title, ' ') Report_Title\n");
                    RepHeaderQuery.append("    ,  Print_Heading\n");
                    RepHeaderQuery.append(" From erp_pln_report_headers ");
                    RepHeaderQuery.append(" Where Report_id = '");
                    RepHeaderQuery.append(ReportId);
                    RepHeaderQuery.append("'\n");
                    
                    // When called from generateReport, the metadata connection is already open and
                    // is reused; otherwise it is opened here. If that fails, the method prints why
                    // and returns, and its finally block finds no statements to close.
                    if (mConn == null)
                    {    
                        try
                        {
                            mConn = EMCOConnectionManager.getConnection(mConnName);
                        }
                        catch (Exception ex) 
                        {
                            ex.printStackTrace(System.out);
                            String msg = "ReportWriter could not open DB connection, Exception during getConnection. ";
                            out.println(msg + " Connection: " + (mConnName));
                            out.println("<BR>");
                            out.println(ex.toString());
                            return;
                        }
                    }
                    
                    try
                    { 
                        // One statement serves the count and header queries in turn. It is closed
                        // and replaced before the compute query.
                        stmt = mConn.createStatement();

                        try
                        {
                            try
                            {
                                // total column count query
                                Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties() ;
                            int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null
                                  && !lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
                                   ? Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim()) : 0 ;
                            if (fetchSize > 10) {
                               stmt.setFetchSize(fetchSize);
                            }
                            else 
                            {
                                fetchSize = 200;
                                stmt.setFetchSize(fetchSize);
                            }
                                // Same fetch-size rule as in generateReport. count(*) without
                                // grouping yields exactly one row.
                                rsetcount = stmt.executeQuery(sColumnCountQry);
                            }
                            catch(SQLException ex)
                            {
                            ex.printStackTrace(System.out);
                            }

                                                        while(rsetcount.next())
                            {
                                totalCount = rsetcount.getInt("cnt");
                            }
                                                        
                            try
                            {
                                // header query
                                Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties() ;
                       int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null
                                     && !lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
                           ? Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim()) : 0 ;
                              if (fetchSize > 10) {
                              stmt.setFetchSize(fetchSize);
                              }
                              else {
                                fetchSize = 200;
                                    stmt.setFetchSize(fetchSize);
                              }

                                // Executing the header query on the same statement implicitly
                                // closes rsetcount, as JDBC requires, so rsetcount needs no
                                // explicit close.
                                rsetQry = stmt.executeQuery(RepHeaderQuery.toString());
                            }
                            catch(SQLException ex)
                            {
                            ex.printStackTrace(System.out);
                            }

                            // The header supplies the SQL text, the Print_Heading flag and the
                            // title. Without a header row they keep their defaults: an empty
                            // query, N (no heading line) and an empty title.
                            while(rsetQry.next())
                            {
                                 ReportQuery      = rsetQry.getString("Report_Sql");
                                 PrintHeading     = rsetQry.getString("Print_Heading");
                                         ReportTitle      = rsetQry.getString("Report_Title");
                            }                    
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace(System.out);
                            sOut.append("In RepHeaderQuery: "+ex.toString());
                                        out.println(sOut.toString());
                        }

                        if (rsetQry != null)
                            rsetQry.close();
                        stmt.close();

                        /* get compute details */
                        try
                        {
                            StringBuffer qry = new StringBuffer();
                            stmt = mConn.createStatement();
                            // Compute rules: each row carries a function name and two column
                            // names, which are passed to the accumulators as on-column then
                            // of-column.
                            qry.append("SELECT function Function, of_column ofColumn, on_column onColumn  FROM erp_pln_compute_details WHERE Report_id = ");
                                    qry.append(ReportId);
                            Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties() ;
                   int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null
                                     && !lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
                           ? Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim()) : 0 ;
                           if (fetchSize > 10) {
                              stmt.setFetchSize(fetchSize);
                           }
                           else {
                             fetchSize = 200;
                             stmt.setFetchSize(fetchSize);
                           }

                            dataOrg = stmt.executeQuery(qry.toString());

                             if (dataOrg != null)
                            {     
                                String  stronColumn = "";
                                String  strofColumn = "";
                                String  strFunction = "";

                                try
                                {
                                    while(dataOrg.next())
                                    {
                                        try
                                        {
                                            stronColumn = dataOrg.getString("onColumn");
                                            strofColumn = dataOrg.getString("ofColumn");
                                            strFunction = dataOrg.getString("Function");


                                            // Only SUBTOTAL and AVG are recognised; other function
                                            // names are ignored. A row whose function is null
                                            // throws inside the per-row try and is skipped.
                                            if(strFunction.compareTo("SUBTOTAL") == 0)
                                            {
                                                mSubtotal.addToVector(stronColumn, strofColumn);
                                            }
                                            else if(strFunction.compareTo("AVG") == 0)
                                            {
                                                        mAverage.addToVector(stronColumn, strofColumn);
                                            }
                                        }
                                        catch(Exception ex)
                                        {     
                                            ex.printStackTrace(System.out);
                                        }
                                    }

                                    // checkVectors decides whether any rule took effect, and these
                                    // two flags gate all later subtotal and average work in this
                                    // call. Because the accumulators are shared, rules registered
                                    // by an earlier report of the group also count here.
                                    if(mSubtotal.checkVectors())
                                    {
                                        bSubtotalFlag = true;
                                    }
                                    if(mAverage.checkVectors())
                                    {
                                                bAverageFlag = true;
                                    }
                                    dataOrg.close();
                                    stmt.close();
                                }    
                                catch(Exception ex)
                                {
                                    System.out.println("error in dataOrg calculations");
                                    ex.printStackTrace(System.out);
                                }
                                                    

                            
                            }
                        }
                        catch(Exception ex)
                        {
                                System.out.println("error in compute query");
                                ex.printStackTrace(System.out);
                        }        
                        
                        // getParamsandReplace rewrites the stored SQL using the request's values
                        // before it is prepared. bindParams then binds parameters on the prepared
                        // statement.
                        ReportQuery = inParams.getParamsandReplace(ReportQuery);
                        
                        // nvl defaults the title to a single space, so requiring more than one
                        // character keeps that default from producing an empty H3. A real
                        // one-character title is suppressed as well.
                        if(ReportTitle.length() > 1)
                        out.print("<H3>"+ReportTitle.toString()+"</H3>");
                        
                            
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace(System.out);
                        sOut.append("In ReportSQL: "+e.toString());
                        out.println(e.getMessage());
                    }


                    int maxCols = totalCount; 
                    int ColumnWidth[]           = new int[maxCols];      // max columns are ok for scope of this method
                    // grandTotal holds integer running totals per column, while GrandTotal holds
                    // the Y/N flag for the same column. Both are indexed by column position in
                    // Column_Sequence order.
                    int grandTotal[]                    = new int[maxCols];
                    String ColumnHeading[]      = new String[maxCols];   // max columns are ok for scope of this method
                    String DataAlias[]          = new String[maxCols];   // max columns are ok for scope of this method
                    String DataAlign[]          = new String[maxCols];   // max columns are ok for scope of this method
                    String ColumnBreak[]        = new String[maxCols];
                    String GrandTotal[]         = new String[maxCols];
                    String NumberFormat[]       = new String[maxCols];
                    String UrlFlag[]            = new String[maxCols];
                    
                    // Set true just before the rows are read. The first row's break value differs
                    // from the blank starting value (unless it is a single space), which triggers
                    // a totals print with nothing yet accumulated. These flags swallow that first
                    // trigger, so totals start with the first real group.
                    boolean     bNoPrint = false;
                    boolean     bAvgNoPrint = false;
                    
                    /* Report Columns Headers */
                    StringBuffer    ColHeaderQuery  = new StringBuffer();
                    // Column layout in Column_Sequence order. The nvl defaults feed later tests: N
                    // for Url_Flag, Url_Link, Column_Break and Column_Grand_Total, and a single
                    // space for Url_Param, which is exactly what the link code treats as "no
                    // parameter".
                    ColHeaderQuery.append("Select Column_Heading \n");
                    ColHeaderQuery.append(", Column_Sequence \n");
                    ColHeaderQuery.append(", Data_Alias \n");
                    ColHeaderQuery.append(", Column_Width \n");         
                    ColHeaderQuery.append(", Nvl(Url_Flag,'N') Url_Flag \n");
                    ColHeaderQuery.append(", Nvl(Url_Link, 'N') Url_Link \n");         
                    ColHeaderQuery.append(", Nvl(Url_Param, ' ') Url_Param \n");
                    ColHeaderQuery.append(", Data_Align \n");
                    ColHeaderQuery.append(",Nvl(Column_Break,'N') Column_Break \n"); 
                    ColHeaderQuery.append(", Nvl(Column_Grand_Total,'N') Column_Grand_Total \n");
                            ColHeaderQuery.append(", Number_Format  Column_Number_Format \n");
                    ColHeaderQuery.append(" From erp_pln_report_details \n");
                    ColHeaderQuery.append(" Where Report_Id = '");
                    ColHeaderQuery.append(ReportId);
                    ColHeaderQuery.append("'\n");
                    ColHeaderQuery.append(" Order By Column_Sequence\n");
                    
                   StringBuffer colHeadersBuffer = new StringBuffer();
               
                try
                {
                      stmt = mConn.createStatement();
                      Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties() ;
                      int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null
                                && !lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
                        ? Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim()) : 0 ;

                if (fetchSize > 10) {
                           stmt.setFetchSize(fetchSize);
                }
                else {
                fetchSize = 200;
                stmt.setFetchSize(fetchSize);
                }

                      rsetHdr = stmt.executeQuery(ColHeaderQuery.toString());

                      // Heading line: when Print_Heading is Y, each heading is centred in its
                      // column width inside one preformatted cell, so headings line up with the
                      // padded data below. Otherwise an empty table is printed.
                      colHeadersBuffer.append(" ");
                      colHeadersBuffer.append("<TABLE CellSpacing = 2 Border = 0 >");
                      colHeadersBuffer.append("<TR BGCOLOR=#FEFBD8>");
                      colHeadersBuffer.append("<TD BORDER=1><FONT><PRE>\n");

                  if (mConn != null)
                  {           
                      while (rsetHdr.next())
                      {
                           ColumnHeading[n]      = rsetHdr.getString("Column_Heading");
                           DataAlias[n]          = rsetHdr.getString("Data_Alias");
                           DataAlign[n]      = rsetHdr.getString("Data_Align");
                           ColumnBreak[n]        = rsetHdr.getString("Column_Break");
                           ColumnWidth[n]        = rsetHdr.getInt("Column_Width");
                           UrlFlag[n]            = rsetHdr.getString("Url_Flag");
                           UrlLink[n]            = rsetHdr.getString("Url_Link");
                           UrlParams[n]          = rsetHdr.getString("Url_Param");
                           GrandTotal[n]         = rsetHdr.getString("Column_Grand_Total");
                           NumberFormat[n]       = rsetHdr.getString("Column_Number_Format");
                           
                          if (PrintHeading.equals("Y"))
                          {    
                               colHeadersBuffer.append(padd_text(rsetHdr.getString("Column_Heading"), ColumnWidth[n], "CENTER")); 
                          }
                          // n always points at the next free slot, so after the loop NoOfColumns
                          // equals the number of columns loaded.
                          NoOfColumns++;
                          n = NoOfColumns;                    
                      }
                   stmt.close();
                   rsetHdr.close();
                  }
                }
                catch(Exception e)
                {
                    e.printStackTrace(System.out);
                     sOut.append("In ColHeaderQuery: "+e.toString());
                }

                     colHeadersBuffer.append("</TD></TR></TABLE>\n");
                     out.println(colHeadersBuffer.toString());
                     bNoPrint = true;
                          bAvgNoPrint = true;
                     try
                    {
                         // ---------------- Report Query is Here ---------------- //

                        try
                        {         
                            // The report SQL runs on the connection named by the detail row, which
                            // can differ from the metadata connection. If that connection cannot
                            // be opened, the reason is printed and the method carries on.
                            mTmpConn = EMCOConnectionManager.getConnection(dbConn);
                        }
                        catch (Exception ex) 
                        {
                            ex.printStackTrace(System.out);
                            String msg = "this DB connection could not be established, Exception during getConnection. ";
                            out.println(msg + " Connection: " + (dbConn));
                            out.println("<BR>");
                            out.println(ex.toString());
                        }

                             
                        try
                        {
                            // The rewritten SQL is prepared and its parameters are bound by
                            // inParams. A failure leaves stmt2 null and is only logged.
                            stmt2 = mTmpConn.prepareStatement(ReportQuery);
                            inParams.bindParams(stmt2);
                        } 
                        catch (SQLException ex)
                        {
                            ex.printStackTrace(System.out);
                        }                        
                        
                        try
                        { 
                            if (stmt2 != null)
                                { 
                                    rset = stmt2.executeQuery();     
                                }
                        }
                        catch (SQLException ex)
                        {                            
                            ex.printStackTrace(System.out);
                        }                     

                        try
                        {
                            // 1. Define variables locally for this call of print_report!!
                        Date dtCreated = new Date();
                        // Form names must work after "document." in the link JavaScript, so spaces
                        // and colons in the current time's text become underscores. The prefix,
                        // row number and column index together name one form per link cell.
                        String strFormNamePrefix = dtCreated.toString();
                        strFormNamePrefix = strFormNamePrefix.replace(' ','_');
                        strFormNamePrefix = strFormNamePrefix.replace(':','_');
                        StringBuffer formtagOpenBuffer = new StringBuffer();
                        StringBuffer formInputBuffer = new StringBuffer();
                        StringBuffer formBuffer = new StringBuffer();
                        formBuffer.append(" ");

                        // Main method stuff
                        int rowNumber = 0;    // increment to count rows printed - used for form name       
                        boolean bTblStart = false;
                        // Trim is the blank printed in a repeated break-column cell, and the
                        // fallback for a value that cannot be read.
                        String Trim = " ";
                            // tComp remembers the last value shown in each break column and starts
                            // as a single space. Each row shows or blanks its break cells by
                            // comparing against it.
                            String tComp[] = new String[NoOfColumns];
                        String sZero = " ";
                        for (n = 0; n < NoOfColumns; n++)
                        {
                        tComp[n] = sZero.toString();
                        }   

                        // gotData tells the end-of-rows branch whether to print the last group's
                        // totals or the no-records message.
                        boolean gotData = false;
                            // divisor_count is passed with each averaged value. It is reset to 1
                            // when an average group breaks and incremented after every row, so it
                            // is the row's 1-based position within its group: 1 for a group's
                            // first row, 2 for its second, and so on.
                            int divisor_count = 1;
                            
                        //2. get vectors to print the subtotals
                            Vector columnSubtotal = null;
                            Vector columnAverage  = null;
            
                            Vector tmpValue = null;
                            Vector avgtmpValue = null;
                            
                            if(bSubtotalFlag)
                            {
                                // Alias lists for the subtotal and average rules. A column is
                                // accumulated and printed in totals only when its Data_Alias
                                // appears in the matching list.
                                tmpValue = mSubtotal.getofColumnVector();
                            }
                        
                            if(bAverageFlag)
                            {
                                avgtmpValue = mAverage.getofColumnVector();
                            }
                        
                        // One pass per result row. Output for a row comes in this order: any
                        // pending subtotal and average lines for the group that just ended, then
                        // the link forms, then the row itself.
                        while(true)
                        {     
                            columnSubtotal = new Vector();
                            columnAverage  = new Vector();
                            StringBuffer sbSpaces = null;   
                                    StringBuffer sbAvgSpaces = null;   
                            StringBuffer sbEmpty = null;   
                                    StringBuffer sbAvgEmpty = null;   
                            StringBuffer rptRowStart = new StringBuffer();
                            StringBuffer rptSumStart = new StringBuffer();
                            // Totals print only when a break is seen, so at the end of the rows
                            // the final group's totals are still pending. They are printed here,
                            // or the no-records message is printed if no row arrived.
                            if (rset.next() == false)
                            {
                                // print the subtotals and averages of the last group
                                if (gotData)
                                {
                                    // The labels are placeholders: the first summed column cuts
                                    // Sum and *** to empty strings, so the totals line starts at
                                    // position 0 and lines up with the data. A line with no summed
                                    // column keeps the label in front of its blanks.
                                    StringBuffer lastSumString = new StringBuffer("Sum");
                                    StringBuffer lastSEmpty = new StringBuffer("***");
                                    StringBuffer lastAvgString = new StringBuffer("Avg");
                                    StringBuffer lastAEmpty = new StringBuffer("***");
                                    String rColor = "#F0F0F0";
                                    String sColor = "#FFFFFF";
                                    boolean bSFirst = true;
                                    boolean bAFirst = true;
                                    DecimalFormat dfNum = new DecimalFormat();
                                    for (n = 0; n < NoOfColumns; n++)
                                    {
                                        if (bSubtotalFlag)
                                        {
                                            if (tmpValue.contains(DataAlias[n]))
                                            {
                                                if (bSFirst)
                                                {
                                                    lastSumString.setLength(lastSumString.length() - 3);
                                                    lastSEmpty.setLength(lastSumString.length());
                                                    bSFirst = false;
                                                }
                                                try
                                                {
                                                    // The column's Number_Format pattern is used when
                                                    // present. A missing or invalid pattern falls back
                                                    // to #0.##, which prints 1234.567 as 1234.57 and 3.0
                                                    // as 3.
                                                    if (NumberFormat[n] != null)
                                                    {
                                                        dfNum.applyPattern(NumberFormat[n].toString());
                                                    }
                                                    else
                                                    {
                                                        dfNum.applyPattern("#0.##");
                                                    }
                                                }
                                                catch (Exception ex)
                                                {
                                                    dfNum.applyPattern("#0.##");
                                                }
                                                // Each summed column prints the value mSubtotal
                                                // returns for the position getPosition(alias, 0)
                                                // gives, under a ----- separator on the line above.
                                                lastSumString.append(padd_text(dfNum.format(mSubtotal.getValue(mSubtotal.getPosition(DataAlias[n], 0))).toString(), ColumnWidth[n], DataAlign[n]));
                                                lastSEmpty.append(padd_text("-----", ColumnWidth[n], DataAlign[n]));
                                            }
                                            else
                                            {
                                                lastSumString.append(padd_text(" ", ColumnWidth[n], DataAlign[n]));
                                                lastSEmpty.append(padd_text(" ", ColumnWidth[n], DataAlign[n]));
                                            }
                                        }
                                        if (bAverageFlag)
                                        {
                                            if (avgtmpValue.contains(DataAlias[n]))
                                            {
                                                if (bAFirst)
                                                {
                                                    lastAvgString.setLength(lastAvgString.length() - 3);
                                                    lastAEmpty.setLength(lastAvgString.length());
                                                    bAFirst = false;
                                                }
                                                try
                                                {
                                                    if (NumberFormat[n] != null)
                                                    {
                                                        dfNum.applyPattern(NumberFormat[n].toString());
                                                    }
                                                    else
                                                    {
                                                        dfNum.applyPattern("#0.##");
                                                    }
                                                }
                                                catch (Exception ex)
                                                {
                                                    dfNum.applyPattern("#0.##");
                                                }
                                                lastAvgString.append(padd_text(dfNum.format(mAverage.getValue(mAverage.getPosition(DataAlias[n], 0))).toString(), ColumnWidth[n], DataAlign[n]));
                                                lastAEmpty.append(padd_text("----- ", ColumnWidth[n], DataAlign[n]));
                                            }
                                            else
                                            {
                                                lastAvgString.append(padd_text(" ", ColumnWidth[n], DataAlign[n]));
                                                lastAEmpty.append(padd_text(" ", ColumnWidth[n], DataAlign[n]));
                                            }
                                        }
                                    }
                                    // Separator line on a grey row, then the values on a white
                                    // row; the average pair follows the same pattern.
                                    if (bSubtotalFlag)
                                    {
                                        out.println("<table><tr bgcolor=#f0f0f0><td>");
                                        out.println("<PRE>");
                                        out.println(lastSEmpty.toString());
                                        out.println("</td></tr></table>");
                                        out.println("<table><tr bgcolor=#ffffff><td>");
                                        out.println("<PRE>");
                                        out.println(lastSumString.toString());
                                        out.println("</td></tr></table>");
                                    }
                                    if (bAverageFlag)
                                    {
                                        out.println("<table><tr bgcolor=#f0f0f0><td>");
                                        out.println("<PRE>");
                                        out.println(lastAEmpty.toString());
                                        out.println("</td></tr></table>");
                                        out.println("<table><tr bgcolor=#ffffff><td>");
                                        out.println("<PRE>");
                                        out.println(lastAvgString.toString());
                                        out.println("</td></tr></table>");
                                    }
                                }
                                // With no rows, only the no-records message is printed. It goes
                                // out through sOut, so any text already collected there is printed
                                // with it.
                                if (!gotData)
                                {
                                    sOut.append(strNoRecordsMsg);
                                    out.println(sOut.toString());
                                    out.flush();
                                }
                            break;
                            }
                            gotData = true;
                            
                        // rowNumber counts this report's data rows from 1 and keeps link form
                        // names distinct from row to row.
                        rowNumber += 1;
                        
                        //local variables to print subtotals and column name breaks
                        boolean     bCheck = false;
                        boolean     bprintsubtotal = false;
                        boolean     bprintaverage = false;
                        boolean     bBreak = false;
                        String strSum = "";
                        String strSubtotal = "";
                        String strAverage  = "";
                        
                        /* Alternate colors */
                        if (colorToggle != 0) 
                        { 
                        rowColor = "#F0F0F0"; 
                        sumColor = "#FFFFFF";
                        colorToggle = 0; 
                        } 
                        else 
                        {  
                        rowColor = "#FFFFFF";
                        sumColor = "#F0F0F0"; 
                        colorToggle = 1;
                        }
                        
                        // Each data row and each totals line is its own one-cell table. The data
                        // row's table is closed by the tags appended to sOut after the column
                        // loop.
                        rptRowStart.append("<TABLE><TR BGCOLOR=" + rowColor + ">");
                                     rptRowStart.append("<TD><FONT>");

                        rptSumStart.append("<TABLE><TR BGCOLOR=" + sumColor + ">");
                        rptSumStart.append("<TD><FONT>");
                        
                        // Raw column values, read by Data_Alias. A SQL null stays null, which
                        // padd_text prints as blanks and which skips grand-total and number-format
                        // work; a read error becomes a single space.
                        String tData[] = new String[NoOfColumns];
                        for (n=0; n<NoOfColumns; n++)
                        {
                            try
                            {
                                // checks if the data value is null
                                String sData = rset.getString(DataAlias[n]);
                                if (sData == null)
                                {
                                // null values stay unset
                                }
                                else
                                {
                                        // no so gets the column
                                        tData[n] = rset.getString(DataAlias[n]);
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace(System.out);
                                Trim = " ";
                                tData[n] = Trim;
                            }
                            
                             
                        }
                                 
                        
                        /* Big Loop starts here */    
                        for (n=0; n<NoOfColumns; n++)
                        {
                            int NumDataValue = 0;
                            String DataValue = tData[n];
                            boolean bLinkFlag = false;
                            boolean bLinkAndBreak = false;
                            boolean bTrunc = true; 
                                    boolean bAvgTrunc = true; 
                            // Placeholder labels for the totals lines, five characters each. They
                            // are cut to empty when the first totaled column is written, as in the
                            // final-group code above.
                            sbSpaces = new StringBuffer ("Sum  ");
                            sbAvgSpaces = new StringBuffer ("Avg  ");
                            sbEmpty = new StringBuffer ("***");
                                sbAvgEmpty = new StringBuffer ("***");
                            // Created per column and reused both for number formatting and for
                            // formatting the totals lines built during this column's pass.
                            DecimalFormat dfNumber = new DecimalFormat();
                    
                            /* Calculate Grand Totals */
                            if (GrandTotal[n].equals("Y") && (DataValue != null &&  DataValue.length() > 0) )
                            {
                                try
                                {
                                    NumDataValue = Integer.parseInt(DataValue);
                                }
                                catch(Exception ExcNum)
                                {
                                        ExcNum.printStackTrace(System.out);
                                    }
                                
                                    grandTotal[n] +=NumDataValue;
                            } 
                            // With a Number_Format, numeric text is parsed as a double and
                            // reformatted; for example, 1234.5 with #,##0.00 becomes 1,234.50.
                            // Text that is not a number stays as it is. tData keeps the raw value
                            // for link parameters and accumulators.
                            if (NumberFormat[n] != null && DataValue != null)
                                {
                                          try 
                                  {
                                              
                                              {
                                      double x = new Double(DataValue.trim()).doubleValue();
                                      dfNumber.applyPattern(NumberFormat[n].toString());
                                              DataValue = dfNumber.format(x);          // Number format
                                      
                                              }
                                  } catch(NumberFormatException e) {
                                          e.printStackTrace(System.out);
                                      DataValue = DataValue.toString();  // Non-number
                                      
                                    }
                                    
                                  }
                                  
                            /* URL Flag -- special! */
                            if (UrlFlag[n].equals("Y"))    // This column is a URL link
                            {
                                String Link = padd_text(DataValue, ColumnWidth[n], DataAlign[n]);
                               String httpLink = UrlLink[n] ;
                                
                                for (int linkparm = 0; linkparm < NoOfColumns; linkparm++)
                                {
                                    if (! UrlParams[linkparm].equals(" "))    // Dont bother if no parameters necessary
                                    {
                                        String strtData = tData[linkparm];
                                        strtData = URLEncoder.encode(strtData);
                                            
                                        httpLink = inParams.findNreplace(httpLink,UrlParams[linkparm],strtData);
                                        
                                    }
                                }
                                String linkToParse = httpLink;
                                // The filled URL is split on ?, & and =. The first token becomes
                                // the hidden ourURL field, and the remaining tokens alternate
                                // between field name and value. For example, tokens a, x+y,
                                // target, w after the base give hidden field a with value x y,
                                // mapped back from the encoded column value since form submission
                                // encodes values itself. They also give field target with value w,
                                // and w becomes the form's TARGET.
                                StringTokenizer linkParser = new StringTokenizer(linkToParse,"?&=",false);
                                boolean bfirstpart =true;
                                boolean isName = true;
                                boolean hastarget = false;
                                
                                String strTarget =" ";
                                
                                while (linkParser.hasMoreTokens())
                                {           
                                    String strCurrent = linkParser.nextToken();
                                   
                                   // Any token equal to "target", ignoring case, marks the next
                                   // value token as the window target as well.
                                   if(!hastarget)
                                   {
                                        if(strCurrent.equalsIgnoreCase("target"))
                                        {
                                            hastarget =true;
                                        }
                                   }
                                    
                                    if (bfirstpart)
                                    {   
                                        bfirstpart = false;
                                        formInputBuffer.append("<input type=\"hidden\" name=\"ourURL\" value=\"" + strCurrent + "\">");
                                    }
                                    else
                                    {   
                                        if(!isName)
                                        {
                                            for (int linkparm = 0; linkparm < NoOfColumns; linkparm++)
                                            {
                                                
                                                if (! UrlParams[linkparm].equals(" "))    // Dont bother if no parameters necessary
                                                {    
                                                    String strtData = tData[linkparm];
                                                    strtData = URLEncoder.encode(strtData);
                                            
                                                    if(strCurrent.equals(strtData))
                                                    {
                                                        strCurrent = tData[linkparm];
                                                        
                                                    }
                                                }
                                            }
                                            
                                        formInputBuffer.append(" value=\"" + strCurrent + "\" >");

                                            if(hastarget)
                                            {
                                                strTarget = " TARGET=" + strCurrent;
                                            
                                                hastarget = false;
                                            }               
                                        }
                                        else
                                        {
                                            formInputBuffer.append("<input type=\"hidden\" name=\"" + strCurrent + "\"");
                                        }
                                        isName = !isName ; 
                                    }
                                }

                                    
                                    
                                // Each link cell gets its own POST form named prefix_row_column.
                                // Forms collect in formBuffer and are printed just before the
                                // row's data, so the form exists when the link is clicked. The two
                                // work buffers are then cleared for the next link column.
                                formtagOpenBuffer.append("<FORM name=");
                                formtagOpenBuffer.append("\"");
                                formtagOpenBuffer.append(strFormNamePrefix);
                                formtagOpenBuffer.append("_" );
                                formtagOpenBuffer.append(rowNumber );
                                formtagOpenBuffer.append("_");
                                formtagOpenBuffer.append(n);
                                formtagOpenBuffer.append("\""); 
                                formtagOpenBuffer.append(" METHOD=\"POST\"");
                                formtagOpenBuffer.append(strTarget.toString());
                                formtagOpenBuffer.append(" >");
                                formBuffer.append(formtagOpenBuffer.toString());
                                formBuffer.append(formInputBuffer.toString());
                                formBuffer.append("</FORM> ");
                                formtagOpenBuffer = new StringBuffer();
                                formInputBuffer = new StringBuffer();
                                 
                                // The anchor passes the form to LinkToReport from print_Script,
                                // which posts it to the ourURL value. The trailing space that
                                // padd_text adds is cut from the link text and placed after the
                                // closing tag, keeping the column width.
                                Link = "<a href=javascript:LinkToReport(document." + strFormNamePrefix + "_" + rowNumber + "_" + n + ");>" +Link.substring(0,Link.length()-1) + "</a> ";
                                
                                
                                
                                // Need to do two things here
                                // First, if column break is picked have to suppress (in repeats)
                                // Secondly, it makes it easier to suppress column break at same time.

                                if (ColumnBreak[n].equals("Y"))
                                {    
                                    // A link that is also a break column is written only when its
                                    // value changed, and bLinkAndBreak then stops the break code
                                    // from writing the cell again. An unchanged value falls
                                    // through to the break code, which writes blanks, or the plain
                                    // value if an earlier break column changed in this row.
                                    if ( String.valueOf(DataValue).compareTo(tComp[n]) != 0)
                                    {
                                        sOut.append(Link);
                                        bLinkAndBreak = true;
                                    }
                                }
                                else    // No Column Break! all that need is a link
                                {    
                                    sOut.append(Link);
                                }
                                    

                                bLinkFlag = true;            // Special URL Link
                            }                                // End of Special URL Flag

                                /* Subtotal Calculation begins */
                            /* Column Break */
                            if (ColumnBreak[n].equals("Y"))
                            {
                                        String cBreak = "";
                                 
                                        if ( String.valueOf(DataValue).compareTo(tComp[n]) == 0)
                                        {
                                            if (bCheck)  
                                            {
                                                cBreak = padd_text(DataValue, ColumnWidth[n], DataAlign[n]);   // Suppress Columnbreak
                                        }
                                        else
                                        {   
                                            cBreak = padd_text(Trim, ColumnWidth[n], DataAlign[n]);   // Suppress Columnbreak         
                                    }
                                }  
                                else
                                {    
                                            // A change in a break column ends its group. If the
                                            // column has subtotal rules, each value at the
                                            // positions mSubtotal gives is copied as text into
                                            // columnSubtotal and that position is reset;
                                            // bprintsubtotal then makes the totals lines print
                                            // before this row.
                                            try
                                            {
                                                if(bSubtotalFlag)
                                                {
                                        if(mSubtotal.isThisColumn(DataAlias[n].toString()) == true)
                                        {
                                        Vector pos = null;
                                                        try
                                        {
                                                            pos = mSubtotal.getPosition(DataAlias[n].toString());
                                                            
                                                            if(pos.isEmpty() == false)
                                            {
                                                                for(int x = 0 ; x < pos.size() ; x++)  
                                                                {
                                                                    columnSubtotal.addElement(
                                                                    Double.toString(
                                                                    mSubtotal.getValue(Integer.parseInt(pos.elementAt(x).toString()))).toString());
                                                                            mSubtotal.resetValue(DataAlias[n].toString() ,Integer.parseInt(pos.elementAt(x).toString()));
                                                                }
                                            }
                                                            bprintsubtotal = true;
                                        }
                                        catch(Exception ex)
                                        {
                                            ex.printStackTrace(System.out);
                                        }
                                            }
                                                }
                                                // Averages follow the same pattern into
                                                // columnAverage, and divisor_count restarts at 1 so
                                                // the row that opens the new group counts as its
                                                // first.
                                                if(bAverageFlag)
                                                {
                                                    if(mAverage.isThisColumn(DataAlias[n].toString()) == true)
                                                    {
                                            Vector avgPos = null;
                                                    try
                                        {
                                                        avgPos = mAverage.getPosition(DataAlias[n].toString());
                                                
                                                        if(avgPos.isEmpty() == false)
                            {
                                                                for(int x = 0 ; x < avgPos.size() ; x++)  // Here we just assume that all of the groups have the same elements
                                                                {
                                                                    columnAverage.addElement(
                                                                    Double.toString(mAverage.getValue(Integer.parseInt(avgPos.elementAt(x).toString()))).toString());
                                                                            mAverage.resetValue(DataAlias[n].toString() ,x);
                                    }
                            }
                                                        bprintaverage = true;
                                                        divisor_count = 1;
                                                    }
                                        catch(Exception ex)
                                        {
                                            ex.printStackTrace(System.out);
                                        }
                                    }                        
                                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace(System.out);
                        }

                                        // Stores the new value for the next row's comparison and
                                        // prints it in full.
                                        tComp[n] = String.valueOf(DataValue);
                            cBreak = padd_text(DataValue, ColumnWidth[n],DataAlign[n]);
                            bCheck = true;
                        }  // End column break here
                        // Unless a link already wrote this cell, the break cell (the value or
                        // blanks) is appended.
                        if (!bLinkAndBreak)
                        {
                                    sOut.append(cBreak);
                        }
                    }
                    else if( !bLinkFlag)  //This is the basic part.
                    {
                            // Plain column: the padded, formatted value.
                            sOut.append(padd_text(DataValue, ColumnWidth[n], DataAlign[n]));
                    }

                     try
                     {
                         // Builds the totals lines for the group that ended. Each summed column
                         // takes the p-th collected value where the p-th subtotal alias equals the
                         // column's alias, so the collection order is expected to follow the alias
                         // list; other columns get blanks. sbSpaces and sbEmpty are recreated on
                         // every column pass, so the lines printed after the loop are those built
                         // on the last pass.
                         if(bprintsubtotal)
                         {
                                     for(int col = 0; col < NoOfColumns ; col++)
                                 {
                                     if(tmpValue.contains(DataAlias[col].toString()))
                                     {
                                         if(bTrunc)
                                         {
                                             sbSpaces.setLength(sbSpaces.length() - 5);
                                             sbEmpty.setLength(sbSpaces.length());
                                             bTrunc = false;
                                         }    
                                             
                                         itemFound:
                                                 for(int p = 0; p < columnSubtotal.size() ; p++)
                                         {
                                            for(int q = 0; q < tmpValue.size() ; q++)
                                    {
                                        try
                                                {
                                                    if((tmpValue.elementAt(p).toString().compareTo(DataAlias[col].toString())) == 0)
                                        {
                                                         try
                                                         {
                                                             if(NumberFormat[col]!=null) 
                                                             {
                                                                 dfNumber.applyPattern(NumberFormat[col].toString());
                                                             }
                                                             else
                                                             {
                                                                 dfNumber.applyPattern("#0.##");
                                                             }
                                                         }
                                                         catch(Exception ex)
                                                         {
                                                             dfNumber.applyPattern("#0.##");
                                                         }
                                                         sbSpaces.append(padd_text(((dfNumber.format(Double.valueOf(columnSubtotal.elementAt(p).toString()))).toString()) , ColumnWidth[col] , DataAlign[col]));
                                                         sbEmpty.append(padd_text("-----" , ColumnWidth[col] , DataAlign[col]));
                                                        break itemFound;
                                                    }
                                                }
                                                catch(Exception ex)
                                                {
                                                    ex.printStackTrace(System.out);
                                                }
                                    }
                                            }        
                                }
                             else
                             {
                                          sbSpaces.append(padd_text(" " , ColumnWidth[col] , DataAlign[col]));
                                    sbEmpty.append(padd_text(" " , ColumnWidth[col] , DataAlign[col]));
                                     }

                                     }
                         }


                                 boolean bExists = false;

                             // Adds the row's raw value to its subtotal after any reset above. The
                             // reset happens on the break column's turn, so a summed column placed
                             // after its break column starts the new group with this row's value.
                             // A summed column placed before it adds the value to the old group
                             // first.
                             if(bSubtotalFlag)
                                 {
                                         for (int x = 0 ; x < tmpValue.size() ; x++)
                                  {
                                     if( DataAlias[n].toString().compareTo(tmpValue.elementAt(x).toString()) ==0)
                                {
                                     try
                             {
                                                 mSubtotal.addValueToVector(tData[n] , DataAlias[n] );
                                                 bExists = true;
                                          break;
                                 }
                                 catch(Exception ex)
                                 {
                                     ex.printStackTrace(System.out); 
                                 }
                                         }
                             }
                                 }

                         // Average lines are built the same way, from columnAverage and the
                         // average alias list.
                         if(bprintaverage)
                         {
                                for(int avgCol = 0; avgCol < NoOfColumns ; avgCol++)
                                     {
                                     if(avgtmpValue.contains(DataAlias[avgCol].toString()))
                                     {
                                            if(bAvgTrunc)
                                            {
                                                          sbAvgSpaces.setLength(sbAvgSpaces.length() - 5);
                                                          sbAvgEmpty.setLength(sbAvgSpaces.length());
                                             bAvgTrunc = false;
                                             }
                    
                                            averageFound:
                                    for(int m = 0; m < columnAverage.size() ; m++)
                                                {
                                       for(int p = 0; p < avgtmpValue.size() ; p++)
                                               {
                                           try
                                           {
                                                          if((avgtmpValue.elementAt(m).toString().compareTo(DataAlias[avgCol])) == 0)
                                               {
                                                          try
                                                          {
                                                              if(NumberFormat[avgCol]!=null) 
                                                              {
                                                                 dfNumber.applyPattern(NumberFormat[avgCol].toString());
                                                              }
                                                              else
                                                              {
                                                                 dfNumber.applyPattern("#0.##");
                                                              }
                                                          }
                                                          catch(Exception ex)
                                                          {
                                                              dfNumber.applyPattern("#0.##");
                                                          }
                                                        sbAvgSpaces.append(padd_text(((dfNumber.format(Double.valueOf(columnAverage.elementAt(m).toString()))).toString()) , ColumnWidth[avgCol] , DataAlign[avgCol]));
                                                        sbAvgEmpty.append(padd_text("-----" , ColumnWidth[avgCol] , DataAlign[avgCol]));
                                           break averageFound;
                                                     }
                                                        }
                                                           catch(Exception ex)
                                                           {
                                                       ex.printStackTrace(System.out); 
                                                           }
                                               }
                                           }
                                     }
                                else
                                {
                                            sbAvgSpaces.append(padd_text(" " , ColumnWidth[avgCol] , DataAlign[avgCol]));
                                            sbAvgEmpty.append(padd_text(" " , ColumnWidth[avgCol] , DataAlign[avgCol]));
                                          }
                                 }
                     }

                                    
                     // Adds the raw value for averaging together with divisor_count, the row's
                     // position in its group.
                     boolean bAvgExists = false;
                         if(bAverageFlag)
                             {
                             for (int x = 0 ; x < avgtmpValue.size() ; x++)
                                     {
                                 if( DataAlias[n].toString().compareTo(avgtmpValue.elementAt(x).toString()) ==0)
                                     {
                                     try
                                     {
                                                 mAverage.addValueToVector(tData[n] , DataAlias[n] , divisor_count );
                                                 bAvgExists = true;
                                             break;
                                     }
                                     catch(Exception ex)
                                     {
                                             ex.printStackTrace(System.out); 
                                     }
                                 }
                             }
                                }
                         }
                     catch(Exception ex)
                     {
                         ex.printStackTrace(System.out);
                     }

                    }    /* End of for loop */
                            
                    // Closes the table that rptRowStart opens for the data row.
                    sOut.append("</TD></TR></TABLE>");
                            
                      // Pending totals belong to the group that just ended, so they go out before
                      // this row's data. The first trigger only clears the flag.
                      if(bprintsubtotal)
                      {
                          if(bNoPrint == true)
                                {
                              bNoPrint = false;
                          }
                          else
                          {
                                  out.println(rptRowStart.toString());
                                  out.println("<PRE>");
                                  out.println(sbEmpty.toString());
                                  out.println("</td></tr></table>");
                                  out.println(rptSumStart.toString());
                                  out.println("<PRE>");
                                  out.println(sbSpaces.toString());
                                  out.println("</td></tr></table>");
                                  sbSpaces.setLength(0);
                                  sbEmpty.setLength(0);
                          }
                      }
                            
                      if(bprintaverage)
                      {
                          if(bAvgNoPrint == true)
                                {
                              bAvgNoPrint = false;
                          }
                          else
                          {
                                  out.println(rptRowStart.toString());
                                  out.println("<PRE>");
                                  out.println(sbAvgEmpty.toString());
                                  out.println("</td></tr></table>");
                                  out.println(rptSumStart.toString());
                                  out.println("<PRE>");
                                  out.println(sbAvgSpaces.toString());
                                  out.println("</td></tr></table>");
                                  
                                  sbAvgSpaces.setLength(0);
                                  sbAvgEmpty.setLength(0);
                          }
                      }
                    
                    // Row output: the table start, the link forms collected for this row, then the
                    // preformatted data. sOut and formBuffer are emptied for the next row.
                    out.println(rptRowStart.toString());
                    out.println(formBuffer.toString());
                    formBuffer = new StringBuffer();
                    // ----Actual Data Prints here 
                        
                    out.println("<PRE>");
                    out.println(sOut.toString());
                    sOut = new StringBuffer();
                    divisor_count+=1;
                        }      /* End of While trip */

                        
                        }      /* End of the JDBC try block */
                       catch (SQLException e)
                        {
                    e.printStackTrace(System.out);
                    out.println(">> In Database Query: "+e.toString());
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace(System.out);
                            System.out.println(e.toString());
                        }

                  // A grand-total line prints when any column has Column_Grand_Total set to Y.
                  // Flagged columns show their integer total, formatted with Number_Format when
                  // set; a total of 0 prints as blanks, like unflagged columns.
                  boolean bPrintGrandTotal = false;

                  /* See if total to be printed */
                  for (n=0; n<NoOfColumns; n++)
                  {
                        if (GrandTotal[n].equals("Y"))
                        {    
                            bPrintGrandTotal = true;
                        }


                  }
        
                  if (bPrintGrandTotal == true)
                  {
                    sOut.append("<TABLE><TR>\n");
                    sOut.append("<TD><FONT><PRE>");
                    
                                for (n=0; n<NoOfColumns; n++)
                    {
                                    if (GrandTotal[n].equals("N"))
                                {    
                                        sOut.append (padd_text(" ", ColumnWidth[n], DataAlign[n]));     // Dont print
                                        }
                                        else                                            // Print this column
                                    {     
                                        if (grandTotal[n] != 0)
                                        {    
                                               try
                                               {
                                                   if(NumberFormat[n] != null)
                                                   {
                                                      // The pattern applies to the integer total: 12 with
                                                      // #,##0.00 prints 12.00.
                                                      DecimalFormat dfNum = new DecimalFormat(NumberFormat[n].toString());
                                                      sOut.append(padd_text(dfNum.format(grandTotal[n]), ColumnWidth[n] , DataAlign[n]));
                                               }
                                               else
                                               {
                                                       sOut.append(padd_text(String.valueOf(grandTotal[n]), ColumnWidth[n] , DataAlign[n]));
                                                   }
                                               }
                                               catch(Exception excNum)
                                           {
                                                   excNum.printStackTrace(System.out);
                                        }
                                        }
                                        else                                    // Print blanks
                                        {    
                                            sOut.append (padd_text(" ", ColumnWidth[n], "RIGHT"));
                                    }
                                }
                        }

                        sOut.append("</TD></TR></TABLE>\n");
                    sOut.append("<BR>\n");
                    out.println(sOut.toString());
                    sOut = new StringBuffer();
                  }
                    // Normal cleanup of the report statement, result set and connection. The
                    // finally block closes mTmpConn again, which JDBC treats as a no-op on a
                    // closed connection.
                    stmt2.close();
                    rset.close();
                    mTmpConn.close();
             }     
         catch(Exception e)
             {
                e.printStackTrace(System.out);
                sOut.append("Problem inside 2nd db connection:"+e.toString());
             }
             finally
             {
                  if (mTmpConn != null)
                  {
                      mTmpConn.close();
                  }


                  // mConn stays open when generateReport is the entry point, because it goes on to
                  // later reports and closes the connection itself.
                  if(!mEntryFlag.equals("generateReport"))
                  {   
                      if (mConn != null)
                     {
                        mConn.close();
                     }
                  }
             }

        }
        catch(Exception e)
        {
              e.printStackTrace(System.out);
        }
        finally
        {
                // close objects
                try
                {
                    // Statements are closed on every path out of the method, including the early
                    // return after a failed metadata connection.
                    if ((stmt) != null)
                    {
                    stmt.close();
                    }
                    if ((stmt2) != null)
                    {
                    stmt2.close();
                    }
                    }
                    catch(SQLException ex)
                    {
                    ex.printStackTrace(System.out);
                    sOut.append("In print_report2: "+ex.toString());
                }
        }
    }   /* end of method */


    
    
    /* Utility Methods */

    private String padd_text(String text, int len, String align) {
        
        // Pads text to len characters according to the alignment name (RIGHT, LEFT or CENTER, in
        // any case) and appends one space as the column separator. Text of at least len characters
        // is returned whole plus the space, so columns are never cut. Null text gives len + 1
        // spaces. With shorter text and any other alignment name, the result is an empty string.
        StringBuffer new_str;
        
        try 
        {
                if (text == null) 
                { // trap for null for width spacing
                   return ((mSpace.substring(0, len + 1)));
               }

            new_str = new StringBuffer(text + " ");
            
            int iTextLen = text.length();
            if (iTextLen < len) 
            {
               new_str = new StringBuffer(""); 
               if (align.toUpperCase().equals("RIGHT")) 
               {
                  // RIGHT example: "ab" in width 5 becomes three spaces, ab, then the separator: "
                  // ab ".
                  new_str.append(mSpace.substring(0, len - iTextLen) + text + " ");
               }
               if (align.toUpperCase().equals("LEFT")) 
               {
                  new_str.append(text + mSpace.substring(0, len - iTextLen) + " ");
               }
               if (align.toUpperCase().equals("CENTER")) 
               {
                  // CENTER example: "ab" in width 5 leaves 3 spaces, 1 before and 2 after (the odd
                  // one goes right), plus the separator: " ab   ".
                  int iSpaces    = len - iTextLen;
                  int iPad       = iSpaces / 2;    // Integer div!
                if ((iSpaces % 2) == 0)
                {
                  new_str.append(mSpace.substring(0, iPad) + text + mSpace.substring(0, iPad) + " ");
                }
                else
                {    
                  new_str.append(mSpace.substring(0, iPad) + text + mSpace.substring(0, iPad + 1) + " ");
                }    
              }
           }
        } 
        catch (Exception Exc) 
        {
            // Any exception, such as a pad longer than mSpace or a null alignment, falls back to
            // the text plus one space.
            Exc.printStackTrace(System.out);
            new_str = new StringBuffer(text + " ");
        }
        return (new_str.toString());
    }

    /*
    ** This generates the script that we use to jump to the URL
    */
    private void print_Script(PrintWriter out)
    {
        // Writes the page's JavaScript, once per page, after authorization succeeds. LinkToReport
        // is the function the report links call: it posts the given form to the URL in its ourURL
        // field. ReportSecondLevelURL expects ourURL as a URL, an asterisk and a number; an index
        // of 80 sends the top window to the URL by GET, and any other index posts the form there.
        // popupWindow opens a window, supplying default properties when none are given.
        try 
        {   
            out.println("<SCRIPT>");
            out.println("function ReportSecondLevelURL( secondLevelForm )");
            out.println("{");
            out.println("\tsURL = \" \"; ");
            out.println("  var s = secondLevelForm.ourURL.value;");
            out.println("\tvar index = parseInt(s.substring(s.indexOf(\"*\",0)+1,s.length)); ");
            out.println("\tsURL = s.substring(0,s.indexOf(\"*\",0)); ");
            out.println("\tswitch(index)");
            out.println("\t{");
            out.println("\t\t// Calls Perl programs");
            out.println("\t\tcase 80: ");
            out.println("\t\tbreak; ");
            out.println("\t\t// Sevlets or MCOPLNReportGen");
            out.println("\t\tdefault:");
            out.println("\t\tbreak; ");
            out.println("\t} ");
            out.println("\tswitch(index)");
            out.println("\t{ ");
            out.println("\t\t<!-- All GET based reports here //-->");
            out.println("\t\tcase 80: window.top.location.href = sURL");
            out.println("\t\tbreak;");
            out.println("\t\tdefault: ");
            out.println("\t\tsecondLevelForm.method = \"POST\";");
            out.println("\t\tsecondLevelForm.action = sURL; ");
            out.println("\t\tsecondLevelForm.submit();");
            out.println("\t}");
            out.println("} ");
            out.println("function popupWindow (sUrl, sProps) {");
            out.println("\tif (sUrl == null) {");
            out.println("\t\treturn false;");
            out.println("\t}");
            out.println("\tif (sProps == null) {");
            out.println("\t\tsProps = \"menubar=yes,resizable=yes,scrollbars=yes,height=550,width=400\";");
            out.println("\t}");
            out.println("\twindow.open(sUrl, sProps);");
            out.println("\treturn true;");
            out.println("}");
            out.println("function LinkToReport( testForm ) ");
            out.println("{ ");
            out.println("    testURL=\" \"; ");
            out.println("\t  testURL = testForm.ourURL.value; ");
            out.println("    testForm.method = \"POST\"; ");
            out.println("    testForm.action = testURL;  ");
            out.println("    testForm.submit(); ");
            out.println("} ");
            out.println("</SCRIPT>");
        }    
     catch(Exception ex)
     {
            ex.printStackTrace(System.out);
            System.out.println(ex.toString());
        }
    }

   }
