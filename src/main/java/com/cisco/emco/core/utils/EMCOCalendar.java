/*
 * Holds display settings for a calendar as strings. Every field starts null, and each getter
 * substitutes a default for null.
 */
package com.cisco.emco.core.utils;

public class EMCOCalendar {

    /**
     * Setters store whatever they are given, including null, which makes the getter return its
     * default again.
     */
    private String calendarMode;
    private String calendarDefaultDate;
    private String calendarFormat;
    private String formName;
    private String distinationVar;
    private String firstCall;
    private String submitForm;

    // Mode
    public static final String RegularCalendar = "1";
    /**
     * Mode codes run "1" to "8" and are compared as strings; getCalendarMode falls back to
     * RegularCalendar.
     */
    public static final String BomCalendar = "2";
    public static final String RegularCalendarHidePrior = "3";
    public static final String BomCalendarHidePrior = "4";
    public static final String RegularCalendarWeekendSelect = "5";
    public static final String BomCalendarWeekendSelect = "6";
    public static final String RegularCalendarHideWeekend = "7";
    public static final String BomCalendarHideWeekend = "8";

    // Format
    public static final String formatRegular = "1";
    /**
     * Format codes share the values "1" and "2" with the mode codes but belong to a separate
     * setting.
     */
    public static final String formatMonthYear = "2";

    public EMCOCalendar() {
    }

    public String getCalendarMode() {

        if (calendarMode == null) {
            return RegularCalendar;
        } else {
            return calendarMode;
        }
    }

    /**
     * Reads calendarDefaultDate and returns an empty string when it is unset.
     */
    public String getCalendarDate() {

        if (calendarDefaultDate == null) {
            return "";
        } else {
            return calendarDefaultDate;
        }
    }

    public String getCalendarFormat() {

        if (calendarFormat == null) {
            return formatRegular;
        } else {
            return calendarFormat;
        }
    }

    public String getFormName() {

        // Default form name when none is set.
        if (formName == null) {
            return "mainFrm";
        } else {
            return formName;
        }
    }

    public String getDistinationVar() {

        if (distinationVar == null) {
            return "";
        } else {
            return distinationVar;
        }
    }

    public String getFirstCall() {

        // Defaults to "Y" until setFirstCall stores a value.
        if (firstCall == null) {
            return "Y";
        } else {
            return firstCall;
        }
    }

    public String getSubmitForm() {

        if (submitForm == null) {
            return "";
        } else {
            return submitForm;
        }
    }

    public void setCalendarMode(String p_val) {

        calendarMode = p_val;
    }

    public void setCalendarDate(String p_val) {

        calendarDefaultDate = p_val;
    }

    public void setCalendarFormat(String p_val) {

        calendarFormat = p_val;
    }

    public void setFormName(String p_val) {

        formName = p_val;
    }

    public void setDistinationVar(String p_val) {

        distinationVar = p_val;
    }

    public void setFirstCall(String p_val) {

        firstCall = p_val;
    }

    public void setSubmitForm(String p_val) {

        submitForm = p_val;
    }
}
