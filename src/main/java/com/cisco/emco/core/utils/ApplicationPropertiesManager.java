/*
 * Lazily loads the application properties through PropertiesManager on the first request and keeps
 * them in a static field. Later calls return the same object, and any load failure is wrapped in
 * EMCOException.
 */
package com.cisco.emco.core.utils;

import com.cisco.emco.core.exceptions.EMCOException;

import java.util.Properties;

public class ApplicationPropertiesManager {

	static Properties dsxProperties=null;
	
	public static Properties getApplicationProperties() throws EMCOException{
		// Once loaded, the same Properties instance is returned to every caller.
		if (dsxProperties==null ){
		
		
		
				try{
					System.out.println("Before calling ApplicationPropertiesManager");
					dsxProperties=PropertiesManager.getProperties("EMCOCoreServicesApp.properties",true);   
					System.out.println(new StringBuffer(" Loaded properties file: EMCOCoreServicesApp.properties.").append(System.getProperty("cisco.life")).append(" from the application").toString());
					System.out.println(new StringBuffer("The Generic User Name in the properties file is: ").append(dsxProperties.getProperty("GENERIC_USER_ID")).toString());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// dsxProperties stays null after a failure, so the next call attempts the load
					// again.
					throw new EMCOException("Caught Exception trying to load EMCOCoreServicesApp.properties", e);
				}
			
				return dsxProperties;
		}
		else return dsxProperties;
		
	}
}
