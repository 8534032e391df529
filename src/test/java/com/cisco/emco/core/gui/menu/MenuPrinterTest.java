/*
 * Prints the menu from the file ApplicationDisplayInfo names, with a mocked request. The test
 * checks how the selected item is marked, that the help link is written, and that the item that
 * needs the "admin_res" header appears only once the request carries it.
 */
package com.cisco.emco.core.gui.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.cisco.emco.core.gui.ApplicationDisplayInfo;

public class MenuPrinterTest {

    /**
     * Prints into a string and flushes the PrintWriter before reading, so no buffered text is
     * lost.
     */
    private String print(MenuPrinter printer, HttpServletRequest request, int selected) throws Exception {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        printer.printMenu(request, out, selected);
        out.flush();
        return text.toString();
    }

    @Test
    public void printsTheSelectedItemAndHidesItemsWithoutTheirResource() throws Exception {
        MenuPrinter printer = new MenuPrinter(new ApplicationDisplayInfo().getMenuInfoFilename(), false);
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getContextPath()).thenReturn("/app");

        // With item 2 selected, its cell has a white background, and selectedMenuItemID=2 is
        // appended to its link after the existing "?x=1&".
        String menu = print(printer, request, 2);
        assertTrue(menu, menu.contains("<td bgcolor=#FFFFFF>\n   <a class='hinavpeer' href=\"/daily.jsp?x=1&selectedMenuItemID=2\">"));
        assertTrue(menu, menu.contains("href=\"javascript:help()\""));
        assertFalse(menu, menu.contains("Admin"));

        // The header "admin_res" is now set, so the Admin item, id 3, is printed in a grey cell as
        // not selected.
        when(request.getHeader("admin_res")).thenReturn("1");
        menu = print(printer, request, 2);
        assertTrue(menu, menu.contains("<td bgcolor=#999999>\n   <a class='hinavpeer' href=\"/admin.jsp?selectedMenuItemID=3\">"));
    }
}
