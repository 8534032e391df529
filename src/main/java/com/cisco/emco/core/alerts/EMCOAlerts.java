package com.cisco.emco.core.alerts;

import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.utils.ApplicationPropertiesManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/** This class provides methods for determining if a user has alerts
  * assigned to them
  *
  */
public class EMCOAlerts
{
  /** Constructor. Private to avoid initialization
    *
    */
  private EMCOAlerts()
  {
  }

  /** Determines whether the given user has any open alerts.
    *
    * @param aUsername the user to check
    * @return true if at least one open alert is assigned to the user
    * @exception EMCOException if a database error occurs
    */
  public static boolean hasAlerts(String aUsername)
    throws EMCOException
  {
    Connection lDBConnection = null;
    PreparedStatement lDBStatement = null;

    try
    {
      lDBConnection = EMCOConnectionManager.getConnection("MCO(mcoadm)");
      // Only existence matters, so the query returns at most one row of the constant 1. Alerts
      // whose message type is 'Planning Manager' are not counted.
      lDBStatement = lDBConnection.prepareStatement(
        "select distinct 1 from mco_alr_messages a, mco_alr_user_messages b where b.user_id = ? and a.alert_status_code = 'OPEN' and b.alert_msg_id = a.alert_msg_id and b.message_type_code !='Planning Manager'");

      lDBStatement.setString(1,aUsername);

      Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();
      int fetchSize = 0;

      if (  (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null) &&
            !(lDSXGenUserProperties.getProperty("FETCH_SIZE").trim().equals(""))
         )
      {
        // Any non-blank value must parse as an int. Otherwise NumberFormatException propagates
        // unchecked, since only SQLException is caught below.
        fetchSize = Integer.parseInt(lDSXGenUserProperties.getProperty("FETCH_SIZE"));
      }

      // Set the fetch size to extract records in chunks
      // instead of extracting them individually
      if (fetchSize > 10)
      {
        lDBStatement.setFetchSize(fetchSize);
      }
      else //set default fetch size to 200
      {
        fetchSize = 200;
        lDBStatement.setFetchSize(fetchSize);
      }

      ResultSet l_res = lDBStatement.executeQuery();

      // A single row is enough to answer true, so the rest of the result is never read.
      if (l_res.next())
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch(SQLException lException)
    {
      throw new EMCOException("Error occurred trying to retrieve alerts for " + aUsername,lException);
    }
    finally
    {
      // Runs on every return and throw. The statement is closed before the connection it came
      // from, and a close failure is rethrown as EMCOException.
      try
      {
        if (lDBStatement != null)
        {
          lDBStatement.close();
        }

        if (lDBConnection != null)
        {
          lDBConnection.close();
        }
      }
      catch(SQLException lException)
      {
        throw new EMCOException("Error occurred trying to close DB statement/connection",lException);
      }
    }
  }
}
