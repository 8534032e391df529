package com.cisco.emco.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.TestWebApp;
import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;

public class EMCODocumentManagerTest {

    @Test
    public void storedDocumentStreamsBackToTheResponse() throws Exception {
        byte[] content = "drawing rev B\n\u0000\u0001binary tail".getBytes("ISO-8859-1");
        File file = File.createTempFile("drawing", ".bin");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        HttpServletResponse response = mock(HttpServletResponse.class);
        when(response.getOutputStream()).thenReturn(TestWebApp.streamTo(sent));

        Connection connection = EMCOConnectionManager.getConnection("SJ(mfgis)");
        try {
            int id = EMCODocumentManager.add("drawing.bin", file.getPath(), "application/x-drawing", connection, "tester");
            EMCODocumentManager.get(id, response, connection);
        } finally {
            connection.close();
        }

        verify(response).setContentType("application/x-drawing");
        verify(response).setHeader("Content-disposition", "inline;filename=\"drawing.bin\"");
        assertEquals(new String(content, "ISO-8859-1"), new String(sent.toByteArray(), "ISO-8859-1"));
    }

    @Test
    public void deletedDocumentIsGone() throws Exception {
        File file = File.createTempFile("obsolete", ".txt");
        file.deleteOnExit();
        Connection connection = EMCOConnectionManager.getConnection("SJ(mfgis)");
        try {
            int id = EMCODocumentManager.add("obsolete.txt", file.getPath(), "text/plain", connection, "tester");
            assertEquals(1, TestData.count("SELECT COUNT(*) FROM ccm_document WHERE id = ?", id));
            EMCODocumentManager.delete(id, connection);
            assertEquals(0, TestData.count("SELECT COUNT(*) FROM ccm_document WHERE id = ?", id));
        } finally {
            connection.close();
        }
    }

    @Test
    public void databaseErrorsReachTheCaller() throws Exception {
        Connection connection = EMCOConnectionManager.getConnection("SJ(mfgis)");
        connection.close();
        try {
            EMCODocumentManager.get(1, mock(HttpServletResponse.class), connection);
            fail("a document that could not be read is not sent");
        } catch (EMCOException expected) {
        }
        try {
            EMCODocumentManager.delete(1, connection);
            fail("a document that could not be deleted is not gone");
        } catch (EMCOException expected) {
        }
    }
}
