/*
 * Records which user used which business function, writing the record on a background thread.
 * `accessed` checks the user and loads the code map on first use through
 * `getAppUsageMetricsCodes`. It then hands the lowercased user and the matching log id to an
 * `AppUsageMetricsThread` and returns at once. The map is one static field shared by every caller;
 * each load builds a new map and swaps it in whole, so a later call reloads it without mutating
 * the map other threads are reading.
 */
package com.cisco.emco.core.metrics;

import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;
import com.cisco.emco.core.utils.ApplicationPropertiesManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

public class AppUsageMetrics {
    
    private static Logger sLogger = EMCOCoreServicesLogging.createLogger("AppUsageMetrics");
    
    /**
     * Maps `log_code` strings to `log_id` strings and is null until the first load; volatile so a
     * map published by one thread is seen by others.
     */
    private static volatile HashMap sAppUsageMetricCodes;
    
    /**
     * Builds the code map from `mco_applog_headers`. It keeps rows without a sub function whose
     * `biz_function` has only one distinct `log_id`, plus every row with a sub function; both
     * parts need a non-null `log_code`. If two rows share a `log_code`, the later `put` overwrites
     * the earlier one.
     */
    public static HashMap getAppUsageMetricsCodes() throws EMCOException {
        Connection lDBConnection = null;
        Statement  lDBStatement   = null;
        ResultSet  lDBResultSet   = null;
        
        String lSQL = "SELECT log_code, log_id FROM mco_applog_headers a WHERE NOT EXISTS "
                    + "(SELECT 1 FROM mco_applog_headers b "
                    + "                  WHERE b.biz_function = a.biz_function "
                    + "                  AND   b.log_id != a.log_id)"
                    + " AND a.sub_biz_function IS NULL AND a.log_code IS NOT NULL "
                    + "  UNION SELECT log_code, log_id FROM mco_applog_headers a WHERE a.sub_biz_function IS NOT NULL AND a.log_code IS NOT NULL";        

        try {
            lDBConnection = EMCOConnectionManager.getConnection("MCO(mcoadm)");
            lDBStatement = lDBConnection.createStatement();
            //Setting the FETCH_SIZE for the returning ResultSet
            Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();
            
            // A missing or blank `FETCH_SIZE` gives 0; a non-numeric value throws
            // `NumberFormatException`, which escapes the method unwrapped.
            int fetchSize =  ((lDSXGenUserProperties.getProperty("FETCH_SIZE")==null) 
                               || lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals("")) ? 0 : Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim());
            
            // Only values above 10 are used; for example "50" sets 50, while "5" or a missing
            // property sets 200.
            if (fetchSize >10)
                lDBStatement.setFetchSize(fetchSize);
            // Default set to 200 in case a valid property is not loaded
            else {
                fetchSize = 200;
                lDBStatement.setFetchSize(fetchSize);
            }

            lDBResultSet = lDBStatement.executeQuery(lSQL);
            
            // The map is filled before it is published, so other threads see it whole.
            HashMap lAppUsageMetricCodes = new HashMap();
            
            while(lDBResultSet.next()) {
                lAppUsageMetricCodes.put(lDBResultSet.getString(1), lDBResultSet.getString(2));
            }
            sAppUsageMetricCodes = lAppUsageMetricCodes;
        
        } catch (SQLException lException) {
            // Query and connection errors reach callers as `EMCOException` with the `SQLException`
            // as the cause.
            throw new EMCOException("Caught SQLException trying to get read AppUsageMetrics Code from MCO(mcoadm)", lException);
        }
        finally {
            try {
              if(null != lDBResultSet) lDBResultSet.close();
              if(null != lDBStatement) lDBStatement.close();
            } catch (Exception ignored) { } 
            
            // The connection is closed in its own try so it is still released when closing the
            // result set or statement fails.
            try{
              if (null != lDBConnection) lDBConnection.close();
            } catch (SQLException sqex) {
                
            }            
        }
        // Returns the static field, which holds the map just built when the query succeeded.
        return sAppUsageMetricCodes;
    }
    
    
    /**
     * Queues one access record for `aUserName` on `aFunctionName`, where the function name must be
     * a `log_code` key of the map.
     */
    public static void accessed(String aUserName, String aFunctionName) throws EMCOException {
        Vector lAppUsageMetrics = new Vector();
        
        if (aUserName == null) {
            throw new EMCOException("User cannot be null for recording application access metrics");
        }
        
        /* First check to see if the HashMap that holds the Codes has been initialized */
        if (sAppUsageMetricCodes == null) {
            // The return value is ignored because the call also sets the static field. Two threads
            // may both load at once; the last map written is kept.
            getAppUsageMetricsCodes();
        }
        
        /* A function name missing from the code map is not registered for metrics logging */
        if (! sAppUsageMetricCodes.containsKey(aFunctionName)) {
            // Keys come only from non-null `log_code` values, so a null function name also fails
            // here.
            sLogger.severe(new StringBuffer("The function name provided (").append(aFunctionName).append(") is not registered for application metrics logging").toString());
            throw new EMCOException(new StringBuffer("The function name provided (").append(aFunctionName).append(") is not registered for application metrics logging").toString());            
        }
        
        sLogger.fine(new StringBuffer("Adding the access log for user: ").append(aUserName).append(" Function: ").append(aFunctionName).toString());        
        // The user goes first and the log id second, the pair order the thread reads.
        lAppUsageMetrics.addElement(aUserName.toLowerCase());
        lAppUsageMetrics.addElement(sAppUsageMetricCodes.get(aFunctionName));
        
                
        // Each call starts its own thread, and insert failures are only logged there, never
        // reported to this caller.
        AppUsageMetricsThread lAppLogThread = new AppUsageMetricsThread(lAppUsageMetrics);
        lAppLogThread.start();
    }
}
