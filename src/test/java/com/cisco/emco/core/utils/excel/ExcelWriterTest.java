/*
 * Tests ExcelWriter by reading its output back. CSV text is written as an xls workbook, reread
 * through ExcelReader and printed as HTML, where markup characters must come out escaped. A
 * WorkBook built in code is written, and its cell is read with POI to confirm the yellow fill and
 * the bold font. Then an unknown color name must make the next write throw EMCOException.
 */
package com.cisco.emco.core.utils.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;


import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.junit.Test;

import com.cisco.emco.core.TestWebApp;
import com.cisco.emco.core.exceptions.EMCOException;

public class ExcelWriterTest {

    @Test
    public void csvTextGoesToXlsAndBackToHtml() throws Exception {
        ExcelWriter writer = new ExcelWriter();
        // The quoted field holds angle brackets so that the HTML check at the end can see them
        // escaped as &lt; and &gt;.
        writer.setCSVString("part,qty\n\"A<1>\",3\n");
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        writer.print(xls);

        WorkBook book = new ExcelReader(new ByteArrayInputStream(xls.toByteArray())).getWorkBook();
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        book.printAsHtml(TestWebApp.streamTo(html));

        // Carriage returns are dropped so that the expected markup matches whichever line ending
        // the printer writes.
        String page = html.toString().replace("\r", "");
        assertTrue(page, page.contains("Sheet Name: Sheet1"));
        assertTrue(page, page.contains("<tr>\n<td>\npart\n</td>\n<td>\nqty\n</td>\n</tr>\n<tr>\n<td>\nA&lt;1&gt;\n</td>\n<td>\n3\n</td>\n</tr>"));
    }

    @Test
    public void builtWorkBookKeepsItsStylesAndRefusesAnUnknownColor() throws Exception {
        WorkBook book = new WorkBook();
        Style header = new Style("header");
        header.setIsBold(true);
        header.setBackgroundColor("yellow");
        book.addStyle("header", header);
        Row row = book.addSheet("Parts").addRow();
        // The row names its style by the key given to addStyle, which ties the cell to the yellow,
        // bold header style.
        row.setStyle("header");
        row.addCell("part");
        ExcelWriter writer = new ExcelWriter();
        writer.setWorkBook(book);
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        writer.print(xls);

        HSSFCell cell = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray())).getSheet("Parts").getRow(0).getCell(0);
        assertEquals("part", cell.getStringCellValue());
        assertEquals(new HSSFColor.YELLOW().getIndex(), cell.getCellStyle().getFillForegroundColor());
        assertTrue(cell.getCellStyle().getFont(cell.getSheet().getWorkbook()).getBold());

        // Only the color changes between the two prints, so the failure of the second print comes
        // from the unknown color name.
        header.setBackgroundColor("no-such-color");
        try {
            writer.print(new ByteArrayOutputStream());
            fail("an unknown background color fails the write");
        } catch (EMCOException expected) {
        }
    }
}
