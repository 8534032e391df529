/*
 * Static helpers for servlet form data: getFieldValues copies request parameters into a Hashtable
 * of name to String[] arrays, which getSingleValue then reads, next to small string and array
 * checks.
 */
package com.cisco.emco.core.utils;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Miscellaneous helpers for handling form values.
 */
public class MCOMiscFormFunctions {
	public MCOMiscFormFunctions() {}


	/**
	 * Returns the first value for the key, or "" when the key is absent; the stored value must be
	 * a String[].
	 */
	public static String getSingleValue( Hashtable p_ht, String p_key) {

		String[] l_vals = (String[]) p_ht.get( p_key);
		if ( l_vals == null)
			return "";
		else
			return l_vals[0];
	}


	public static Hashtable getFieldValues( HttpServletRequest p_req){
		Hashtable l_param_vals = new Hashtable();
		Enumeration l_e = null;
		String[] l_vals = null;

		// Any exception while reading is swallowed and the parameters gathered so far are
		// returned.
		try{
			l_e = p_req.getParameterNames();
			while( l_e.hasMoreElements()){
				String l_name = (String) l_e.nextElement();
				l_vals = p_req.getParameterValues( l_name);
				if (l_vals != null) {
					l_param_vals.put( l_name, l_vals);
				}
			}

		}catch(Exception e){}

		return l_param_vals;
	}


	public static boolean isInArray(String p_val, String[] p_array)
	{
		if(p_array != null) {
			for(int i=0; i < p_array.length; i++) {
				// p_val must not be null when the array has elements.
				if (p_val.equals(p_array[i])) {
					return true;
			}
		}
			return false;
		} else {
  			return false;
  		}
	}


	/**
	 * Primarily used to replace nulls with empty string
	 */
	public static String NVL( String p_orig_str, String p_replacement_str) {
		// An empty string counts as missing, so NVL("", "x") returns "x".
		if (p_orig_str != null && !p_orig_str.equals("")) {
			return p_orig_str;
		}else{
			return p_replacement_str;
		}
	}


	/**
	 * Returns the current time enclosed in square brackets.
	 */
	public static String currentTime() {
		return "[" + Calendar.getInstance().getTime().toString() + "]"; 
	}


}
