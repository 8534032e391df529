/*
 * Inserts access records into `mco_applog_details` on its own thread. The vector is read as
 * consecutive pairs of user id then log id, and every pair is inserted with the database's current
 * date and time in one transaction. If getting the connection fails or any SQL step fails, each
 * pair is written to the severe log instead; nothing is thrown to the starter of the thread.
 */
package com.cisco.emco.core.metrics;

import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Logger;

class AppUsageMetricsThread extends Thread {
    
    private static Logger sLogger = EMCOCoreServicesLogging.createLogger("AppLogThread");
    
    // Holds consecutive pairs of user id and log id
    private Vector mAppUsageMetrics;
    
    /**
     * Keeps the caller's vector itself, so it should not change after `start`.
     */
    public AppUsageMetricsThread(Vector aAppUsageMetrics) {
        mAppUsageMetrics = aAppUsageMetrics;
    }
    
    public void run() {
        commitAccessLogs();
    }
    
    void commitAccessLogs() {
        Connection lDBConnection = null;
        PreparedStatement lDBStatement = null;
        // `TRUNC(sysdate)` stores the day with the time cut off, while `sysdate` stores the full
        // moment.
        String sql = "INSERT INTO mco_applog_details (log_id, user_id, log_date, log_time) VALUES (?, ?, TRUNC(sysdate), sysdate)";
       
        try {
            lDBConnection = EMCOConnectionManager.getConnection("MCO(mcoadm)");
            // Autocommit is off so all pairs commit together, or are rolled back together in the
            // `SQLException` path.
            lDBConnection.setAutoCommit(false);
            lDBStatement = lDBConnection.prepareStatement(sql);
            
            // `size / 2` rounds down, so a trailing unpaired element is skipped; for example, 3
            // elements give one insert.
            for (int i=0; i < mAppUsageMetrics.size() / 2; i++) {
                String user_id = (String) mAppUsageMetrics.elementAt(i*2);
                String log_id = (String) mAppUsageMetrics.elementAt((i*2) + 1); 

                // The log id binds first and the user second, matching the column order of the
                // insert, which is the reverse of the vector order.
                lDBStatement.setString(1, log_id);
                lDBStatement.setString(2, user_id);
                lDBStatement.executeUpdate();
                
            }
            lDBConnection.commit();
            return;
            
            
        }catch (EMCOException lException) {
            // Falls back to logging every pair so the records are not silently lost.
            sLogger.severe(new StringBuffer("Caught EMCOException trying to get a Database Connection to: MCO(mcoadm)").append(lException).toString());
            StringBuffer lAppMetricsString = null;
             
            for(int i=0; i < mAppUsageMetrics.size() / 2; i++) {
                lAppMetricsString = new StringBuffer();
                
                String user_id = (String) mAppUsageMetrics.elementAt(i*2);
                String log_id = (String) mAppUsageMetrics.elementAt((i*2) + 1); 
                
                // Each line is the user id, eight spaces, then the log id; `String.valueOf` prints
                // a null as "null".
                lAppMetricsString.append(new StringBuffer(String.valueOf(user_id)).append("        ").toString());
                lAppMetricsString.append(new StringBuffer(String.valueOf(log_id)).append("\n").toString());
                
                sLogger.severe(new StringBuffer("App Usage Metrics not logged: ").append(lAppMetricsString).toString());
             }
            // Returns after logging; the finally block still closes whatever was opened.
            return;
        }catch (SQLException lException) {
            sLogger.severe(new StringBuffer("Caught SQLException trying to write application usage metrics to MCO(mcoadm)").append(lException).toString());  
            // none of the rows is kept, as the log below says
            try {
                if (lDBConnection != null) {
                    // Discards inserts already run in this transaction, so no pair is kept when
                    // any one fails.
                    lDBConnection.rollback();
                }
            } catch (SQLException lRollbackException) {
                sLogger.severe(new StringBuffer("Error occurred trying to roll back the application usage metrics").append(lRollbackException).toString());
            }
            StringBuffer lAppMetricsString = null;
             
            for(int i=0; i < mAppUsageMetrics.size() / 2; i++) {
                lAppMetricsString = new StringBuffer();
                
                String user_id = (String) mAppUsageMetrics.elementAt(i*2);
                String log_id = (String) mAppUsageMetrics.elementAt((i*2) + 1); 
                
                lAppMetricsString.append(new StringBuffer(String.valueOf(user_id)).append("        ").toString());
                lAppMetricsString.append(new StringBuffer(String.valueOf(log_id)).append("\n").toString());
                
                sLogger.severe(new StringBuffer("App Usage Metrics not logged: ").append(lAppMetricsString).toString());
             }
        } finally {
            // Closes the statement before the connection that owns it.
            try {
                if (lDBStatement != null) {
                    lDBStatement.close();
                }
                if (lDBConnection != null) {
                    lDBConnection.close();
                }
            } catch (SQLException lException) {
                sLogger.severe(new StringBuffer("Error occurred trying to close DB statement/connection").append(lException).toString());
            }
        }
    }
}
