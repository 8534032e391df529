/*
 * Resolves directory groups to member user ids, and lists groups whose name starts with a given
 * prefix, through LDAP searches bound as a generic user. The generic user's id and password come
 * from the application properties; host, port and base DNs come from EMCOCoreServices.properties.
 * getGroupMembers handles two kinds of group: for dg_ names it reads a stored member filter from
 * the group entry over a netscape.ldap connection and then runs that filter as a paged JNDI
 * search, and for eg_ names it reads the group's member attribute in ranged chunks. getGroupList
 * runs a paged prefix search, and both methods close their JNDI context in finally through
 * closeContext.
 */
package com.cisco.emco.core.auth;

import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.utils.ApplicationPropertiesManager;
import com.cisco.emco.core.utils.PropertiesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

public class EMCOGroupUtils {

	
	private static LDAPConnection sLDAPConnection;

	/**
	* @param aGroupName    The group name without the LDAP 'cn='
	* @return     The list of group members as a Vector containing userids as Strings
	*/
	public static Vector getGroupMembers(String aGroupName) throws EMCOException {
		// Ids are added in the order the searches return them, with no duplicate removal; the list
		// comes back empty when the dg_ filter read from the directory is an empty string.
		Vector users = new Vector();
		// This netscape.ldap connection is searched only for the dg_ filter lookup, yet it is
		// opened on every call and disconnected in finally.
		LDAPConnection lLDAPConnection = new LDAPConnection();
		String host = null;
		String port = null;
		String uname = null;
		String pwd = null;
		String path = null;
		String lFilter = null;
		Properties lEMCOCoreServicesProperties = null;
		Properties lDSXGenUserProperties = null;
		LdapContext mDirContext = null;

		// A null or non-numeric LDAP_Port makes Integer.parseInt throw NumberFormatException,
		// which is reported below as a port parse error.
		try {
			lEMCOCoreServicesProperties =
				PropertiesManager.getProperties("EMCOCoreServices.properties", true);
			lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();
			if (lEMCOCoreServicesProperties == null) {
				System.out.println("Props is null");
			} else {
				// Get the values corresponding to the unique keys
				// defined int he property file.
				host = lEMCOCoreServicesProperties.getProperty("LDAP_Host");
				port = lEMCOCoreServicesProperties.getProperty("LDAP_Port");
				uname = lDSXGenUserProperties.getProperty("GENERIC_USER_ID");
				pwd = lDSXGenUserProperties.getProperty("GENERIC_USER_PWD");
				lLDAPConnection.connect(host, Integer.parseInt(port), uname, pwd);
			}
		} catch (EMCOException lException) {
			lException.printStackTrace(System.out);
			throw new EMCOException("Error connecting to DSX" + ": ", lException);
		} catch (NumberFormatException lException) {
			throw new EMCOException(
				"Error connecting to DSX"
					+ ": Caught NumberFormatException trying to parse DSX Port from properties file",
				lException);
		} catch (LDAPException lException) {
			throw new EMCOException(
				"Error connecting to DSX" + ": Caught LDAPException trying to connect to DSX Server",
				lException);
		}

		//Once we get the connection, we will use the JNDI to search the LDAP.
		try {
			// Only names prefixed eg_ or dg_ are accepted; any other name throws here, the
			// EMCOException catch below rethrows it as-is, and finally still disconnects.
			if (aGroupName.startsWith("eg_") == false) {
				if (aGroupName.startsWith("dg_") == false) {
					throw new EMCOException("Error retrieving group members: Group name must start with 'dg_' or 'eg_'.");
				} else {
					// For a dg_ group the member search runs under LDAP_LOOKUPS_BASE_DN, while the
					// group entry itself is looked up under LDAP_DYN_GROUPS_BASE_DN; this (cn=...)
					// value is only a default that the stored filter replaces.
					path = lEMCOCoreServicesProperties.getProperty("LDAP_LOOKUPS_BASE_DN");
					lFilter = new StringBuffer().append("(cn=").append(escapeFilterValue(aGroupName)).append(")").toString();
					LDAPSearchResults lLDAPSearchResults = null;
					LDAPEntry ldapEntry = null;
 
					// A dynamic group keeps its member filter in the group entry
					lLDAPSearchResults = lLDAPConnection.search(
						lEMCOCoreServicesProperties.getProperty("LDAP_DYN_GROUPS_BASE_DN"),
						LDAPConnection.SCOPE_SUB,
						new StringBuffer().append("cn=").append(
							escapeFilterValue(aGroupName)).toString(),
						null,
						false);

					// If several entries match, the filter from the last one wins; if none match,
					// lFilter keeps the (cn=...) default; only the first value of
					// mcogroupmainfilter is read.
					while (lLDAPSearchResults.hasMoreElements()) {
						ldapEntry = lLDAPSearchResults.next();
						LDAPAttributeSet entryAttrs = ldapEntry.getAttributeSet();
						LDAPAttribute attr = entryAttrs.getAttribute("mcogroupmainfilter");
						Enumeration valsInAttr = attr.getStringValues();
						lFilter = (String) valsInAttr.nextElement();

					}
				}
			} else {
				// For an eg_ group both the context base and the filter target the group entry
				// itself, under LDAP_DYN_GROUPS_BASE_DN.
				path = lEMCOCoreServicesProperties.getProperty("LDAP_DYN_GROUPS_BASE_DN");
				lFilter = new StringBuffer().append("(cn=").append(escapeFilterValue(aGroupName)).append(")").toString();
			}

			// cookie drives dg_ paging, while loopCount, loopRecCount and the range bounds drive
			// eg_ ranged reads; with rangeSize 1500 the first explicit range is 0-1499.
			byte[] cookie = null;
			int loopCount = 0; // loopCount
			int loopRecCount = 0; // users in each loop
			int rangeSize = 1500;
			int lowerRange = 0;
			int upperRange = rangeSize - 1;
			// Once we get the connection, we need to use JNDI to search the LDAP,
			// reading the results in pages.

			String url = new StringBuffer().append("ldap").append("://").append(host).append(":").append(port).append("/").append(path).toString();
			Hashtable env = new Hashtable();
			env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(javax.naming.Context.PROVIDER_URL, url);
			// These literal keys are the values of Context.SECURITY_PRINCIPAL and
			// Context.SECURITY_CREDENTIALS, which getGroupList sets through the constants.
			env.put("java.naming.security.principal", uname);
			env.put("java.naming.security.credentials", pwd);

			// The paged control is critical, so a server that cannot page must reject the search
			// rather than ignore it; it is set both as a connection control and as the request
			// control for the first search.
			mDirContext = new InitialLdapContext(env, new Control[] { new PagedResultsControl(rangeSize, true)});
			mDirContext.setRequestControls(new Control[] { new PagedResultsControl(rangeSize, true)});
			NamingEnumeration lResults = null;
			String memberAttrID = null;
			Attributes allAttrs = null;

			// A null or empty filter skips both searches and falls through to return the empty
			// list.
			if (lFilter != null) {
				if ("".equalsIgnoreCase(lFilter) == false) {
					//Now that we have the required information, we will find the users in the 
					//group.
					memberAttrID = "userid";
					if (aGroupName.startsWith("eg_") == false) {
						if (aGroupName.startsWith("dg_")) {
							// Each pass reads one page of up to 1500 entries, takes the next
							// cookie from the PagedResultsResponseControl and sends it back; the
							// loop ends once the server returns a null cookie.
							do {
								NamingEnumeration results =
									mDirContext.search(
										"",
										lFilter,
										new SearchControls(
											SearchControls.SUBTREE_SCOPE,
											0,
											0,
											null,
											false,
											false));
								lResults = results;
								while ((results != null) && (results.hasMore())) {
									// The entry name is relative to the base, and substring(4)
									// drops its first four characters: uid=jdoe leaves jdoe, while
									// any further RDNs in the name stay attached.
									SearchResult entry = (SearchResult) results.next();
									//use DN from entry to get the UID
									users.add(entry.getName().substring(4));
								}
								Control[] controls = mDirContext.getResponseControls();
								if (controls != null) {
									for (int i = 0; i < controls.length; i++) {
										if (controls[i] instanceof PagedResultsResponseControl) {
											PagedResultsResponseControl prrc =
												(PagedResultsResponseControl) controls[i];
											cookie = prrc.getCookie();
										}
									}
								}

								// Re-activate paged results
								mDirContext.setRequestControls(
									new Control[] { new PagedResultsControl(rangeSize, cookie, true)});
							} while (cookie != null);

						} // END OF DG 
					} else if (aGroupName.startsWith("eg_")) {
						// The eg_ branch searches for the group entry itself and parses its member
						// values, instead of running a user filter.
						lFilter = new StringBuffer().append("(cn=").append(escapeFilterValue(aGroupName)).append(")").toString();
						memberAttrID = "member";
						// bRangeSearch is set once a ranged member attribute ends exactly at
						// upperRange and is never cleared afterwards.
						boolean bRangeSearch = false;
						do {
							loopRecCount = 0;
							SearchResult entry = null;
							lResults = null;
							
							// The first pass requests all attributes and leaves it to the server
							// whether member comes whole or as a first range; later passes ask
							// explicitly, e.g. member;range=1500-2999 on the second pass.
							if (loopCount == 0) {
								lResults =
									mDirContext.search(
										"",
										lFilter,
										new SearchControls(
											SearchControls.SUBTREE_SCOPE,
											0,
											0,
											null,
											false,
											false));
							} else {
								String rangeStr =
									new StringBuffer().append(memberAttrID).append(";range=").append(
										lowerRange).append("-").append(upperRange).toString();

								String[] returnedAttrs = { rangeStr, memberAttrID };
								SearchControls _searchControls =
									new SearchControls(
										SearchControls.SUBTREE_SCOPE,
										0,
										0,
										null,
										false,
										false);
								_searchControls.setReturningAttributes(returnedAttrs);
								lResults = mDirContext.search("", lFilter, _searchControls);
							}

							while ((lResults != null) && lResults.hasMore()) {
								entry = (SearchResult) lResults.next();
								allAttrs = entry.getAttributes();
								NamingEnumeration allAttr = allAttrs.getAll();

								while (allAttr.hasMore()) {
									Attribute attr = (Attribute) allAttr.next();
									// Any attribute ID starting with member is parsed, which
									// covers both plain member and ranged IDs such as
									// member;range=0-1499.
									if (attr.getID().startsWith(memberAttrID)) {
										NamingEnumeration values = attr.getAll();
										// Only a ranged ID ending in -upperRange, such as
										// member;range=0-1499 on the first pass, sets the flag; an
										// ID ending in -* leaves it unchanged.
										if (attr.getID().equals(memberAttrID) == false) {
											// a ranged attribute ending at the upper bound means more members may follow
											if (attr
												.getID()
												.endsWith(new StringBuffer().append("-").append(upperRange).toString())
											) {
												if (values.hasMore())
													bRangeSearch = true;
											}
										}
										String lNextUserDn = "";
										int lStartIdx = -1;
										int lEndIdx = -1;

										// Each value is a DN, and the id is the text between the
										// first uid= and the first comma: uid=jdoe,ou=people gives
										// indexes 0 and 8, hence jdoe.
										while (values.hasMore()) {
											lNextUserDn = (String) values.next();
											lStartIdx = lNextUserDn.indexOf("uid=");
											lEndIdx = lNextUserDn.indexOf(",");
											//add the record
											users.add(lNextUserDn.substring(lStartIdx + 4, lEndIdx));
											// The loop repeats only when a ranged response was
											// seen and this pass read exactly 1500 values, so a
											// shorter pass ends it.
											loopRecCount++;
										}
									}
								}
							}
							//update the search params
							loopCount++;
							// Both bounds move up by rangeSize, so 0-1499 becomes 1500-2999.
							lowerRange = upperRange + 1;
							upperRange += rangeSize;
						} while (bRangeSearch && (loopRecCount == rangeSize));
						// Returning here still runs finally, which closes the context and
						// disconnects.
						return users;
					}
				}
			}
		} catch (LDAPException e1) {
			// Connect errors were caught earlier, so an LDAPException here comes from the dg_
			// group lookup.
			e1.printStackTrace();
			throw new EMCOException(
				new StringBuffer().append("Caught LDAPException trying to find entry for: ").append(aGroupName).toString(),
				e1);
		} catch (NamingException ne1) {
			ne1.printStackTrace();
			throw new EMCOException(
				new StringBuffer().append("Caught NamingException trying to find entry for: ").append(aGroupName).toString(),
				ne1);
		} catch (IOException ioe1) {
			// IOException comes from building a PagedResultsControl, whose constructor encodes the
			// control value.
			ioe1.printStackTrace();
			throw new EMCOException(
				new StringBuffer().append("Caught IOException trying to find entry for: ").append(aGroupName).toString(),
				ioe1);
		} catch (EMCOException e2) {
			throw e2;
		} finally {
			// Always closes the directory context and disconnects the Netscape connection,
			// whichever branch returned or threw.
			closeContext(mDirContext);
			if (lLDAPConnection != null)
			{
				// A disconnect failure is only printed, so it does not replace the returned list
				// or an exception already thrown.
				try {
					lLDAPConnection.disconnect();
				} catch (LDAPException e) {
					lLDAPConnection = null;
					System.out.println(
						new StringBuffer().append("Caught LDAPException trying to disconnect from LDAP: ").append(
							e.getMessage()).toString());

				}
			}
		}

		// Reached by the dg_ branch and the empty-filter case; the eg_ branch returns inside the
		// try.
		return users;
	}

	public static ArrayList getGroupList(String grpName) throws EMCOException
	{
		// Prefixes shorter than three characters are rejected before any directory work; a prefix
		// such as eg_ passes.
		if (grpName.length() < 3)
			throw new EMCOException("Search string should consist of minimum 3 characters: ");
		
        ArrayList list = new ArrayList();
        String hostName = null;
        String dsxPort = null;
        String searchUname = null;
        String searchPwd = null;
        Properties lEMCOCoreServicesProperties = null;
        Properties lDSXGenUserProperties = null;
        String path = null;
        LdapContext mDirContext = null;
        
        // These loads are outside the try, so their exceptions are not wrapped in the getGroupList
        // message.
        lEMCOCoreServicesProperties =
            PropertiesManager.getProperties("EMCOCoreServices.properties",true);
        lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();
        try
        {
            // This exception is caught by the catch below and wrapped a second time.
            if((lEMCOCoreServicesProperties == null) || (lDSXGenUserProperties == null))
            {
                throw new EMCOException("Error while reading property file in getGroupList() method: ");
            }
            else
            {
        		hostName = lEMCOCoreServicesProperties.getProperty("LDAP_Host");
        		dsxPort = lEMCOCoreServicesProperties.getProperty("LDAP_Port");
                path = lEMCOCoreServicesProperties.getProperty("LDAP_DYN_GROUPS_BASE_DN");
                searchUname = lDSXGenUserProperties.getProperty("GENERIC_USER_ID");
                searchPwd = lDSXGenUserProperties.getProperty("GENERIC_USER_PWD");
                
                byte[] cookie = null;
                int rangeSize = 1500;
                SearchResult entry = null;
                int upperRange = rangeSize - 1;
                		
                // Once we get the connection, we need to use JNDI to search the LDAP,
                // reading the results in pages.
                String url =
                    new StringBuffer().append("ldap").append("://").append(hostName).append(":").append(dsxPort).append(
                        "/").append(
                        path).toString();
                Hashtable env = new Hashtable();
                env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
                env.put(javax.naming.Context.PROVIDER_URL, url);
                env.put(javax.naming.Context.SECURITY_PRINCIPAL, searchUname);
                env.put(javax.naming.Context.SECURITY_CREDENTIALS, searchPwd);
                mDirContext = new InitialLdapContext(env, new Control[] { new PagedResultsControl(rangeSize, true)});
                mDirContext.setRequestControls(new Control[] { new PagedResultsControl(rangeSize, true)});
                NamingEnumeration results = null;
                // search for groups whose name starts with the given string
                do
                {
                    entry = null;                    
                    // The filter is a prefix match on cn: eg_ab gives (cn=eg_ab*), and a caller's
                    // a*b gives (cn=a\2ab*), so the caller's star matches literally.
                    results =
                        mDirContext.search("", new StringBuffer().append("(cn=").append(escapeFilterValue(grpName)).append("*)").toString(), new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, null, false, false));
                
                    while (results != null && results.hasMore())
                    {
                        entry = (SearchResult) results.next();
                        Attributes attrs = entry.getAttributes();
                        // Each group adds the first value of its name attribute, or null when the
                        // entry has no name attribute.
                        list.add(getFirstAttributeValue((Attribute)attrs.get("name")));
                    }//while
                    // As in getGroupMembers, the returned cookie is sent back on the next request
                    // until the server returns none.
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
                        }//for int i
                    }//if controls

                    // Re-activate paged results
                    mDirContext.setRequestControls(new Control[]
                        { new PagedResultsControl(rangeSize, cookie, true)});
                }
                while (cookie != null);
                
            }//else
        }
        catch (Exception e)
        {
            // Every failure, the property check above included, is printed and wrapped with the
            // getGroupList message.
            e.printStackTrace(System.out);
            throw new EMCOException(
                    "Error in getGroupList() method: ", e);
        }
        finally
        {
            closeContext(mDirContext);
        }
        return list;
    }

	/**
	 * Closes a directory context if there is one; a failure to close is only printed.
	 */
	private static void closeContext(LdapContext aDirContext) {
		if (aDirContext != null)
		{
			try {
				aDirContext.close();
			} catch (NamingException e) {
				System.out.println("Caught NamingException trying to close the LDAP context: " + e.getMessage());
			}
		}
	}

	/**
	 * Returns the first value cast to String, or null when the attribute is null or has no values;
	 * later values are ignored.
	 */
	private static String getFirstAttributeValue(Attribute aLDAPAttribute) throws NamingException {
		Enumeration lAttributeValuesEnumeration;
		if (aLDAPAttribute != null) {
			lAttributeValuesEnumeration = aLDAPAttribute.getAll();
			if (lAttributeValuesEnumeration.hasMoreElements()) {
				return (String) lAttributeValuesEnumeration.nextElement();
			}
		}

		return null;
	}

	// Escapes the characters that have a special meaning in an LDAP search filter value.
	private static String escapeFilterValue(String aValue) {
		// Null passes through as null.
		if (aValue == null) {
			return null;
		}
		// Each special character becomes a backslash and two hex digits, so a*(b) becomes
		// a\2a\28b\29; other characters are copied unchanged.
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
