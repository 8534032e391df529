/*
 * Calls Popup directly with a hand-built form Hashtable and a StringWriter, then checks the HTML
 * list it writes. The rows come from one of two sources: a SQL query stored across ccm_lookup
 * attributes, or a Vector of lookups placed in the Properties under the popup code. In both cases
 * popup_value acts as a prefix filter, and form and field name the opener input that receives the
 * choice. setParams is called before process.
 */
package com.cisco.emco.core.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.utils.LookupUtils;
import com.cisco.emco.core.utils.LookupUtilsTest;

public class PopupTest {

    private String popup(String code, String value, Properties properties) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        // Only the context path is stubbed, and the mock request travels inside the form under the
        // key request.
        when(request.getContextPath()).thenReturn("/app");
        Hashtable form = new Hashtable();
        form.put("request", request);
        form.put("popup_code", code);
        form.put("popup_value", value);
        form.put("form", "order");
        form.put("field", "part");
        StringWriter page = new StringWriter();
        Popup popup = new Popup();
        popup.setParams(new PrintWriter(page), form, properties);
        popup.process();
        return page.toString();
    }

    @Test
    public void listsTheRowsOfTheStoredQuery() throws Exception {
        // Removes earlier test parts and popup definitions, including any TEST_PARTS row of
        // another type.
        TestData.run("DELETE FROM ccm_lookup WHERE lookup_type IN (?, ?) OR lookup_code = ?", "TEST PART", "POPUP LOOKUP", "TEST_PARTS");
        // The query is split over attribute_3 to attribute_5, whose trailing spaces keep the SQL
        // words apart once they are joined in order; attribute_1 becomes the page title and
        // attribute_2 the prompt.
        TestData.run("INSERT INTO ccm_lookup (lookup_type, lookup_code, attribute_1, attribute_2, attribute_3, attribute_4, attribute_5) VALUES (?, ?, ?, ?, ?, ?, ?)",
            "POPUP LOOKUP", "TEST_PARTS", "Parts", "Pick a part", "SELECT lookup_code, meaning FROM ccm_lookup ",
            "WHERE lookup_type = 'TEST PART' AND lookup_code LIKE ? ", "ORDER BY 1");
        TestData.run("INSERT INTO ccm_lookup (lookup_type, lookup_code, meaning) VALUES (?, ?, ?)", "TEST PART", "P-100", "Bolt");
        TestData.run("INSERT INTO ccm_lookup (lookup_type, lookup_code, meaning) VALUES (?, ?, ?)", "TEST PART", "P-200", "Nut");
        TestData.run("INSERT INTO ccm_lookup (lookup_type, lookup_code, meaning) VALUES (?, ?, ?)", "TEST PART", "Q-300", "Washer");
        Properties properties = new Properties();
        // The name property carries the same value the lookup tests pass as the first argument to
        // LookupUtils.
        properties.setProperty("name", "SJ(mfgis)");

        // The prefix P keeps P-100 and P-200 and drops Q-300, Washer.
        String page = popup("TEST_PARTS", "P", properties);
        assertTrue(page, page.contains("<title>Parts</title>"));
        assertTrue(page, page.contains("<option value=\"P-100\">Bolt</option>\n  <option value=\"P-200\">Nut</option>"));
        assertFalse(page, page.contains("Washer"));
        assertTrue(page, page.contains("<strong>Pick a part</strong>"));
        // The chosen value is written back to the part field of the opener's order form.
        assertTrue(page, page.contains("window.opener.document['order']['part'].value = szValues;"));
    }

    @Test
    public void filtersCachedLookupsByPrefix() throws Exception {
        // Seeds SEA, AIR and the expired OLD, so getLookup returns AIR and SEA.
        LookupUtilsTest.addShipModes();
        Properties properties = new Properties();
        // The Vector is keyed by the popup code, SHIPS.
        properties.put("SHIPS", new Vector(LookupUtils.getLookup("SJ(mfgis)", "TEST SHIP")));

        // The lowercase s still matches SEA, while AIR is filtered out.
        String page = popup("SHIPS", "s", properties);
        assertTrue(page, page.contains("<option value=\"SEA\">SEA</option>"));
        assertFalse(page, page.contains("AIR"));
        // With no stored definition, the prompt is built from the popup code in lowercase.
        assertTrue(page, page.contains("<strong>Select a value for ships, and click Close.</strong>"));
    }
}
