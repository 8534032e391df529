/*
 * Reads lookup rows from database tables into lists of Lookup objects. getAllOrgs lists
 * organization id and code pairs from one fixed data source. The getLookup and getSortedLookup
 * overloads fill in defaults (code pattern "%", table "ccm_lookup", sort "") and all end in the
 * five-argument getSortedLookup. That method picks one of three SELECT texts by table name and
 * appends an ORDER BY. loadLookup then binds the type and code, runs the query on the named data
 * source and maps each row's 25 columns into a Lookup, closing the statement and connection in a
 * finally block.
 */
package com.cisco.emco.core.utils;

import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LookupUtils {

	/**
	 * Returns one Lookup per organization row, built from the id (column 1) and code (column 2) as
	 * strings, in organization_code order; an empty table yields an empty list. A SQLException
	 * from the query or from closing is rethrown wrapped in EMCOException.
	 */
	public static List getAllOrgs() throws EMCOException {
		List lOrgs = new ArrayList();

		Connection lDBConnection = null;

		PreparedStatement lDBStatement = null;
		
		try {
			lDBConnection = EMCOConnectionManager.getConnection("SJ(mfgis)");
		
			//hardcoded
			lDBStatement = lDBConnection.prepareStatement("SELECT organization_id, organization_code " +
				"FROM org_organization_definitions " +
				"ORDER BY organization_code");
		 
			ResultSet lResultSet = lDBStatement.executeQuery();
			while (lResultSet.next()) {
				Lookup lLookup = new Lookup(lResultSet.getString(1),
					lResultSet.getString(2));
				lOrgs.add(lLookup);
			}
		} catch (SQLException lException) {
			throw new EMCOException("SQLException occurred trying to retrieve org information",lException);
		} finally {
			// The statement is closed before the connection, and either may still be null if
			// getConnection or prepareStatement failed.
			try {
				if (lDBStatement != null) {
					lDBStatement.close();
				}
		    
				if (lDBConnection != null) {
					lDBConnection.close();
				}
			} catch (SQLException lException) {
				throw new EMCOException("Error occurred trying to close DB statement/connection",lException);
			}	
		}
  	
  		return lOrgs;
	}
	
	public static List getLookup(String aDataSourceName, String lookupType) throws EMCOException
	{
		// The default code pattern "%" makes the LIKE on lookup_code match any code, so every
		// active row of the type comes back.
		return getLookup(aDataSourceName, lookupType, "%");
	}	
	
	public static List getSortedLookup(String aDataSourceName, String lookupType, String sort_by) throws EMCOException
	{
		return getSortedLookup(aDataSourceName, lookupType, "%", sort_by);
	}
	
	/**
	 * lookupType and lookupCode are used as SQL LIKE patterns, so % and _ act as wildcards.
	 */
	public static List getLookup(String aDataSourceName, String lookupType, String lookupCode) throws EMCOException
	{
		return getLookup(aDataSourceName, "ccm_lookup", lookupType, lookupCode);
	}

	public static List getSortedLookup(String aDataSourceName, String lookupType, String lookupCode, String sort_by) throws EMCOException
	{
		return getSortedLookup(aDataSourceName, "ccm_lookup", lookupType, lookupCode, sort_by);
	}
	
	public static List getLookup(String aDataSourceName, String tableName, String lookupType, String lookupCode) throws EMCOException
	{
		// An empty sort key is treated like "lookup_code", so these calls still come back ordered
		// by column 2.
		return getSortedLookup(aDataSourceName, tableName, lookupType, lookupCode, "");
	}	

	// tableName: cmf_lookups, mfg_lookups or mtl_category_sets; anything else reads ccm_lookup

	public static List getSortedLookup(String aDataSourceName, String aTableName,
		String aLookupType, String aLookupCode, String aSortBy) throws EMCOException 
	{
   		// aTableName must not be null. Matching is case-insensitive, so "CMF_LOOKUPS" picks the
   		// first branch, which puts aTableName into the SQL text as passed.
   		String lower_table_name = aTableName.toLowerCase();
	    String sql = null;
	    // Every branch selects exactly 25 columns because loadLookup reads 25: here five lookup
	    // columns plus 20 empty literals. The mtl_category_sets branch joins categories to the set
	    // whose name equals the lookup type exactly, and fills columns 2 and 3 with one
	    // expression: segment1 up to the highest-numbered non-null segment among 2 to 6, joined by
	    // '.', newlines turned into spaces; e.g. segment1 'A', segment2 'B', the rest null gives
	    // 'A.B'.
	    if(lower_table_name.equals("cmf_lookups") || lower_table_name.equals("mfg_lookups")) {

   			sql = new StringBuffer("SELECT DISTINCT lookup_type, lookup_code, meaning,")
			.append("       enabled_flag, description, '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '' FROM   ")
			.append(aTableName)
			.append(" ")
			.append("WHERE  lookup_type like ? ")
			.append("AND    lookup_code like ? ")
			.append("AND    NVL(end_date_active,TRUNC(sysdate))>=TRUNC(sysdate) ")
			.toString();
	    } else if(lower_table_name.equals("mtl_category_sets")) {
   			// the second bind parameter is accepted but ignored so the lookup code can always be bound
   			sql = new StringBuffer("SELECT DISTINCT mcs.category_set_name, REPLACE( ")
			.append("      DECODE(mc.segment6, NULL, DECODE(mc.segment5, NULL, ")
			.append("      DECODE(mc.segment4, NULL, DECODE(mc.segment3, NULL, ")
			.append("      DECODE(mc.segment2, NULL, mc.segment1, ")
			.append("            mc.segment1 || '.' || mc.segment2), ")
			.append("    mc.segment1 || '.' ||mc.segment2||'.'||mc.segment3), ")
			.append(" mc.segment1 || '.' ||mc.segment2||'.'||mc.segment3|| ")
			.append("     '.' || mc.segment4), ")
			.append(" mc.segment1 || '.' ||mc.segment2||'.'||mc.segment3|| ")
			.append("   '.' || mc.segment4 || '.' || mc.segment5), ")
			.append("mc.segment1 || '.' ||mc.segment2||'.'||mc.segment3||'.'||mc.segment4||'.'||mc.segment5||'.'||mc.segment6), ")
			.append(" CHR(10), ' '), REPLACE( ")
			.append("      DECODE(mc.segment6, NULL, DECODE(mc.segment5, NULL, ")
			.append("      DECODE(mc.segment4, NULL, DECODE(mc.segment3, NULL, ")
			.append("      DECODE(mc.segment2, NULL, mc.segment1, ")
			.append("            mc.segment1 || '.' || mc.segment2), ")
			.append("    mc.segment1 || '.' ||mc.segment2||'.'||mc.segment3), ")
			.append(" mc.segment1 || '.' ||mc.segment2||'.'||mc.segment3|| ")
			.append("     '.' || mc.segment4), ")
			.append(" mc.segment1 || '.' ||mc.segment2||'.'||mc.segment3|| ")
			.append("   '.' || mc.segment4 || '.' || mc.segment5), ")
			.append("mc.segment1 || '.' ||mc.segment2||'.'||mc.segment3||'.'||mc.segment4||'.'||mc.segment5||'.'||mc.segment6), ")
			.append(" CHR(10), ' '), ")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '', '', '',")
			.append("       '' FROM   ")
	    	.append("mtl_categories mc,")
			.append("        mtl_category_sets mcs ")
			.append("WHERE  mcs.category_set_name = ? ")
			.append("AND    mcs.structure_id = mc.structure_id ")
			.append("AND    DECODE(?, '%', 1, 1)  = 1 ")
			.append("AND    NVL(mc.end_date_active,TRUNC(sysdate)) >= ")
			.append("                TRUNC(sysdate)")
			.append(" ")
			.toString();
	    } else {

   			// Any table name other than the three above reads ccm_lookup, the only branch that
   			// returns real attribute_1 to attribute_20 values.
   			sql = new StringBuffer("SELECT DISTINCT lookup_type, lookup_code, meaning,")
			.append("       enabled_flag, description, attribute_1,")
			.append("       attribute_2, attribute_3, attribute_4,")
			.append("       attribute_5, attribute_6, attribute_7,")
			.append("       attribute_8, attribute_9, attribute_10,")
			.append("       attribute_11, attribute_12, attribute_13,")
			.append("       attribute_14, attribute_15, attribute_16,")
			.append("       attribute_17, attribute_18, attribute_19,")
			.append("       attribute_20 FROM   ccm_lookup ")
			.append("WHERE  lookup_type like ? ")
			.append("AND    lookup_code like ? ")
			.append("AND    NVL(end_date_active,TRUNC(sysdate))>=TRUNC(sysdate) ")
			.toString();
	    }
		// aSortBy must not be null. Each SQL text ends with a space so ORDER BY can be appended
		// directly; keys map to select positions (lookup_code 2, meaning 3, description 5,
		// attribute_1 6, attribute_2 7), and any other key adds no ORDER BY at all.
		if(aSortBy.equals("lookup_code") || aSortBy.equals("")) {
   			sql = new StringBuffer(sql).append("ORDER BY 2 ASC").toString();
		} else if(aSortBy.equals("meaning")) {
   			sql = new StringBuffer(sql).append("ORDER BY 3 ASC").toString();
		} else if(aSortBy.equals("description")) {
   			sql = new StringBuffer(sql).append("ORDER BY 5 ASC").toString();
		} else if(aSortBy.equals("attribute_1")) {
   			sql = new StringBuffer(sql).append("ORDER BY 6 ASC").toString();
		} else if(aSortBy.equals("attribute_2")) {
   			sql = new StringBuffer(sql).append("ORDER BY 7 ASC").toString();
		} 

		// The lookup type always goes to bind 1 and the code to bind 2.
		return loadLookup(aDataSourceName, sql, aLookupType, aLookupCode);
		
  	}

	/**
	 * Binds exactly two parameters, so aSQL must hold two placeholders. Each row becomes a Lookup
	 * from its 25 string columns plus a trailing empty string; no rows gives an empty list.
	 */
	private static List loadLookup(String aDataSourceName, 
		String aSQL, String aLookupType, String aLookupCode)
		throws EMCOException
	{
		Connection lDBConnection = null;
		PreparedStatement lDBStatement = null;
		ResultSet rs = null;
		ArrayList vecLookup = new ArrayList();
		lDBConnection = EMCOConnectionManager.getConnection(aDataSourceName);
		
		try {
			lDBStatement = lDBConnection.prepareStatement (aSQL);
			lDBStatement.setString (1, aLookupType);
			lDBStatement.setString (2, aLookupCode);
			 rs = lDBStatement.executeQuery();
			while (rs.next()) {
				vecLookup.add(new Lookup(rs.getString(1), rs.getString(2), 
				rs.getString(3), rs.getString(4), rs.getString(5), 
				rs.getString(6), rs.getString(7), rs.getString(8), 
				rs.getString(9), rs.getString(10), rs.getString(11), 
				rs.getString(12), rs.getString(13), rs.getString(14), 
				rs.getString(15), rs.getString(16), rs.getString(17), 
				rs.getString(18), rs.getString(19), rs.getString(20), 
				rs.getString(21), rs.getString(22), rs.getString(23), 
				rs.getString(24), rs.getString(25),"") );
			}
		} catch (SQLException lException) {
			throw new EMCOException("SQLException occurred trying to retrieve lookup values",lException);
		} finally {
			try {
			if (lDBStatement != null) {
				lDBStatement.close();
			}
			if (lDBConnection != null) {
				lDBConnection.close();
			}
			} catch (SQLException lException) {
				throw new EMCOException("Error occurred trying to close DB statement/connection",lException);
		   }
	   }
  		return vecLookup;
	}
}
