package com.cisco.emco.core.utils;

import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for all document-centric operations; storage, retrieval and deletion. Other CCM business components should use this class to facilitate
 * all attachment operations.
 */
public class EMCODocumentManager {
    /**
     * Default logger for package logging requirements.
     */
    private static Logger sLogger = EMCOCoreServicesLogging.createLogger(EMCODocumentManager.class.getSimpleName());

    /**
     * Adds a new document to the CCM_DOCUMENT table.
     * @param aDocumentName                 Name to store the document under.
     * @param aFileName                     Path of the file whose contents are stored.
     * @param aMimeType                     Mime type of the document.
     * @param aDBConnection                 Connection to the Database.
     * @param aUsername                     User recorded as creator and last updater.
     * @return                              The ID assigned to the new document.
     * @throws EMCOException                if an error occurs within this method.
     */
    public static int add(String aDocumentName, String aFileName, String aMimeType, Connection aDBConnection, String aUsername) throws EMCOException {
        // The ID is drawn from the sequence before the insert so that the same value can be
        // written to the id column and returned to the caller.
        PreparedStatement lDBPreparedStatement = null;
        Statement lDBStatement = null;
        ResultSet rs = null;
        FileInputStream lFileInputStream = null;
        int lDocumentID = 0;
        try {
            try {
                lDBStatement = aDBConnection.createStatement();
                // Each call consumes a sequence value, even when the insert below then fails.
                rs = lDBStatement.executeQuery("SELECT ccm_document_s.nextval FROM dual");

                if (rs.next()) {
                    lDocumentID = rs.getInt(1);
                } else {
                    // If no row comes back there is no ID to use, so the method raises an error
                    // rather than inserting under ID 0.
                    throw new EMCOException("Error occurred trying to retrieve a document ID to assign to new document");
                }

                File lFile = null;

                try {
                    lFile = new File(aFileName);
                    // Only FileNotFoundException is caught here, because the outer handler covers
                    // SQLException alone.
                    lFileInputStream = new FileInputStream(lFile);
                } catch (FileNotFoundException lException) {
                    sLogger.severe("Caught FileNotFoundException trying to get a reference to file contents" + lException);
                    throw new EMCOException("Caught FileNotFoundException trying to get a reference to file contents" + lException);
                }

                lDBPreparedStatement =
                        aDBConnection.prepareStatement("INSERT INTO ccm_document(id, doc_name, mimetype, doc_size, doc_content,"
                                + "                          created_by, creation_date," + "                          last_updated_by, last_update_date)"
                                + "  VALUES (?, ?, ?, ?, ?, ?, " + "sysdate, ?, sysdate)");

                // Set DB statement values.
                lDBPreparedStatement.setInt(1, lDocumentID);
                lDBPreparedStatement.setString(2, aDocumentName);
                lDBPreparedStatement.setString(3, aMimeType);
                // The same file length is stored in doc_size and given as the stream length, so
                // get can later read back exactly that many bytes.
                lDBPreparedStatement.setInt(4, (int) lFile.length());
                lDBPreparedStatement.setBinaryStream(5, lFileInputStream, (int) lFile.length());
                // The same user is recorded as both creator and last updater, and both dates come
                // from the database's sysdate.
                lDBPreparedStatement.setString(6, aUsername);
                lDBPreparedStatement.setString(7, aUsername);
                lDBPreparedStatement.executeUpdate();
            } catch (SQLException lException) {
                throw new EMCOException("Error occurred trying to store new document: " + aDocumentName + " to the Database", lException);
            }
        } finally {
            // Both statements and the file are closed whether or not the insert succeeded. A
            // failure while closing is raised as an EMCOException, which replaces any exception
            // already in flight.
            try {
                if (lFileInputStream != null) {
                    lFileInputStream.close();
                }
                if (lDBStatement != null) {
                    lDBStatement.close();
                }

                if (lDBPreparedStatement != null) {
                    lDBPreparedStatement.close();
                }
            } catch (IOException lException) {
                throw new EMCOException("Error occurred trying to close the document file", lException);
            } catch (SQLException lException) {
                throw new EMCOException("Error occurred trying to close DB statement/connection", lException);
            }
        }

        return lDocumentID;
    }

    /**
     * Retrieves a document with the given ID (aDocumentID) from the database and writes its contents to the servlet response.
     * @param aDocumentID                   The ID of the document to retrieve from the CCM_DOCUMENT table
     * @param aResponse                     The servlet response the document is written back to.
     * @param aDBConnection                 Connection to the Database.
     * @throws EMCOException                if an error occurs within this method.
     */
    public static void get(int aDocumentID, HttpServletResponse aResponse, Connection aDBConnection) throws EMCOException {
        PreparedStatement lDBPreparedStatement = null;
        ResultSet lDBResultSet = null;
        OutputStream lOutputStream = null;
        InputStream lInputStream = null;
        String lDocumentName = null;
        String lMimeType = null;
        // This is the largest chunk read per pass, 300 * 1024 = 307200 bytes.
        int lBufferSize = 300 * 1024; // 300kb
        int lDocumentSize = 0;

        // ID 0 is rejected before any query is run.
        if (aDocumentID == 0) {
            throw new EMCOException("Cannot retrieve document from Database, invalid Document ID: " + 0 + '.');
        }

        try {
            try {
                lDBPreparedStatement =
                        aDBConnection.prepareStatement("SELECT mimetype, doc_size, doc_name, doc_content  " + " FROM ccm_document " + " WHERE id = ?");
                lDBPreparedStatement.setInt(1, aDocumentID);
                lDBResultSet = lDBPreparedStatement.executeQuery();

                // Only the first matching row is used.
                if (lDBResultSet.next()) {
                    lMimeType = lDBResultSet.getString(1);
                    lDocumentSize = lDBResultSet.getInt(2);
                    lDocumentName = lDBResultSet.getString(3);
                    lInputStream = lDBResultSet.getBinaryStream(4);

                    // Set response mime-type to match the document
                    aResponse.setContentType(lMimeType);
                    // Send the document inline under its stored name
                    aResponse.setHeader("Content-disposition", "inline;filename=\"" + quoteFileName(lDocumentName) + "\"");
                    // Keep the browser to the stored mime type and run no active content from the document
                    aResponse.setHeader("X-Content-Type-Options", "nosniff");
                    aResponse.setHeader("Content-Security-Policy", "sandbox");
                    lOutputStream = aResponse.getOutputStream();

                    // A doc_size of 0, which is also what getInt returns for SQL NULL, means no
                    // length is known, so the content is copied until the stream ends.
                    if (lDocumentSize == 0) {
                        // No stored size: copy byte by byte until the end of the stream
                        int chunk;
                        while ((chunk = lInputStream.read()) != -1) {
                            lOutputStream.write(chunk);
                        }
                    } else {
                        // Copy in chunks of at most lBufferSize bytes
                        byte[] b;
                        int lBytesRead;
                        for (int byte_sent = 0; lDocumentSize > byte_sent; byte_sent += lBytesRead) {
                            // For example, a size of 700000 gives reads of at most 307200, 307200
                            // and 85600 bytes. A read may return fewer bytes, so the loop advances
                            // by the count actually read.
                            b = new byte[Math.min(lBufferSize, lDocumentSize - byte_sent)];
                            lBytesRead = lInputStream.read(b);
                            // If the stream ends before doc_size is reached, copying stops and the
                            // bytes already written stay sent.
                            if (lBytesRead == -1) {
                                break;
                            }
                            lOutputStream.write(b, 0, lBytesRead);
                        }
                    }
                    // The output is flushed before the finally block closes the streams.
                    lOutputStream.flush();
                } else {
                    throw new EMCOException("Document with ID: " + aDocumentID + "does not exist in the Database");
                }
            } catch (IOException lException) {
                sLogger.severe("Caught IOException trying to write document back to client" + lException);
                throw new EMCOException("Caught IOException trying to write document back to client" + lException);
            } catch (SQLException lException) {
                sLogger.severe("Caught SQLException trying to retrieve document (ID: " + aDocumentID + ") from database" + lException);
                throw new EMCOException("Caught SQLException trying to retrieve document (ID: " + aDocumentID + ") from database", lException);
            }
        } finally {
            try {
                // The input stream is closed before the output stream, and a close failure is
                // raised as an EMCOException.
                if (lInputStream != null) {
                    lInputStream.close();
                }
                if (lOutputStream != null) {
                    lOutputStream.close();
                }
            } catch (IOException lException) {
                throw new EMCOException("Caught IOException tryign to close Input and Output Streams", lException);
            }
            try {
                if (lDBPreparedStatement != null) {
                    lDBPreparedStatement.close();
                }
            } catch (SQLException lException) {
                throw new EMCOException("Error occurred trying to close DB statement/connection" + lException);
            }
        }
    }

    /**
     * Formats a document name for use inside a quoted header parameter.
     * @param aName                         The stored document name.
     * @return                              The name with control characters dropped and quotes escaped.
     */
    private static String quoteFileName(String aName) {
        // String.valueOf turns a null name into the text "null".
        String lName = String.valueOf(aName);
        StringBuilder lBuilder = new StringBuilder(lName.length());
        for (int i = 0; i < lName.length(); i++) {
            char c = lName.charAt(i);
            // Control characters below 0x20 and DEL are dropped, so the name cannot break the
            // header line.
            if (c < 0x20 || c == 0x7f) {
                continue;
            }
            // Quotes and backslashes are escaped, so a"b becomes a\"b.
            if (c == '"' || c == '\\') {
                lBuilder.append('\\');
            }
            lBuilder.append(c);
        }
        return lBuilder.toString();
    }

    /**
     * Deletes the record for the document with the passed in aDocumentID from the CCM_DOCUMENT database table.
     * @param aDocumentID                   The ID of the document to delete.
     * @param aDBConnection                 Connection to the Database.
     * @throws EMCOException                if an error occurs within this method.
     */
    public static void delete(int aDocumentID, Connection aDBConnection) throws EMCOException {
        PreparedStatement lDBPreparedStatement = null;

        // ID 0 is rejected before any statement is prepared.
        if (aDocumentID == 0) {
            throw new EMCOException("Cannot delete document from Database, invalid Document ID: " + 0 + '.');
        }

        try {
            try {
                // If no row matches the ID, nothing is deleted and no error is raised.
                lDBPreparedStatement = aDBConnection.prepareStatement("DELETE ccm_document WHERE id = ?");
                lDBPreparedStatement.setInt(1, aDocumentID);
                lDBPreparedStatement.executeUpdate();
            } catch (SQLException lException) {
                sLogger.severe("Caught SQLException trying to delete document (ID: " + aDocumentID + ") from database" + lException);
                throw new EMCOException("Caught SQLException trying to delete document (ID: " + aDocumentID + ") from database", lException);
            }
        } finally {
            try {
                if (lDBPreparedStatement != null) {
                    lDBPreparedStatement.close();
                }
            } catch (SQLException lException) {
                throw new EMCOException("Error occurred trying to close DB statement/connection", lException);
            }
        }
    }

}
