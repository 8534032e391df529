package com.cisco.emco.core.utils;

import com.cisco.emco.core.exceptions.EMCOException;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;

/**
 * Holds fiscal month and quarter progress information for the current date.
 */
public class FiscalPeriodInfo implements Serializable {
    /**
     * Month code for the current month.
     */
    private String mthCode = null;
    /**
     * Number of days complete for the month.
     */
    private String mthDaysComplete = null;
    /**
     * Total number of days in the month.
     */
    private String mthTotalDays = null;
    /**
     * Percent complete of the month.
     */
    private String mthPercentComplete = null;

    /**
     * Quarter code for the current quarter.
     */
    private String qtrCode = null;
    /**
     * Number of days complete for the quarter.
     */
    private String qtrDaysComplete = null;
    /**
     * Total number of days in the quarter.
     */
    private String qtrTotalDays = null;
    /**
     * Percent complete of the quarter.
     */
    private String qtrPercentComplete = null;

    /**
     * Getter for the month code.
     * @return month code.
     */
    public String getMonthCode() {
        return mthCode;
    }

    /**
     * Getter for the number of complete days for the month.
     * @return number of complete days for the month.
     */
    public String getMonthDaysComplete() {
        return mthDaysComplete;
    }

    /**
     * Getter for the total number of days in the month.
     * @return total number of days in the month.
     */
    public String getMonthTotalDays() {
        return mthTotalDays;
    }

    /**
     * Getter for the percent complete of the current month.
     * @return percent complete of the current month.
     */
    public String getMonthPercentComplete() {
        return mthPercentComplete;
    }

    /**
     * Getter for the quarter code.
     * @return quarter code.
     */
    public String getQuarterCode() {
        return qtrCode;
    }

    /**
     * Getter for the number of complete days for the quarter.
     * @return number of complete days for the quarter.
     */
    public String getQuarterDaysComplete() {
        return qtrDaysComplete;
    }

    /**
     * Getter for the total number of days in the quarter.
     * @return total number of days in the quarter.
     */
    public String getQuarterTotalDays() {
        return qtrTotalDays;
    }

    /**
     * Getter for the percent complete of the current quarter.
     * @return percent complete of the current quarter.
     */
    public String getQuarterPercentComplete() {
        return qtrPercentComplete;
    }

    /**
     * This method will return a FiscalPeriodInfo object. This info will have the following columns populated:
     * <ul>
     * <li>mthCode - month code for the current date.</li>
     * <li>mthDaysComplete - number of days complete for the current month.</li>
     * <li>mthTotalDays - total number of days for the current month.</li>
     * <li>mthPercentComplete - percent complete for the current month.</li>
     * <li>qtrCode - quarter code for the current date.</li>
     * <li>qtrDaysComplete - number of days complete for the current quarter.</li>
     * <li>qtrTotalDays - total number of days for the current quarter.</li>
     * <li>qtrPercentComplete - percent complete for the current quarter.</li>
     * </ul>
     * @param conn DB connection back to the server.
     * @return Fiscal info for the current date.
     * @throws EMCOException thrown if the stored procedure call fails.
     */
    public FiscalPeriodInfo compute(Connection conn) throws EMCOException {
        // This fills the fields of this instance and returns it; until it is called, every getter
        // returns null.
        CallableStatement lDBCallableStatement = null;
        String strCalProc =
                "{call mco_pom_util_pkg.mco_get_fiscal_period_pbp" + "      (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
        try {
            lDBCallableStatement = conn.prepareCall(strCalProc);

            // Parameters 1 and 2 are inputs; parameters 3 to 12 are outputs.
            lDBCallableStatement.setDate(1, new Date(System.currentTimeMillis()));
            lDBCallableStatement.setString(2, "");
            // Parameters 3 to 5 and 8 to 10 are registered as VARCHAR, and 6, 7, 11 and 12 as
            // FLOAT. Only 3, 6, 7, 8, 11 and 12 are read below.
            lDBCallableStatement.registerOutParameter(3, java.sql.Types.VARCHAR);
            lDBCallableStatement.registerOutParameter(4, java.sql.Types.VARCHAR);
            lDBCallableStatement.registerOutParameter(5, java.sql.Types.VARCHAR);
            lDBCallableStatement.registerOutParameter(6, java.sql.Types.FLOAT);
            lDBCallableStatement.registerOutParameter(7, java.sql.Types.FLOAT);
            lDBCallableStatement.registerOutParameter(8, java.sql.Types.VARCHAR);
            lDBCallableStatement.registerOutParameter(9, java.sql.Types.VARCHAR);
            lDBCallableStatement.registerOutParameter(10, java.sql.Types.VARCHAR);
            lDBCallableStatement.registerOutParameter(11, java.sql.Types.FLOAT);
            lDBCallableStatement.registerOutParameter(12, java.sql.Types.FLOAT);

            // Execute the query.
            lDBCallableStatement.execute();

            // Quarter values are in positions 3, 6 and 7.
            qtrCode = lDBCallableStatement.getString(3);
            float qtr_total_days = lDBCallableStatement.getFloat(6);
            // Day counts are rounded to whole numbers, so 90.4 becomes "90".
            qtrTotalDays = String.valueOf(Math.round(qtr_total_days));
            float qtr_days_complete = lDBCallableStatement.getFloat(7);
            qtrDaysComplete = String.valueOf(Math.round(qtr_days_complete));

            // The percent is worked out from the unrounded floats, so 45 / 91 * 100 = 49.45, which
            // becomes "49". A total of 0 gives NaN or Infinity, which Math.round turns into 0 or
            // Integer.MAX_VALUE.
            float qtr_percent_complete = (qtr_days_complete / qtr_total_days) * 100;
            qtrPercentComplete = String.valueOf(Math.round(qtr_percent_complete));

            // Month values are in positions 8, 11 and 12.
            mthCode = lDBCallableStatement.getString(8);
            float mth_total_days = lDBCallableStatement.getFloat(11);
            mthTotalDays = String.valueOf(Math.round(mth_total_days));
            float mth_days_complete = lDBCallableStatement.getFloat(12);
            mthDaysComplete = String.valueOf(Math.round(mth_days_complete));

            // The month percent follows the same rule as the quarter, so 10 of 30 days gives 33.3,
            // which becomes "33".
            float mth_percent_complete = (mth_days_complete / mth_total_days) * 100;
            mthPercentComplete = String.valueOf(Math.round(mth_percent_complete));
        } catch (SQLException lException) {
            throw new EMCOException("Caught SQLException trying to call mco_pom_util_pkg.mco_get_fiscal_period_pbp", lException);
        } finally {
            try {
                if (lDBCallableStatement != null)
                    lDBCallableStatement.close();
            } catch (SQLException lException) {
                throw new EMCOException("Error occurred trying to close DB statement", lException);
            }
        }

        return this;
    }

    /**
     * Returns a string with contents.
     * @return contains debug information for this object in string formatted data.
     */
    public String debug() {
        // The month lines come first, then a blank line, then the quarter lines. A field that has
        // not been computed prints as "null".
        StringBuffer out = new StringBuffer();

        out.append("Month code: " + getMonthCode());
        out.append("\nMonth days complete: " + getMonthDaysComplete());
        out.append("\nMonth total days: " + getMonthTotalDays());
        out.append("\nMonth percent complete: " + getMonthPercentComplete());

        out.append("\n\nQuarter code: " + getQuarterCode());
        out.append("\nQuarter days complete: " + getQuarterDaysComplete());
        out.append("\nQuarter total days: " + getQuarterTotalDays());
        out.append("\nQuarter percent complete: " + getQuarterPercentComplete());

        return out.toString();
    }
}
