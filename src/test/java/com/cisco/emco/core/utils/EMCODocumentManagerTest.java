package com.cisco.emco.core.utils;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.cisco.emco.core.db.EMCOConnectionManager;

public class EMCODocumentManagerTest {

    @Test
    public void storedDocumentStreamsBackToTheResponse() throws Exception {
        byte[] content = "drawing rev B\n\u0000\u0001binary tail".getBytes("ISO-8859-1");
        File file = File.createTempFile("drawing", ".bin");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        HttpServletResponse response = mock(HttpServletResponse.class);
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                sent.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        });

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
}
