/*
 * Renders a date-picker popup page as a ServletModule: process writes the HTML head, month and
 * year selectors, a 7-by-7 grid of buttons, and a script built by getJavaScript that fills the
 * grid and copies a clicked day back into the window that opened the popup. setParams must run
 * first, since process and getJavaScript read the writer, form-data table and properties it
 * stores. The form data supplies the request (for the context path), the target form and field
 * names, and an optional prevDate that sets the month first shown. The properties only decide
 * whether the stylesheet link is written.
 */
package com.cisco.emco.core.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class CalendarModule implements ServletModule {
	//  PrintWriter  for writing content to the http response
	private PrintWriter out; 
	// Hashtable of form data.  Should contain, at minimum, form and field.
	private Hashtable htFormData;
	// Optional initial properties.  Currently defined: stylesheet
	private Properties properties;
	
	/**
	 * @param   pwOut  PrintWriter for writing content to the http response
	 * @param   htForms Hashtable of form data.  Should contain, at minimum, form and field.
	 * @param   props Optional initial properties.  Currently defined: stylesheet
	 * @throws  java.io.IOException
	 */
	public void setParams(PrintWriter pwOut, Hashtable htForms, Properties props) throws IOException {
		this.out = pwOut;
		this.htFormData = htForms;
		this.properties = props;
	}
	 
	/**
	 * Displays a simple calendar used as a popup selection mechanism for selecting
	 * a date
	 * @throws  java.io.IOException
	 */
	public void process() throws IOException {
		String contextPath = ""; // default to servlet context.
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy");
		Calendar calendar = GregorianCalendar.getInstance();  
		
		// Formatting with the "yyyy" pattern and parsing back gives the current year in the
		// default time zone as an int; it anchors the year list below.
		int year = Integer.parseInt(sdf.format(calendar.getTime()));  
		
		// Get the servlet context from the passed in formdata, if it exists.
		// If not set to "", which would make the servlet container get
		// the resource for the servlet dir, not necessarily the app.
		if (htFormData != null){
			if (htFormData.get("request") != null){
				HttpServletRequest req = (HttpServletRequest)htFormData.get("request");  
				contextPath = req.getContextPath();
			}
			else {
				// These messages go to standard output; the page still renders, and the stylesheet
				// href then starts at the server root.
				System.out.println("CalendarModule.process(): Unable to retrieve HttpServletRequest as 'request' from htFormData hashtable");
				System.out.println("CalendarModule.process(): Using empty string as app context.  CSS file may not be found");
			}
		}
		else {
			System.out.println("CalendarModule.process(): htFormData was null.  Unable to retrieve HttpServletRequest as 'request' from htFormData hashtable");
			System.out.println("CalendarModule.process(): Using empty string as app context.  CSS file may not be found");
		}
	
		out.println("<html>");
		out.println("<head>");
		// properties is dereferenced without a check, so setParams must have passed a non-null
		// Properties. Only the presence of the key matters; its value is never read, and the href
		// is always contextPath plus the fixed Popup.css path.
		if (properties.get("stylesheet") != null){           
			out.println(new StringBuffer("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"").append(contextPath).append("/css/emco/coreservices/Popup.css\">").toString());
		}
		else {
			System.out.println("CalendarModule.process(): property 'stylesheet' was not present.  Not including default Popup stylesheet.");
		}
		out.println("  <title>Select Date</title>");
		out.println(getJavaScript()); 
		out.println("</head>");
		// displayCalendar(1) on load moves both selectors to the starting date; the selectors'
		// change handlers pass 0 so the user's choice is kept.
		out.println("<body class=\"popup_body\" onload=\"displayCalendar(1)\">");
		 

		// Option order must match JavaScript month numbering, since the script uses selectedIndex
		// 0 to 11 directly as the Date month; the script reads the option text, not the value.
		out.println("<form name=\"calControl\"><center>Month:&nbsp;<select onChange=\"displayCalendar(0)\" name=\"month\">\n" +
		"    <option value=\"JAN\">Jan\n" +
		"    <option value=\"FEB\">Feb\n" +
		"    <option value=\"MAR\">Mar\n" +
		"    <option value=\"APR\">Apr\n" +
		"    <option value=\"MAY\">May\n" +
		"    <option value=\"JUN\">Jun\n" +
		"    <option value=\"JUL\">Jul\n" +
		"    <option value=\"AUG\">Aug\n" +
		"    <option value=\"SEP\">Sep\n" +
		"    <option value=\"OCT\">Oct\n" +
		"    <option value=\"NOV\">Nov\n" +
		"    <option value=\"DEC\">Dec\n" +
		"</select>"); 

		out.println("Year:&nbsp;<select onChange=\"displayCalendar(0)\" name=\"year\">\n");
 
		// Offer years from 16 years back up to 9 years forward
		for (int i = year - 16; i < year + 10; i++) { 
			out.println(new StringBuffer("<option value=").append(i).append(">").append(i).append("\n").toString());
		} 

		out.println("</select></center></form>");
		out.println(""); 

		out.println("<form name=\"calButtons\"><center>");  

		// 7 rows of 7 buttons: a header row of weekday labels followed by the day cells
		for (int i = 0; i < 7 * 7; i++) { 
			// Buttons but0 to but48 start blank; the script relabels them by position in the
			// form's elements, so this count of 49 must match the script's loops up to 49.
			out.println(new StringBuffer("<input type=button name=but").append(i).append(" value=\"")
				.append("     \" onClick=\"handleSelection(this.value)\">").toString());
			if ((i + 1) % 7 == 0) 
				out.println("<br>");
		}
		out.println("</form></center>");
 
		out.println("</body>");
		out.println("</html>");
	}
 
	/**
	 * Gets JavaScript components for the calendar
	 */
	private String getJavaScript() {
		StringBuffer js = new StringBuffer(1024);
 
		js.append("<script language=\"JavaScript\">\n");
		js.append("<!--\n\n");
		js.append("// Set to 1 to return 2 digit years\n");
		js.append("var useTwoDigitOracleYear = 0;\n");
		js.append("\n");
		js.append("function handleSelection(day) { \n");
		// Label and blank buttons fail parseFloat and are ignored; day 5 with month Mar is padded
		// to give "05-MAR-" followed by the year text.
		js.append("   if (isNaN(parseFloat(day))) return;"); 
		js.append("   if (day > 0 && day < 10) day = \"0\" + day;\n");
		js.append("   if (window.opener == null) \n");
		js.append(" window.close();\n");
		js.append("   else {\n");
		js.append("        var szYearString = getYearString();\n");
		js.append("\n");
		// With the flag set, substring(2,4) keeps the last two digits of the four-digit year text.
		js.append("        if (useTwoDigitOracleYear == 1) {\n");
		js.append("           szYearString = szYearString.substring(2,4);\n");
		js.append("        }\n");
		js.append("     \n");  
		js.append(" var szOracleDateString \n");
		js.append("           = day + '-' + getMonthString().toUpperCase() + '-' + szYearString;\n");  
		// Form and field names pass through jsString, so document[...][...] receives quoted
		// literals; a missing entry becomes the literal 'null'.
		js.append(new StringBuffer("        window.opener.document[").append(jsString((String)htFormData.get("form"))).append("][").append(jsString((String)htFormData.get("field"))).append("].value = szOracleDateString;\n").toString());
		js.append("\n");
		js.append(new StringBuffer("        window.opener.document[").append(jsString((String)htFormData.get("form"))).append("][").append(jsString((String)htFormData.get("field"))).append("].focus();\n").toString()); 
		js.append("        window.close();\n");
		js.append("   }\n");
		js.append(" \n");
		js.append("}\n");
		js.append("\n");
		js.append("function getYearString() {\n");
		js.append("   var ind = document.calControl.year.selectedIndex; \n");
		js.append("   return document.calControl.year.options[ind].text;\n");
		js.append("}\n");
		js.append("\n");
		js.append("function getYear() {\n");
		js.append("   return document.calControl.year.selectedIndex \n");
		js.append("   + parseInt(document.calControl.year.options[0].text);\n");
		js.append("}\n");
		js.append("\n");
		js.append("function getMonthString() {\n");
		js.append("   return document.calControl.month.options[document.calControl.month.selectedIndex].text;\n");
		js.append("}\n");
		js.append("\n");
		js.append("\n");                                     
		js.append("function displayCalendar(init) {       \n");
		js.append("   var i;\n");  
		try {
			// A stored date in dd-MMM-yyyy form, the shape handleSelection writes, is reparsed and
			// rewritten as "MMM dd, yyyy" so the browser's Date constructor can read it; without
			// one the script starts at the client's current date.
			String prevDate = (String)htFormData.get("prevDate");
			// If undefined in the client JS, time passed from the server comes back as the 
			// string "undefined".
			if (prevDate == null){
				prevDate = "";
			}
			else
			if (prevDate.equals("undefined")){
				prevDate = "";
			}
			if (!prevDate.equals("")){ 
				SimpleDateFormat  df1 = new SimpleDateFormat("dd-MMM-yyyy");
				SimpleDateFormat  df2 = new SimpleDateFormat("MMM dd, yyyy");
			    Date date1 = df1.parse(prevDate);
			    String preDay = df2.format(date1);
				js.append(new StringBuffer("   var now = new Date('").append(preDay).append("');\n").toString());
			}
			else {
				js.append("   var now = new Date();\n"); 
			}
		} catch (Exception e){
			// On a parse failure the calendar opens at today's date.
			System.out.println(new StringBuffer("Exception in Calendar : ").append(e).toString());
			js.append("   var now = new Date();\n");
		}
		// getYear can report years counted from 1900, so values under 1000 are shifted back to
		// four digits.
		js.append("   var nowYear = now.getYear();\n");
		js.append("   if (nowYear < 1000)\n");
		js.append("      nowYear += 1900;\n");
		js.append("   var nowMonth = now.getMonth();\n");
		js.append("   var nowDay   = now.getDate();\n");
		js.append("\n");
		js.append("   // on open of document\n");
		js.append("   if (init==1)  {\n");
		js.append("       document.calControl.month.selectedIndex=nowMonth;\n");
		js.append("       document.calControl.year.selectedIndex \n");
		js.append("     = nowYear - parseInt(document.calControl.year.options[0].text);\n");
		js.append("   }\n");
		js.append("   \n");  
		js.append("   var month=document.calControl.month.selectedIndex\n");
		js.append("   var year= getYear();\n");
		js.append("\n"); 
		// getDaysInMonth expects months 1 to 12, hence the +1 on the zero-based index.
		js.append("   var days=getDaysInMonth(month+1,year);\n");
		js.append("\n");
		js.append("   var firstOfMonth = new Date (year, month, 1);\n");
		js.append("\n");

		// Use 7 as the offset so that the first row of buttons holds the
		// day-of-week labels.
		js.append("   var startingPos=firstOfMonth.getDay()+7;\n");
		js.append("\n");
		js.append("   days+=startingPos;\n");
		js.append("\n");
		js.append("   // label days of week\n");
		js.append("   i=0;\n");
		js.append("   document.calButtons.elements[i++].value = \" S \";\n");
		js.append("   document.calButtons.elements[i++].value = \" M \";\n");
		js.append("   document.calButtons.elements[i++].value = \" T \";\n");
		js.append("   document.calButtons.elements[i++].value = \" W \";\n");
		js.append("   document.calButtons.elements[i++].value = \" T \";\n");
		js.append("   document.calButtons.elements[i++].value = \" F \";\n");
		js.append("   document.calButtons.elements[i++].value = \" S \";\n");
		js.append("\n");
		js.append("   // blank out non date buttons\n");
		js.append("   for (i=7; i<startingPos; i++) \n");
		js.append("        document.calButtons.elements[i].value = \"   \";\n");
		js.append("\n");
		js.append("   for (i=startingPos; i<days; i++)  \n");
		js.append("        document.calButtons.elements[i].value = i-startingPos+1;\n");
		js.append("\n");
		// nowDay comes from the starting date, not the shown month, so after a selector change
		// focus lands on that same day number in the new month; the index is at most 12 plus 31.
		js.append("   document.calButtons.elements[nowDay+startingPos-1].focus();\n");
		js.append("  \n");
		js.append("   // blank out rest of non date buttons\n");
		js.append("   for (i=days; i<49; i++)  \n");
		js.append("      document.calButtons.elements[i].value = \"   \";\n");
		js.append("}\n");
		js.append("\n");
		js.append("function leapYear (Year) {\n");
		// Divisible by 4 but not by 100, or divisible by 400: 1900 gives 0, 2000 gives 1.
		js.append("        if (((Year % 4)==0) && ((Year % 100)!=0) || ((Year % 400)==0))\n");
		js.append("                return (1);\n");
		js.append("        else\n");
		js.append("                return (0);\n");
		js.append("}\n");
		js.append("\n");
		js.append("function getDaysInMonth(month,year)  {\n");
		js.append("   var days;\n");
		js.append("   if (month==1 || month==3 || month==5 || month==7 || month==8 ||\n");
		js.append("      month==10 || month==12)  days=31;\n");
		js.append("   else if (month==4 || month==6 || month==9 || month==11) days=30;\n");
		js.append("   else if (month==2)  {\n");
		js.append("      if (leapYear (year)==1)  days=29;\n");
		js.append("      else days=28;\n");
		js.append("   }\n");
		js.append("        return (days);\n");
		js.append("}\n");
		js.append("\n");
		// When an opener exists, focus returns to the target field before the popup closes without
		// writing a value.
		js.append("function doClose() {\n");
		js.append("   if (window.opener != null)\n");
		js.append(new StringBuffer("        window.opener.document[").append(jsString((String)htFormData.get("form"))).append("][").append(jsString((String)htFormData.get("field"))).append("].focus();\n").toString());
		js.append("   window.close();\n");
		js.append("}\n");
		js.append("\n");
		js.append("// -->\n");
		js.append("\n");
		js.append("</SCRIPT>\n");

		return js.toString();
	}

	/**
	 * Returns the given value as a quoted JavaScript string literal.
	 */
	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
				sb.append(c);
			}
			else {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}
}
