/*
 * Static entry points that pass straight through to CalendarHelper. The two "current" methods take
 * the month and year from Calendar.getInstance(), the default time zone and locale calendar.
 */
package com.cisco.emco.core.utils;

import com.cisco.emco.core.exceptions.EMCOException;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarUtils {

    public static HashMap getSplDaysMap(int aMonth, int aYear) throws EMCOException {
        return CalendarHelper.getSplDaysMap(aMonth, aYear);
    }

    public static String getCurrentMonthEnd() throws EMCOException {
        Calendar lCalendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so March reads as 2 and is passed as 3.
        return CalendarHelper.getMonthEnd(lCalendar.get(Calendar.MONTH) + 1, lCalendar.get(Calendar.YEAR));
    }

    public static String getCurrentQuarterEnd() throws EMCOException {
        Calendar lCalendar = Calendar.getInstance();
        return CalendarHelper.getQuarterEnd(lCalendar.get(Calendar.MONTH) + 1, lCalendar.get(Calendar.YEAR));
    }

    public static HashMap getCalendarInfo(int month, int year, HashMap splDaysMap) throws EMCOException {
        return CalendarHelper.getCalendarInfo(month, year, splDaysMap);
    }
}
