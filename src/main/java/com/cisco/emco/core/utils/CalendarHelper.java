/*
 * Reads the quarter-end date, month-end date and non-working days for a month from SQL tables, and
 * turns a month into a grid of flagged CalendarInfo days. Dates come back as "MM:DD:YYYY" strings
 * from Oracle-style TO_CHAR, the same format CalendarInfo.compute builds, so days are flagged by
 * string equality. getSplDaysMap bundles the three query results, and getCalendarInfo expects that
 * map as its input. Each query method opens its own connection and closes it in a finally block.
 * getCalendarInfo keeps two static caches shared by all callers, and it is synchronized for that
 * reason.
 */
package com.cisco.emco.core.utils;

import com.cisco.emco.core.db.EMCOConnectionManager;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

public class CalendarHelper {

    private static Logger sLogger = EMCOCoreServicesLogging.createLogger("CalendarHelper");
    /**
     * Keyed by the current day as "yyyy.MM.dd". After each miss, every other key is removed, so
     * after that step it holds only today's FiscalPeriodInfo.
     */
    private static HashMap cachedHashMap = new HashMap(200);
    /**
     * Keyed by day, unpadded month, year, quarter end, month end and the non-working-days map
     * text, joined by "_". Nothing here removes entries, so it gains one entry per distinct key.
     */
    private static HashMap calInfoHash = new HashMap(2000);

    /**
     * Runs three separate queries, each on its own connection. QUARTER_END is null for a month
     * that closes no quarter. NON_WORKING_DAYS is always a map, possibly empty.
     */
    public static HashMap getSplDaysMap(int month, int year) throws EMCOException {
        HashMap returnMap = new HashMap();
        returnMap.put("QUARTER_END", getQuarterEnd(month, year));
        returnMap.put("MONTH_END", getMonthEnd(month, year));
        returnMap.put("NON_WORKING_DAYS", getNonWorkDays(month, year));
        return returnMap;
    }

    /**
     * To get the quarter end date
     * 
     * @throws EMCOException
     */
    public static String getQuarterEnd(int month, int year) throws EMCOException {
        Connection lDBConnection = null;
        StringBuffer lSQLString = new StringBuffer();
        PreparedStatement lDBPreparedStatement = null;
        ResultSet rs = null;
        // Obtained before the try block. The finally below closes it whether or not the query
        // succeeds.
        lDBConnection = EMCOConnectionManager.getConnection("ODS(cme)");
        // build the sql string
        lSQLString.append("SELECT quarter_num q_num, ");
        // Builds the same "MM:DD:YYYY" text that CalendarInfo.compute produces, so the result can
        // be compared by equals.
        lSQLString.append("TO_CHAR(max(end_date), 'MM') || ':' || ");
        lSQLString.append("TO_CHAR(max(end_date), 'DD') || ':' ||");
        lSQLString.append("TO_CHAR(max(end_date), 'YYYY') qtrStr, ");
        lSQLString.append("period_year p_year ");
        lSQLString.append("FROM erp_gl_periods  ");
        // One group per fiscal quarter, so max(end_date) is the quarter's last day.
        lSQLString.append("GROUP BY period_year, quarter_num ");
        // Keeps only quarters whose last day falls in the requested year and month. A month that
        // ends no quarter gives no row, and the method returns null.
        lSQLString.append("HAVING TO_CHAR(max(end_date), 'YYYY') = '" + year + "' AND ");
        // TO_CHAR 'MM' yields two digits, so months below 10 get a leading zero; month 3 compares
        // against '03'.
        if (month < 10) {
            lSQLString.append("TO_CHAR(max(end_date), 'MM') = '0" + month + "'  ");
        } else {
            lSQLString.append("TO_CHAR(max(end_date), 'MM') = '" + month + "'  ");
        }

        String qtrEndStr = null;
        try {
            lDBPreparedStatement = lDBConnection.prepareStatement(lSQLString.toString());
            Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();
            // A missing or blank FETCH_SIZE reads as 0. Text that is not a number makes parseInt
            // throw NumberFormatException, which the SQLException catch does not handle.
            int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null && !lDSXGenUserProperties
                    .getProperty("FETCH_SIZE").trim().equals("")) ? Integer.parseInt(lDSXGenUserProperties
                    .getProperty("FETCH_SIZE").trim()) : 0;
            // Any value of 10 or less, including the 0 from a missing setting, is replaced by 200.
            if (fetchSize > 10) {
                lDBPreparedStatement.setFetchSize(fetchSize);
            } else { // fall back to 200 when no usable fetch size is configured
                fetchSize = 200;
                lDBPreparedStatement.setFetchSize(fetchSize);
            }
            // create executeQuery for SQLString built above
            rs = lDBPreparedStatement.executeQuery();
            // If several rows match, the one read last is kept.
            while (rs.next()) {
                qtrEndStr = rs.getString(2);
            }
        } catch (SQLException lException) {
            // Wraps any query failure in EMCOException with the cause attached.
            throw new EMCOException("SQLException occurred trying to retrieve Access Log Codes", lException);
        } finally {
            try {
                // The statement is closed before its connection; a failure while closing is also
                // rethrown as EMCOException.
                if (lDBPreparedStatement != null)
                    lDBPreparedStatement.close();
                if (lDBConnection != null)
                    lDBConnection.close();
            } catch (SQLException lException) {
                throw new EMCOException("Error occurred trying to close DB statement/connection", lException);
            }
        }
        return qtrEndStr;
    }

    /**
     * To get the month end date
     * 
     * @throws EMCOException
     */
    public static String getMonthEnd(int month, int year) throws EMCOException {
        // Opened at declaration, so it exists before the try. The finally block closes it on every
        // path after that point.
        Connection lDBConnection = EMCOConnectionManager.getConnection("ODS(cme)");
        String lMonthEnd = null;
        StringBuffer lSQLString = new StringBuffer();
        PreparedStatement lDBPreparedStatement = null;
        ResultSet lResultSet = null;
        // build the sql string
        lSQLString.append("SELECT quarter_num q_num, ");
        lSQLString.append("TO_CHAR(max(end_date), 'MM') || ':' || ");
        lSQLString.append("TO_CHAR(max(end_date), 'DD') || ':' || ");
        lSQLString.append("TO_CHAR(max(end_date), 'YYYY') year, ");
        lSQLString.append("period_year p_year ");
        lSQLString.append("FROM erp_gl_periods  ");
        // Grouping also by end_date makes each group a single period, so max(end_date) is that
        // period's own end date. HAVING then keeps the periods ending in the requested month.
        lSQLString.append("group by period_year, end_date, quarter_num ");
        lSQLString.append("HAVING TO_CHAR(max(end_date), 'YYYY') = '" + year + "' AND ");
        if (month < 10) {
            lSQLString.append("TO_CHAR(max(end_date), 'MM') = '0" + month + "'  ");
        } else {
            lSQLString.append("TO_CHAR(max(end_date), 'MM') = '" + month + "'  ");
        }
        try {
            lDBPreparedStatement = lDBConnection.prepareStatement(lSQLString.toString());
            Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();
            int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null && !lDSXGenUserProperties
                    .getProperty("FETCH_SIZE").trim().equals("")) ? Integer.parseInt(lDSXGenUserProperties
                    .getProperty("FETCH_SIZE").trim()) : 0;
            if (fetchSize > 10) {
                lDBPreparedStatement.setFetchSize(fetchSize);
            } else { // fall back to 200 when no usable fetch size is configured
                fetchSize = 200;
                lDBPreparedStatement.setFetchSize(fetchSize);
            }
            // create executeQuery for SQLString built above
            lResultSet = lDBPreparedStatement.executeQuery();
            // The query has no ORDER BY, so when several periods end in the month, which one is
            // read last depends on the database's row order.
            while (lResultSet.next()) {
                lMonthEnd = lResultSet.getString(2);
            }
        } catch (SQLException lException) {
            throw new EMCOException("SQLException occurred trying to retrieve Access Log Codes", lException);
        } finally {
            try {
                if (lDBPreparedStatement != null)
                    lDBPreparedStatement.close();
                if (lDBConnection != null)
                    lDBConnection.close();
            } catch (SQLException lException) {
                throw new EMCOException("Error occurred trying to close DB statement/connection", lException);
            }
        }
        // Null when no period ends in the requested month and year.
        return lMonthEnd;
    }

    /**
     * Builds a grid of 5 weeks of 7 days starting on the Sunday on or before the 1st. Keys "0" to
     * "4" each hold a Vector of CalendarInfo, plus "FiscalPeriodInfo". A month that spans six rows
     * loses its last days. The connection opened here is passed to FiscalPeriodInfo and closed
     * again. Calls run one at a time, as they share both caches.
     */
    public static synchronized HashMap getCalendarInfo(int month, int year, HashMap splDaysMap) throws EMCOException {

        HashMap returnMap = new HashMap();
        CalendarInfo calInfo = null;
        Vector calInfoVector = null;
        // Opened on every call, even when the cache already holds today's FiscalPeriodInfo. It is
        // used only on a cache miss and is closed in the finally below.
        Connection lDBConnection = EMCOConnectionManager.getConnection("MCOADM_MCO");
        String qtrEnd = (String) splDaysMap.get("QUARTER_END");
        String mthEnd = (String) splDaysMap.get("MONTH_END");
        // Must be present. CalendarInfo.compute calls containsKey on it whenever a day is neither
        // quarter end nor month end.
        HashMap nonWorkDays = (HashMap) splDaysMap.get("NON_WORKING_DAYS");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Date d = new Date();
        String dateString = formatter.format(d);
        FiscalPeriodInfo fpi = null;
        // the fiscal period info is cached per day; older entries are dropped
        try {
            // The first call of each day builds FiscalPeriodInfo from the database; later calls
            // that day reuse it.
            if (!cachedHashMap.containsKey(dateString)) {
                sLogger.fine("CalendarHelper: Building FPI and put in cache");
                fpi = (new FiscalPeriodInfo()).compute(lDBConnection);
                cachedHashMap.put(dateString, fpi);
                // Removal goes through the iterator so the key set can shrink while it is being
                // walked without a ConcurrentModificationException.
                for (Iterator i = cachedHashMap.keySet().iterator(); i.hasNext();) {
                    String dateString1 = (String) i.next();
                    if (!dateString1.equals(dateString))
                        i.remove();
                }
            } else {
                sLogger.fine("CalendarHelper: Retrieving FPI from cache");
                fpi = (FiscalPeriodInfo) cachedHashMap.get(dateString);
            }
        } finally {
            try {
                // In Java, an exception thrown from this finally replaces any exception already
                // thrown by compute.
                lDBConnection.close();
            } catch (SQLException lException) {
                throw new EMCOException("Error occurred trying to close DB connection", lException);
            }
        }
        returnMap.put("FiscalPeriodInfo", fpi);
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, so month 3 is set as index 2.
        cal.set(year, month - 1, 1);
        // backup is the number of days since Sunday, e.g. Wednesday gives 3.
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        int backup = 0;
        switch (dow) {
        case Calendar.SUNDAY:
            backup = 0;
            break;

        case Calendar.MONDAY:
            backup = 1;
            break;

        case Calendar.TUESDAY:
            backup = 2;
            break;

        case Calendar.WEDNESDAY:
            backup = 3;
            break;

        case Calendar.THURSDAY:
            backup = 4;
            break;

        case Calendar.FRIDAY:
            backup = 5;
            break;

        case Calendar.SATURDAY:
            backup = 6;
            break;

        default:
            break;
        }
        // let the grid start on the Sunday on or before the first of the month
        if (backup > 0)
            cal.set(Calendar.DATE, -backup);
        // Setting DATE to -backup is resolved leniently, with DATE 0 being the previous month's
        // last day. For a Wednesday 1st (backup 3), the calendar lands four days before the 1st,
        // one day before the grid's first Sunday.
        int weeksinmonth = 5;
        // 5 rows give 35 cells. A 31-day month starting on Friday (backup 5) needs 36 cells, so
        // its 31st is not shown.
        for (int week = 0; week < weeksinmonth; week++) {
            calInfoVector = new Vector();
            for (int daynum = 0; daynum < 7; daynum++) {
                // When backup is above 0, the calendar sits one day before the grid start, so
                // every cell advances first. When backup is 0, it sits on the 1st itself, so only
                // the very first cell skips the advance.
                if (backup > 0)
                    cal.add(Calendar.DATE, 1);
                else if (week == 0 && daynum != 0)
                    cal.add(Calendar.DATE, 1);
                else if (week > 0)
                    cal.add(Calendar.DATE, 1);
                // The 0-based month is shifted +1 to match the CalendarInfo format.
                if (calInfoHash.get((new StringBuffer(String.valueOf(cal.get(Calendar.DATE)))).append("_")
                        .append(cal.get(Calendar.MONTH) + 1).append("_").append(cal.get(Calendar.YEAR)).append("_").append(qtrEnd)
                        .append("_").append(mthEnd).append("_").append(nonWorkDays).toString()) != null) {
                    // Every call that produces this key gets the same CalendarInfo instance.
                    sLogger.fine("CalendarHelper: Retrieving calInfo from cache");
                    calInfo = (CalendarInfo) calInfoHash.get((new StringBuffer(String.valueOf(cal.get(Calendar.DATE))))
                            .append("_").append(cal.get(Calendar.MONTH) + 1).append("_").append(cal.get(Calendar.YEAR)).append("_")
                            .append(qtrEnd).append("_").append(mthEnd).append("_").append(nonWorkDays)
                            .toString());
                } else {
                    sLogger.fine("CalendarHelper: Building calInfo object and put in cache");
                    // Month is passed 1-based to match the "MM:DD:YYYY" strings the flags are
                    // matched against.
                    calInfo = (new CalendarInfo()).compute(cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), qtrEnd,
                            mthEnd, nonWorkDays);
                    // The key includes the whole non-working-days map text, so the same date under
                    // a different special-days map is cached separately.
                    calInfoHash.put((new StringBuffer(String.valueOf(cal.get(Calendar.DATE)))).append("_")
                            .append(cal.get(Calendar.MONTH) + 1).append("_").append(cal.get(Calendar.YEAR)).append("_").append(qtrEnd)
                            .append("_").append(mthEnd).append("_").append(nonWorkDays).toString(), calInfo);
                }
                // Cells run Sunday to Saturday and may include days from the previous or next
                // month.
                calInfoVector.add(calInfo);
            }

            // Rows are stored under "0" to "4", alongside the "FiscalPeriodInfo" entry.
            returnMap.put(String.valueOf(week), calInfoVector);
        }

        return returnMap;
    }

    /**
     * To get the non working days
     * 
     * @throws EMCOException
     */
    public static HashMap getNonWorkDays(int aMonth, int aYear) throws EMCOException {
        // Closed in the finally below, together with the statement.
        Connection lDBConnection = EMCOConnectionManager.getConnection("ODS(cme)");
        HashMap lReturnMap = new HashMap();
        StringBuffer lSQLString = new StringBuffer();
        PreparedStatement lDBPreparedStatement = null;
        ResultSet lResultSet = null;
        // Only the general branch uses these. It runs for months 2 to 11, so the values stay
        // between 1 and 12.
        int prevMonth = aMonth - 1;
        int nextMonth = aMonth + 1;
        // build the sql string
        lSQLString.append("SELECT TO_CHAR(calendar_date, 'MM') || ':' || ");
        lSQLString.append("TO_CHAR(calendar_date, 'DD') || ':' || ");
        lSQLString.append("TO_CHAR(calendar_date, 'YYYY') nwdStr, ");
        lSQLString.append("calendar_date, ");
        lSQLString.append("seq_num ");
        lSQLString.append("FROM   erp_calendar_dates ");
        // Only rows of this calendar code whose seq_num is null are taken as non-working days.
        lSQLString.append("WHERE  calendar_code = 'US-MFG' ");
        lSQLString.append("AND seq_num is null ");
        // The window spans the previous, current and next month so grid cells from adjacent months
        // can be flagged. December wraps to January of the next year; its previous month, 11,
        // needs no zero padding.
        if (aMonth == 12) {
            lSQLString.append("AND(");
            lSQLString.append("    (TO_CHAR(calendar_date, 'YYYY') = '" + aYear + "' ");
            lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + (aMonth - 1) + "') ");
            lSQLString.append(" OR (TO_CHAR(calendar_date, 'YYYY') = '" + aYear + "' ");
            lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + aMonth + "') ");
            lSQLString.append(" OR (TO_CHAR(calendar_date, 'YYYY') = '" + (aYear + 1) + "' ");
            lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + "01" + "') ");
            lSQLString.append(")");
        } else if (aMonth == 1) {
            lSQLString.append("AND(");
            lSQLString.append("    (TO_CHAR(calendar_date, 'YYYY') = '" + (aYear - 1) + "' ");
            lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + "12" + "') ");
            lSQLString.append(" OR (TO_CHAR(calendar_date, 'YYYY') = '" + aYear + "' ");
            lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + "01" + "') ");
            lSQLString.append(" OR (TO_CHAR(calendar_date, 'YYYY') = '" + aYear + "' ");
            lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + "02" + "') ");
            lSQLString.append(")");
        } else {
            lSQLString.append("AND(");
            lSQLString.append("    (TO_CHAR(calendar_date, 'YYYY') = '" + aYear + "' ");
            // Each month is padded to two digits separately. For month 10, the window is '09',
            // '10' and '11' of the same year.
            if (prevMonth < 10) {
                lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + "0" + prevMonth + "') ");
            } else {
                lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + prevMonth + "') ");
            }
            lSQLString.append(" OR (TO_CHAR(calendar_date, 'YYYY') = '" + aYear + "' ");
            if (aMonth < 10) {
                lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + "0" + aMonth + "') ");
            } else {
                lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + aMonth + "') ");
            }
            lSQLString.append(" OR (TO_CHAR(calendar_date, 'YYYY') = '" + aYear + "' ");
            if (nextMonth < 10) {
                lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + "0" + nextMonth + "') ");
            } else {
                lSQLString.append("    AND TO_CHAR(calendar_date, 'MM') = '" + nextMonth + "') ");
            }
            lSQLString.append(")");
        }
        lSQLString.append("ORDER BY calendar_date");
        try {
            lDBPreparedStatement = lDBConnection.prepareStatement(lSQLString.toString());
            Properties lDSXGenUserProperties = ApplicationPropertiesManager.getApplicationProperties();
            int fetchSize = (lDSXGenUserProperties.getProperty("FETCH_SIZE") != null && !lDSXGenUserProperties
                    .getProperty("FETCH_SIZE").trim().equals("")) ? Integer.parseInt(lDSXGenUserProperties
                    .getProperty("FETCH_SIZE").trim()) : 0;
            if (fetchSize > 10) {
                lDBPreparedStatement.setFetchSize(fetchSize);
            } else { // fall back to 200 when no usable fetch size is configured
                fetchSize = 200;
                lDBPreparedStatement.setFetchSize(fetchSize);
            }
            // create executeQuery for SQLString built above
            lResultSet = lDBPreparedStatement.executeQuery();
            while (lResultSet.next()) {
                // The "MM:DD:YYYY" text is stored as both key and value, so duplicates collapse
                // and callers test with containsKey.
                lReturnMap.put(lResultSet.getString(1), lResultSet.getString(1));
            }
        } catch (SQLException lException) {
            throw new EMCOException("SQLException occurred trying to retrieve Access Log Codes", lException);
        } finally {
            try {
                if (lDBPreparedStatement != null)
                    lDBPreparedStatement.close();
                if (lDBConnection != null)
                    lDBConnection.close();
            } catch (SQLException lException) {
                throw new EMCOException("Error occurred trying to close DB statement/connection", lException);
            }
        }
        // Empty when no date matches; never null.
        return lReturnMap;
    }
}
