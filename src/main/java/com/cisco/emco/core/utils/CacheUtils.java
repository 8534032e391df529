/*
 * Static cache organised as category, then application, then key, where each level is a CacheEntry
 * created automatically on first lookup. get works out expiry from the key's attributes, falling
 * back to the application's and then the category's when both lifetimes are zero, and clears the
 * value once it has expired. put and remove set or clear a value, and the attribute methods read
 * or replace settings at one level. Node lookup and creation run under the class lock.
 */
package com.cisco.emco.core.utils;

import com.cisco.emco.core.systech.EMCOCoreServicesLogging;

import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Logger;

public class CacheUtils{

	private static Logger sLogger = EMCOCoreServicesLogging.createLogger("CacheUtils");
	/**
	 * Top-level table mapping each category name to its CacheEntry.
	 */
	private static Hashtable categoryCache = new Hashtable(10);


	public static Object get(String category, String application, String key) {
		// A missing path is created on the spot, so get on an unknown key leaves empty nodes
		// behind and returns null.
		CacheEntry ce = getCacheEntry(category, application, key);
		// Read before getCachedObject() refreshes the access time
		Date lastAccessTimestamp = ce.getLastAccessTimestamp();
		// This call already increments the access count and refreshes the access time, so a
		// non-null get counts two accesses, here and in the return.
		if (ce.getCachedObject() == null) {
			return null;
		}
		
		CacheAttributes ca = ce.getCacheAttributes();
		
		
		int ttl = ca.getSecondsToLive();
		
		
		int ittl = ca.getIdleSecondsToLive();

		// Fallback happens only when both values are zero; for example, a key with ttl 60 and idle
		// 0 keeps its own settings and has no idle limit.
		if (ttl == 0 && ittl == 0) {
			// Get the Application's attrubutes
			ca=getAppAttributes(category, application);
			ttl = ca.getSecondsToLive();
			ittl = ca.getIdleSecondsToLive();
			// If the category is also all zero, the value never expires.
			if (ttl == 0 && ittl == 0) {
				// Get the Category's attributes
				ca=getCategoryAttributes(category);
				ttl = ca.getSecondsToLive();
				ittl = ca.getIdleSecondsToLive();			
			}
		}
		sLogger.info(new StringBuffer().append(key).append("\n TTL : ").append(ttl * 1000).toString());
		sLogger.info(new StringBuffer().append("Lived : ").append((new java.util.Date()).getTime() - ce.getCreateTimestamp().getTime()).toString());
		
		// With ttl 30 and an entry created 31000 ms ago, 31000 > 30000 clears it; 1000L keeps the
		// product in long arithmetic, and the idle check is reached only when the absolute age is
		// within limits.
		if (ttl > 0 && (new java.util.Date()).getTime() - ce.getCreateTimestamp().getTime() > ttl * 1000L ) {
			ce.setCachedObject(null);
		} else if (ittl > 0 && (new java.util.Date()).getTime() - lastAccessTimestamp.getTime() > ittl * 1000L ) {
			ce.setCachedObject(null);
			
		} 
		// Returns null after expiry; otherwise the value, refreshing the access time once more.
		return ce.getCachedObject();
		

	}

	public static void remove(String category, String application, String key) {
		CacheEntry ce = getCacheEntry(category, application, key);
		// The node and its attributes stay in place; only the value is nulled and its timestamps
		// are reset.
		ce.setCachedObject(null);
	}
	public static void put(String category, String application, String key, CacheAttributes attr, Object obj) {
		CacheEntry ce = getCacheEntry(category, application, key);
		ce.setCacheAttributes(attr);
		ce.setCachedObject(obj);
	}

	/**
	 * The key's existing attributes are kept, unlike the five-argument put.
	 */
	public static void put(String category, String application, String key, Object obj) {
		CacheEntry ce = getCacheEntry(category, application, key);
		ce.setCachedObject(obj);
	}

	public static CacheAttributes getCategoryAttributes(String category) {
		CacheEntry ce = getCategoryEntry(category);
		return ce.getCacheAttributes();
	}
	
	public static void setCategoryAttributes(String category, CacheAttributes attr) {
		CacheEntry ce = getCategoryEntry(category);
		ce.setCacheAttributes(attr);
	}

	public static CacheAttributes getAppAttributes(String category, String application) {
		CacheEntry ce = getAppEntry(category, application);
		return ce.getCacheAttributes();
	}
	
	public static void setAppAttributes(String category, String application, CacheAttributes attr) {
		CacheEntry ce = getAppEntry(category, application);
		ce.setCacheAttributes(attr);
	}

	public static CacheAttributes getCacheAttributes(String category, String application, String key) {
		CacheEntry ce = getCacheEntry(category, application, key);
		return ce.getCacheAttributes();
	}
	
	public static void setCacheAttributes(String category, String application, String key, CacheAttributes attr) {
		CacheEntry ce = getCacheEntry(category, application, key);
		ce.setCacheAttributes(attr);
	}


	/**
	 * The static synchronized methods share the class lock, so a missing node is created only
	 * once.
	 */
	private static synchronized CacheEntry getCategoryEntry(String category) {
		CacheEntry ce = (CacheEntry) categoryCache.get(category);
		if (ce == null) {
			ce = defineCategory(category);
		}
		return ce;
	}

	private static synchronized CacheEntry getAppEntry(String category, String application) {
		CacheEntry ce = (CacheEntry) categoryCache.get(category);
		if (ce == null) {
			ce = defineCategory(category);
		}
		
		Hashtable applicationCache = ce.getChildEntries();
		CacheEntry ce1 = (CacheEntry) applicationCache.get(application);
		if (ce1 == null) {
			ce1 = defineApplication(ce, application);
		}

		return ce1;

	}
	/**
	 * Creates any missing category, application and key nodes on the way down.
	 */
	private static synchronized CacheEntry getCacheEntry(String category, String application, String key) {
		CacheEntry ce = (CacheEntry) categoryCache.get(category);
		if (ce == null) {
			ce = defineCategory(category);
		}
		
		Hashtable applicationCache = ce.getChildEntries();
		CacheEntry ce1 = (CacheEntry) applicationCache.get(application);
		if (ce1 == null) {
			ce1 = defineApplication(ce, application);
		}

		Hashtable dataCache = ce1.getChildEntries();
		CacheEntry ce2 = (CacheEntry) dataCache.get(key);
		if (ce2 == null) {
			ce2 = defineCache(ce1, key);
		}

		return ce2;

	}

	/**
	 * The define methods are not synchronized themselves; they are called only from the
	 * synchronized lookups above.
	 */
	private static CacheEntry defineCategory(String category) {
		CacheEntry ce = new CacheEntry();
		categoryCache.put(category, ce);
		return ce;
	}
	private static CacheEntry defineApplication(CacheEntry ceCategory,String application) {
		CacheEntry ce = new CacheEntry();
		Hashtable applicationCache = ceCategory.getChildEntries();
		applicationCache.put(application, ce);
		return ce;
	}
	private static CacheEntry defineCache(CacheEntry ceApplication,String key) {
		CacheEntry ce = new CacheEntry();
		Hashtable dataCache = ceApplication.getChildEntries();
		dataCache.put(key, ce);
		return ce;
	}

}
