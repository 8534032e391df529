package com.cisco.emco.core.db;

import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;
import com.cisco.emco.core.utils.PropertiesManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Hands out database connections looked up through JNDI data sources,
 * or through the driver manager when testing.
 */
public class EMCOConnectionManager {

	private static Context sInitialContext;

	private static HashMap sApplicationDataSourceCacheMap = new HashMap();

	private static Logger sLogger = EMCOCoreServicesLogging.createLogger("EMCOConnectionManager");

	private static Context getInitialContext()
			throws NamingException {

		Context lContext = null;

		// Any value other than "local" (compared ignoring case) builds a WebSphere naming context.
		// A missing property makes getProperty return null, so this line throws a
		// NullPointerException.
		if (!System.getProperty("cisco.life").equalsIgnoreCase("local")) {
			
			Properties lContextParameters = new Properties();
			lContextParameters.setProperty(Context.INITIAL_CONTEXT_FACTORY,"com.ibm.websphere.naming.WsnInitialContextFactory");
	
			sLogger.fine("About to create Initial Context");
			lContext = new InitialContext(lContextParameters);	
			sLogger.fine("Initial Context created");
		}
		else {
			sLogger.fine("About to create Initial Context");
			lContext = new InitialContext();
			// Local lookups are made relative to java:comp/env so that the same "jdbc/" + name
			// lookup works in both branches.
			lContext = (Context)lContext.lookup("java:comp/env");
			sLogger.fine("Initial Context created");
		}

		return lContext;
	}

	private static synchronized DataSource getDataSource(String aDataSourceName)
			throws NamingException {

		DataSource lDataSource = null;

		// The context is created lazily on first use and then reused for every later lookup.
		if (sInitialContext == null) {
			sInitialContext = getInitialContext();
		}

		// The cache is keyed by the bare name. A name that has been found once is never looked up
		// again. Its lookup key is "jdbc/" + name, e.g. "jdbc/SJ(mfgis)".
		if (sApplicationDataSourceCacheMap.containsKey(aDataSourceName)) {
			sLogger.fine("Returning cached Datasource");
			return (DataSource) sApplicationDataSourceCacheMap.get(aDataSourceName);
		}

		sLogger.fine(new StringBuffer("Looking up DataSource for jdbc/")
				.append(aDataSourceName).toString());
		lDataSource = (DataSource) sInitialContext.lookup(new StringBuffer("jdbc/").append(aDataSourceName).toString());
		sApplicationDataSourceCacheMap.put(aDataSourceName, lDataSource);
		sLogger.fine(new StringBuffer("New DataSource created and cached for jdbc/")
				.append(aDataSourceName).toString());

		return lDataSource;
	}

	/**
	 * Returns a <code>Connection</code> using a {@link DataSource}
	 * @param aDataSourceName name of the data source
	 * @return the connection
	 */
	public static Connection getConnection(String aDataSourceName)
			throws EMCOException {
		
		Connection lConn = null;

		try {
			//If testing, get the oracle.jdbc.driver driver directly
			// with url , userid, password information from properties file
			if (System.getProperty("cisco.life").equals("test")) {
				
				try {
					Class.forName("oracle.jdbc.driver.OracleDriver");
				}
				catch (ClassNotFoundException lException) {
					throw new EMCOException(
							"Caught ClassNotFoundException trying to load oracle.jdbc.driver.OracleDriver", lException);
				}
				
				Properties lRegressionTestProperties = PropertiesManager.getProperties("RegressionTest.properties", true);
				return DriverManager.getConnection(lRegressionTestProperties.getProperty(new StringBuffer(String.valueOf(aDataSourceName)).append("_URL").toString()),
						lRegressionTestProperties.getProperty(new StringBuffer(String.valueOf(aDataSourceName)).append("_Username").toString()),
						lRegressionTestProperties.getProperty(new StringBuffer(String.valueOf(aDataSourceName)).append("_Password").toString()));

			}
			else if (System.getProperty("cisco.life").equalsIgnoreCase("local")) {

				// The caller is captured here, directly inside getConnection, which is why
				// getCaller uses a smaller stack index in local mode.
				String caller = getCaller();
				
				lConn = getDataSource(aDataSourceName).getConnection();

				setCaller(lConn, caller);
				
				return lConn;
				
			}
			else {
				//Otherwise, test fetched connection
				return preTestConnection(aDataSourceName);
			}
		}
		catch (SQLException lException) { 
			lException.printStackTrace();
			sLogger.severe("Throwing EMCOException");
			throw new EMCOException(new StringBuffer("SQLException occurred trying to get DB Connection for ")
					.append(aDataSourceName).toString(), lException);
		}
		catch(EMCOException exc) {
			// This is rethrown as is so that the general catch below does not wrap it a second
			// time.
			exc.printStackTrace();
			throw exc;
		}
		catch (Exception exc) {
			exc.printStackTrace();
			throw new EMCOException(new StringBuffer("Exception occurred trying to get DB Connection for ")
			.append(aDataSourceName).toString(), exc);
		}
	}

	
	/**
	 * Fetches a connection and tests it, retrying on failure.
	 * @param aDataSourceName
	 * @return Connection
	 * @throws EMCOException
	 */
	private static Connection preTestConnection(String aDataSourceName) throws EMCOException, Exception {

		Connection conn = null;
		Statement stmt =  null;
		boolean retry = false;
		int numOfRetries = 0;
		String caller = getCaller();
 
		// There is one attempt plus at most two retries, so three attempts in all. A
		// NamingException is never retried. A failed connection is closed before the next attempt,
		// and the statement is closed on every pass.
		do {
			try {

				conn = getDataSource(aDataSourceName).getConnection(); 				
				//create statement. 
				stmt = conn.createStatement(); 
				// DUAL is a table that ships with oracle and contains one row, one column, and the value 'X'.  
				stmt.execute("SELECT 1 FROM DUAL"); 
				retry = false;
				
			}catch (NamingException lException) {
				throw new EMCOException(new StringBuffer("NamingException occurred trying to get DB Connection for ")
						.append(aDataSourceName).toString(), lException); 
			} 
			
			catch (Exception ex) { 
				sLogger.severe(new StringBuffer("Exception, retrying for the connection : ").append(ex.getMessage()).toString());
				//no need to return here do a retry with new connection.  
				if (conn != null) conn.close(); 
				if(numOfRetries >= 2){  
					//we already retried twice, just throw this exception.
					sLogger.severe("Still Exception after retrying for the connection"); 
					throw ex; 
				}
				retry = true; 
				numOfRetries++;
			}finally {
				try { 
					if (stmt != null) stmt.close();
				} catch (SQLException sqle) { 
				}
			}
		} while (retry);
		
		// Caller information is set only on a connection that passed the test query.
		setCaller(conn, caller);
		
		return conn; 
	}

	/**
	 * Returns the URL of the DB in use
	 * 
	 * @param aDataSourceName
	 * @return
	 * @throws EMCOException
	 */
	public static String getDBUrl(final String aDataSourceName)
			throws EMCOException {

		String lDatabaseURL = null;
		Connection lConn = null;

		try {
			// Each call opens a fresh connection through getConnection just to read its metadata,
			// and closes it again.
			lConn = getConnection(aDataSourceName);
			lDatabaseURL = lConn.getMetaData().getURL();
		}
		catch (SQLException lException) {
			throw new EMCOException(new StringBuffer("Error occurred trying to get info about DB Connection for ")
					.append(aDataSourceName).toString(), lException);
		}
		finally {
			close(lConn);
		}

		return lDatabaseURL;
	}

	/**
	 * Return the Username
	 * 
	 * @param aDataSourceName
	 * @return
	 * @throws EMCOException
	 */
	public static String getDBUserName(final String aDataSourceName)
			throws EMCOException {

		String lDatabaseUserName = null;
		Connection lConn = null;

		try {
			lConn = getConnection(aDataSourceName);
			lDatabaseUserName = lConn.getMetaData().getUserName();
		}
		catch (SQLException lException) {
			throw new EMCOException(new StringBuffer("Error occurred trying to get info about DB Connection for ")
					.append(aDataSourceName).toString(), lException);
		}
		finally {
			close(lConn);
		}

		return lDatabaseUserName;
	}

	
	private static void close(Connection aConnection) {
		try {
			if (aConnection != null) aConnection.close();
		}
		catch (SQLException lException) {
			sLogger.severe(new StringBuffer("Error occurred trying to close DB Connection").append(lException).toString());
		}
	}
	
	private static String getCaller() {

		// Stack frames: [0] getCaller, [1] preTestConnection, [2] getConnection, [3] the outside
		// caller. In local mode getConnection calls this directly, so the outside caller is at
		// [2]. The result has the form "className,lineNumber".
		int indexOfCaller = 3;

		try {
			throw new Exception();
		}
		catch (Exception e) {

			if (System.getProperty("cisco.life").equalsIgnoreCase("local")) {
				indexOfCaller = 2;
			}

			StackTraceElement[] stackTraceElement = e.getStackTrace();
			String className = stackTraceElement[indexOfCaller].getClassName();
			int lineNumber = stackTraceElement[indexOfCaller].getLineNumber();
			return className + "," +lineNumber;

		} 
	}
	
	/**
	 * setCaller
	 * 
	 * Passes caller information to database for logging, debugging and auditing. A
	 * connection on which this fails is closed.
	 * 
	 * @param conn
	 * @param caller
	 * @throws SQLException
	 */
	private static void setCaller(Connection conn, String caller) throws SQLException{
		CallableStatement cs = null;
		try{
			if(conn == null || caller==null || caller.length()== 0){
				sLogger.fine("Null or empty string parameters passed to setCaller");
				return;
			}
					
			//Get data for timestamp  
			Date date = Calendar.getInstance().getTime(); 
			// hh is a 12-hour clock with no AM/PM marker. This timestamp becomes the action, and
			// the caller string becomes the module, recorded for the session.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy-hh:mm:ss"); 
			String timeStamp = sdf.format(date);
			
			cs = conn.prepareCall("begin DBMS_APPLICATION_INFO.SET_MODULE(?,?); end;");
			
			cs.setString(1, caller);
			cs.setString(2, timeStamp);
			cs.execute();
			
		}catch(Exception e){
			e.printStackTrace();
			close(conn);
			// Every failure surfaces as a SQLException, which getConnection turns into an
			// EMCOException.
			throw new SQLException("Exception while setting application info into V$SESSION "+e.getMessage());
		}finally{
			if (cs != null) cs.close();
		}
	}
	


}
