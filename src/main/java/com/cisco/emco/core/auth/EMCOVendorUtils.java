/*
 * Looks up vendor user profiles by vendor id or by user org, limited to entries whose subtype
 * attribute starts with EX or _EX. getVendorInformation searches two bases in turn,
 * LDAP_LOOKUPS_BASE_DN and then OU=inactive,O=directory.example, each through a new JNDI context
 * from getConnection. getPaginatedLDAPEntries pages through each base's results, turns each
 * SearchResult into a netscape.ldap LDAPEntry with getLDAPEntry, and appends the profile built
 * from it to one list shared by both bases. The public methods return that list or its size.
 */
package com.cisco.emco.core.auth;

import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.utils.ApplicationPropertiesManager;
import com.cisco.emco.core.utils.PropertiesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;

public class EMCOVendorUtils {
    
	// method to get paginated DN entries
	private static void getPaginatedLDAPEntries(String path, String filter, InitialLdapContext mDirContext, ArrayList lUserProfileList)
    throws NamingException, IOException, EMCOException
    {
		EMCOUserProfile lUserProfile = null;
		// The loop leaves the context's request controls set from the last page; the caller opens
		// a fresh context for each base.
		byte[] cookie = null;
	    int rangeSize = 1500;
	    LDAPEntry lLDAPEntry = null;
		Object dSXEntry = null;
		SearchResult entry = null;
		do
		{    	
	        // The search name is "" because the context URL already ends in the base DN; path is
	        // used only to build each converted entry's DN.
	        NamingEnumeration results = mDirContext.search("", filter, new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, null, false, false));
	        while (results != null && results.hasMore())
	        {
	        	dSXEntry = results.next();
	        	// Null results are skipped; the others are converted and added as profiles in
	        	// search order.
	        	if (dSXEntry == null)
	        		continue;

	        	entry = (SearchResult) dSXEntry;
		    	// convert to LDAP attribute set
	            lLDAPEntry = getLDAPEntry(entry, path);
	            if ( lLDAPEntry != null )
	            {
	            	// populate the entry as user profile
		            lUserProfile = EMCOUserProfile.populateUserProfile(lLDAPEntry);
		            lUserProfileList.add(lUserProfile);
	            }
	        }//while

	        // The returned cookie is sent back on the next request, and paging stops once the
	        // server returns a null cookie; pages hold up to 1500 entries.
	        Control[] controls = mDirContext.getResponseControls();
	        if(controls != null)
	        {
	            for(int i=0; i<controls.length; i++)
	            {
	                if( controls[i] instanceof PagedResultsResponseControl )
	                {
	                    PagedResultsResponseControl prrc = (PagedResultsResponseControl)controls[i];
	                    cookie = prrc.getCookie();
	                }
	            }//for
	        }

	        // Re-activate paged results
	        mDirContext.setRequestControls(new Control[]{new PagedResultsControl(rangeSize, cookie, true)});
	    } while (cookie != null);
	}

	// method to construct UNEncoded LDAP entry  
	private static LDAPEntry getLDAPEntry(SearchResult entry, String dnPath) throws EMCOException {

		int count = 0;
		LDAPEntry ldapEntry = null;		
		try
		{		
			Attribute attr = null;
			Enumeration attrValEnum = null;
			List tempList = null;
			String attrID = null;
			String[] ldapAttrStr = null;
			Object[] ldapAttrObj = null;
			// Every attribute of the result is copied under the same ID into an LDAPAttributeSet,
			// with values cast to String and null values stored as "".
			Attributes attrs = entry.getAttributes();
			Enumeration attrEnum = attrs.getAll();
			LDAPAttribute ldapAttr = null;
			LDAPAttributeSet ldapAttrSet = new LDAPAttributeSet();
			String val = null;
			String userId = "";
			while(attrEnum.hasMoreElements())
			{
				attr = (Attribute)attrEnum.nextElement();
				if ( attr == null )
					continue;	
				attrID = attr.getID();
				attrValEnum = attr.getAll();
				// tempList gathers the values so they can be copied into the String[] that the
				// LDAPAttribute constructor takes.
				tempList = new ArrayList();
				while(attrValEnum.hasMoreElements())
				{
					val = (String)attrValEnum.nextElement();
					if (val == null) {
						val = "";
					}
					// If uid has several values, the last one becomes the DN's uid; with no uid
					// the DN starts with an empty "uid=".
					if ("uid".equalsIgnoreCase(attrID))
						userId = val;
					tempList.add(val);			
				}
				ldapAttrObj = tempList.toArray();
				ldapAttrStr = new String[ldapAttrObj.length];
				for(int i=0; i<ldapAttrObj.length; i++)
				{
					ldapAttrStr[i] = (String)ldapAttrObj[i];
				}
				ldapAttr = new LDAPAttribute(attrID, ldapAttrStr);
				ldapAttrSet.add(ldapAttr);
			}//while
			// The DN is rebuilt from the uid and the base: uid jdoe with dnPath ou=x,o=y gives
			// uid=jdoe,ou=x,o=y.
			String userDN = new StringBuffer("uid=").append(userId).append(",").append(dnPath).toString();
			ldapEntry = new LDAPEntry(userDN, ldapAttrSet);
		}
		catch (NamingException lException)
		{
			// A NamingException while reading attribute values surfaces to callers as
			// EMCOException.
			throw new EMCOException("Caught NamingException trying to connect to DSX", lException);
		}
		return ldapEntry;
	}
	
	// method to get InitialLdapContext 
	private static InitialLdapContext getConnection(Properties lEMCOCoreServicesProperties, Properties lDSXGenUserProperties, String path) throws EMCOException {
		String host = null;
		String port = null;
		String pwd = null;
		String url = null;
		InitialLdapContext mDirContext = null;		
		int rangeSize = 1500;
		try
		{
			// With no core properties this only prints a message and returns null, and callers
			// skip the search for a null context.
			if (lEMCOCoreServicesProperties == null) {
				System.out.println("Props is null");
			} else {
				// Get the values corresponding to the unique keys
				// defined int he property file.
				host = lEMCOCoreServicesProperties.getProperty("LDAP_Host");
				port = lEMCOCoreServicesProperties.getProperty("LDAP_Port");
				String genUserId =
					lDSXGenUserProperties.getProperty("GENERIC_USER_ID");
				String genericUserDn =
					new StringBuffer().append("UID=").append(genUserId)
						.append(",OU=Generics,O=directory.example").toString();
	                        
				pwd = lDSXGenUserProperties.getProperty("GENERIC_USER_PWD");
				// A null or blank id or password is refused before any bind; that EMCOException is
				// caught below and wrapped with a connect message.
				if (genUserId == null
					|| genUserId.trim().equals("")
					|| pwd == null
					|| pwd.trim().equals("")) {
					mDirContext = null;
					throw new EMCOException(
						"Unable to connect to DSX - GENERIC_USER_ID or GENERIC_USER_PWD is null or not defined.");
				}
				url =
					new StringBuffer().append("ldap").append("://").append(host).append(":").append(port).append("/").append(
						path).toString();
				Hashtable env = new Hashtable();
				env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
				env.put(javax.naming.Context.PROVIDER_URL, url);
				// The principal is the GENERIC_USER_ID value as it stands.
				env.put(javax.naming.Context.SECURITY_PRINCIPAL, genUserId);
				env.put(javax.naming.Context.SECURITY_CREDENTIALS, pwd);
				// The paged control is critical, so a server that cannot page must reject the
				// search rather than return unpaged results.
				mDirContext = new InitialLdapContext(env, new Control[] { new PagedResultsControl(rangeSize, true)});
				mDirContext.setRequestControls(new Control[] { new PagedResultsControl(rangeSize, true)});				
			}
		}
		catch (EMCOException lException)
		{
			lException.printStackTrace(System.out);
			throw new EMCOException("Caught EMCOException trying to connect to DSX", lException);
		}
		catch (NumberFormatException lException)
		{
			throw new EMCOException(
				"Caught NumberFormatException trying to parse DSX Port from properties file",
				lException);
		}
		catch (NamingException lException)
		{
			throw new EMCOException("Caught NamingException trying to connect to DSX", lException);
		}
		catch (IOException lException)
		{
			// IOException comes from building a PagedResultsControl.
			throw new EMCOException("Caught IOException trying to connect to DSX", lException);			
		}  		
		return mDirContext;
	}
	
	public static List getVendorsByVendorId(String aVendorID)
		throws EMCOException {
		System.out.print("Start getVendorsByVendorId for " + aVendorID);
		// The filter ANDs an exact match on mcovendorid with an OR of two prefix matches on the
		// subtype attribute; the id is escaped, so a*b matches only the literal text.
		String filterStr = "(&(" + "mcovendorid" + "=" + escapeFilterValue(aVendorID) + ")"
		+ "(|(ciscoITUserSubType=EX*)" + "(ciscoITUserSubType=_EX*))" + ")";
		return getVendorInformation(aVendorID, filterStr);
	}

	public static int getNoOfUsersAssignedToVendorOrg(String aVendorOrg)
		throws EMCOException {
		System.out.print("Start getNoOfUsersAssignedToVendorOrg for " + aVendorOrg);
		String filterStr = "(&(" + "mcouserorg" + "=" + escapeFilterValue(aVendorOrg) + ")"
		+ "(|(ciscoITUserSubType=EX*)" + "(ciscoITUserSubType=_EX*))" + ")";
		// The count is the size of the combined list from both bases, so users found under
		// OU=inactive are included.
		return getVendorInformation(aVendorOrg, filterStr).size();
	}

	private static ArrayList getVendorInformation(String aVendorData, String filterStr) throws EMCOException {
		LDAPConnection lLDAPConnection = new LDAPConnection();
		ArrayList lUserProfileList = new ArrayList();
		Properties lEMCOCoreServicesProperties =
			PropertiesManager.getProperties("EMCOCoreServices.properties", true);
		Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();
		InitialLdapContext mDirContext = null;
		String path = "";
		try
		{
		   path = lEMCOCoreServicesProperties.getProperty("LDAP_LOOKUPS_BASE_DN");
		   // The first context is closed before the second replaces it; the last one is closed in
		   // finally.
		   mDirContext =  getConnection(lEMCOCoreServicesProperties, lDSXGenUserProperties, path);
		   // A null context skips that base without error.
		   if ( mDirContext != null ) {			   
				// get vendor info from the lookups base tree
				getPaginatedLDAPEntries(path, filterStr, mDirContext, lUserProfileList);
				mDirContext.close();
		   }
		   // The second base is fixed in code rather than read from properties.
		   path = "OU=inactive" + "," + "O" + "=" + "directory.example";
		   mDirContext =  getConnection(lEMCOCoreServicesProperties, lDSXGenUserProperties, path);
		   if ( mDirContext != null ) {
			   // get vendorInfo from OU=inactive tree
			   getPaginatedLDAPEntries(path, filterStr, mDirContext, lUserProfileList);
		   }
		} 
		catch (NamingException lException)
	    {
	      	throw new EMCOException("Caught NamingException trying to connect to DSX", lException);
	    }		
		catch (IOException lioException)
		{
			throw new EMCOException("Caught NamingException trying to connect to DSX", lioException);
		}
		finally
		{
			// If the first search throws, mDirContext still holds the first context, so this
			// closes whichever context is current; a close failure is only printed.
			if (mDirContext != null)
			{
		    	try {
		    		mDirContext.close();
		    	} catch (NamingException e) {
		    		lLDAPConnection = null;
		    		System.out.println("Caught NamingException trying to disconnect from LDAP"+ e.getMessage() );

		    	}//catch
			}//if
		}
		return lUserProfileList;
	}

	// Escapes the characters that have a special meaning in an LDAP search filter value.
	private static String escapeFilterValue(String aValue) {
		// Null stays null; \, *, (, ) and NUL become backslash-hex escapes, so x(1) becomes
		// x\281\29.
		if (aValue == null) {
			return null;
		}
		StringBuffer lEscaped = new StringBuffer();
		for (int i = 0; i < aValue.length(); i++) {
			char c = aValue.charAt(i);
			switch (c) {
				case '\\': lEscaped.append("\\5c"); break;
				case '*': lEscaped.append("\\2a"); break;
				case '(': lEscaped.append("\\28"); break;
				case ')': lEscaped.append("\\29"); break;
				case '\0': lEscaped.append("\\00"); break;
				default: lEscaped.append(c);
			}
		}
		return lEscaped.toString();
	}
	
}
