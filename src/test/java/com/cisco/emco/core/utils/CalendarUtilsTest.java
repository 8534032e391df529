/*
 * Seeds fiscal periods in erp_gl_periods and a holiday in erp_calendar_dates, then checks
 * CalendarUtils. getSplDaysMap finds the month end, quarter end and non-working days of a month.
 * getCalendarInfo lays the month out as week Vectors of seven CalendarInfo entries keyed by week
 * number as a string, the week of the 1st being "0", and adds a FiscalPeriodInfo for the period
 * that holds today. A second test uses open-file counts and a mocked Connection to check that
 * statements are closed.
 */
package com.cisco.emco.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.CallableStatement;
import java.sql.Connection;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import com.cisco.emco.core.TestData;

public class CalendarUtilsTest {

    private static void addPeriod(String name, int year, int quarter, Timestamp start, Timestamp end) throws Exception {
        TestData.run("INSERT INTO erp_gl_periods (period_name, period_year, quarter_num, start_date, end_date) VALUES (?, ?, ?, ?, ?)",
            name, new Integer(year), new Integer(quarter), start, end);
    }

    @Test
    public void marksSpecialDaysAndComputesTheFiscalPeriod() throws Exception {
        long day = 86400000L;
        // Today at midnight, built from the JDBC date string, so the day arithmetic below lands on
        // whole days.
        Timestamp today = Timestamp.valueOf(new java.sql.Date(System.currentTimeMillis()) + " 00:00:00");
        // Clears the 2015 periods and any period already covering today, so that TST-NOW is the
        // one period holding today.
        TestData.run("DELETE FROM erp_gl_periods WHERE period_year = ? OR ? BETWEEN start_date AND end_date", new Integer(2015), today);
        TestData.run("DELETE FROM erp_calendar_dates WHERE calendar_date = ?", Timestamp.valueOf("2015-02-14 00:00:00"));
        addPeriod("FEB-15", 2015, 1, Timestamp.valueOf("2015-02-01 00:00:00"), Timestamp.valueOf("2015-02-28 00:00:00"));
        addPeriod("MAR-15", 2015, 1, Timestamp.valueOf("2015-03-01 00:00:00"), Timestamp.valueOf("2015-03-31 00:00:00"));
        // TST-NOW runs from today minus 10 days to today plus 19, which is 30 days counting both
        // ends, with 11 of them done including today.
        addPeriod("TST-NOW", 2099, 3, new Timestamp(today.getTime() - 10 * day), new Timestamp(today.getTime() + 19 * day));
        TestData.run("INSERT INTO erp_calendar_dates (calendar_code, calendar_date) VALUES (?, ?)", "US-MFG", Timestamp.valueOf("2015-02-14 00:00:00"));

        HashMap special = CalendarUtils.getSplDaysMap(2, 2015);
        // FEB-15 and MAR-15 share quarter 1, so the 28th is expected only as a month end.
        assertNull(special.get("QUARTER_END"));
        // Dates are keyed as MM:dd:yyyy.
        assertEquals("02:28:2015", special.get("MONTH_END"));
        assertTrue(((HashMap) special.get("NON_WORKING_DAYS")).containsKey("02:14:2015"));

        HashMap calendar = CalendarUtils.getCalendarInfo(2, 2015, special);
        // February 2015 starts on a Sunday: week 1 ends on the 14th, week 3 on the 28th
        CalendarInfo saturday = (CalendarInfo) ((Vector) calendar.get("1")).get(6);
        assertEquals("14", saturday.getDayString());
        assertTrue(saturday.isNonWorkingDay());
        CalendarInfo monthEnd = (CalendarInfo) ((Vector) calendar.get("3")).get(6);
        assertTrue(monthEnd.isMonthEnd());
        assertFalse(monthEnd.isQuarterEnd());

        FiscalPeriodInfo period = (FiscalPeriodInfo) calendar.get("FiscalPeriodInfo");
        assertEquals("TST-NOW", period.getMonthCode());
        assertEquals("30", period.getMonthTotalDays());
        assertEquals("11", period.getMonthDaysComplete());
        // 11 of 30 days is 36.7%, reported rounded to 37.
        assertEquals("37", period.getMonthPercentComplete());
        // The code joins quarter_num 3 and period_year 2099.
        assertEquals("Q3-FY2099", period.getQuarterCode());
    }

    @Test
    public void calendarReleasesItsConnectionAndStatement() throws Exception {
        HashMap special = CalendarUtils.getSplDaysMap(2, 2015);
        CalendarUtils.getCalendarInfo(2, 2015, special);
        // The count is taken after one warm-up call, so only a leak from the second call changes
        // it.
        int open = TestData.openFiles();
        CalendarUtils.getCalendarInfo(2, 2015, special);
        assertEquals(open, TestData.openFiles());

        CallableStatement statement = mock(CallableStatement.class);
        Connection connection = mock(Connection.class);
        when(connection.prepareCall(anyString())).thenReturn(statement);
        new FiscalPeriodInfo().compute(connection);
        // compute closes the statement it prepared from the mock connection.
        verify(statement).close();
    }
}
