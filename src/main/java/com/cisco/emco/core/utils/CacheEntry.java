/*
 * One node of the three-level cache tree in CacheUtils. It holds a value, creation and last-access
 * times, an access count, its attributes, and a table of child nodes keyed by name.
 */
package com.cisco.emco.core.utils;

import java.util.Date;
import java.util.Hashtable;

public class CacheEntry{
	private java.util.Date  m_dtCreateTimestamp,m_dtLastAccessTimestamp;
	/**
	 * Hashtable rejects null keys, so a null category, application or key name throws
	 * NullPointerException.
	 */
	private Hashtable    m_hChildEntries = new Hashtable();
 	private int             m_iAccessCount;
 	private String          m_sSpooledDiskId;
 	private Object          m_oCachedObject;
 	/**
 	 * Starts with all-zero lifetimes, so a new node defers to its parents until attributes are
 	 * set.
 	 */
 	private CacheAttributes m_oCacheAttributes = new CacheAttributes();

 	public void setSpooledDiskId(String spooledDiskId){
		m_sSpooledDiskId = spooledDiskId;
	}
 	public void setCacheAttributes(CacheAttributes attr){
		m_oCacheAttributes = attr;
	}
 	/**
 	 * Both timestamps are reset even when the value is null, which is how removal and expiry clear
 	 * an entry.
 	 */
 	public void setCachedObject(Object cachedObject){
		m_dtCreateTimestamp = new java.util.Date();
		m_dtLastAccessTimestamp = new java.util.Date();
		m_oCachedObject = cachedObject;
	}
 	public Date getCreateTimestamp(){
		return m_dtCreateTimestamp;
	}
 	public Date getLastAccessTimestamp(){
		return m_dtLastAccessTimestamp;
	}
	public int getAccessCount(){
		return m_iAccessCount;
	}
 	public String getSpooledDiskId(){
		return m_sSpooledDiskId;
	}
	public CacheAttributes getCacheAttributes(){
		return m_oCacheAttributes;
	}
	public Hashtable getChildEntries(){
		return m_hChildEntries;
	}
	/**
	 * Every call counts as an access: it refreshes the last-access time and increments the count.
	 */
	public Object getCachedObject(){
		m_dtLastAccessTimestamp = new java.util.Date();
		m_iAccessCount ++;
		return m_oCachedObject;
	}
}
