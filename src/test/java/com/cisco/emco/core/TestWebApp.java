package com.cisco.emco.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Base64;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.security.Password;
import org.eclipse.jetty.webapp.WebAppContext;

import com.cisco.emco.core.gui.charts.EMCOChartBean;
import com.cisco.emco.core.gui.charts.EMCOChartServlet;
import com.cisco.emco.core.servlet.EMCOMultipartServlet;

/**
 * The webapp of src/main/webapp (its web.xml) in embedded Jetty, once per test run, with the
 * directory stand-in's users signed in by BASIC and two servlets a caller of the library would
 * have: a page that puts a chart bean in the session and an upload servlet.
 */
public class TestWebApp {

    /**
     * Set once by base() and shared by every test in the run.
     */
    private static String base;
    private static WebAppContext app;

    /** What a page does before it shows a chart: a bean in the session under the next chart id. */
    public static class ChartPageServlet extends HttpServlet {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            EMCOChartBean bean = new EMCOChartBean();
            bean.setWidth(400);
            bean.setHeight(250);
            bean.setLabels(new String[] {"Q1", "Q2", "Q3"});
            bean.setLegendLabels(new String[] {"Built", "Shipped"});
            bean.setValues(new double[][] {{5, 8, 3}, {4, 7, 3}});
            // The id is sent back as the body so that a later request in the same session can ask
            // the chart servlet for this bean.
            String id = EMCOChartServlet.getNextID(request);
            request.getSession().setAttribute(id, bean);
            response.getWriter().print(id);
        }
    }

    /** A caller's upload servlet: the file of the field "drawing" is stored as a document. */
    public static class UploadServlet extends EMCOMultipartServlet {
        public UploadServlet() {
            super("SJ(mfgis)");
        }

        public void run(Hashtable formData, HttpServletRequest request, HttpServletResponse response) {
            try {
                // The file field arrives as a Hashtable. Its "id" becomes the response body.
                response.getWriter().print(((Hashtable) formData.get("drawing")).get("id"));
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Synchronized so that tests starting together still get a single server.
     */
    private static synchronized String base() throws Exception {
        if (base == null) {
            // Port 0 lets the system pick a free port; the real port is read after start.
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            app = new WebAppContext("src/main/webapp", "/emco");
            // Classes load from the test classpath first, so the webapp and the tests share the
            // same classes and their static state.
            app.setParentLoaderPriority(true);
            UserStore users = new UserStore();
            // Both users get the role "emco" and the password "pw", which request() sends for
            // every user.
            users.addUser("jplanner", new Password("pw"), new String[] {"emco"});
            users.addUser("tinternal", new Password("pw"), new String[] {"emco"});
            HashLoginService login = new HashLoginService("EMCO");
            login.setUserStore(users);
            app.getSecurityHandler().setLoginService(login);
            app.addServlet(ChartPageServlet.class, "/test/chartpage");
            app.addServlet(UploadServlet.class, "/test/upload");
            server.setHandler(app);
            server.start();
            // The Server constructor made exactly one connector, so index 0 is the one that was
            // bound.
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/emco";
        }
        return base;
    }

    /** The container's temp directory of the webapp, where BaseServlet puts uploaded files. */
    public static File tempDirectory() throws Exception {
        // Calling base() makes sure the app exists and has started before its temp directory is
        // read.
        base();
        return app.getTempDirectory();
    }

    /**
     * Sends a request as the user (password "pw"); headers are name, value pairs; a body makes it
     * a POST. Returns the connection, answered.
     */
    public static HttpURLConnection request(String user, String path, String contentType, byte[] body, String... headers)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        // The credentials go with the first request, so no BASIC challenge round trip is needed.
        connection.setRequestProperty("Authorization",
            "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes("UTF-8")));
        // Headers are read two at a time; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        // getResponseCode sends the request and waits for the answer, so the server has responded
        // even if the caller never reads the body.
        connection.getResponseCode();
        return connection;
    }

    public static byte[] read(HttpURLConnection connection) throws IOException {
        // For status 400 and above, getInputStream throws, so the error stream is read instead.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** A servlet output stream that collects what is written to it. */
    public static ServletOutputStream streamTo(final ByteArrayOutputStream bytes) {
        return new ServletOutputStream() {
            public void write(int b) {
                bytes.write(b);
            }

            // Always ready and no listener kept: writes to this stream are always blocking.
            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
    }

    /** The page the user gets for a GET, or for a form POST when a form body is given. */
    public static String page(String user, String path, String form, String... headers) throws Exception {
        // A null form means no body, and request() then sends a GET.
        HttpURLConnection connection = request(user, path, "application/x-www-form-urlencoded",
            form == null ? null : form.getBytes("UTF-8"), headers);
        return new String(read(connection), "UTF-8");
    }
}
