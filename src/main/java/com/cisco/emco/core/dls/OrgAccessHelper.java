package com.cisco.emco.core.dls;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Org Access helper class. 
 */
public class OrgAccessHelper {

	/**
	 * Gets the vendor children.
	 * @param connection
	 * @param input
	 * @return
	 * @throws Exception
	 */
	protected static Vector getVendorChildren(Connection connection, String input) throws Exception
	{
        Hashtable values = new Hashtable();
		if (input != null)
		{
			// Passing an empty org code selects vendor mode in getOrgInformation.
			values = getOrgInformation(connection, input, "");
		}

        // getOrgInformation returns at most one entry, so the last key seen is the only key.
        Iterator itr = values.keySet().iterator();
        String key = null;
        while (itr.hasNext())
        {
        	key = (String)itr.next();
        }
        if (key != null)
        {
        	return (Vector)values.get(key);
        }
        else
        {
        	return new Vector();
        }
	}

	/**
	 * Gets the org children.
	 * @param connection
	 * @param input
	 * @return
	 * @throws Exception
	 */
	protected static Vector getOrgChildren(Connection connection, String input) throws Exception
	{
        Hashtable values = new Hashtable();
		if (input != null)
		{
			// Passing an empty vendor id selects org mode in getOrgInformation.
			values = getOrgInformation(connection, "", input);
		}

        Iterator itr = values.keySet().iterator();
        String key = null;
        while (itr.hasNext())
        {
        	key = (String)itr.next();
        }
        if (key != null)
        {
        	return (Vector)values.get(key);
        }
        else
        {
        	return new Vector();
        }
	}

	/**
	 * Gets the parent/child information for vendor.
	 * @param connection
	 * @param input
	 * @return
	 * @throws Exception
	 */
	protected static Hashtable getVendorParentChildInfo(Connection connection, String input) throws Exception
	{
        Hashtable values = new Hashtable();
		if (input != null)
		{
			values = getOrgInformation(connection, input, "");
		}
        return values;
	}

	/**
	 * Gets the parent/child information for org.
	 * @param connection
	 * @param input
	 * @return
	 * @throws Exception
	 */
	protected static Hashtable getOrgParentChildInfo(Connection connection, String input) throws Exception
	{
        Hashtable values = new Hashtable();
		if (input != null)
		{
			values = getOrgInformation(connection, "", input);
		}
        return values;
	}

	/**
	 * Invokes the stored procedure to get information about vendor or org
	 * @param connection 
	 * @param Vendor_Id
	 * @param Org_Code
	 * @return
	 * @throws Exception
	 */
	protected static Hashtable getOrgInformation(Connection connection, final String Vendor_Id, final String Org_Code)
	throws Exception
	{
		// setup
		Hashtable parent_child = new Hashtable();
		CallableStatement cstmt = null;
		String strProc   = "{call CMF_ORG_ACCESS_PK.fetch_child_orgs(?, ?, ?, ?, ?, ?, ?, ?)}";
		String parent 	 = null;
		String child_org_list = null;
		String strErrorCode = null;
		Vector org_list = new Vector();
		
		// vendor info
		Vector vendor_id_list = new Vector();

		try
		{
			// create the statement
			cstmt = connection.prepareCall(strProc);

			// set in parameters and register out parameters
			cstmt.setString(1,Org_Code);  
			// The procedure takes the org code first and the vendor id second, which is the
			// reverse of this method's parameter order.
			cstmt.setString(2,Vendor_Id);  
			cstmt.registerOutParameter(3, Types.VARCHAR);
			cstmt.registerOutParameter(4, Types.VARCHAR);
			cstmt.registerOutParameter(5, Types.VARCHAR);
			cstmt.registerOutParameter(6, Types.VARCHAR);
			cstmt.registerOutParameter(7, Types.VARCHAR);
			cstmt.registerOutParameter(8, Types.VARCHAR);

			cstmt.execute();

			// get the ones we set as OUT
			parent 	 			= cstmt.getString(3);
			child_org_list 		= cstmt.getString(4);
			if (child_org_list != null)
			{
				org_list = parseOrgInfo(child_org_list);
			}
            String child_vendor_id_list = cstmt.getString(5);
            if (child_vendor_id_list != null)
            {
        		vendor_id_list = parseOrgInfo(child_vendor_id_list);
            }
            String orgParent = cstmt.getString(6);
			strErrorCode = cstmt.getString(7);
			String strErrorMsg = cstmt.getString(8);

			// A message of "0" means success. Any other message is raised so that the rollback
			// path runs, and then passed on to the caller.
			if (strErrorMsg != null && !strErrorMsg.equals("0"))
			{
				throw new SQLException(strErrorMsg);
			}

			// a connection in auto-commit mode has nothing to commit
			if (!connection.getAutoCommit())
				connection.commit();  
		}
		catch (SQLException e)
		{
			try
			{
				connection.rollback();
			}
			catch (Exception e1)
			{
				
			}
			System.out.println("ERROR WHILE GETTING ORG INFO: ");
			e.printStackTrace(System.out);
			throw e;
		}
		finally
		{
			try
			{
				if (cstmt != null) cstmt.close();
			}
			catch (Exception e1)
			{
			}
		}
		// When both inputs are non-empty, org mode wins. The map key is the parent value from out
		// parameter 3. A null parent yields an empty map.
		if (parent != null && Org_Code != null && Org_Code.length() > 0)
		{
			parent_child.put(parent, org_list);
		}
		else
		if (parent != null && Vendor_Id != null && Vendor_Id.length() > 0)
		{
			parent_child.put(parent, vendor_id_list);
		}
		return parent_child;
	}

	private static Vector parseOrgInfo(final String child_org_list)
	throws Exception
	{
		// tokenize the comma-separated list, stripping surrounding quotes
		Vector org_list = new Vector();
		StringTokenizer st = new StringTokenizer(child_org_list, ",");
		while (st.hasMoreTokens())
		{
			String temp = st.nextToken();
			if (temp != null && temp.indexOf("'") >= 0)
			{
				// Text between the first and last quote is kept, e.g. the token "'A1'" becomes
				// "A1".
				temp = temp.substring(temp.indexOf("'") + 1, temp.lastIndexOf("'"));
			}
			// only add the distinct 
			if (!org_list.contains(temp))
			{
				org_list.addElement(temp);
			}
		}
		return org_list;
	}

}
