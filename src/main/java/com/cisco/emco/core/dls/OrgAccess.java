package com.cisco.emco.core.dls;

import com.cisco.emco.core.db.EMCOConnectionManager;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Facade for the OrgAccess services.
 */
public class OrgAccess {

	/**
	 * Every lookup in this facade uses this one data source name.
	 */
	private static String mConnName = "SJ(mfgis)";

	/**
	 * Gets a list of vendor children.
	 * @param vendor_id
	 * @return
	 * @throws Exception
	 */
	public static Vector getVendorChildren(String vendor_id) throws Exception {
		// setup
		Connection connection = null;
		Vector child_org_list  = new Vector();
		
		// Errors are printed and swallowed, so callers get an empty Vector or Hashtable instead of
		// an exception. Only closing the connection can throw out of this method.
		try {
			connection = EMCOConnectionManager.getConnection(mConnName);

			child_org_list = OrgAccessHelper.getVendorChildren(connection, vendor_id);

		} catch (Exception e) {
			System.out.println("\nError getting Vendor Children Info: ");
			e.printStackTrace(System.out);

		} finally {
			if (connection != null) connection.close();
		}

		return child_org_list;
	}
	
	/**
	 * Gets a list of org children.
	 * @param org_code
	 * @return
	 * @throws Exception
	 */
    public static Vector getOrgChildren(String org_code)
    throws Exception
    {
        // setup
        Connection connection = null;
        Vector child_org_list = new Vector();

        try
        {
            connection = EMCOConnectionManager.getConnection(mConnName);

            child_org_list = OrgAccessHelper.getOrgChildren(connection, org_code);

        } catch (Exception e) {
            System.out.println("\nError getting Vendor Children Info: ");
            e.printStackTrace(System.out);

        } finally {
            if (connection != null) connection.close();
        }

        return child_org_list;
    }	
	
	
	/**
	 * Gets parent and child info for vendor Id. The returned data will be in the format
	 * key=parent vendor Id value=vector of child vendor Ids.
	 * @param vendor_id
	 * @return Hashtable key=parent vendor Id value=vector of child vendor Ids.
	 * @throws Exception
	 */
	public static Hashtable getVendorParentChildInfo(String vendor_id) throws Exception {
		// setup
		Hashtable values = new Hashtable();
		Connection connection = null;
		
		try {
			connection = EMCOConnectionManager.getConnection(mConnName);
			// A null vendor id skips the call and returns an empty table.
			if (vendor_id!= null && connection != null) {
				values = OrgAccessHelper.getVendorParentChildInfo(connection, vendor_id);
			}
		} catch (Exception e) {
			System.out.println("\nError getting Vendor Children Info: ");
			e.printStackTrace(System.out);

		} finally {
			if (connection != null) connection.close();
		}

		return values;
	}
	

	/**
	 * Gets parent and child info for org code. The returned data will be in the format
	 * key=parent org code value=vector of child org codes.
	 * @param org_code
	 * @return Hashtable key=parent org codes value=vector of child org codes.
	 * @throws Exception
	 */
    public static Hashtable getOrgParentChildInfo(String org_code)
    throws Exception
    {
        // setup
        Hashtable values = new Hashtable();
        Connection connection = null;
        
        try
        {
            connection = EMCOConnectionManager.getConnection(mConnName);
            // A null org code skips the call and returns an empty table.
            if (org_code!= null && connection != null)
            {
                values = OrgAccessHelper.getOrgParentChildInfo(connection, org_code);
            }
        } catch (Exception e) {
            System.out.println("\nError getting Vendor Children Info: ");
            e.printStackTrace(System.out);

        } finally {
            if (connection != null) connection.close();
        }

        return values;
    }
	
}
