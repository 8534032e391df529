package com.cisco.emco.core.servlet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.TestWebApp;

public class EMCOMultipartServletTest {

    @Test
    public void uploadedFileLandsInTheDocumentTable() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nrev B\r\n"
            + "--XyZ\r\nContent-Disposition: form-data; name=\"drawing\"; filename=\"C:\\parts\\bracket.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nline one\r\nline two\r\n--XyZ--\r\n").getBytes("ISO-8859-1"));
        HttpURLConnection connection = TestWebApp.request("jplanner", "/test/upload", "multipart/form-data; boundary=XyZ", body.toByteArray());
        Integer id = new Integer(new String(TestWebApp.read(connection), "UTF-8"));

        assertEquals(1, TestData.count("SELECT COUNT(*) FROM ccm_document WHERE id = ? AND doc_name = ? AND mimetype = ? "
            + "AND doc_size = ? AND created_by = ?", id, "drawing", "text/plain", new Integer(18), "jplanner"));
    }
}
