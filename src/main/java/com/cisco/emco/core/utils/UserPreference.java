package com.cisco.emco.core.utils;

import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles all user preference related activities - Set/Delete/Get Preferences.
 */
public class UserPreference {
	private String connName;
	
	/**
	 * Set the name of the DB connection to be used during the database calls.
	 *  
	 * @param connName name of the connection to be used.
	 */
	public void setConnection(String connName){
		this.connName =connName;
	}
	
	/**
	 * Return the collection of all preferences associated with the specified cookieId.
	 * 
	 * @param cookieId 
	 * @return java.util.Hashtable
	 * @exception java.sql.SQLException
	 */
	public Hashtable getPreference(String cookieId) throws SQLException, EMCOException {
		// Empty user and cookie name mean the lookup goes by cookie id alone.
		return getPreference("","", cookieId);
	}
	
	/**
	 * Return the cookie value belonging to the specified email address and cookie name. 
	 * 
	 * @param user user's email address
	 * @param cookieName name of the cookie
	 * @return java.lang.String
	 * @exception java.sql.SQLException
	 */
	public String getPreference(String user, String cookieName) throws SQLException, EMCOException {
		String cookieValue;
		Hashtable hashCookie;
		hashCookie = getPreference(user,cookieName,"");
		// Returns an empty string, never null, when the procedure reports no cookie name or a
		// different name.
		if ( hashCookie.get(cookieName) != null )
			cookieValue = (String)hashCookie.get(cookieName);
		else
			cookieValue = "";
		return cookieValue;
	}
	
	/**
	 * Return the cookie value belonging to the specified email address and cookie name. 
	 * 
	 * @param user user's email address
	 * @param cookieName name of the cookie
	 * @param cookieId cookie id 
	 * @return java.util.Hashtable
	 * @exception java.sql.SQLException
	 */
	private Hashtable getPreference(String user, String cookieName, String cookieId) throws SQLException, EMCOException {		
		// The result holds at most one entry, keyed by the name the procedure returns, and is
		// empty when that name is null.
		Hashtable hashCookie = new Hashtable();
		String cookieValue = "";
		String cookieNameOut = "";
		
		Connection connection = null;
		CallableStatement cstmt = null;
		String strProcSql = "{call ccm_cookie_pkg.ccm_get_cookie_pbp(?, ?, ?, ?, ?)}";
		try {
			// The connection is opened outside the main try block, so the finally block can close
			// it without a null check.
			connection = EMCOConnectionManager.getConnection(connName);
		} catch( EMCOException connEx ) { 
		    connEx.printStackTrace(); 
		    throw new EMCOException(new StringBuffer("Error connecting to DB - ").append(connEx.getMessage()).toString()); 
		}
		try { 
			//'call' the procedure 
			cstmt = connection.prepareCall(strProcSql);			
			cstmt.setString(1, user);
			cstmt.setString(2, cookieName);
			cstmt.setString(3, cookieId);		
			cstmt.registerOutParameter(4, java.sql.Types.VARCHAR);
			cstmt.registerOutParameter(5, java.sql.Types.VARCHAR);
			cstmt.execute();
			
			//Get the OUT parameters
			cookieValue = cstmt.getString(4);		
			cookieNameOut = cstmt.getString(5);
			// A null value is stored as an empty string because Hashtable rejects null values.
			if ( cookieValue == null )
				cookieValue = "";
						
			if ( cookieNameOut != null ) 
				hashCookie.put(cookieNameOut, cookieValue);
				
		} catch(SQLException e) {
			// The original SQLException is printed but not chained; only its message is kept in
			// the new exception.
			e.printStackTrace(System.out); 
			throw new SQLException(new StringBuffer("UserPreference error - ").append(e.getMessage()).toString()); 
		} finally {
			if(cstmt != null) 
				cstmt.close(); 
			connection.close();
		}
		return hashCookie;
	}
	
	/**
	 * Set a new preference.
	 * 
	 * @param user user's email address
	 * @param cookieName name of the cookie
	 * @param cookieValue value of the cookie
	 * @exception java.sql.SQLException 
	 */
	public void setPreference(String user, String cookieName, String cookieValue) throws SQLException, EMCOException {
		// Empty id, type and expiry date are passed through unchanged, and the new cookie id
		// returned by the procedure is discarded.
		setPreference(user, "", cookieName, cookieValue, "", "");
	}
	
	/**
	 * Set a new preference.
	 * 
	 * @param user user's email address
	 * @param cookieId id of the cookie
	 * @param cookieName name of the cookie
	 * @param cookieValue value of the cookie
	 * @param cookieType type of cookie
	 * @param expiryDate date till which the cookie is valid
	 * @return java.lang.String
	 * @exception java.sql.SQLException 
	 */
	public String setPreference(String user, String cookieId, String cookieName, String cookieValue, String cookieType, String expiryDate) throws SQLException, EMCOException {
		String cookieIdOut = "";
		
		Connection connection = null;
		CallableStatement cstmt = null;
		String strProcSql = "{call ccm_cookie_pkg.ccm_set_cookie_pbp(?,?,?,?,?,?,?)}";
		try {
			connection = EMCOConnectionManager.getConnection(connName);
		} catch( EMCOException connEx ) { 
			connEx.printStackTrace(System.out);
			throw new EMCOException(new StringBuffer("Unable to get DB connection - ").append(connEx.getMessage()).toString()); 
		}
		try { 
			//'call' the procedure 
			cstmt = connection.prepareCall(strProcSql);			
			cstmt.setString(1, user);
			cstmt.setString(2, cookieId);
			cstmt.setString(3, cookieName);
			cstmt.setString(4, cookieValue);
			cstmt.setString(5, cookieType);	
			cstmt.setString(6, expiryDate);	
			cstmt.registerOutParameter(7, java.sql.Types.VARCHAR);	
			cstmt.executeUpdate();
			
			//Get the OUT parameters
			cookieIdOut = cstmt.getString(7);
			
		} catch(SQLException e) {
			throw new SQLException(new StringBuffer("UserPreference error - ").append(e.getMessage()).toString()); 
		} finally {
			if(cstmt != null )   
				cstmt.close(); 
			connection.close();
		}
		return cookieIdOut;
	}
	
	/**
	 * Delete a preference from the user's list of preferences.
	 * 
	 * @param user user's email address
	 * @param cookieId id of the cookie to be deleted
	 * @exception java.sql.SQLException 
	 */
	public void deletePreference(String user, String cookieId) throws SQLException, EMCOException {
		Connection connection = null;
		CallableStatement cstmt = null;
		String strProcSql = "{call ccm_cookie_pkg.ccm_del_cookie_pbp(?,?,?)}";
		try {
			connection = EMCOConnectionManager.getConnection(connName);
		} catch( EMCOException connEx ) { 
		    connEx.printStackTrace(System.out);
		    throw new EMCOException(new StringBuffer("Unable to connect to DB - ").append(connEx.getMessage()).toString()); 
		}
		try { 
			//'call' the procedure 
			cstmt = connection.prepareCall(strProcSql);			
			cstmt.setString(1, user);
			cstmt.setString(2, cookieId);
			cstmt.registerOutParameter(3, java.sql.Types.VARCHAR);			
			cstmt.executeUpdate();
			
			//Get the OUT parameters
			String sql_error = cstmt.getString(3);
			// An OUT value other than "0" is treated as an error text and rethrown, prefixed, by
			// the catch below. A null value causes a NullPointerException here instead of an
			// SQLException.
			if ( !sql_error.equals("0")) 
				throw new SQLException(sql_error);
		} catch(SQLException e) {
			throw new SQLException(new StringBuffer("UserPreference error - ").append(e.getMessage()).toString()); 
		} finally {
			if( cstmt != null )  
				cstmt.close();
			connection.close(); 
		}
	}
	
	/**
	 * Return the collection of all preferences associated and names matching with the specified user.
	 * 
	 * @param user user's email address
	 * @param cookieName name of the cookie
	 * @param cookieType cookie type
	 * @return java.util.Vector
	 * @exception java.sql.SQLException
	 * @exception com.cisco.emco.core.exceptions.EMCOException
	 */
	public Vector getPreferenceNames(String user, String cookieName, String cookieType) throws SQLException, EMCOException {
		Vector vecCookie = new Vector();
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "SELECT " + 
						"cookie_id, " +
						"cookie_name " +
					"FROM " +
						"ccm_cookie " +
					"WHERE " +
						"DECODE(email_address, 'ALL', 1, ?, 1, 0) = 1 AND " +
						"cookie_type = ? AND " +
						"cookie_name like ? || '%' AND " +
						"NVL(expiry_date, sysdate) > trunc(sysdate) " +
					"ORDER BY " +
						"lower(cookie_name) ";
		
		try {	
			try {
				connection = EMCOConnectionManager.getConnection(connName);
			} catch( EMCOException connEx ) { 
			    connEx.printStackTrace(System.out);
		        throw new EMCOException(new StringBuffer("Unable to connect to DB - ").append(connEx.getMessage()).toString()); 
			}
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, user);
			pstmt.setString(2, cookieType);
			pstmt.setString(3, cookieName);
			rs = pstmt.executeQuery();
			// each row adds its cookie id followed by its cookie name
			while( rs.next() ) {
				// The result is a flat list of pairs, so its size is always even: id at even
				// indexes, name at the following odd index.
				vecCookie.addElement(rs.getString(1));
				vecCookie.addElement(rs.getString(2));
			}
			return vecCookie;
			
		} catch(SQLException e) {
			// The original SQLException is replaced, keeping only its message.
			throw new SQLException(e.getMessage());
		} finally {	    	
			// Errors while closing are ignored so that the connection below is still closed.
			try {
				if( pstmt != null )  
					pstmt.close(); 	
				if( rs != null )  
					rs.close();
			} catch(SQLException e) {
			}							
			// Unlike the other methods, this one checks for null because the connection is opened
			// inside the try block.
			if( connection != null )
				connection.close(); 
		}	    
	}
}
