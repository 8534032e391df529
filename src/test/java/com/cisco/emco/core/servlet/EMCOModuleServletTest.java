/*
 * Drives the module servlet end to end through TestWebApp as the user jplanner and checks the HTML
 * it returns for two modules. The first is a popup that lists rows from a query stored in
 * ccm_lookup. The second is a calendar that writes a picked date back into a field of the opening
 * window. Each test seeds or reuses database rows, requests a page and searches it for fixed
 * fragments, so the assertions depend on exact markup and whitespace.
 */
package com.cisco.emco.core.servlet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.TestWebApp;

public class EMCOModuleServletTest {

    @Test
    public void popupListsTheLookupQueryRows() throws Exception {
        // Clears rows left by earlier runs, that is the popup definition and the TEST-prefixed
        // orgs, so the list holds only the two rows inserted below.
        TestData.run("DELETE FROM ccm_lookup WHERE lookup_type IN (?, ?) AND lookup_code LIKE ?", "POPUP LOOKUP", "TEST ORG", "TEST%");
        // attribute_2 becomes the bold prompt and attribute_3 holds the query whose single
        // placeholder takes popup_value; the test expects the value TEST-M to match both TEST-M1
        // and TEST-M2.
        TestData.run("INSERT INTO ccm_lookup (lookup_type, lookup_code, attribute_1, attribute_2, attribute_3) VALUES (?, ?, ?, ?, ?)",
            "POPUP LOOKUP", "TEST_ORGS", "Orgs", "Pick an org",
            "SELECT lookup_code, meaning FROM ccm_lookup WHERE lookup_type = 'TEST ORG' AND lookup_code LIKE ? ORDER BY 1");
        TestData.run("INSERT INTO ccm_lookup (lookup_type, lookup_code, meaning) VALUES (?, ?, ?), (?, ?, ?)",
            "TEST ORG", "TEST-M1", "Main plant", "TEST ORG", "TEST-M2", "Second plant");

        // popup_code picks the definition row, popup_value feeds the query, and form and field
        // name the opener's input.
        String page = TestWebApp.page("jplanner", "/module?module=Popup&popup_code=TEST_ORGS&popup_value=TEST-M&form=order&field=org", null);
        // Popup writes the stylesheet link with single quotes, while the calendar page checked
        // below uses double quotes.
        assertTrue(page, page.contains("href='/emco/css/emco/coreservices/Popup.css'"));
        // Rows come out in query order, one option per line with a two-space indent.
        assertTrue(page, page.contains("<option value=\"TEST-M1\">Main plant</option>\n  <option value=\"TEST-M2\">Second plant</option>"));
        assertTrue(page, page.contains("<strong>Pick an org</strong>"));
    }

    @Test
    public void calendarWritesTheChosenDateIntoTheOpenerField() throws Exception {
        // A prevDate in dd-Mon-yyyy form sets the day the calendar opens on.
        String page = TestWebApp.page("jplanner", "/module?module=CalendarModule&form=order&field=due&prevDate=05-Mar-2024", null);
        assertTrue(page, page.contains("href=\"/emco/css/emco/coreservices/Popup.css\""));
        assertTrue(page, page.contains("window.opener.document['order']['due'].value = szOracleDateString;"));
        // 05-Mar-2024 is rewritten as 'Mar 05, 2024' for the JavaScript Date constructor.
        assertTrue(page, page.contains("var now = new Date('Mar 05, 2024');"));
        assertTrue(page, page.contains("<input type=button name=but48 value=\"     \" onClick=\"handleSelection(this.value)\">"));

        // a date the calendar cannot read opens it at today's date
        page = TestWebApp.page("jplanner", "/module?module=CalendarModule&form=order&field=due&prevDate=2024-03-05", null);
        // The match includes the three-space indent and the newline, so a change in the page's
        // indentation breaks it.
        assertTrue(page, page.contains("   var now = new Date();\n   var nowYear = now.getYear();"));
    }
}
