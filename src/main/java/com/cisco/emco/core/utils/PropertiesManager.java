/*
 * Loads properties files from the classpath root and keeps each loaded Properties object in a
 * static map for the life of the class. getProperties either reads the file under the given name
 * or, when lifecycle-dependent, under that name with "." and the cisco.life system property
 * appended. Both paths share one map keyed by the file name actually read. The public method is
 * synchronized, so loading and caching happen under one lock.
 */
package com.cisco.emco.core.utils;

import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class PropertiesManager {

    private static Logger sLogger = EMCOCoreServicesLogging.createLogger("PropertiesManager");

    private static Class sClassReference;
    private static Map sPropertiesMap = new HashMap();

    static
    {
        // The static initializer makes the one instance whose constructor records the class used
        // for getResourceAsStream.
        new PropertiesManager();
    }

    private PropertiesManager()
    {
        sClassReference = this.getClass();
    }

    /**
     * Callers get the cached object itself, so changes one caller makes are seen by later callers
     * of the same file. A missing resource or an IOException while loading raises EMCOException,
     * and nothing is cached on failure.
     */
    public static synchronized Properties getProperties(String aPropertiesFilename, boolean aLifeCycleDependent) throws EMCOException
    {
        // Both branches share one cache, keyed by the name of the file each one reads.
        if (!aLifeCycleDependent) {
            try {
                if (sPropertiesMap.containsKey(aPropertiesFilename)) {
                    return (Properties)sPropertiesMap.get(aPropertiesFilename);
                }
    
                InputStream lInputStream = sClassReference.getResourceAsStream("/" + aPropertiesFilename);
                if (lInputStream == null) {
                    throw(new EMCOException("Cannot get an InputStream reference to: /" + aPropertiesFilename + "." + System.getProperty("cisco.life")));
                }
    
                Properties lProperties = new Properties();
                lProperties.load(lInputStream);
                lInputStream.close();
    
                sPropertiesMap.put(aPropertiesFilename,lProperties);
    
                return(lProperties);
            } catch (IOException lException) {
                throw(new EMCOException("Caught IOException trying to read in properties file: " + aPropertiesFilename, lException));
            }
        } else {
            return (getProperties(aPropertiesFilename));
        }
    }

    private static Properties getProperties(String aPropertiesFilename) throws EMCOException
    {
        // For example "app.properties" with cisco.life set to "dev" reads "/app.properties.dev";
        // if the property is unset, "null" is appended.
        String lLifeCycleFilename = aPropertiesFilename + "." + System.getProperty("cisco.life");
        try {
            if (sPropertiesMap.containsKey(lLifeCycleFilename)) {
                return((Properties)sPropertiesMap.get(lLifeCycleFilename));
            }

            InputStream lInputStream = sClassReference.getResourceAsStream("/" + lLifeCycleFilename);
            if (lInputStream == null) {
                throw(new EMCOException("Cannot get an InputStream reference to: /" + lLifeCycleFilename));
            }

            Properties lProperties = new Properties();
            lProperties.load(lInputStream);
            lInputStream.close();

            sPropertiesMap.put(lLifeCycleFilename,lProperties);

            return(lProperties);
        } catch (IOException lException) {
            throw(new EMCOException("Caught IOException trying to read in properties file: " + aPropertiesFilename, lException));
        }

    }
}
