package com.cisco.emco.core.reportgen;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Starts the report generator. A request for a form (sFormId) gets the parameter form from
 * FormWriter; the form's post (operation=31 with sReportGrpId) gets the report group from
 * ReportWriter. The data source of the report tables is the init parameter "connName".
 */
public class MCOPLNReportGen extends HttpServlet {

    /**
     * Overriding service rather than doGet or doPost sends GET and POST down the same path.
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html");
        String connName = getInitParameter("connName");

        // A report needs both operation=31 and a group id. Any other request, including a post
        // without sReportGrpId, gets the form.
        if ("31".equals(request.getParameter("operation")) && request.getParameter("sReportGrpId") != null) {
            new ReportWriter(connName).generateReport(request, response);
        } else {
            FormWriter formWriter = null;
            try {
                // A failure while building the writer reaches the container as a ServletException
                // that keeps the cause.
                formWriter = new FormWriter(connName);
            } catch (Exception ex) {
                throw new ServletException(ex.getMessage(), ex);
            }
            formWriter.generateForm(request, response);
        }
    }
}
