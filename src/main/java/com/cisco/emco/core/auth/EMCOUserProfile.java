/*
 * Looks up a user's entry in an LDAP directory and turns it into a bean of profile fields with
 * getters, setters and a multi-line toString. getUserProfile finds one exact ID through a static
 * connection shared by all callers, searching an active subtree first and an inactive subtree
 * second, and retries through a static counter when the server reports result code OTHER.
 * getUserProfileList runs a paged prefix search through JNDI on a context it opens and closes
 * itself. Both paths hand each entry to a populateUserProfile overload, which runs
 * populateDSXUserProfile and then populateRemainingUserProfileAttributes. Those two steps classify
 * the subtype as internal or external, copy the attributes and set fixed text in the remaining
 * fields.
 */
package com.cisco.emco.core.auth;

import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;
import com.cisco.emco.core.utils.ApplicationPropertiesManager;
import com.cisco.emco.core.utils.PropertiesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

/**
 * This class is used to capture a user profile
 */

public class EMCOUserProfile
	{
		/**
		 * Shared by every static and instance method. All messages but one are logged at FINE, so
		 * they appear only when that level is enabled. The missing-credentials message in
		 * connectToDSX is logged at SEVERE.
		 */
		private static Logger sLogger = EMCOCoreServicesLogging.createLogger("EMCOUserProfile");
		/**
		 * One connection serves every getUserProfile call in the JVM. getDSXConnection creates it
		 * lazily and connectToDSX binds it in place. It is set back to null after any
		 * LDAPException in getUserProfile, and when credentials are missing, so the next call
		 * builds a fresh one.
		 */
		private static LDAPConnection sLDAPConnection;
        private static LDAPConnection EMCOLDAPConnection;

		/**
		 * Receives the whole objectclass value list. It stays null before population, and also
		 * when the entry has no objectclass attribute.
		 */
		private Vector objectclass = null;
		/**
		 * Not read from any directory attribute. Both populate paths copy into it the same word
		 * they put in usertype, either "internal" or "external".
		 */
		private String organizationalunit = "";
		private String userdn = "";
		private String userid = "";
		/**
		 * After a populate call returns, this is "internal" when the chosen subtype begins with EI
		 * or _EI and "external" when it begins with EX or _EX. Otherwise the populate call throws,
		 * so a returned profile never holds another value here.
		 */
		private String usertype = "";
		/**
		 * This and the other String fields start as "". A populate call overwrites each mapped
		 * field with the attribute's first value, or with null when the entry lacks that
		 * attribute, so callers of a populated profile must expect null.
		 */
		private String fullname = "";
		private String firstname = "";
		private String lastname = "";
		private String addressline1 = "";
		private String addressline2 = "";
		private String city = "";
		private String state = "";
		private String postalcode = "";
		private String country = "";
		private String email = "";
		private String organization = "";
		private String title = "";
		private String role = "";
		private String companytype = "";
		private String company = "";
		private String telephone = "";
		private String accessmethod = "";
		private String department = "";
		/**
		 * manager and managerid are always set together to the same text, cut from the manager DN.
		 * Both keep "" when the entry has no manager attribute.
		 */
		private String manager = "";
		private String managerid = "";
        private String employeenumber = "";
		/**
		 * Holds the first subtype value, upper-cased, that starts with EI, _EI, EX or _EX. Other
		 * values of the multi-valued attribute are skipped.
		 */
		private String ciscoITUserSubType = "";
		private String vendorid = "";
		/**
		 * Set to "A" when the stored subtype starts with "E" and to "I" otherwise. It comes from
		 * the subtype, not from a directory attribute.
		 */
		private String activeflag = "";
		/**
		 * createdby, creationdate, updatedby and lastupdatedate, together with accessmethod,
		 * receive a fixed sentence from populateRemainingUserProfileAttributes instead of
		 * directory data.
		 */
		private String createdby = "";
		private String creationdate = "";
		private String updatedby = "";
		private String lastupdatedate = "";
		private String inactivedate = "";
		private String ehubrole = "";
		private String ehubduns = "";
		private String ehubalias = "";
		private String portaluser = "";
		/**
		 * Only the SearchResult populate path fills this, from memberOf, and it substitutes an
		 * empty Vector when that attribute is absent. Profiles built by getUserProfile leave it
		 * null.
		 */
		private Vector memberOfExceptionGroups = null;
		/**
		 * Counts consecutive OTHER failures inside one getUserProfile retry chain. Because it is
		 * static, concurrent lookups add to the same count.
		 */
		private static int iCounter = 0 ;
		
	/**
	 *Pretty printing the UserData info!!
	 *@return String: the pretty printed object
	 */
    public String toString()
    	{
    		// Emits one "label: value" line for objectclass and for each String field, in
    		// declaration order. A null field prints as "null", and objectclass uses Vector
    		// formatting, e.g. "[a, b]". memberOfExceptionGroups is not printed.
    		StringBuffer aStrB = new StringBuffer();
    		aStrB.append(new StringBuffer("objectclass: ").append(objectclass).append("\n").toString());
    		aStrB.append(new StringBuffer("organizationalunit: ").append(organizationalunit).append("\n").toString());
    		aStrB.append(new StringBuffer("userdn: ").append(userdn).append("\n").toString());
    		aStrB.append(new StringBuffer("userid: ").append(userid).append("\n").toString());
    		aStrB.append(new StringBuffer("usertype: ").append(usertype).append("\n").toString());
    		aStrB.append(new StringBuffer("fullname: ").append(fullname).append("\n").toString());
    		aStrB.append(new StringBuffer("firstname: ").append(firstname).append("\n").toString());
    		aStrB.append(new StringBuffer("lastname: ").append(lastname).append("\n").toString());
    		aStrB.append(new StringBuffer("addressline1: ").append(addressline1).append("\n").toString());
    		aStrB.append(new StringBuffer("addressline2: ").append(addressline2).append("\n").toString());
    		aStrB.append(new StringBuffer("city: ").append(city).append("\n").toString());
    		aStrB.append(new StringBuffer("state: ").append(state).append("\n").toString());
    		aStrB.append(new StringBuffer("postalcode: ").append(postalcode).append("\n").toString());
    		aStrB.append(new StringBuffer("country: ").append(country).append("\n").toString());
    		aStrB.append(new StringBuffer("email: ").append(email).append("\n").toString());
    		aStrB.append(new StringBuffer("organization: ").append(organization).append("\n").toString());
    		aStrB.append(new StringBuffer("title: ").append(title).append("\n").toString());
    		aStrB.append(new StringBuffer("role: ").append(role).append("\n").toString());
    		aStrB.append(new StringBuffer("companytype: ").append(companytype).append("\n").toString());
    		aStrB.append(new StringBuffer("company: ").append(company).append("\n").toString());
    		aStrB.append(new StringBuffer("telephone: ").append(telephone).append("\n").toString());
    		aStrB.append(new StringBuffer("accessmethod: ").append(accessmethod).append("\n").toString());
    		aStrB.append(new StringBuffer("department: ").append(department).append("\n").toString());
    		aStrB.append(new StringBuffer("manager: ").append(manager).append("\n").toString());
    		aStrB.append(new StringBuffer("managerid: ").append(managerid).append("\n").toString());
            aStrB.append(new StringBuffer("employeenumber: ").append(employeenumber).append("\n").toString());
    		aStrB.append(new StringBuffer("ciscoITUserSubType: ").append(ciscoITUserSubType).append("\n").toString());
    		aStrB.append(new StringBuffer("vendorid: ").append(vendorid).append("\n").toString());
    		aStrB.append(new StringBuffer("activeflag: ").append(activeflag).append("\n").toString());
    		aStrB.append(new StringBuffer("createdby: ").append(createdby).append("\n").toString());
    		aStrB.append(new StringBuffer("creationdate: ").append(creationdate).append("\n").toString());
    		aStrB.append(new StringBuffer("updatedby: ").append(updatedby).append("\n").toString());
    		aStrB.append(new StringBuffer("lastupdatedate: ").append(lastupdatedate).append("\n").toString());
    		aStrB.append(new StringBuffer("inactivedate: ").append(inactivedate).append("\n").toString());
    		aStrB.append(new StringBuffer("ehubrole: ").append(ehubrole).append("\n").toString());
    		aStrB.append(new StringBuffer("ehubduns: ").append(ehubduns).append("\n").toString());
    		aStrB.append(new StringBuffer("ehubalias: ").append(ehubalias).append("\n").toString());
    		aStrB.append(new StringBuffer("portaluser: ").append(portaluser).append("\n").toString());
    		return aStrB.toString();
    	}

        /**
         * Get the object class for the user
         * @return Vector
         */
    	public Vector getObjectclass()
    		{
    			// Returns the stored Vector reference itself, so changes the caller makes to it
    			// show up in this profile.
    			return objectclass;
    		}

    	/**
    	 * Get the organizational unit to which the user belongs
    	 * @return String
    	 */
    	public String getOrganizationalunit()
    		{
    			return organizationalunit;
    		}

    	/**
    	 * Get the user dn associated with the user
    	 * @return String
    	 */
    	public String getUserdn()
    		{
    			// On the getUserProfile path this is the entry's DN from LDAPEntry.getDN. On the
    			// list path it is the full name from SearchResult.getNameInNamespace.
    			return userdn;
    		}

    	/**
    	 * Get the unique ID of the user.
    	 * @return String
    	 */
    	public String getUserid()
    		{
    			// The first uid value of the entry, or null if the populated entry had no uid
    			// attribute.
    			return userid;
    		}

    	/**
    	 * Get the user type.
    	 * E.g: internal or external
    	 * @return String
    	 */
    	public String getUsertype()
    		{
    			// "" on an unpopulated profile, otherwise "internal" or "external".
    			return usertype;
    		}

    	/**
    	 * Get the full name of the user. 
    	 * @return String
    	 */
    	public String getFullname()
    		{
    			// Copied from the first cn value.
    			return fullname;
    		}

    	/**
    	 * Get the first name of the user. 
    	 * @return String
    	 */
    	public String getFirstname()
    		{
    			// Copied from the first givenname value.
    			return firstname;
    		}

    	/**
    	 * Get the last name of the user. 
    	 * @return String
    	 */
    	public String getLastname()
    		{
    			// Copied from the first sn value.
    			return lastname;
    		}

    	/**
    	 * Get the address line 1. 
    	 * @return String
    	 */
    	public String getAddressline1()
    		{
    			return addressline1;
    		}

    	/**
    	 * Get the second address line.
    	 * @return String
    	 */
    	public String getAddressline2()
    		{
    			return addressline2;
    		}

    	/**
    	 * Get user city.
    	 * @return String
    	 */
    	public String getCity()
    		{
    			// Copied from the first value of the l attribute.
    			return city;
    		}

    	/**
    	 * Get user state.
    	 * @return String
    	 */
    	public String getState()
    		{
    			return state;
    		}

    	/**
    	 * Get the user's postal code.
    	 * @return String
    	 */
    	public String getPostalcode()
    		{
    			return postalcode;
    		}

    	/**
    	 * Get the country of the user
    	 * @return String
    	 */
    	public String getCountry()
    		{
    			// Copied from the first value of the co attribute.
    			return country;
    		}

    	/**
    	 * Get the email address of the user
    	 * @return String
    	 */
    	public String getEmail()
    		{
    			return email;
    		}

    	/**
    	 * Get the organization of the user.
    	 * @return String
    	 */
    	public String getOrganization()
    		{
    			// Copied from the first mcouserorg value.
    			return organization;
    		}

    	/**
    	 * Get the title of the user.
    	 * @return String
    	 */
    	public String getTitle()
    		{
    			return title;
    		}

    	/**
    	 * Get the role of the user
    	 * @return String
    	 */
    	public String getRole()
    		{
    			// Copied from the first mcorole value.
    			return role;
    		}

    	/**
    	 * Get the company type of the user.
    	 * @return String
    	 */
    	public String getCompanytype()
    		{
    			return companytype;
    		}

    	/**
    	 * Get the company of the user.
    	 * @return String
    	 */
    	public String getCompany()
    		{
    			return company;
    		}

    	/**
    	 * Get the telephone of the user.
    	 * @return String
    	 */
    	public String getTelephone()
    		{
    			return telephone;
    		}

    	/**
    	 * Get the access method of the user.
    	 * @return String
    	 */
    	public String getAccessmethod()
    		{
    			// After population this is the fixed sentence set by
    			// populateRemainingUserProfileAttributes.
    			return accessmethod;
    		}

    	/**
    	 * Get the department of the user.
    	 * @return String
    	 */
    	public String getDepartment()
    		{
    			return department;
    		}

    	/**
    	 * Get the manager of the user.
    	 * @return String
    	 */
    	public String getManager()
    		{
    			// Holds only the value cut from the first RDN of the manager DN, not the full DN.
    			return manager;
    		}

    	/**
    	 * Get the manager userid of the user.
    	 * @return String
    	 */
    	public String getManagerid()
    		{
    			// Always equal to getManager after population, because both fields get the same
    			// string.
    			return managerid;
    		}

    	/**
    	 * Get the employee number of the user.
    	 * @return String
    	 */
    	public String getEmployeenumber()
    		{
    			return employeenumber;
    		}
        
        /**
         * Get the vendor id of the user.
         * @return String
         */
        public String getVendorid()
            {
                return vendorid;
            }

    	/**
    	 * Get the active flag for the user.
    	 * @return String
    	 */
    	public String getActiveflag()
    		{
    			// "A" or "I" after population, "" before it.
    			return activeflag;
    		}

    	/**
    	 * Get who created this user.
    	 * @return String
    	 */
    	public String getCreatedby()
    		{
    			// After population this is the fixed sentence set by
    			// populateRemainingUserProfileAttributes.
    			return createdby;
    		}

        /**
         * Get the creation date of the user.
         * @return String
         */
        public String getCreationdate()
            {
                return creationdate;
            }

    	/**
    	 * Get who last updated the user record.
    	 * @return String
    	 */
    	public String getUpdatedby()
    		{
    			return updatedby;
    		}

        /**
         * Get the last updated date of the user
         * @return String
         */
        public String getLastupdatedate()
            {
                return lastupdatedate;
            }

    	/**
    	 * Get the inactivity date of the user.
    	 * @return String
    	 */
    	public String getInactivedate()
    		{
    			return inactivedate;
    		}

    	/**
    	 * Get the Ehub role for the user.
    	 * @return String
    	 */
    	public String getEhubrole()
    		{
    			return ehubrole;
    		}

    	/**
    	 * Get the Ehub duns for the user.
    	 * @return String
    	 */
    	public String getEhubduns()
    		{
    			return ehubduns;
    		}

    	/**
    	 * Get the alias for the user.
    	 * @return String
    	 */
    	public String getEhubalias()
    		{
    			return ehubalias;
    		}

    	/**
    	 * Get the portal user attribute for the user.
    	 * @return String
    	 */
    	public String getPortaluser()
    		{
    			// No populate method sets this field, so it stays "" unless a caller sets it.
    			return portaluser;
    		}

        /**
         * Set the object class for the user
         * @param p_objectclass
         */
    	public void setObjectclass(Vector p_objectclass)
    		{
                // Stores the caller's Vector reference, so later changes to that Vector are
                // visible through getObjectclass.
                objectclass = p_objectclass;
    		}

    	/**
    	 * Set the organizational unit to which the user belongs
    	 * @param p_organizationalunit
    	 */
    	public void setOrganizationalunit(String p_organizationalunit)
    		{
                organizationalunit = p_organizationalunit;
    		}

    	/**
    	 * Sets the dn of the user
    	 * @param p_userdn
    	 */
    	public void setUserdn(String p_userdn)
    		{
    			userdn = p_userdn;
    		}

    	/**
    	 * Sets the unique id
    	 * @param p_userid
    	 */
    	public void setUserid(String p_userid)
    		{
    			userid = p_userid;
    		}

    	/**
    	 * Sets the user type
    	 * Eg: Internal or external user
    	 * @param p_usertype
    	 */
    	public void setUsertype(String p_usertype)
    		{
    			usertype = p_usertype;
    		}

    	/**
    	 * Sets the full name
    	 * @param p_fullname
    	 */
    	public void setFullname(String p_fullname)
    		{
    			fullname = p_fullname;
    		}

    	/**
    	 * Sets the first name
    	 * @param p_firstname
    	 */
    	public void setFirstname(String p_firstname)
    		{
    			firstname = p_firstname;
    		}

    	/**
    	 * Sets the last name
    	 * @param p_lastname
    	 */
    	public void setLastname(String p_lastname)
    		{
    			lastname = p_lastname;
    		}

    	/**
    	 * sets the address line1
    	 * @param p_addressline1
    	 */
    	public void setAddressline1(String p_addressline1)
    		{
    			addressline1 = p_addressline1;
    		}

    	/**
    	 * sets the address line 2
    	 * @param p_addressline2
    	 */
    	public void setAddressline2(String p_addressline2)
    		{
    			addressline2 = p_addressline2;
    		}

    	/**
    	 * Sets the city
    	 * @param p_city
    	 */
    	public void setCity(String p_city)
    		{
    			city = p_city;
    		}

    	/**
    	 * Sets the state
    	 * @param p_state
    	 */
    	public void setState(String p_state)
    		{
    			state = p_state;
    		}

    	/**
    	 * Sets the postal code
    	 * @param p_postalcode
    	 */
    	public void setPostalcode(String p_postalcode)
    		{
    			postalcode = p_postalcode;
    		}

    	/**
    	 * Sets the country
    	 * @param p_country
    	 */
    	public void setCountry(String p_country)
    		{
    			country = p_country;
    		}

    	/**
    	 * Sets the email address of user
    	 * @param p_email
    	 */
    	public void setEmail(String p_email)
    		{
    			email = p_email;
    		}

    	/**
    	 * Sets the organization of the user
    	 * @param p_organization
    	 */
    	public void setOrganization(String p_organization)
    		{
    			organization = p_organization;
    		}

    	/**
    	 * Sets the title of the user
    	 * @param p_title
    	 */
    	public void setTitle(String p_title)
    		{
    			title = p_title;
    		}

    	/**
    	 * Sets the role of the user
    	 * @param p_role
    	 */
    	public void setRole(String p_role)
    		{
    			role = p_role;
    		}

    	/**
    	 * Sets the company type
    	 * @param p_companytype
    	 */
    	public void setCompanytype(String p_companytype)
    		{
    			companytype = p_companytype;
    		}

    	/**
    	 * Sets the Company name of the user
    	 * @param p_company
    	 */
    	public void setCompany(String p_company)
    		{
    			company = p_company;
    		}

    	/**
    	 * Sets telephone number
    	 * @param p_telephone
    	 */
    	public void setTelephone(String p_telephone)
    		{
    			telephone = p_telephone;
    		}

    	/**
    	 * Sets the access method
    	 * @param p_accessmethod
    	 */
    	public void setAccessmethod(String p_accessmethod)
    		{
    			accessmethod = p_accessmethod;
    		}

    	/**
    	 * Sets the department of the user
    	 * @param p_department
    	 */
    	public void setDepartment(String p_department)
    		{
    			department = p_department;
    		}

    	/**
    	 * Sets the manager of the user
    	 * @param p_manager
    	 */
    	public void setManager(String p_manager)
    		{
    			manager = p_manager;
    		}

    	/**
    	 * Sets the manager id of the user
    	 * @param p_manager_id
    	 */
    	public void setManagerid(String p_manager_id)
    		{
    			// Both populate paths pass the same string here as to setManager.
    			managerid = p_manager_id;
    		}

    	/**
    	 * Sets the employee number
    	 * @param p_employeenumber
    	 */
    	public void setEmployeenumber(String p_employeenumber)
    		{
    			employeenumber = p_employeenumber;
    		}
        
        /**
         * Sets the vendorId
         * @param p_vendorid
         */
        public void setVendorid(String p_vendorid)
            {
                vendorid = p_vendorid;
            }

    	/**
    	 * Sets the activeflag of the user
    	 * Eg: A or I
    	 * @param p_activeflag
    	 */
    	public void setActiveflag(String p_activeflag)
    		{
    			// The populate methods pass only "A" or "I"; this setter itself accepts any
    			// string.
    			activeflag = p_activeflag;
    		}

    	/**
    	 * Sets who created this user
    	 * @param p_createdby
    	 */
    	public void setCreatedby(String p_createdby)
    		{
    			createdby = p_createdby;
    		}

    	/**
    	 * Sets the creation date of the user
    	 * @param p_creationdate
    	 */
    	public void setCreationdate(String p_creationdate)
    		{
    			creationdate = p_creationdate;
    		}

    	/**
    	 * Sets who last updated the user record
    	 * @param p_updatedby
    	 */
    	public void setUpdatedby(String p_updatedby)
    		{
    			updatedby = p_updatedby;
    		}

    	/**
    	 * Sets the last updated date of this user record
    	 * @param p_lastupdatedate
    	 */
    	public void setLastupdatedate(String p_lastupdatedate)
    		{
    			lastupdatedate = p_lastupdatedate;
    		}

    	/**
    	 * Sets the inactive date of the user
    	 * @param p_inactivedate
    	 */
    	public void setInactivedate(String p_inactivedate)
    		{
    			inactivedate = p_inactivedate;
    		}

    	/**
    	 * Sets the EHUB role of the user
    	 * @param p_ehubrole
    	 */
    	public void setEhubrole(String p_ehubrole)
    		{
    			ehubrole = p_ehubrole;
    		}

    	/**
    	 * Sets the EHUB DUNS of the user
    	 * @param p_ehubduns
    	 */
    	public void setEhubduns(String p_ehubduns)
    		{
    			ehubduns = p_ehubduns;
    		}

    	/**
    	 * Sets the EHUB alias of the user
    	 * @param p_ehubalias
    	 */
    	public void setEhubalias(String p_ehubalias)
    		{
    			ehubalias = p_ehubalias;
    		}

    	/**
    	 * Sets the attribute for the user being a portal user.
    	 * @param p_portaluser
    	 */
    	public void setPortaluser(String p_portaluser)
    		{
    			portaluser = p_portaluser;
    		}
    	
    	/**
         * Method to retrieve User data and store it in an EMCOUserProfile Object.
         * @param aUserID - the unique ID of the person whose info is to be found
         * @return EMCOUserProfile: consisting of the user details if the person has
         * a matching entry in the DSX
         */
        public static EMCOUserProfile getUserProfile(String aUserID) throws EMCOException
            {
            	// Order of work: get or create the shared connection, search the active subtree,
            	// and fall back to the inactive subtree only when the first search returns
            	// nothing. The method throws if neither search finds an entry. An LDAPException
            	// goes into the retry branch below, while an EMCOException passes straight to the
            	// caller.
            	sLogger.fine(new StringBuffer("Start getUserProfile for ").append(aUserID).toString());
                // Every path that returns normally replaces this empty profile, either with a
                // populated one or with the result of a recursive retry.
                EMCOUserProfile lUserProfile = new EMCOUserProfile();
                LDAPConnection lLDAPConnection = null;
                try
                    {
                    	// An EMCOException from building or binding the connection is not an
                    	// LDAPException, so it skips the retry handler and reaches the caller
                    	// unchanged.
                    	lLDAPConnection = getDSXConnection();
                    	
                    	sLogger.fine(new StringBuffer("Got DSX connection...").append(lLDAPConnection).toString());

						// The search covers the whole subtree. The uid is escaped so that characters
						// such as ( ) * \ in an ID cannot change the filter. Only subtypes starting
						// with E or _E are matched.
						LDAPSearchResults lDSXSearchResults = lLDAPConnection.search(
						"OU=ccoentities,O=cco.cisco.com",
						LDAPConnection.SCOPE_SUB,
						new StringBuffer("(&(uid=").append(escapeLDAPFilterValue(aUserID)).append(")(|(ciscoITUserSubType=E*)")
								.append("(ciscoITUserSubType=_E*)))").toString(),
						null,
						false);
                    	
                    	sLogger.fine(new StringBuffer("The DSX search result is... ").append(lDSXSearchResults).toString());

                        // Only the first result is used. If several entries share the uid, the
                        // others are ignored.
                        if(lDSXSearchResults !=null && lDSXSearchResults.hasMoreElements())
                    	{
                    		sLogger.fine("The DSX search is not null");
                    		LDAPEntry lLDAPEntry_DSX = lDSXSearchResults.next();
							// populateUserProfile wraps any failure, such as a missing subtype, in
							// an EMCOException, which also skips the retry handler.
							lUserProfile = populateUserProfile(lLDAPEntry_DSX);
							sLogger.fine("Populated the user Profile from EMCOUserProfile.java..");
                    	}
                    	else
                    	{
                    		// Not found among the active entries, look among the inactive ones
    						LDAPSearchResults lLDAPSearchResults_inactive = lLDAPConnection.search("OU=inactive,O=cco.cisco.com", LDAPConnection.SCOPE_SUB,
    			           	    									new StringBuffer("(&(uid=").append(escapeLDAPFilterValue(aUserID)).append(")(|(ciscoITUserSubType=E*)")
    			            									 .append("(ciscoITUserSubType=_E*)))").toString(), null, false);
                        // Reached only when the active subtree returned no entries. The inactive
                        // subtree is searched with the same escaped filter.
                        if(lLDAPSearchResults_inactive !=null && lLDAPSearchResults_inactive.hasMoreElements())
                            {
								LDAPEntry DSXEntry_inactive = lLDAPSearchResults_inactive.next();
                    			lUserProfile = populateUserProfile(DSXEntry_inactive);
                            }
                        else
                            {
                                sLogger.fine(new StringBuffer("Could not find EMCO profile for ").append(aUserID).toString());
                                // This is thrown inside the try but is not an LDAPException, so it
                                // leaves the method directly.
                                throw new EMCOException(new StringBuffer("Could not find EMCO profile for: ").append(aUserID).toString());
                            }
                    	}
                    }
                catch (LDAPException lException)
                    {
                       // Runs on every failed attempt, so one call that retries three times writes
                       // three diagnostic blocks to standard error.
                       printDiagnosticInfo(lLDAPConnection, lException);
                       // Dropping the shared connection makes getDSXConnection create and bind a
                       // new one on the retry, rather than reusing one that may be broken.
                       sLDAPConnection=null;
                       // Result code 80 (OTHER) is retried up to 3 times with a fresh connection
                       if (lException.getLDAPResultCode()!=LDAPException.OTHER)
                       		throw new EMCOException(new StringBuffer("Caught Exception trying to find entry for: ").append(aUserID).toString(), lException);
                       else
                       {
                       		// The counter is static and shared by all callers and threads. It is
                       		// reset to 0 after a call that does not throw, and when the retries
                       		// give up.
                       		iCounter++;
                       		// Trace: the first OTHER failure makes the count 1 and retries, and
                       		// the second makes it 2 and retries. The third makes it 3, resets it
                       		// to 0 and throws, so one call makes at most three attempts.
                       		if(iCounter>=3)
                       		{
								iCounter=0;
								throw new EMCOException(new StringBuffer("Caught LDAP Excepton after 3 tries for user: ").append(aUserID).toString(), lException);
                       		}
                       		else
                       		{
                       			// The recursive call either returns a populated profile, which
                       			// then becomes this call's result, or throws an exception that
                       			// passes up through this frame.
                       			lUserProfile=getUserProfile(aUserID);
                       		}
                       }
                       
                    }
               sLogger.fine(new StringBuffer("Finish getUserProfile for ").append(aUserID).toString());
               // Reached only when no exception escapes, so a successful lookup, including one
               // that succeeded on a retry, clears the shared count.
               iCounter=0;
               return lUserProfile;
            }

        /**
         * Escapes characters that have a special meaning in an LDAP search filter
         */
        private static String escapeLDAPFilterValue(String aValue)
            {
                // With null input it returns null, which StringBuffer.append writes as the four
                // characters "null" into the filter.
                if (aValue==null)
                    return null;
                StringBuffer lEscaped = new StringBuffer();
                for (int i = 0; i < aValue.length(); i++)
                    {
                        char c = aValue.charAt(i);
                        // Each special character becomes a backslash and its two-digit hex code,
                        // so "a*b(c" becomes "a\2ab\28c". The server then matches those characters
                        // literally instead of as wildcards or grouping.
                        switch (c)
                            {
                                case '\\': lEscaped.append("\\5c"); break;
                                case '*': lEscaped.append("\\2a"); break;
                                case '(': lEscaped.append("\\28"); break;
                                case ')': lEscaped.append("\\29"); break;
                                case '\0': lEscaped.append("\\00"); break;
                                // All other characters, including non-ASCII ones, pass through
                                // unchanged.
                                default: lEscaped.append(c);
                            }
                    }
                return lEscaped.toString();
            }

        /**
         * Get an LDAPConnection to the DSX
         * @return LDAPConnection: a connection to the DSX
         * @throws EMCOException
         */
        private static LDAPConnection getDSXConnection() throws EMCOException
            {
                // The shared connection must exist before connectToDSX runs, because that method
                // binds sLDAPConnection in place instead of returning a new object.
                if (sLDAPConnection==null)
                    {
                        sLDAPConnection = new LDAPConnection();

                        connectToDSX();
                    }
                else if (!sLDAPConnection.isConnected())
                    {
                        sLogger.fine("Previously established connection being reconnected");
                        connectToDSX();
                    }

                // Returns the shared instance, so every caller works on the same connection
                // object.
                return sLDAPConnection;
            }
        
        /**
         * Connect to the DSX
         * @throws EMCOException
         */
        private static void connectToDSX() throws EMCOException
        {
            // Host and port come from EMCOCoreServices.properties, and the bind ID and password
            // come from the application properties.
            try
                {
                	// Loading properties from property file
                	Properties lEMCOCoreServicesProperties = PropertiesManager.getProperties("EMCOCoreServices.properties",true);
                	Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();
                	
					String genUserId = lDSXGenUserProperties.getProperty("GENERIC_USER_ID");
					String passwd = lDSXGenUserProperties.getProperty("GENERIC_USER_PWD");
					// The bind DN is built from the ID, so an ID of "svc" gives "UID=svc" followed
					// by the fixed OU=Generics suffix.
					String genericUserDn = new StringBuffer("UID=")
											.append(lDSXGenUserProperties.getProperty("GENERIC_USER_ID"))
											.append(",OU=Generics,O=cco.cisco.com").toString();
					
					//This line is only for debugging purposes.
					sLogger.fine("Properties file loaded successfully");
										
					// A blank value counts as missing because of the trim, so an ID of "  " is
					// rejected. Nulling the shared connection makes the next getDSXConnection call
					// start from a new object.
					if (genUserId==null || genUserId.trim().equals("") || passwd==null || passwd.trim().equals(""))
					{
						sLDAPConnection=null;
						sLogger.severe("Unable to connect to DSX - GENERIC_USER_ID or GENERIC_USER_PWD is null or not defined.");                   
						throw new EMCOException("Unable to connect to DSX - GENERIC_USER_ID or GENERIC_USER_PWD is null or not defined.");                   
					}
                	
                    // Integer.parseInt throws NumberFormatException for a null port as well as a
                    // malformed one, so a missing LDAP_Port is reported as a parse failure. If
                    // connect throws, sLDAPConnection stays non-null but unconnected.
                    sLDAPConnection.connect(lEMCOCoreServicesProperties.getProperty("LDAP_Host"), 
                                            Integer.parseInt(lEMCOCoreServicesProperties.getProperty("LDAP_Port")),
											genericUserDn, lDSXGenUserProperties.getProperty("GENERIC_USER_PWD"));
                    sLogger.fine("DSX Connection Received ");
                }
            catch (NumberFormatException lException)
                {
                    // Keeps the original exception as the cause.
                    throw new EMCOException("Caught NumberFormatException trying to parse DSX Port from properties file", lException);
                }
            catch (LDAPException lException)
                {
                    throw new EMCOException("Caught LDAPException trying to connect to DSX Server", lException);
                }
        }
        
        /**
         * Method to populate the UserData Object with user details 
         * based on details from the LDAPEntry and other process variables
         */
        protected static EMCOUserProfile populateUserProfile(LDAPEntry aLDAPEntryDSX) throws EMCOException
        {
            // The directory attributes must be copied first.
            // populateRemainingUserProfileAttributes then sets only fields that the first step
            // never touches.
            EMCOUserProfile lUserProfile = new EMCOUserProfile();
            try
            {
	            lUserProfile = populateDSXUserProfile(aLDAPEntryDSX, lUserProfile);
	            lUserProfile = populateRemainingUserProfileAttributes(lUserProfile);
            } catch(Exception e)
            {
            	System.out.println(new StringBuffer("Caught Exception while trying to get UserProfile: ").append(e.getMessage()).toString());
            	throw new EMCOException(e.getMessage());
            }
            return lUserProfile;
        }
        
        
        /**
         * Method to populate the UserData Object's DSX Attributes with info from the LDAPEntry
         * based on details from the DSXEntry
         */
        protected static EMCOUserProfile populateDSXUserProfile(LDAPEntry aLDAPEntry, EMCOUserProfile lUserProfile) throws Exception
        {
        	
            // A null entry stops population before any field is set.
            if (aLDAPEntry==null)
                throw new EMCOException("Cannot populate UserProfile, supplied DSXEntry is null");
                           
                           // The Vector is stored directly. It is null when the entry has no
                           // objectclass attribute.
                           lUserProfile.setObjectclass(getMultipleAttributeVal(aLDAPEntry.getAttribute("objectclass")));
                           sLogger.fine(new StringBuffer("Object Class is ").append(getMultipleAttributeVal(aLDAPEntry.getAttribute("objectclass"))).toString());
                           
                           lUserProfile.setUserdn(aLDAPEntry.getDN());
						   sLogger.fine(new StringBuffer("DN is ").append(aLDAPEntry.getDN()).toString());
                           
                           lUserProfile.setUserid(getFirstAttributeValue(aLDAPEntry.getAttribute("uid")));
                           sLogger.fine(new StringBuffer("The uid is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("uid"))).toString());
                           // getMultipleAttributeVal returns null when the attribute is absent and
                           // an empty Vector when it has no values; the check below treats both as
                           // an error.
                           Vector ciscoITUserSubTypeVec = getMultipleAttributeVal(aLDAPEntry.getAttribute("ciscoITUserSubType"));
                           if (ciscoITUserSubTypeVec==null || ciscoITUserSubTypeVec.size()==0)
                               throw new EMCOException(new StringBuffer("Error populating EMCOUserProfile: Unable to determine CiscoITUserSubType for user: ")
                                                                                 .append(getFirstAttributeValue(aLDAPEntry.getAttribute("uid"))).toString());
                           String ciscoITUserSubtype="";
                           Iterator itr = ciscoITUserSubTypeVec.iterator();
                          	 
                           while(itr.hasNext())
                           {
                           	 // Upper-casing lets lower-case directory values match, so "ei01"
                           	 // becomes "EI01" and is classed as internal.
                           	 ciscoITUserSubtype= itr.next().toString();
                             ciscoITUserSubtype = ciscoITUserSubtype.toUpperCase();
                               
                             sLogger.fine(new StringBuffer("UsersubType is: ").append(ciscoITUserSubtype).toString());
                             // A value such as "E5" matches neither prefix pair and is skipped. If
                             // every value is skipped, the check after the loop throws.
                             if (ciscoITUserSubtype.startsWith("EI") || (ciscoITUserSubtype.startsWith("_EI")))
                             {
                                 lUserProfile.setCiscoITUserSubType(ciscoITUserSubtype);
                                 lUserProfile.setUsertype("internal");
								 lUserProfile.setOrganizationalunit("internal");
                                 // The break makes the first qualifying value win, so with values
                                 // "EX1" then "EI2" the user is external.
                                 break;
                             }
                             else if (ciscoITUserSubtype.startsWith("EX") || (ciscoITUserSubtype.startsWith("_EX")))
                             {
                                      lUserProfile.setCiscoITUserSubType(ciscoITUserSubtype);
                                      lUserProfile.setUsertype("external");
									  lUserProfile.setOrganizationalunit("external");
                                      break;
                             }
                           }
                           
                           // The subtype is "" here only if the loop stored nothing, because the
                           // loop stores only strings that start with a two- or three-character
                           // prefix.
                           if (lUserProfile.getCiscoITUserSubType()==null || lUserProfile.getCiscoITUserSubType().equals(""))
                               throw new EMCOException(new StringBuffer("Error populating EMCOUserProfile: Unable to determine CiscoITUserSubType for user: ")
                                                                                 .append(getFirstAttributeValue(aLDAPEntry.getAttribute("uid"))).toString());
                           
                           // From here on, a missing attribute makes the field null, because
                           // getFirstAttributeValue returns null.
                           lUserProfile.setFullname(getFirstAttributeValue(aLDAPEntry.getAttribute("cn")));
                           sLogger.fine(new StringBuffer("The complete name is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("cn"))).toString());
                           lUserProfile.setFirstname(getFirstAttributeValue(aLDAPEntry.getAttribute("givenname")));
                           sLogger.fine(new StringBuffer("The first name is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("givenname"))).toString());
                           lUserProfile.setLastname(getFirstAttributeValue(aLDAPEntry.getAttribute("sn")));
                           sLogger.fine(new StringBuffer("The Sur Name is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("sn"))).toString());
                           lUserProfile.setAddressline1(getFirstAttributeValue(aLDAPEntry.getAttribute("street")));
                           sLogger.fine(new StringBuffer("The addressLine1 is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("street"))).toString());
                           lUserProfile.setAddressline2(getFirstAttributeValue(aLDAPEntry.getAttribute("street2")));
                           sLogger.fine(new StringBuffer("The addressLine2 is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("street2"))).toString());
                           lUserProfile.setCity(getFirstAttributeValue(aLDAPEntry.getAttribute("l")));
                           sLogger.fine(new StringBuffer("The city is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("l"))).toString());
                           lUserProfile.setState(getFirstAttributeValue(aLDAPEntry.getAttribute("st")));
                           sLogger.fine(new StringBuffer("The state is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("st"))).toString());
                           lUserProfile.setPostalcode(getFirstAttributeValue(aLDAPEntry.getAttribute("postalcode")));
                           sLogger.fine(new StringBuffer("The postal code is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("postalcode"))).toString());
                           lUserProfile.setCountry(getFirstAttributeValue(aLDAPEntry.getAttribute("co")));
                           sLogger.fine(new StringBuffer("The country is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("co"))).toString());
                           lUserProfile.setEmail(getFirstAttributeValue(aLDAPEntry.getAttribute("mail")));
                           sLogger.fine(new StringBuffer("The mail is ").append(getFirstAttributeValue(aLDAPEntry.getAttribute("mail"))).toString());
                           lUserProfile.setOrganization(getFirstAttributeValue(aLDAPEntry.getAttribute("mcouserorg")));
                           lUserProfile.setTitle(getFirstAttributeValue(aLDAPEntry.getAttribute("title")));
                           lUserProfile.setRole(getFirstAttributeValue(aLDAPEntry.getAttribute("mcorole")));
                           lUserProfile.setCompanytype(getFirstAttributeValue(aLDAPEntry.getAttribute("mcocompanytype")));
                           lUserProfile.setCompany(getFirstAttributeValue(aLDAPEntry.getAttribute("mcocompany")));
                           lUserProfile.setTelephone(getFirstAttributeValue(aLDAPEntry.getAttribute("telephonenumber")));
                           lUserProfile.setDepartment(getFirstAttributeValue(aLDAPEntry.getAttribute("departmentnumber")));
                           if(aLDAPEntry.getAttribute("manager")!=null)
                           {
                               // Vector.toString wraps the values in brackets and joins them with
                               // ", ". For example, "[uid=m1,ou=p]" yields "m1", the text between
                               // the first '=' and the first ','. If the string has no comma,
                               // indexOf returns -1 and substring throws
                               // StringIndexOutOfBoundsException, which populateUserProfile turns
                               // into an EMCOException.
                               String manager = getMultipleAttributeVal(aLDAPEntry.getAttribute("manager")).toString();
                               if(manager !=null || !manager.equals(""))
                               {
                                   // The manager id is the value of the first RDN of the manager's DN
                                   String managerId=manager.substring(manager.indexOf("=")+1, manager.indexOf(","));
								   sLogger.fine(new StringBuffer("The manager is ").append(managerId).toString());
                                   lUserProfile.setManager(managerId);
                                   lUserProfile.setManagerid(managerId);
                               }
                           }
                           lUserProfile.setEmployeenumber(getFirstAttributeValue(aLDAPEntry.getAttribute("employeenumber")));
                           lUserProfile.setVendorid(getFirstAttributeValue(aLDAPEntry.getAttribute("mcovendorid")));
                           String mcoactiveflag = null;
                           // The subtype here is upper-case and non-null. "EI01" gives "A", while
                           // "_EX2" gives "I" because it begins with an underscore.
                           if(lUserProfile.getCiscoITUserSubType()!=null && lUserProfile.getCiscoITUserSubType().startsWith("E"))
                               mcoactiveflag = "A";
                           else
                               mcoactiveflag = "I";
                           lUserProfile.setActiveflag(mcoactiveflag);
                           // The three mcoehub attributes are copied from their first values like
                           // the fields above.
                           lUserProfile.setEhubrole(getFirstAttributeValue(aLDAPEntry.getAttribute("mcoehubrole")));
                           lUserProfile.setEhubduns(getFirstAttributeValue(aLDAPEntry.getAttribute("mcoehubduns")));
                           lUserProfile.setEhubalias(getFirstAttributeValue(aLDAPEntry.getAttribute("mcoehubalias")));
                                                      
                            return lUserProfile;
        }
        
        /**
         * Method to populate the UserData Object with info that's not available from the DSX/EMCO
         * or any other source.
         */
        protected static EMCOUserProfile populateRemainingUserProfileAttributes(EMCOUserProfile lUserProfile) throws EMCOException
            {
        		// These five fields receive the same fixed sentence on every populated profile;
        		// none of them is read from the entry.
        		lUserProfile.setAccessmethod("This value will be retrieved in the next version of core services");
        		lUserProfile.setCreationdate("This value will be retrieved in the next version of core services");
        		lUserProfile.setUpdatedby("This value will be retrieved in the next version of core services");
        		lUserProfile.setLastupdatedate("This value will be retrieved in the next version of core services");
        		lUserProfile.setCreatedby("This value will be retrieved in the next version of core services");
        		
                return lUserProfile;
            }
                
        /**
         * Method to return the first value of an attribute
         */
        private static String getFirstAttributeValue(LDAPAttribute aLDAPAttribute)
            {
                // Uses the entry's string form of each value. It returns null when the attribute
                // is absent or has no values, and otherwise only the first value, whatever order
                // the SDK gives.
                if (aLDAPAttribute!=null)
                    {   
                        Enumeration lAttributeValuesEnumeration = aLDAPAttribute.getStringValues();
                        if (lAttributeValuesEnumeration.hasMoreElements())
                            return (String) lAttributeValuesEnumeration.nextElement();
                    }
                
                return null;
            }
                
        /**
         * Method to return the multiple values of an attribute
         */
        private static Vector getMultipleAttributeVal(LDAPAttribute aLDAPAttribute)
            {
            // Returns null for an absent attribute but an empty Vector for an attribute with no
            // values. Callers that need a list must handle both.
            Vector lAttributeVector = null;
            if (aLDAPAttribute!=null)
                    {   
            		    lAttributeVector = new Vector();
                        Enumeration lAttributeValuesEnumeration = aLDAPAttribute.getStringValues();
                        while (lAttributeValuesEnumeration.hasMoreElements())
                            {
                            	lAttributeVector.add(lAttributeValuesEnumeration.nextElement());
                            }
                        return lAttributeVector;
                    }
                
                return lAttributeVector;
            }
        
        /**
         * Method to print diagnostic information when something goes wrong
         * when trying to connect to/query the DSX
         * @param aLDAPConnection: An LDAPConnection object
         * @param aLDAPException: An LDAPException object
         */
        private static void printDiagnosticInfo(LDAPConnection aLDAPConnection, LDAPException aLDAPException)
            {
                // Writes to System.err rather than the logger, so the block appears whatever the
                // log level is.
                System.err.println("****************************************************");

                // The connection line shows the host and whether the connection is still connected
                // at the moment of failure.
                if (aLDAPConnection==null)
                    System.err.println("The LDAP Connection is null.");
                else
                    {
                        System.err.println("The LDAP Connection is NOT null");
                        System.err.println(new StringBuffer("The LDAP Connection is associated with host: ").append(aLDAPConnection.getHost()).toString());
                        System.err.println(new StringBuffer("The LDAP Connection is connected?: ").append(aLDAPConnection.isConnected()).toString());
                    } 

                System.err.println("-----------------------------------------------------");

                // The message, the error code text and the numeric result code are printed
                // separately. The result code is the one getUserProfile compares with OTHER to
                // decide on a retry.
                System.err.println(new StringBuffer("The LDAP Exception's message is: ").append(aLDAPException.getLDAPErrorMessage()).toString());
                System.err.println(new StringBuffer("The LDAP Exception's error code is: ").append(aLDAPException.errorCodeToString()).toString());
                System.err.println(new StringBuffer("The LDAP Exception's result code is: ").append(aLDAPException.getLDAPResultCode()).toString());
                System.err.println("The LDAP Exception's stack trace is:");
                aLDAPException.printStackTrace(System.err);

                System.err.println("****************************************************");
            } 
          
      	/*
		 	Returns - getCiscoITUserSubType()
		 */

		public String getCiscoITUserSubType() 
			{
				// "" until a populate method stores the upper-cased subtype it chose.
				return ciscoITUserSubType;
			}
	
		/*
		 	Function to set the ciscoITUserSubType()
		 	Input - ciscoITUserSubType - Ciscos subtype of the user
		 */
	
		public void setCiscoITUserSubType(String ciscoITUserSubType) 
			{
				this.ciscoITUserSubType = ciscoITUserSubType;
			}
		
		/**
         * Method to retrieve the profiles of all users whose ID starts with the given string.
         * @param aUserID - the beginning of the unique ID of the persons
         * whose info is to be found
         * @return EMCOUserProfile List: An  Arraylist of matching results
         * @throws EMCOException 
         */
		
		public static ArrayList getUserProfileList(String aUserID) throws EMCOException
		{
			// A null argument throws NullPointerException here, before the try, so it is not
			// wrapped in an EMCOException. For example, "ab" is rejected and "abc" proceeds.
			if(aUserID.length()<3)
			{
			    throw new EMCOException("Search string should consist of minimum 3 characters: ");	
			}
			// Filled in page order, one profile per entry. It is returned empty when nothing
			// matches.
			ArrayList userList = new ArrayList();			
			String host = null;
			String port = null;
			String path = null;
			String uname = null;
			String pwd = null;
			Properties lEMCOCoreServicesProperties = null;
			Properties lDSXGenUserProperties = null; 
			EMCOUserProfile lUserProfile = null;
			// Opened per call and closed in the finally block. This path does not use the shared
			// LDAPConnection or the retry counter.
			LdapContext mDirContext = null;
			LDAPConnection lLDAPConnection=null;
			try{
				lEMCOCoreServicesProperties= PropertiesManager.getProperties("EMCOCoreServices.properties", true);				
				lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties(); 
				
				// If either properties object is null, only a FINE message is logged, and host,
				// port, path and the credentials stay null.
				if(lEMCOCoreServicesProperties!=null && lDSXGenUserProperties!=null)
				{
					host = lEMCOCoreServicesProperties.getProperty("LDAP_Host");
					port = lEMCOCoreServicesProperties.getProperty("LDAP_Port");
					path = lEMCOCoreServicesProperties.getProperty("LDAP_USERS_BASE_DN");
					uname = lDSXGenUserProperties.getProperty("GENERIC_USER_ID");
					pwd = lDSXGenUserProperties.getProperty("GENERIC_USER_PWD");
	    		}
	    		else	    
	    		{
	    			sLogger.fine("Props is null");
	    		}
				
			    // Holds the server's paging cookie between pages. The loop continues while it is
			    // non-null.
			    byte[] cookie = null;
			    // Create the initial directory context
			    int rangeSize = 1500;
			    int upperRange = rangeSize - 1;
			    String url = new StringBuffer("ldap://").append(host).append(":").append(port).append("/").append(path).toString();
			    // The trailing * turns the escaped ID into a prefix match, so "abc" finds uid
			    // values starting with abc. An asterisk typed by the caller is escaped and matches
			    // literally.
			    String lFilter = new StringBuffer("(&(uid=").append(escapeLDAPFilterValue(aUserID)).append("*)(|(ciscoITUserSubType=E*)").append("(ciscoITUserSubType=_E*)))").toString();
			    
			    Hashtable env = new Hashtable();
			    // Selects the JDK's built-in LDAP provider.
			    env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
			    env.put(Context.PROVIDER_URL,url);
			    // The principal is the raw GENERIC_USER_ID value, not the UID=... DN that
			    // connectToDSX builds.
			    env.put(Context.SECURITY_PRINCIPAL,uname);
			    env.put(Context.SECURITY_CREDENTIALS,pwd);
			    // The true flag marks paging as critical, so a server that cannot page must reject
			    // the search rather than ignore the control. Each page holds up to 1500 entries.
			    mDirContext = new InitialLdapContext(env, new Control[]{new PagedResultsControl(rangeSize, true)}); 
			    mDirContext.setRequestControls(new Control[]{ new PagedResultsControl(rangeSize, true)});
			    NamingEnumeration results = null;
		    
			    // Each pass fetches one page, reads the cookie from the response controls, and
			    // sends that cookie with the next request.
			    do {
					SearchResult entry = null;
					// Search for objects with those matching attributes
					results = mDirContext.search("", lFilter, new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, null, false, false));				
					// The enumeration must be drained before response controls are read, because
					// the paging response control arrives with the end of the page.
					while((results != null) && (results.hasMore())) 
					{
						entry = (SearchResult) results.next();
						// If any entry fails to convert, the whole call fails and the profiles
						// collected so far are discarded.
						lUserProfile = populateUserProfile(entry);
						userList.add(lUserProfile);
				    }
					// The cookie is replaced only when a PagedResultsResponseControl is present
					// among the returned controls.
					Control[] controls = mDirContext.getResponseControls();
					if (controls != null) 
					{
				    	for (int i = 0; i < controls.length; i++) {
			                    if (controls[i] instanceof PagedResultsResponseControl) {
			                    	PagedResultsResponseControl prrc = (PagedResultsResponseControl)controls[i];
			                        cookie = prrc.getCookie();
			                    }
				     	}
					}
					// Requests the next page with the latest cookie. When the last page returns a
					// null cookie, the loop stops after this call.
					mDirContext.setRequestControls(new Control[]{ new PagedResultsControl(rangeSize, cookie, true)});
				} while ((cookie != null) );
			    		    
		    	
	    	}
			catch(NamingException e1)
			{			
				// Printed to standard error, then rethrown with the original as the cause.
				e1.printStackTrace();
				throw new EMCOException("Error in getUserProfileList() method: ", e1);			
	    	} 
			catch(IOException e1)
			{			
				// The PagedResultsControl constructors declare IOException when encoding the
				// control.
				e1.printStackTrace();
				throw new EMCOException("Error in getUserProfileList() method: ", e1);			
			}
			catch(Exception e)
			{
				// Catches everything else, including an EMCOException from populateUserProfile,
				// and wraps it with the same message about the property file whatever the actual
				// cause was.
				e.printStackTrace(System.out);
				throw new EMCOException("Error while reading property file in getUserProfileList() method: ", e);			
			}
	    	finally {
				// Runs on success and on failure. A failure to close is only logged at FINE and
				// does not replace the method's result or exception.
				if(mDirContext!=null){
					try {
						mDirContext.close();
					}
					catch(Exception ex)
					{
						sLogger.fine(new StringBuffer("Exception While closing LDAPContext: ").append(ex.getMessage()).toString());				
					}
				}
			}
			return userList;
		}	
		
		/**
         * Method to populate the UserData Object with user details 
         * based on details from the SearchResult and other process variables
         */
        protected static EMCOUserProfile populateUserProfile(SearchResult aLDAPEntryDSX) throws EMCOException
        {
            // Same steps and error wrapping as the LDAPEntry overload. Java selects the overload
            // from the argument's static type.
            EMCOUserProfile lUserProfile = new EMCOUserProfile();
            try
            {
            	lUserProfile = populateDSXUserProfile(aLDAPEntryDSX, lUserProfile);            
            	lUserProfile = populateRemainingUserProfileAttributes(lUserProfile);
            } catch(Exception e)
            {
            	System.out.println(new StringBuffer("Caught Exception while trying to get UserProfile: ").append(e.getMessage()).toString());
            	throw new EMCOException(e.getMessage());
            }
            return lUserProfile;
        } 
        
        /**
         * Method to return the first value of an attribute
         */
        private static String getFirstAttributeValue(Attribute aLDAPAttribute) throws NamingException
            {
                if (aLDAPAttribute!=null)
                    {   
                        Enumeration lAttributeValuesEnumeration = aLDAPAttribute.getAll();
                        if (lAttributeValuesEnumeration.hasMoreElements())
                            return (String) lAttributeValuesEnumeration.nextElement();
                    }
                
                return null;
            }
                
        /**
         * Method to return the multiple values of an attribute
         */
        private static Vector getMultipleAttributeVal(Attribute aLDAPAttribute) throws NamingException
            {
            // Returns null for a missing attribute and an empty Vector for an attribute with no
            // values.
            Vector lAttributeVector = null;
            if (aLDAPAttribute!=null)
                    {   
            		    lAttributeVector = new Vector();
                        Enumeration lAttributeValuesEnumeration = aLDAPAttribute.getAll();
                        while (lAttributeValuesEnumeration.hasMoreElements())
                            {
                            	lAttributeVector.add(lAttributeValuesEnumeration.nextElement());
                            }
                        return lAttributeVector;
                    }
                
                return lAttributeVector;
            } 
		
		/**
		 * Mirrors the LDAPEntry version field for field, with two differences: it takes the DN
		 * from getNameInNamespace and it fills memberOfExceptionGroups. Every attribute is looked
		 * up by name in the entry's JNDI Attributes.
		 */
		protected static EMCOUserProfile populateDSXUserProfile(SearchResult aLDAPEntry, EMCOUserProfile lUserProfile) throws Exception
	        {
	        	
	            if (aLDAPEntry==null)
	                throw new EMCOException("Cannot populate UserProfile, supplied DSXEntry is null");
	                           
	                           // A null Vector is stored when the entry has no objectclass
	                           // attribute.
	                           lUserProfile.setObjectclass(getMultipleAttributeVal(aLDAPEntry.getAttributes().get("objectclass")));
	                           sLogger.fine(new StringBuffer("Object Class is ").append(getMultipleAttributeVal(aLDAPEntry.getAttributes().get("objectclass"))).toString());
	                           
	                           // getNameInNamespace returns the full DN, not a name relative to
	                           // the search base.
	                           lUserProfile.setUserdn(aLDAPEntry.getNameInNamespace());
	                           lUserProfile.setUserid(getFirstAttributeValue(aLDAPEntry.getAttributes().get("uid")));
	                           sLogger.fine(new StringBuffer("The uid is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("uid"))).toString());
	                           // An absent attribute and an attribute with no values are treated
	                           // alike by the check below.
	                           Vector ciscoITUserSubTypeVec = getMultipleAttributeVal(aLDAPEntry.getAttributes().get("ciscoITUserSubType"));
	                           if (ciscoITUserSubTypeVec==null || ciscoITUserSubTypeVec.size()==0)
	                               throw new EMCOException(new StringBuffer("Error populating EMCOUserProfile: Unable to determine CiscoITUserSubType for user: ")
	                                                                                 .append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("uid"))).toString());
	                           String ciscoITUserSubtype="";
	                           Iterator itr = ciscoITUserSubTypeVec.iterator();
	                          	 
	                           while(itr.hasNext())
	                          {
	                          	 // Upper-casing lets "ex9" be classed as external.
	                          	 ciscoITUserSubtype= itr.next().toString();
	                             ciscoITUserSubtype = ciscoITUserSubtype.toUpperCase();
	                               
	                             sLogger.fine(new StringBuffer("UsersubType is: ").append(ciscoITUserSubtype).toString());
	                             // The first value that starts with EI or _EI, or with EX or _EX,
	                             // decides the type, and the break stops the scan.
	                             if (ciscoITUserSubtype.startsWith("EI") || (ciscoITUserSubtype.startsWith("_EI")))
	                             {
	                                 lUserProfile.setCiscoITUserSubType(ciscoITUserSubtype);
	                                 lUserProfile.setUsertype("internal");
									 lUserProfile.setOrganizationalunit("internal");
	                                 break;
	                             }
	                             else if (ciscoITUserSubtype.startsWith("EX") || (ciscoITUserSubtype.startsWith("_EX")))
	                             {
	                                      lUserProfile.setCiscoITUserSubType(ciscoITUserSubtype);
	                                      lUserProfile.setUsertype("external");
										  lUserProfile.setOrganizationalunit("external");
	                                      break;
	                             }
	                         }
	                         
	                         // This passes only when the loop stored a value with one of the four
	                         // accepted prefixes.
	                         if (lUserProfile.getCiscoITUserSubType()==null || lUserProfile.getCiscoITUserSubType().equals(""))
                               throw new EMCOException(new StringBuffer("Error populating EMCOUserProfile: Unable to determine CiscoITUserSubType for user: ")
                                                                                 .append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("uid"))).toString());
	                          
	                          // A user who belongs to no groups gets an empty list.
	                          Vector memberOf = getMultipleAttributeVal(aLDAPEntry.getAttributes().get("memberOf"));
	                          if (memberOf==null)
	                               memberOf = new Vector();
		                        // The Vector holds the raw memberOf values, or is empty for a user
		                        // in no groups.
		                        lUserProfile.setMemberOfExceptionGroups(memberOf);	
	                          
                           // Each following field gets the first attribute value, or null when the
                           // attribute is absent.
                           lUserProfile.setFullname(getFirstAttributeValue(aLDAPEntry.getAttributes().get("cn")));
                           sLogger.fine(new StringBuffer("The complete name is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("cn"))).toString());
                           lUserProfile.setFirstname(getFirstAttributeValue(aLDAPEntry.getAttributes().get("givenname")));
                           sLogger.fine(new StringBuffer("The first name is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("givenname"))).toString());
                           lUserProfile.setLastname(getFirstAttributeValue(aLDAPEntry.getAttributes().get("sn")));
                           sLogger.fine(new StringBuffer("The Sur Name is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("sn"))).toString());
                           lUserProfile.setAddressline1(getFirstAttributeValue(aLDAPEntry.getAttributes().get("street")));
                           sLogger.fine(new StringBuffer("The addressLine1 is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("street"))).toString());
                           lUserProfile.setAddressline2(getFirstAttributeValue(aLDAPEntry.getAttributes().get("street2")));
                           sLogger.fine(new StringBuffer("The addressLine2 is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("street2"))).toString());
                           lUserProfile.setCity(getFirstAttributeValue(aLDAPEntry.getAttributes().get("l")));
                           sLogger.fine(new StringBuffer("The city is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("l"))).toString());
                           lUserProfile.setState(getFirstAttributeValue(aLDAPEntry.getAttributes().get("st")));
                           sLogger.fine(new StringBuffer("The state is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("st"))).toString());
                           lUserProfile.setPostalcode(getFirstAttributeValue(aLDAPEntry.getAttributes().get("postalcode")));
                           sLogger.fine(new StringBuffer("The postal code is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("postalcode"))).toString());
                           lUserProfile.setCountry(getFirstAttributeValue(aLDAPEntry.getAttributes().get("co")));
                           sLogger.fine(new StringBuffer("The country is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("co"))).toString());
                           lUserProfile.setEmail(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mail")));
                           sLogger.fine(new StringBuffer("The mail is ").append(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mail"))).toString());
                           lUserProfile.setOrganization(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mcouserorg")));
                           lUserProfile.setTitle(getFirstAttributeValue(aLDAPEntry.getAttributes().get("title")));
                           lUserProfile.setRole(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mcorole")));
                           lUserProfile.setCompanytype(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mcocompanytype")));
                           lUserProfile.setCompany(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mcocompany")));
                           lUserProfile.setTelephone(getFirstAttributeValue(aLDAPEntry.getAttributes().get("telephonenumber")));
                           lUserProfile.setDepartment(getFirstAttributeValue(aLDAPEntry.getAttributes().get("departmentnumber")));
                           if(aLDAPEntry.getAttributes().get("manager")!=null)
                           {
                               // As in the LDAPEntry version, the text comes from Vector.toString,
                               // so "[uid=m1,ou=p]" yields "m1", and a value without a comma
                               // throws StringIndexOutOfBoundsException.
                               String manager = getMultipleAttributeVal(aLDAPEntry.getAttributes().get("manager")).toString();
                               if(manager !=null || !manager.equals(""))
                               {
                                   // The manager id is the value of the first RDN of the manager's DN
                                   String managerId=manager.substring(manager.indexOf("=")+1, manager.indexOf(","));
								   sLogger.fine(new StringBuffer("The manager is ").append(managerId).toString());
                                   lUserProfile.setManager(managerId);
                                   lUserProfile.setManagerid(managerId);
                               }
                           }
                           lUserProfile.setEmployeenumber(getFirstAttributeValue(aLDAPEntry.getAttributes().get("employeenumber")));
                           lUserProfile.setVendorid(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mcovendorid")));
                           String mcoactiveflag = null;
                           // The same derivation as the other path: "EI01" gives "A" and "_EI01"
                           // gives "I".
                           if(lUserProfile.getCiscoITUserSubType()!=null && lUserProfile.getCiscoITUserSubType().startsWith("E"))
                               mcoactiveflag = "A";
                           else
                               mcoactiveflag = "I";
                           lUserProfile.setActiveflag(mcoactiveflag);
                           // The three mcoehub attributes are copied from their first values.
                           lUserProfile.setEhubrole(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mcoehubrole")));
                           lUserProfile.setEhubduns(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mcoehubduns")));
                           lUserProfile.setEhubalias(getFirstAttributeValue(aLDAPEntry.getAttributes().get("mcoehubalias")));
	                                                      
	                            return lUserProfile;
	        }
		
		/**
		 * @return the memberOfExceptionGroups
		 */
		public Vector getMemberOfExceptionGroups() {
			// Null for profiles from getUserProfile, and non-null for profiles from
			// getUserProfileList.
			return memberOfExceptionGroups;
		}

		/**
		 * @param memberOfExceptionGroups the memberOfExceptionGroups to set
		 */
		public void setMemberOfExceptionGroups(Vector memberOfExceptionGroups) {
			// Stores the caller's Vector reference without copying it.
			this.memberOfExceptionGroups = memberOfExceptionGroups;
		}

	}
