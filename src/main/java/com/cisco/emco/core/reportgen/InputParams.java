/*
 * Collects report parameters from an HTTP request and turns placeholder tokens in a report query
 * into JDBC bind markers. The constructor copies the first value of each request parameter named
 * in `strVal` into the `strin` slot of the same index. `getParamsandReplace` then finds the
 * placeholder at that index of `aVal` in the query and records the value in `bindValues`.
 * `bindParams` sets those values on the prepared statement, so it must follow
 * `getParamsandReplace` on the same instance.
 */
package com.cisco.emco.core.reportgen;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

class InputParams {

  /**
   * Parallel to `strVal` and `strin`: the placeholder at index n is filled from the request
   * parameter at index n.
   */
  private String[] aVal = {
      "VARX1", "VARX2", "VARX3", "VARX4",
      "VARX5", "VARX6", "VARX7", "VARX8",
      "VARX9", "VARY1", "VARY2", "VARY3",
      "VARY4", "VARY5", "VARY6", "VARY7",
      "VARY8", "VARY9", "LOGINVENDORID"};

  private String[] strVal =  {
      "sVARX1", "sVARX2", "sVARX3","sVARX4",
      "sVARX5", "sVARX6", "sVARX7", "sVARX8",
      "sVARX9", "sVARY1", "sVARY2", "sVARY3",
      "sVARY4", "sVARY5", "sVARY6", "sVARY7",
      "sVARY8", "sVARY9", "sLOGINVID"};

  private String[] strin = new String[strVal.length];

  private Vector bindValues = new Vector();

  InputParams(HttpServletRequest req) {

    String[] str = null;

    for (int n = 0; n < this.strVal.length; n++) {
      try {
        // When a parameter is repeated, only its first value is used.
        str = req.getParameterValues(this.strVal[n]);
        if (str != null) {
          this.strin[n] = str[0];
        }else{
	   this.strin[n] = null;
	}
      }
      catch (NullPointerException ex) {
        System.err.println(ex.toString());
      }
    }
  }

  /**
   * Sets every slot whose request parameter name equals `paramName`.
   */
  private void setParamValue(String paramName, String paramValue) {
    for (int n = 0; n < this.strVal.length; n++) {
      if (this.strVal[n].equals(paramName)) {
        this.strin[n] = paramValue;
      }
    }
  }


  /**
   * Each placeholder that has a value becomes a bind marker, inside a quoted literal joined to
   * its text with ||; bindParams then binds the values in the order they stand in the query.
   */
  String getParamsandReplace(String inReportQuery) {
    StringBuffer ReportQuery = new StringBuffer();
    boolean inLiteral = false;
    this.bindValues = new Vector();
    for (int pos = 0; pos < inReportQuery.length(); pos++) {
      // Only placeholders with a value are matched; the others stay as text. For example, with
      // `sVARX1` = "ACME", "v = VARX1" becomes "v = ?" and "'%VARX1%'" becomes "'%' || ? || '%'",
      // each adding "ACME" to `bindValues`.
      int cnt = this.aVal.length - 1;
      while (cnt >= 0 && (this.strin[cnt] == null || !inReportQuery.startsWith(this.aVal[cnt], pos))) cnt--;
      if (cnt < 0) {
        // Every quote flips the literal state, so a doubled quote flips it twice and leaves it as
        // it was.
        if (inReportQuery.charAt(pos) == '\'') inLiteral = !inLiteral;
        ReportQuery.append(inReportQuery.charAt(pos));
      } else {
        ReportQuery.append(inLiteral ? "' || ? || '" : "?");
        this.bindValues.addElement(this.strin[cnt]);
        // Skips the rest of the placeholder; the loop's own increment passes its last character.
        pos += this.aVal[cnt].length() - 1;
      }
    }
    return ReportQuery.toString();
  }

  void bindParams(PreparedStatement stmt) throws SQLException {
    for (int n = 0; n < this.bindValues.size(); n++) {
      // JDBC parameter indexes start at 1.
      stmt.setString(n + 1, (String) this.bindValues.elementAt(n));
    }
  }

  /**
   * Replaces each non-overlapping occurrence from left to right without rescanning the inserted
   * text; for example, ("a-b-c", "-", "+") gives "a+b+c". The source is returned unchanged when
   * `OrigStr` is empty or equals `ReplStr`.
   */
  String findNreplace(String SourceStr,
                      String OrigStr,
                      String ReplStr) {
    String Remaining = new String(SourceStr);
    String FinalString = new String();

    if (SourceStr == null || OrigStr == null || ReplStr == null ||
        OrigStr.equals(ReplStr) ||
        OrigStr.equals("")) return SourceStr;

    try {
      while (Remaining.indexOf(OrigStr)!= -1) {
        FinalString = FinalString.concat(Remaining.substring(0, Remaining.indexOf(OrigStr))).concat(ReplStr);
        Remaining = Remaining.substring(Remaining.indexOf(OrigStr) + OrigStr.length(),Remaining.length());
      }
      FinalString = FinalString.concat(Remaining);
    }
    catch (Exception excp) {
       System.err.println("Exception in findnReplace" + excp.toString() );
    }
    return FinalString;
  }
}
