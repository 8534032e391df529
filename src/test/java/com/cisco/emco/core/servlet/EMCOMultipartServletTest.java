/*
 * Tests how BaseServlet subclasses parse multipart/form-data bodies, both through the running test
 * web app and by calling getFormData directly on mocked requests. Bodies are built by hand from
 * field and file parts that share the boundary XyZ, then encoded as ISO-8859-1 so each character
 * is one byte. For a file part, getFormData yields a nested Hashtable, whose vault and filename
 * entries locate the stored copy on disk and whose id entry identifies the document row. Open-file
 * counts taken with TestData before and after an upload check that storing releases its resources.
 */
package com.cisco.emco.core.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.cisco.emco.core.TestData;
import com.cisco.emco.core.TestWebApp;

public class EMCOMultipartServletTest {

    /**
     * Appends one fixed file part named drawing after the given fields and closes the body with
     * the final boundary; its content is 8 + 2 + 8 = 18 bytes, which the document-size check
     * relies on.
     */
    private static byte[] multipart(String fields) throws Exception {
        return (fields + file("drawing", "line one\r\nline two") + "--XyZ--\r\n").getBytes("ISO-8859-1");
    }

    /**
     * Every file part uses the same Windows-style filename, so two parts in one body share an
     * uploaded name.
     */
    private static String file(String name, String content) {
        return "--XyZ\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"C:\\parts\\bracket.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\n" + content + "\r\n";
    }

    private static String field(String name, String value) {
        return "--XyZ\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    /** The form data the servlet, started by the container, reads from a multipart body. */
    private static Hashtable formData(BaseServlet servlet, byte[] body) throws Exception {
        // Mocks just enough of the container for init: a config whose context answers the standard
        // tempdir attribute with the test's temporary directory.
        ServletContext context = mock(ServletContext.class);
        when(context.getAttribute("javax.servlet.context.tempdir")).thenReturn(TestWebApp.tempDirectory());
        ServletConfig config = mock(ServletConfig.class);
        when(config.getServletContext()).thenReturn(context);
        // init runs before getFormData, as it would in a container.
        servlet.init(config);
        final ByteArrayInputStream bytes = new ByteArrayInputStream(body);
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getContentType()).thenReturn("multipart/form-data; boundary=XyZ");
        when(request.getRemoteUser()).thenReturn("jplanner");
        // Serves the body byte by byte; read returns -1 at the end as ByteArrayInputStream does,
        // and isFinished turns true once nothing is left.
        when(request.getInputStream()).thenReturn(new ServletInputStream() {
            public int read() {
                return bytes.read();
            }

            public boolean isFinished() {
                return bytes.available() == 0;
            }

            public boolean isReady() {
                return true;
            }

            public void setReadListener(ReadListener listener) {
            }
        });
        return servlet.getFormData(request);
    }

    private static String kept(Hashtable part) throws Exception {
        // The kept copy is found by joining vault and filename with no separator between them.
        return new String(Files.readAllBytes(new File(part.get("vault") + "" + part.get("filename")).toPath()), "ISO-8859-1");
    }

    @Test
    public void uploadedFileLandsInTheDocumentTable() throws Exception {
        HttpURLConnection connection = TestWebApp.request("jplanner", "/test/upload", "multipart/form-data; boundary=XyZ",
            multipart(field("note", "rev B")));
        // The upload servlet answers with the new document id as its whole body.
        Integer id = new Integer(new String(TestWebApp.read(connection), "UTF-8"));

        // doc_name is the form field name, not the uploaded file name, and doc_size 18 is the byte
        // count of the drawing content.
        assertEquals(1, TestData.count("SELECT COUNT(*) FROM ccm_document WHERE id = ? AND doc_name = ? AND mimetype = ? "
            + "AND doc_size = ? AND created_by = ?", id, "drawing", "text/plain", new Integer(18), "jplanner"));
    }

    @Test
    public void baseServletReadsMultipartFields() throws Exception {
        HttpURLConnection connection = TestWebApp.request("jplanner", "/module", "multipart/form-data; boundary=XyZ",
            multipart(field("module", "CalendarModule") + field("form", "order") + field("field", "due")));
        String page = new String(TestWebApp.read(connection), "UTF-8");

        assertTrue(page, page.contains("window.opener.document['order']['due'].value = szOracleDateString;"));
    }

    @Test
    public void filesOfTheSameNameAreKeptApart() throws Exception {
        // Two file parts with the same uploaded name but different content.
        byte[] body = (file("front", "front view\r\nrev A") + file("side", "side view\r\nrev A") + "--XyZ--\r\n").getBytes("ISO-8859-1");
        // Both servlet types go through the same check.
        BaseServlet[] servlets = {new EMCOModuleServlet(), new TestWebApp.UploadServlet()};
        for (int i = 0; i < servlets.length; i++) {
            Hashtable form = formData(servlets[i], body);
            // Each field's stored file must hold its own content, so the second part has not
            // overwritten the first.
            assertEquals("front view\r\nrev A", kept((Hashtable) form.get("front")));
            assertEquals("side view\r\nrev A", kept((Hashtable) form.get("side")));
        }
    }

    @Test
    public void storingAnUploadReleasesItsFileAndConnection() throws Exception {
        // A first, uncounted upload leaves one-time setup out of the comparison.
        formData(new TestWebApp.UploadServlet(), multipart(""));
        int open = TestData.openFiles();
        Hashtable form = formData(new TestWebApp.UploadServlet(), multipart(""));
        // An id entry shows that the upload reached the document table.
        assertTrue(form.toString(), ((Hashtable) form.get("drawing")).get("id") != null);
        // Equal counts mean the second upload closed every file it opened.
        assertEquals(open, TestData.openFiles());
    }
}
