/*
 * Holds one grid day: its day number and whether it is a quarter end, month end or non-working
 * day. compute fills an instance by building the day's "MM:DD:YYYY" text and comparing it against
 * the special-day strings and map. The class is Serializable.
 */
package com.cisco.emco.core.utils;

import java.io.Serializable;
import java.util.HashMap;

public class CalendarInfo implements Serializable {

    private String dayStr = null;
    private boolean isNonWorkingDay = false;
    private boolean isQuarterEnd = false;
    private boolean isMonthEnd = false;

    public CalendarInfo() {

        super();
    }

    /**
     * Sets all four values directly, without the matching that compute performs.
     */
    public CalendarInfo(String dayStr, boolean nwd, boolean qe, boolean me) {

        this.dayStr = dayStr;
        this.isNonWorkingDay = nwd;
        this.isQuarterEnd = qe;
        this.isMonthEnd = me;
    }

    // ///////////////////////////////////////////////////////////////
    // // Getters ///////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////

    public String getDayString() {

        return dayStr;
    }

    public boolean isNonWorkingDay() {

        return isNonWorkingDay;
    }

    public boolean isQuarterEnd() {

        return isQuarterEnd;
    }

    public boolean isMonthEnd() {

        return isMonthEnd;
    }

    // ///////////////////////////////////////////////////////////////
    // // Method to calculate calendar daily information ////////////
    // ///////////////////////////////////////////////////////////////

    public CalendarInfo compute(int day, int month, int year, String qtrEnd, String monthEnd, HashMap nwDays) {

        // Builds the day as "MM:DD:YYYY"; day 5 of month 3 gives "03:05:" followed by the year.
        StringBuffer date = new StringBuffer();
        if (month < 10) {
            date.append("0").append(month);
        } else {
            date.append(month);
        }
        if (day < 10) {
            date.append(":0").append(day);
        } else {
            date.append(":").append(day);
        }
        date.append(":").append(year);
        String dateStr = date.toString();
        // The else-if chain sets at most one flag per call. A date that is both quarter end and
        // month end reports only isQuarterEnd, and such a day is never also marked non-working.
        if ((qtrEnd != null) && dateStr.equals(qtrEnd)) {
            isQuarterEnd = true;
        } else if ((monthEnd != null) && dateStr.equals(monthEnd)) {
            isMonthEnd = true;
        } else if (nwDays.containsKey(dateStr)) {
            isNonWorkingDay = true;
        }
        // Unpadded, so day 5 is "5".
        dayStr = String.valueOf(day);
        // Mutates and returns the receiver. Flags are only ever set true, so reusing an instance
        // keeps flags from an earlier call.
        return this;
    }

    public String debug() {

        StringBuffer out = new StringBuffer();
        // Produces text such as "Date: 5, QtrEnd: false, MonthEnd: true, NonWorkDay: false".
        out.append(new StringBuffer("Date: ").append(dayStr).toString()).append(
                new StringBuffer(", QtrEnd: ").append(isQuarterEnd).toString()).append(
                new StringBuffer(", MonthEnd: ").append(isMonthEnd).toString()).append(
                new StringBuffer(", NonWorkDay: ").append(isNonWorkingDay).toString());
        return out.toString();
    }
}
