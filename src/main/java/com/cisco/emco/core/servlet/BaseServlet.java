/*
 * Gives servlets a shared request pipeline: doGet hands over to doPost, which gathers form fields
 * (from request parameters, or by parsing a multipart/form-data body and writing uploaded files to
 * disk), looks up the remote user's profile, adds user fields and a HeaderFooterInfo to the same
 * hashtable, and then calls the subclass's run. The header and footer helpers later read the
 * "valid_mco_profile" and "HeaderFooterInfo" entries from that hashtable to choose between a
 * standard page frame and a public one. The setters change instance fields that every request
 * handled by this servlet instance shares, so a call affects all later requests.
 */
package com.cisco.emco.core.servlet;

import com.cisco.emco.core.auth.EMCOUserProfile;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseServlet extends HttpServlet {
    /**
     * getClass() is evaluated for each instance, so the logger is named after the concrete
     * subclass, not after BaseServlet.
     */
    Logger mLogger = EMCOCoreServicesLogging.createLogger(this.getClass().getName());

    public Logger getLogger() {
        return mLogger;
    }

    private String content_type = "text/html";
    /**
     * An empty value means no vault has been chosen yet. parseMulti then stores the container's
     * temp directory here on the first multipart request, and later requests reuse it. Paths are
     * formed by appending a file name, so a value given to setVault must end in a separator.
     */
    private String tempVaultArea = "";
    private String stylesheet = "";
    /**
     * Gains one LINK tag for each setStylesheet call and is never cleared. Both header variants
     * pass the whole vector to every page.
     */
    private Vector vecStyle = new Vector(1);
    private String helpurl = "";
    public String imagepath = "";

    /**
     * Collects the request parameters, or the parts of a multipart/form-data body, into a hashtable.
     */
    public Hashtable getFormData(HttpServletRequest req) throws EMCOException {
        Hashtable htReturn = new Hashtable();

        String contenttype = req.getContentType();
        if (contenttype == null) {
            contenttype = "";
        }

        // The check ignores case, and a missing content type has already become "", so requests
        // without a body are read as ordinary parameters.
        if (!contenttype.toLowerCase().startsWith("multipart/form-data")) {
            Enumeration e = req.getParameterNames();
            if (e.hasMoreElements()) {
                while (e.hasMoreElements()) {
                    String sName = (String) (e.nextElement());
                    // For a repeated parameter, getParameter yields only the first value, so later
                    // values are dropped. If there are no parameters at all, the method falls
                    // through and returns the empty hashtable.
                    String sValue = req.getParameter(sName);

                    htReturn.put(sName, sValue);
                }
                return htReturn;
            }
        } else {
            // Everything after "boundary=" is taken as the boundary, and ind + 9 skips those nine
            // characters: "multipart/form-data; boundary=abc" gives "abc". Without a boundary
            // parameter the body is not read and the hashtable stays empty.
            int ind = req.getContentType().indexOf("boundary=");
            if (ind != -1) {
                String boundary = req.getContentType().substring(ind + 9);
                if (boundary != null) {
                    try {
                        parseMulti(boundary, req.getInputStream(), htReturn);
                    } catch (IOException ex) {
                        // Only getInputStream can raise this IOException here, because parseMulti
                        // wraps its own I/O failures in EMCOException.
                        throw new EMCOException("Caught IOException trying to retrieve ServletInputStream", ex);
                    }
                }
            }
        }

        return htReturn;
    }

    /**
     * doPost method comment.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        // The content type is set before any writer is obtained, since the servlet API fixes the
        // writer's character encoding when getWriter is first called.
        res.setContentType(getContentType());
        Hashtable htFormData;
        try {
            htFormData = getFormData(req);
        } catch (EMCOException ex) {
            getLogger().severe((new StringBuffer("Caught EMCOException trying to retrieve FormData")).append(ex).toString());
            throw new ServletException("Caught EMCOException trying to retrieve FormData", ex);
        }

        //do all the user profile stuff
        try {
            String userID = req.getRemoteUser();

            // Without an authenticated user, or below without a profile, an error page is written
            // and run is never called.
            if (userID == null) {
                EMCOUserInterface.noRemoteUserResponse(res.getWriter());
                return;
            }

            EMCOUserProfile userProfile = EMCOUserProfile.getUserProfile(req.getRemoteUser());
            if (userProfile == null) {
                EMCOUserInterface.account_error(res.getWriter());
                return;
            }

            // Set the http request information
            HeaderFooterInfo hfInfo = new HeaderFooterInfo();
            // A null or empty help URL leaves HeaderFooterInfo's own default. The object is stored
            // under "HeaderFooterInfo", where header and footer find it again.
            if (helpurl != null && (!helpurl.equals(""))) {
                hfInfo.setHelpurl(helpurl);
            }
            hfInfo.setHttpRequest(req);
            htFormData.put("HeaderFooterInfo", hfInfo);

            htFormData.put("valid_mco_profile", "true");
            htFormData.put("user_id", userID);
            // Each optional field is added only when it is non-null, because Hashtable.put throws
            // NullPointerException on a null value.
            if (userProfile.getUserid() != null) {
                htFormData.put("user_name", userProfile.getUserid());
            }
            if (userProfile.getEmail() != null) {
                htFormData.put("user_email", userProfile.getEmail());
            }
            if (userProfile.getUsertype() != null) {
                htFormData.put("user_type", userProfile.getUsertype());
            }
            if (userProfile.getOrganization() != null) {
                htFormData.put("user_org", userProfile.getOrganization());
            }
            String vendor = userProfile.getVendorid();
            if (vendor != null) {
                htFormData.put("user_vendor_id", vendor);
            }
            htFormData.put("user_profile", userProfile);
        } catch (Exception e) {
            // Any failure in the profile block, including one from getWriter, marks the profile
            // invalid, and run is still called. Entries put before the failure, such as
            // HeaderFooterInfo, stay in the hashtable.
            htFormData.put("valid_mco_profile", "false");
        }

        run(htFormData, req, res);
    }

    /**
     * doGet method comment.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, java.io.IOException {

        // GET requests take exactly the same path as POST.
        doPost(req, res);
    }

    /**
     Method to handle the request with the collected form data

     param: hashtable.
     param: HttpServletRequest.
     param: HttpServletResponse.
     */
    public abstract void run(Hashtable htFormData, HttpServletRequest req, HttpServletResponse res);

    /**
     Method to display header for MCO

     param: PrintWriter.
     param: Hash table.
     param: java.util.Properties.
     */
    public void header(PrintWriter out, Hashtable htFormData, Properties properties) throws java.io.IOException {
        boolean validMCOProfile = false;
        // Expects the "valid_mco_profile" key to be present; doPost puts it before every call to
        // run, and a hashtable without it makes this line throw NullPointerException.
        if (htFormData.get("valid_mco_profile").equals("true")) {
            validMCOProfile = true;
        }
        String title = properties.getProperty("title", "Application");

        if (validMCOProfile) {
            // Tries the "standard" frame first. If printing it throws, validMCOProfile is cleared,
            // so the "public" frame below is printed instead.
            try {

                HeaderFooterInfo hfInfo = (HeaderFooterInfo) htFormData.get("HeaderFooterInfo");
                if (hfInfo == null) {
                    hfInfo = new HeaderFooterInfo();
                }

                hfInfo.setHeaderCSSFiles(vecStyle);
                hfInfo.setHeaderTitle(title);
                hfInfo.setPageType("standard");
                EMCOUserInterface.printHeader(out, hfInfo);
            } catch (Exception e) {
                validMCOProfile = false;
            }
        }

        // The public frame uses the same stylesheets and title and differs only in its page type.
        if (!validMCOProfile) {
            try {
                HeaderFooterInfo hfInfo = (HeaderFooterInfo) htFormData.get("HeaderFooterInfo");
                if (hfInfo == null) {
                    hfInfo = new HeaderFooterInfo();
                }
                hfInfo.setHeaderCSSFiles(vecStyle);
                hfInfo.setHeaderTitle(title);
                hfInfo.setPageType("public");
                EMCOUserInterface.printHeader(out, hfInfo);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }

    }

    /**
     * Unlike the three-argument variant, this one ignores profile validity and sets no title or
     * stylesheets. It keeps any page type already on the HeaderFooterInfo and falls back to
     * "standard" only when none is set. Because that object is shared through the hashtable, a
     * page type set earlier by the other header variant carries over.
     */
    public void header(PrintWriter out, Hashtable htFormData) {
        HeaderFooterInfo hfInfo = (HeaderFooterInfo) htFormData.get("HeaderFooterInfo");

        if (hfInfo == null) {
            hfInfo = new HeaderFooterInfo();
        }

        String pageType = hfInfo.getPageType();
        if (pageType == null || "".equals(pageType)) {
            hfInfo.setPageType("standard");
        }
        EMCOUserInterface.printHeader(out, hfInfo);
    }

    /**
     * Method to display footer
     */
    public void footer(PrintWriter out, Hashtable hashTable) throws EMCOException {
        HeaderFooterInfo hfInfo = (HeaderFooterInfo) hashTable.get("HeaderFooterInfo");

        if (hfInfo == null) {
            hfInfo = new HeaderFooterInfo();
        }
        EMCOUserInterface.printFooter(out, hfInfo);
    }

    /**
     * Method to display footer, falling back to a plain HTML footer without a valid profile
     */
    public void footer(PrintWriter out, Hashtable htFormData, java.util.Properties properties) {
        boolean validMCOProfile = false;
        // Has the same precondition on "valid_mco_profile" as the three-argument header.
        if (htFormData.get("valid_mco_profile").equals("true")) {
            validMCOProfile = true;
        }

        if (validMCOProfile) {
            try {

                HeaderFooterInfo hfInfo = (HeaderFooterInfo) htFormData.get("HeaderFooterInfo");
                if (hfInfo == null) {
                    hfInfo = new HeaderFooterInfo();
                }
                EMCOUserInterface.printFooter(out, hfInfo);
            } catch (Exception e) {
                validMCOProfile = false;
            }
        }

        if (!validMCOProfile) {

            String mailto = properties.getProperty("mailto", "webteam@mail.example");
            String owner = properties.getProperty("owner", "Web Support Team");
            String subject = properties.getProperty("subject", "Web Application");

            out.println("<a href=\"/maps/MCOguestbar.map\"><img src=\"/img/guestbar.gif\" border=0 ismap></a>");
            out.println("<br><font size=-1><b>Example Corp.&nbsp;Internal Use Only</b></font><br>");
            out.println(new StringBuffer().append("<font size=-1>Owner: <a href=\"mailto:").append(mailto).append("?").append("subject=").append(subject).append("\">").append(owner).append("</a></font>").toString());
            // Only this fallback path closes the body and html elements itself.
            out.println("</body>");
            out.println("</html>");
        }
    }

    /**
     Method to add some javascript

     param: PrintWriter.
     param: java.lang.String

     */
    public void setJavascript(PrintWriter out, String js) throws java.io.IOException {
        // "//<--" opens a JavaScript line comment, so js should begin with a newline, or its first
        // line is commented out. It should also end with one, so that "//-->" starts a new line.
        out.println(new StringBuffer().append("<SCRIPT LANGUAGE=\"JavaScript\">\n//<--").append(js).append("//-->\n</SCRIPT>\n").toString());

    }

    /**
     Method to add a javascript source reference

     param: PrintWriter.
     param: java.lang.String

     */
    public void setJavascriptSource(PrintWriter out, String source) throws java.io.IOException {
        // source is placed unchanged inside the SRC attribute.
        out.println(new StringBuffer().append("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"").append(source).append("\"></SCRIPT>").toString());

    }

    /**
     * Parses a multipart/form-data body; plain fields go into the hashtable as strings,
     * file parts are written to the temp vault and described by a nested hashtable.
     */
    private void parseMulti(String boundary, ServletInputStream in, Hashtable hash) throws EMCOException {
        // ServletInputStream.readLine stops at a newline or when the buffer is full, so a line
        // longer than 8192 bytes arrives in several pieces.
        int buffSize = 8192;
        String line;
        int result;
        // Every part starts after a "--" + boundary line. The closing "--boundary--" line also
        // starts with boundaryStr and so ends the last part.
        String boundaryStr = (new StringBuffer()).append("--").append(boundary).toString();
        ByteArrayOutputStream content = null;
        FileOutputStream destination = null;
        byte buf[] = new byte[buffSize];

        // the container's temp directory, unless setVault named another vault
        if (tempVaultArea.equals("")) {
            // The container publishes its temp directory under this standard context attribute.
            // The result is written back to tempVaultArea so that later requests skip this lookup.
            File tempDir = (File) (getServletContext().getAttribute("javax.servlet.context.tempdir"));
            tempVaultArea = (new StringBuffer()).append(tempDir.getAbsolutePath()).append(File.separator).toString();
        }
        String partVault = tempVaultArea;

        try {
            result = in.readLine(buf, 0, buf.length);
            if (result == -1) {
                // IllegalArgumentException is unchecked and not converted here, so it passes out
                // of getFormData and doPost unchanged.
                throw new IllegalArgumentException("InputStream truncated");
            }
            // The deprecated constructor with a high byte of 0 maps each byte to the char of the
            // same value, 0 to 255, without charset decoding.
            line = new String(buf, 0, 0, result);

            if (!line.startsWith(boundaryStr)) {
                throw new IllegalArgumentException((new StringBuffer()).append("MIME boundary missing: ").append(line).toString());
            }

            // Each pass handles one part. The loop ends only by a return when readLine reports end
            // of stream, which follows the closing boundary, or by an exception.
            do {
                String name;
                String filename;
                String contentType;
                //read in content-disposition;
                filename = null;
                contentType = null;
                name = null;

                result = in.readLine(buf, 0, buf.length);
                if (result == -1) {
                    return;
                }
                //convert to String and strip off CRLF
                line = new String(buf, 0, 0, result - 2);
                String lowerline = line.toLowerCase();

                if (!lowerline.startsWith("content-disposition")) {
                    // In a do-while loop, continue jumps to the always-true condition, so any
                    // header line before Content-Disposition is skipped and the next line is read.
                    continue;
                }

                int ind = lowerline.indexOf("content-disposition: ");
                int ind2 = lowerline.indexOf(";");
                if (ind == -1 || ind2 == -1) {
                    throw new IllegalArgumentException((new StringBuffer()).append("Content Disposition line misformatted: ").append(line).toString());
                }

                // ind + 21 skips "content-disposition: ". For "Content-Disposition: form-data;
                // name=\"f\"", ind is 0 and ind2 is 30, so substring(21, 30) is "form-data".
                String disposition = lowerline.substring(ind + 21, ind2);
                if (!disposition.equals("form-data")) {
                    throw new IllegalArgumentException((new StringBuffer()).append("Content Disposition of ").append(disposition).append(" is not supported").toString());
                }

                //get the name of the element
                int ind3 = lowerline.indexOf("name=\"", ind2);
                int ind4 = lowerline.indexOf("\"", ind3 + 7);
                if (ind3 == -1 || ind4 == -1) {
                    throw new IllegalArgumentException((new StringBuffer()).append("Content Disposition line misformatted: ").append(line).toString());
                }
                // Indexes are found in the lower-cased line but cut from the original, so the
                // field name keeps its case. ind3 + 6 skips `name="`.
                name = line.substring(ind3 + 6, ind4);

                //get the filename of the file
                int ind5 = lowerline.indexOf("filename=\"", ind4 + 2);
                int ind6 = lowerline.indexOf("\"", ind5 + 10);
                // A missing filename attribute, or an empty filename="" (closing quote exactly 10
                // characters after ind5), makes the part a plain field buffered in memory.
                if (ind5 == -1 || ind6 == -1 || ind6 - ind5 <= 10) {
                    content = new ByteArrayOutputStream();
                } else {
                    filename = line.substring(ind5 + 10, ind6);
                    // Only the last path segment is kept, first after backslashes and then after
                    // slashes: "C:\docs\a.txt" gives "a.txt", and "dir/sub/b.png" gives "b.png".
                    StringTokenizer st = new StringTokenizer(filename, "\\");
                    int count = st.countTokens();
                    for (int i = 1; i < count; i++) {
                        st.nextToken();
                    }
                    st = new StringTokenizer(st.nextToken(), "/");
                    count = st.countTokens();
                    for (int i = 1; i < count; i++) {
                        st.nextToken();
                    }
                    filename = st.nextToken();
                    // Each file part gets a fresh folder, and the file is created at once, before
                    // its content is read. partVault then holds that folder for the descriptor
                    // below.
                    partVault = newFileFolder(tempVaultArea);
                    File file = new File((new StringBuffer()).append(partVault).append(filename).toString());
                    destination = new FileOutputStream(file);
                }

                result = in.readLine(buf, 0, buf.length);
                if (result == -1) {
                    return;
                }

                line = new String(buf, 0, 0, result - 2);
                lowerline = line.toLowerCase();

                // An optional Content-Type line may come next, and a blank line must follow. The
                // type is the lower-cased text after the first space: "Content-Type: image/png"
                // gives "image/png".
                if (lowerline.startsWith("content-type")) {
                    int ind7 = lowerline.indexOf(" ");
                    if (ind7 == -1) {
                        throw new IllegalArgumentException((new StringBuffer()).append("Content-Type line misformatted: ").append(line).toString());
                    }

                    contentType = lowerline.substring(ind7 + 1);

                    result = in.readLine(buf, 0, buf.length);
                    if (result == -1) {
                        return;
                    }
                    line = new String(buf, 0, 0, result - 2);

                    if (line.length() != 0) {
                        throw new IllegalArgumentException((new StringBuffer()).append("Unexpected line in MIMEpart header: ").append(line).toString());
                    }
                } else {
                    if (line.length() != 0) {
                        throw new IllegalArgumentException((new StringBuffer()).append("Misformatted line following disposition: ").append(line).toString());
                    }
                }

                //passed through header, now get content
                boolean readingContent = true;
                boolean firstLine = true;
                byte buffbytes[] = new byte[buffSize];
                int buffnum = 0;

                result = in.readLine(buf, 0, buf.length);
                if (result == -1) {
                    return;
                }
                line = new String(buf, 0, 0, result);
                if (!line.startsWith(boundaryStr)) {
                    System.arraycopy(buf, 0, buffbytes, 0, result);
                    buffnum = result;
                } else {
                    readingContent = false;
                }

                if (readingContent) {
                    result = in.readLine(buf, 0, buf.length);
                    if (result == -1) {
                        return;
                    }
                    line = new String(buf, 0, 0, result);
                    firstLine = false;

                    if (line.startsWith(boundaryStr)) {
                        readingContent = false;
                    }
                }

                while (readingContent) {
                    if (filename == null) {
                        content.write(buffbytes, 0, buffnum);
                    } else {
                        destination.write(buffbytes, 0, buffnum);
                    }

                    System.arraycopy(buf, 0, buffbytes, 0, result);
                    buffnum = result;
                    result = in.readLine(buf, 0, buf.length);
                    if (result == -1) {
                        return;
                    }
                    line = new String(buf, 0, 0, result);

                    if (line.startsWith(boundaryStr)) {
                        readingContent = false;
                    }
                }

                // the last buffered line carries the CRLF that precedes the boundary
                if (!firstLine) {
                    // With buffnum of 2 or less, the final line held only the CRLF before the
                    // boundary, so nothing is written.
                    if (buffnum > 2) {
                        if (filename == null) {
                            content.write(buffbytes, 0, buffnum - 2);
                        } else {
                            destination.write(buffbytes, 0, buffnum - 2);
                        }
                    }
                }

                if (filename == null) {
                    // ByteArrayOutputStream.toString decodes with the platform default charset. A
                    // later part with the same name replaces an earlier one.
                    hash.put(name, content.toString());
                } else {
                    // A file part is described by name, filename, vault (its folder, ending in a
                    // separator) and content-type. The saved file's path is vault + filename.
                    Hashtable filehash = new Hashtable(4);
                    filehash.put("name", name);
                    filehash.put("filename", filename);
                    filehash.put("vault", partVault);
                    if (contentType == null) {
                        contentType = "application/octet-stream";
                    }
                    filehash.put("content-type", contentType);
                    try {
                        // The stream is closed per part. The finally block closes the last stream
                        // again, which has no effect on an already closed stream, and closes it
                        // when parsing stops early at end of stream.
                        destination.close();
                    } catch (IOException ex) {
                        getLogger().severe((new StringBuffer("Caught IOException trying to close FileOutputStream")).append(ex).toString());

                    }
                    hash.put(name, filehash);
                }
            } while (true);
        } catch (IOException ex) {
            // Covers read and write errors and failure to create a folder. Format errors stay
            // IllegalArgumentException.
            throw new EMCOException("Caught IOException trying to write to FileOutputStream", ex);
        } finally {
            if (destination != null) {
                try {
                    destination.close();
                } catch (IOException ex) {
                    getLogger().severe((new StringBuffer("Caught IOException trying to close FileOutputStream")).append(ex).toString());
                }
            }
        }
    }

    /**
     * A new folder of its own in the vault for one uploaded file, so files of the same name don't
     * meet; the path ends in the separator.
     */
    static String newFileFolder(String vault) throws IOException {
        // Files.createTempDirectory creates a new, uniquely named directory starting with "upload"
        // directly under vault. It throws IOException when vault does not exist.
        return (new StringBuffer()).append(Files.createTempDirectory(new File(vault).toPath(), "upload")).append(File.separator).toString();
    }

    public void setImagepath(String imagePath) {
        imagepath = imagePath;
    }

    public void setVault(String vault) {
        tempVaultArea = vault;
    }

    public void setStylesheet(String location) {
        // location is used as both href and title. The stylesheet field keeps only the latest tag,
        // while vecStyle keeps all of them.
        stylesheet = (new StringBuffer()).append("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"").append(location).append("\" title=\"").append(location).append("\">").toString();
        vecStyle.addElement(stylesheet);

    }

    public void setContentType(String ctype) {
        content_type = ctype;
    }

    public String getContentType() {
        // A null passed to setContentType makes this fall back to "text/html".
        if (content_type == null) {
            return "text/html";
        }
        return content_type;
    }

    public void setHelpUrl(String url) {
        helpurl = url;
    }
}
