package com.cisco.emco.core.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.TestWebApp;

public class EMCOMultipartServletTest {

    private static byte[] multipart(String fields) throws Exception {
        return (fields + "--XyZ\r\nContent-Disposition: form-data; name=\"drawing\"; filename=\"C:\\parts\\bracket.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nline one\r\nline two\r\n--XyZ--\r\n").getBytes("ISO-8859-1");
    }

    private static String field(String name, String value) {
        return "--XyZ\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    @Test
    public void uploadedFileLandsInTheDocumentTable() throws Exception {
        HttpURLConnection connection = TestWebApp.request("jplanner", "/test/upload", "multipart/form-data; boundary=XyZ",
            multipart(field("note", "rev B")));
        Integer id = new Integer(new String(TestWebApp.read(connection), "UTF-8"));

        assertEquals(1, TestData.count("SELECT COUNT(*) FROM ccm_document WHERE id = ? AND doc_name = ? AND mimetype = ? "
            + "AND doc_size = ? AND created_by = ?", id, "drawing", "text/plain", new Integer(18), "jplanner"));
    }

    @Test
    public void baseServletReadsMultipartFieldsAndKeepsTheFileInTheTempDirectory() throws Exception {
        File kept = new File(TestWebApp.tempDirectory(), "bracket.txt");
        kept.delete();
        HttpURLConnection connection = TestWebApp.request("jplanner", "/module", "multipart/form-data; boundary=XyZ",
            multipart(field("module", "CalendarModule") + field("form", "order") + field("field", "due")));
        String page = new String(TestWebApp.read(connection), "UTF-8");

        assertTrue(page, page.contains("window.opener.document['order']['due'].value = szOracleDateString;"));
        assertEquals("line one\r\nline two", new String(Files.readAllBytes(kept.toPath()), "ISO-8859-1"));
    }
}
