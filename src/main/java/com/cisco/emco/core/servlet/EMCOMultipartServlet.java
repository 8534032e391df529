package com.cisco.emco.core.servlet;

import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;
import com.cisco.emco.core.utils.EMCODocumentManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Adds multipart/form-data parsing to BaseServlet; uploaded files are written to the container
 * temp directory and optionally registered in a document table.
 */
public abstract class EMCOMultipartServlet extends BaseServlet{
	private static Logger sLogger = EMCOCoreServicesLogging.createLogger("EMCOMultipartServlet");
	private String mDocumentDatasource;
	private String mTempFileSpace;
	
	
	/**
	 * Creates a new EMCOMultipart servlet.  Sets up the document datasource.
	 */
	public EMCOMultipartServlet(String aDocumentDatasource){
		mDocumentDatasource = aDocumentDatasource;
	}
	
	/**
	 * Sets up the temp file space in the container temp directory.
	 */
	public void init() throws ServletException{
		File tempdir = (File)getServletContext().getAttribute("javax.servlet.context.tempdir");
		mTempFileSpace = new StringBuffer(String.valueOf(tempdir.getAbsolutePath())).append(File.separator).toString();
	}
	
	/**
	 * Parses a multipart request and returns the results in a hashtable.
	 *
	 * @param aRequest The servlet request to parse
	 *
	 * @return A Hashtable containing the parsed contents
	 *
	 * @exception EMCOException if an error occurs
	 */
	public Hashtable getFormData(HttpServletRequest aRequest) throws EMCOException{
		Hashtable htReturn = new Hashtable();
		String contenttype = aRequest.getContentType();
		if (contenttype == null)
			contenttype = "";
			
		if (contenttype.toLowerCase().startsWith("multipart/form-data")){  // starts with because the content type may have additional info after it
			// Everything after "boundary=" is taken as the boundary, so parameters following it
			// would become part of it.
			int ind = aRequest.getContentType().indexOf("boundary=");
			if (ind != -1){
				String boundary = aRequest.getContentType().substring(ind + 9);
				if (boundary != null)
					parseMulti(boundary, aRequest, htReturn);
			}
		}
		else
			htReturn = super.getFormData(aRequest);
		
		return htReturn;
	} // end getFormData()
	
	/**
 	 * Parses a multipart request looking for fields and files.  Files are written to a temp area
 	 * @param aBoundary The boundary separating parts in the servletinputstream
 	 * @param hash The Hashtable in which to load the fields and files.
 	 */
	private void parseMulti(String aBoundary, HttpServletRequest aRequest, Hashtable hash) throws EMCOException{
		int i;
		int buffsize = 8192;
		int result = 0;
		// Part delimiter lines in the body are the boundary prefixed with "--".
		String boundaryStr = new StringBuffer("--").append(aBoundary).toString();
		ByteArrayOutputStream content = null;
		FileOutputStream destination = null;
		byte [] lDocumentByteArray = new byte[buffsize];
		
		// read the first boundary and discard it.  It should be followed immediately by a content-disposition line.
		try {
			// Every read goes through readLine into one 8192-byte buffer; longer lines arrive in
			// pieces across reads.
			result = aRequest.getInputStream().readLine(lDocumentByteArray, 0, lDocumentByteArray.length);
		}
		catch (IOException lException){
			sLogger.severe(new StringBuffer("Caught IOException trying to read first line of ServletInputStream").append(lException).toString());
			throw new EMCOException(new StringBuffer("Caught IOException trying to read first line of ServletInputStream").append(lException).toString());
		}
		
		if (result == -1) // truncated already!
			throw new IllegalArgumentException("InputStream truncated");
		
		// check the boundary
		String line = new String(lDocumentByteArray, 0, result);
		if (!line.startsWith(boundaryStr))
			throw new IllegalArgumentException(new StringBuffer("MIME boundary missing: ").append(line).toString());
		
		// Read each part from the stream.  
		while (true){
			
			// Read part header.
			String lDocumentName = null; // the name of the document field in the multipart (doesn't have to be the file name)
			String lFilename = null;
			String lContentType = null;
			String lFileSpace = null;
			
			// read the disposition line.  The key goal here is to find the form element name
			try {
				result = aRequest.getInputStream().readLine(lDocumentByteArray, 0, lDocumentByteArray.length);		
			} 
			catch (IOException lException){
				sLogger.severe(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
				throw new EMCOException(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
			}
			
			if (result == -1) // truncated already!
				break;
			
			// Drops the two trailing bytes assumed to be CRLF; a read of under two bytes makes the
			// length negative and throws.
			line = new String(lDocumentByteArray, 0, result - 2); // -2 to remove \n\r   
			String lowerline = line.toLowerCase();
			if (!lowerline.startsWith("content-disposition"))  // misformatted header line, read again and try to process
				continue;
			
			// parse the line.
			int ind = lowerline.indexOf("content-disposition: ");
			int ind2 = lowerline.indexOf(";");
			if (ind == -1 || ind2 == -1)
				throw new IllegalArgumentException(new StringBuffer("Content Disposition line misformatted: ").append(line).toString());
			
			// pull out the disposition
			String disposition = lowerline.substring(ind + 21, ind2);
			if (!disposition.equals("form-data")) // we can only handle form data
				throw new IllegalArgumentException(new StringBuffer("Content Disposition of ").append(disposition).append(" is not supported").toString());
			
			// now pull out the form elements name
			int ind3 = lowerline.indexOf("name=\"", ind2);
			// Searches from ind3+7 rather than ind3+6, so a one-character gap is skipped; an empty
			// name="" picks the next quote further on.
			int ind4 = lowerline.indexOf("\"", ind3+7);
			if (ind3 == -1 || ind4 == -1)
				throw new IllegalArgumentException(new StringBuffer("Content Disposition line misformatted: ").append(line).toString());
					
			// Name is cut from the original line so its case is kept; only the searching uses the
			// lowercased copy.
			lDocumentName = line.substring(ind3+6, ind4);
			
			// parse the filename off if there is one. This indicates that this part is from the file input type.
			int ind5 = lowerline.indexOf("filename=\"", ind4+2);
			int ind6 = lowerline.indexOf("\"", ind5+10);
			// A difference over 10 means the filename is non-empty; filename="" is treated as a
			// plain field.
			if (ind5 != -1 && ind6 != -1 && (ind6-ind5) > 10){ // presence on the disposition line
				lFilename = line.substring(ind5+10, ind6); // holds the case!  May need to break this into OS specific pieces.
				
				// Here is where to add OS parsing.  For now, assume MS
				// Strip off the pathname, leave only filename
				StringTokenizer st = new StringTokenizer(lFilename, "\\");
				int count = st.countTokens();
				for (i = 1; i < count; i++){
					st.nextToken();
				}
				
				// a pedantic OS specific thing
				st = new StringTokenizer(st.nextToken(), "/");
				count = st.countTokens();
				for (i = 1; i < count; i++){
					st.nextToken();
				}
				lFilename = st.nextToken();
				
				// open the destination file for writing in a folder of its own in the temp filespace,
				// so files of the same name don't meet
				File lFile = null;
				try  {
					lFileSpace = newFileFolder(mTempFileSpace);
					lFile = new File(new StringBuffer(lFileSpace).append(lFilename).toString());
					destination = new FileOutputStream(lFile);			
				}
				catch (IOException lException){
					sLogger.severe(new StringBuffer("Caught IOException trying to create new output file: ").append(lFile).append(lException).toString());
					throw new EMCOException(new StringBuffer("Caught IOException trying to create new output file: ").append(lFile).append(lException).toString());
				} 
			} // end if file data header found
			else // not file data.  Assume there is more of the same header lines, not the end of the disposition line
				content = new ByteArrayOutputStream();
			
			// read the next line.  If the next line is blank, then we assume we have all the header.  If it isn't blank, we assume it is content type of the file or a form data entry.
			try {
				result = aRequest.getInputStream().readLine(lDocumentByteArray, 0, lDocumentByteArray.length);		
			} 
			catch (IOException lException){
				sLogger.severe(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
				throw new EMCOException(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
			}
			
			if (result == -1) // truncated already!
				break;
			
			line = new String(lDocumentByteArray, 0, result-2); // -2 to remove \n\r  
			lowerline = line.toLowerCase();
			if (lowerline.startsWith("content-type")){ // is content type
				// pull out the content type value
				int ind7 = lowerline.indexOf(" ");
				if (ind7 == -1)
					throw new IllegalArgumentException(new StringBuffer("Content-Type line misformatted: ").append(line).toString());
			
				lContentType = lowerline.substring(ind7+1);
			
				// read the next line, should be blank
				try {
					result = aRequest.getInputStream().readLine(lDocumentByteArray, 0, lDocumentByteArray.length);		
				} 
				catch (IOException lException){
					sLogger.severe(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
					throw new EMCOException(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
				}

				if (result == -1) // truncated already!
					break;
			
				line = new String(lDocumentByteArray, 0, result-2); // -2 to remove \n\r  
				if (line.length() != 0)  // expected blank line
					throw new IllegalArgumentException(new StringBuffer("Unexpected line in MIMEpart header: ").append(line).toString());
			}
			else // no content type
			{
				if (line.length() != 0) // misformatted request
					throw new IllegalArgumentException(new StringBuffer("Misformatted line following disposition: ").append(line).toString());			
			}
			
			boolean readingContent = true;
			boolean firstLine = true;
			byte [] buffbytes = new byte[buffsize];
			int buffnum = 0;
			
			// read the binary content line.
			try {
				result = aRequest.getInputStream().readLine(lDocumentByteArray, 0, lDocumentByteArray.length);
			} 
			catch (IOException lException){
				sLogger.severe(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
				throw new EMCOException(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
			}
			if (result == -1) // truncated already!
				break;
			
			line = new String(lDocumentByteArray, 0, result);
			// A part's first line might already be the next boundary, meaning empty content;
			// otherwise the line is held back until it is known not to be the last.
			if (!line.startsWith(boundaryStr)){ // first content line, have to clear the new line marker
				System.arraycopy(lDocumentByteArray, 0, buffbytes, 0, result); // save it for later
				buffnum = result;
			
				// read the next line.  If we have another boundary line, we are done
				try {
					result = aRequest.getInputStream().readLine(lDocumentByteArray, 0, lDocumentByteArray.length);
				} 
				catch (IOException lException){
					sLogger.severe(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
					throw new EMCOException(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
				}
				if (result == -1) // truncated already!
					break;
			
				line = new String(lDocumentByteArray, 0, result);
				firstLine = false;
				if (line.startsWith(boundaryStr))
					readingContent = false;
			}
			else // no need to read more
				readingContent = false;

			// need to save off the last "-2" characters of the buffer (the \n\r) and not write them.
			// Can't check for the boundary after writch without consuming characters from the buffer
			// we want to write in case it might be partial
			while (readingContent){
				// write the previously buffered line to the destination
				if (lFilename == null)
					content.write(buffbytes, 0, buffnum);
				else
				{
					try {
						destination.write(buffbytes, 0, buffnum);
					}
					catch (IOException lException){
						sLogger.severe(new StringBuffer("Caught IOException trying to write ServletInputStream contents to a file").append(lException).toString());
						throw new EMCOException(new StringBuffer("Caught IOException trying to write ServletInputStream contents to a file").append(lException).toString());
					}
				}
				
				// save off this line for use next
				System.arraycopy(lDocumentByteArray, 0, buffbytes, 0, result); // save it for later
				buffnum = result;
				
				// read the next line.  If we have another boundary line, we are done.
				try {
					result = aRequest.getInputStream().readLine(lDocumentByteArray, 0, lDocumentByteArray.length);
				} 
				catch (IOException lException){
					sLogger.severe(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
					throw new EMCOException(new StringBuffer("Caught IOException trying to read line from ServletInputStream").append(lException).toString());
				}
				// End of stream inside content returns at once: this part is never stored, and an
				// open upload file is closed.
				if (result == -1){ // truncated already!
					if (destination != null)
						try {
							destination.close();
						}
						catch (IOException lException){} // ignore
					return;
				}
			
				line = new String(lDocumentByteArray, 0, result);
				if (line.startsWith(boundaryStr))
					readingContent = false;
			}
			
			// write the final line of a file; remembering the 2 bytes to throw away so no extra newline
			if (!firstLine){ // had more than one line of content
				// The last content line loses its final two bytes; single-line content is never
				// written, so a one-line field value comes back empty.
				if (buffnum > 2){
					if (lFilename == null)
						content.write(buffbytes, 0, buffnum-2);
					else
					{
						try {
							destination.write(buffbytes, 0, buffnum-2);
						}
						catch (IOException lException){
							sLogger.severe(new StringBuffer("Caught IOException trying to write ServletInputStream contents to a file").append(lException).toString());
							throw new EMCOException(new StringBuffer("Caught IOException trying to write ServletInputStream contents to a file").append(lException).toString());
						}
					}
				}
			}
			
			if (lFilename == null)
			{
				// Converts the bytes with the platform default charset.
				hash.put(lDocumentName, content.toString());
			}
			else
			{
				// File parts map to a nested table holding name, filename, vault, content-type
				// and, once the document record is stored, id.
				Hashtable filehash = new Hashtable(4);
				filehash.put("name", lDocumentName);
				filehash.put("filename", lFilename);
				filehash.put("vault", lFileSpace);
				if (lContentType == null){
					lContentType = "application/octet-stream"; // default if not provided
				}
				filehash.put("content-type", lContentType);
				
				// Write to the database document manager table
				if (mDocumentDatasource != null && !mDocumentDatasource.equals(""))
				{
					Connection lDBConnection = null;
					try 
					{
						// Failures here are only printed, so the file entry is still returned,
						// just without "id".
						lDBConnection = EMCOConnectionManager.getConnection(mDocumentDatasource);
						int id = EMCODocumentManager.add(lDocumentName, new StringBuffer(lFileSpace).append(lFilename).toString(), lContentType, lDBConnection, aRequest.getRemoteUser());
						filehash.put("id", new StringBuffer().append(id).toString());
					}
					catch(Exception e){
						e.printStackTrace();
					}
					finally {
						try {
							if (lDBConnection != null)
								lDBConnection.close();
						}
						catch (SQLException lException){} // ignore
					}
				}
				// close the destination
				try {
					// Closed only after the document record is added, so the record points to a
					// file that may not yet be flushed.
					destination.close();
				} 
				catch (IOException lException){} // ignore
								
				hash.put(lDocumentName, filehash);
			}
		} // end while looking for parts
		
	} // end parseMulti
	
	
} // end class EMCOMultipartServlet
