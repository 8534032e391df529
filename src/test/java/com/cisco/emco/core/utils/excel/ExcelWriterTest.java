package com.cisco.emco.core.utils.excel;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

import org.junit.Test;

public class ExcelWriterTest {

    @Test
    public void csvTextGoesToXlsAndBackToHtml() throws Exception {
        ExcelWriter writer = new ExcelWriter();
        writer.setCSVString("part,qty\n\"A<1>\",3\n");
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        writer.print(xls);

        WorkBook book = new ExcelReader(new ByteArrayInputStream(xls.toByteArray())).getWorkBook();
        final ByteArrayOutputStream html = new ByteArrayOutputStream();
        book.printAsHtml(new ServletOutputStream() {
            public void write(int b) {
                html.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        });

        String page = html.toString().replace("\r", "");
        assertTrue(page, page.contains("Sheet Name: Sheet1"));
        assertTrue(page, page.contains("<tr>\n<td>\npart\n</td>\n<td>\nqty\n</td>\n</tr>\n<tr>\n<td>\nA&lt;1&gt;\n</td>\n<td>\n3\n</td>\n</tr>"));
    }
}
