/*
 * Runs the report generator end to end through the embedded webapp. @BeforeClass writes one
 * parameter form and two report groups into the report tables. The tests then fetch the form page
 * with sFormId, or post the form with operation=31 and sReportGrpId, and check the HTML that comes
 * back. Each request sends the header "Plan_Reports", the resource named by the form and groups,
 * and the last test leaves it out to get the refusal messages.
 */
package com.cisco.emco.core.reportgen;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.TestWebApp;

public class MCOPLNReportGenTest {

    /**
     * The form header stores GROUP in its report_id column, so the form page must hand 9100 back
     * as sReportGrpId.
     */
    private static final Integer FORM = new Integer(9001);
    private static final Integer GROUP = new Integer(9100);
    private static final Integer REPORT = new Integer(9200);
    private static final Integer NULLS_GROUP = new Integer(9101);
    private static final Integer NULLS_REPORT = new Integer(9201);

    /**
     * Inserts one column of a report layout: the order, the heading, the result-set alias, the
     * width in characters, the alignment, whether a change in the column starts a break, whether
     * it gets a grand total, and an optional number format.
     */
    private static void reportColumn(Integer report, int sequence, String heading, String alias, int width, String align,
            String columnBreak, String grandTotal, String numberFormat) throws Exception {
        TestData.run("INSERT INTO erp_pln_report_details (report_id, column_sequence, column_heading, data_alias, column_width, "
            + "data_align, column_break, column_grand_total, number_format) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
            report, new Integer(sequence), heading, alias, new Integer(width), align, columnBreak, grandTotal, numberFormat);
    }

    /** A form (sVARX1 from a field query, sVARX2 typed, a pick list) for a report group of one report. */
    @BeforeClass
    public static void addFormAndReport() throws Exception {
        // Every table is cleared by these ids first, so reruns insert into empty slots without key
        // clashes.
        String[] tables = {"erp_pln_form_headers", "erp_pln_form_details"};
        for (int i = 0; i < tables.length; i++) {
            TestData.run("DELETE FROM " + tables[i] + " WHERE form_id = ?", FORM);
        }
        tables = new String[] {"erp_pln_group_headers", "erp_pln_group_details"};
        for (int i = 0; i < tables.length; i++) {
            TestData.run("DELETE FROM " + tables[i] + " WHERE report_group_id IN (?, ?)", GROUP, NULLS_GROUP);
        }
        tables = new String[] {"erp_pln_report_headers", "erp_pln_report_details", "erp_pln_compute_details"};
        for (int i = 0; i < tables.length; i++) {
            TestData.run("DELETE FROM " + tables[i] + " WHERE report_id IN (?, ?)", REPORT, NULLS_REPORT);
        }
        // This is the only planner row. The varx1 test expects the planner user to see their own
        // id in sVARX1, while the other user, with no such row, gets "%".
        TestData.run("DELETE FROM dss_system_items WHERE planner_code = ?", "JPLANNER");
        TestData.run("INSERT INTO dss_system_items (planner_code) VALUES (?)", "JPLANNER");

        TestData.run("INSERT INTO erp_pln_form_headers (form_id, form_title, report_id, resource_name) VALUES (?, ?, ?, ?)",
            FORM, "Test shortage form", GROUP, "Plan_Reports");
        // The three fields are sVARX1, a text field with a field query; sVARX2, a plain typed
        // field; and sVARX3, a single-choice pick list ("N") whose query gives value and label
        // pairs AIR/Air and SEA/Sea.
        TestData.run("INSERT INTO erp_pln_form_details (form_id, sequence_number, param_type, param_label, param_name, "
            + "display_size, multiple_values, field_sql) VALUES (?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?)",
            FORM, new Integer(1), "TEXT", "Planner", "sVARX1", new Integer(10), null, "SELECT 'VARX1' FROM DUAL",
            FORM, new Integer(2), "TEXT", "Org", "sVARX2", new Integer(6), null, null,
            FORM, new Integer(3), "SELECT", "Ship by", "sVARX3", null, "N", "SELECT 'AIR', 'Air' FROM DUAL UNION ALL SELECT 'SEA', 'Sea' FROM DUAL");

        TestData.run("INSERT INTO erp_pln_group_headers (report_group_id, report_name, resource_name) VALUES (?, ?, ?)",
            GROUP, "Test shortage report", "Plan_Reports");
        // One enabled report, 9200, of type "R", run at sequence 1 against the "ODS(cme)" data
        // source.
        TestData.run("INSERT INTO erp_pln_group_details (report_group_id, report_id, object_type, db_name, enabled, sequence_number) "
            + "VALUES (?, ?, ?, ?, ?, ?)", GROUP, REPORT, "R", "ODS(cme)", "Y", new Integer(1));
        // The literal 'VARX2' in the LIKE is where the posted sVARX2 goes. Posting "%" keeps all
        // three rows, M1/P-100/4, M1/P-200/6 and M2/P-100/10, and posting O'HARE keeps none.
        TestData.run("INSERT INTO erp_pln_report_headers (report_id, report_sql, report_title, print_heading) VALUES (?, ?, ?, ?)",
            REPORT, "SELECT org, item, qty FROM (SELECT 'M1' org, 'P-100' item, 4 qty FROM DUAL UNION ALL "
                + "SELECT 'M1', 'P-200', 6 FROM DUAL UNION ALL SELECT 'M2', 'P-100', 10 FROM DUAL) t "
                + "WHERE org LIKE 'VARX2' ORDER BY org, item", "Shortages by org", "Y");
        // Org breaks the report into groups, and only Qty gets a grand total.
        reportColumn(REPORT, 1, "Org", "ORG", 6, "LEFT", "Y", "N", null);
        reportColumn(REPORT, 2, "Item", "ITEM", 8, "LEFT", "N", "N", null);
        reportColumn(REPORT, 3, "Qty", "QTY", 6, "RIGHT", "N", "Y", null);
        // SUBTOTAL and AVG of QTY are computed at each change of ORG. That gives Sum 10 and Avg 5
        // after the two M1 rows, and Avg 10 after the single M2 row.
        TestData.run("INSERT INTO erp_pln_compute_details VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
            REPORT, "SUBTOTAL", "QTY", "ORG", REPORT, "AVG", "QTY", "ORG");

        // a report whose break column and formatted column hold nulls
        TestData.run("INSERT INTO erp_pln_group_headers (report_group_id, report_name, resource_name) VALUES (?, ?, ?)",
            NULLS_GROUP, "Test open orders", "Plan_Reports");
        TestData.run("INSERT INTO erp_pln_group_details (report_group_id, report_id, object_type, db_name, enabled, sequence_number) "
            + "VALUES (?, ?, ?, ?, ?, ?)", NULLS_GROUP, NULLS_REPORT, "R", "ODS(cme)", "Y", new Integer(1));
        // The rows come out ordered by seq: B1 with 4, then a null buyer with a null qty, then a
        // null buyer with 6.
        TestData.run("INSERT INTO erp_pln_report_headers (report_id, report_sql, report_title, print_heading) VALUES (?, ?, ?, ?)",
            NULLS_REPORT, "SELECT buyer, qty FROM (SELECT 'B1' buyer, 1 seq, 4 qty FROM DUAL UNION ALL "
                + "SELECT NULL, 2, NULL FROM DUAL UNION ALL SELECT NULL, 3, 6 FROM DUAL) t ORDER BY seq", "Open orders", "Y");
        reportColumn(NULLS_REPORT, 1, "Buyer", "BUYER", 6, "LEFT", "Y", "N", null);
        // The "#0.0" format prints 4 as 4.0, and the total is 4 plus 6, or 10.0.
        reportColumn(NULLS_REPORT, 2, "Qty", "QTY", 6, "RIGHT", "N", "Y", "#0.0");
    }

    @Test
    public void formIsBuiltFromItsRows() throws Exception {
        // The last two arguments are a header name and value, the resource the form asks for.
        String page = TestWebApp.page("tinternal", "/reportgen?sFormId=9001", null, "Plan_Reports", "1");
        assertTrue(page, page.contains("<td class=\"contenttitle\">Test shortage form</td>"));
        // The form posts back to the servlet under the webapp's context path /emco.
        assertTrue(page, page.contains("<FORM NAME=\"params\" METHOD=POST ACTION=\"/emco/reportgen\" TARGET=\"_top\">"));
        assertTrue(page, page.contains("<Input type=TEXT name=sVARX1 value=\"%\" Size=10>"));
        assertTrue(page, page.contains("<Input Name=\"sVARX2\" Type=\"Text\" Size=6>"));
        assertTrue(page, page.contains("<Select Name=\"sVARX3\">\n\n<OPTION VALUE = \"AIR\">Air</OPTION>\n<OPTION VALUE = \"SEA\">Sea</OPTION>"));
        // These hidden fields send the post down the ReportWriter branch of MCOPLNReportGen.
        assertTrue(page, page.contains("<INPUT TYPE=\"hidden\" name=\"sReportGrpId\" value= 9100 >"));
        assertTrue(page, page.contains("<INPUT TYPE=\"hidden\" name=\"operation\" value= 31 >"));
    }

    @Test
    public void reportGroupBreaksSumsAveragesAndTotals() throws Exception {
        // %25 decodes to "%", so every org matches the LIKE.
        String page = TestWebApp.page("tinternal", "/reportgen", "sVARX2=%25&sReportGrpId=9100&operation=31", "Plan_Reports", "1");
        // Each column is padded to its width plus one space. "M1" takes 6 + 1 = 7 characters,
        // "P-100" takes 8 + 1 = 9, and the right-aligned 4 fills 6 as five spaces and "4",
        // followed by one space.
        int m1 = page.indexOf("M1     P-100         4 ");
        // The break value is printed only where it changes, so the second M1 row has a blank Org
        // column.
        int second = page.indexOf("       P-200         6 ");
        // The subtotal of M1 is 4 + 6 = 10, and its average is 10 / 2 = 5.
        int sum = page.indexOf("Sum                 10 ");
        int average = page.indexOf("Avg                  5 ");
        int m2 = page.indexOf("M2     P-100        10 ");
        int lastAverage = page.indexOf("Avg                 10 ");
        // The grand total, 4 + 6 + 10 = 20, sits in its own table cell.
        int total = page.indexOf("<TD><FONT><PRE>                    20 </TD>");
        assertTrue(page, page.contains("<H3>Shortages by org</H3>"));
        assertTrue(page, page.contains(" Org     Item    Qty   </TD>"));
        // The order check puts each group's Sum and Avg lines after its rows and before the next
        // group, with the grand total last.
        assertTrue(page, 0 < m1 && m1 < second && second < sum && sum < average && average < m2 && m2 < lastAverage && lastAverage < total);
    }

    @Test
    public void parameterValuesAreTakenAsValuesNotAsQueryText() throws Exception {
        // O%27HARE decodes to O'HARE. The quote must reach the query as part of a value, so the
        // page reports no matching records instead of failing.
        String page = TestWebApp.page("tinternal", "/reportgen", "sVARX2=O%27HARE&sReportGrpId=9100&operation=31", "Plan_Reports", "1");
        assertTrue(page, page.contains("Did not find any matching records"));
    }

    @Test
    public void nullsInBreakAndFormattedColumnsEndNoReport() throws Exception {
        // No sVARX field is posted, since this report's SQL takes none.
        String page = TestWebApp.page("tinternal", "/reportgen", "sReportGrpId=9101&operation=31", "Plan_Reports", "1");
        // "B1" is padded to 7 characters, then 4.0 is right-aligned in 6, giving eight spaces
        // between them.
        int first = page.indexOf("B1        4.0 ");
        int last = page.indexOf("          6.0 ");
        // The null qty adds nothing, so the total is 4.0 + 6.0 = 10.0.
        int total = page.indexOf("<TD><FONT><PRE>         10.0 </TD>");
        assertTrue(page, 0 < first && first < last && last < total);
    }

    @Test
    public void varx1IsThePlannersOwnIdAndEveryoneForOthers() throws Exception {
        // The same form is fetched as the planner user and as another user, and only sVARX1's
        // default differs.
        String planner = TestWebApp.page("jplanner", "/reportgen?sFormId=9001", null, "Plan_Reports", "1");
        assertTrue(planner, planner.contains("<Input type=TEXT name=sVARX1 value=\"jplanner\" Size=10>"));
        String other = TestWebApp.page("tinternal", "/reportgen?sFormId=9001", null, "Plan_Reports", "1");
        assertTrue(other, other.contains("<Input type=TEXT name=sVARX1 value=\"%\" Size=10>"));
    }

    @Test
    public void refusedOrIncompleteRequestsGetTheirMessage() throws Exception {
        // Neither sFormId nor operation is sent, so the request takes the form branch with no form
        // id.
        String page = TestWebApp.page("tinternal", "/reportgen", null, "Plan_Reports", "1");
        assertTrue(page, page.contains("Form ID is null. Form could not be generated."));
        // Without the "Plan_Reports" header the form page is refused.
        page = TestWebApp.page("tinternal", "/reportgen?sFormId=9001", null);
        assertTrue(page, page.contains("Proper authorization is required for this form."));
        // Without the header the report post is refused too, with its own message.
        page = TestWebApp.page("tinternal", "/reportgen", "sVARX2=%25&sReportGrpId=9100&operation=31");
        assertTrue(page, page.contains("MCO Authorization Failed. Proper authorization is required for this area."));
    }
}
