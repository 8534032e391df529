/*
 * Holds the in-memory workbook: an ordered list of sheets and a map from style names to Style
 * objects. ExcelReader builds this model and ExcelWriter turns it into a binary Excel file.
 * printAsHtml writes each sheet to a servlet stream as a bordered HTML table, with the sheet name
 * and each cell's text passed through escapeHtml.
 */
package com.cisco.emco.core.utils.excel;

import com.cisco.emco.core.exceptions.EMCOException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletOutputStream;

public class WorkBook
{

	private ArrayList l_sheets = null;
	private HashMap l_styles = null;

	/**
	 * Constructor
	 */
	public WorkBook()
	{
		l_sheets = new ArrayList();
		l_styles = new HashMap();
	}

	/**
	 * Create a new Sheet
	 */
	public Sheet addSheet(String name)
	{
		Sheet s = new Sheet(name);
		l_sheets.add(s);

		return s;
	}

	/**
	 * Add an existing Sheet
	 */
	public Sheet addSheet(Sheet s)
	{
		l_sheets.add(s);

		return s;
	}

	/**
	 * Retrieve the current sheet
	 */
	public Sheet getCurrentSheet()
	{
		// The current sheet is the last one added; with no sheets, the list's get throws
		// IndexOutOfBoundsException.
		return (Sheet) l_sheets.get(l_sheets.size() - 1);
	}

	/**
	 * Retrieve all of the sheets
	 */
	public ArrayList getAllSheets()
	{
		// Returns the list itself, not a copy, so changes the caller makes to it change this
		// workbook.
		return l_sheets;
	}

	/**
	 * Add a style
	 */
	public void addStyle(String sName, Style sObject)
	{
		// Adding a second style under the same name replaces the first.
		l_styles.put(sName, sObject);
	}

	/**
	 * Retrieve a style
	 */
	public Style getStyle(String sName)
	{
		return (Style) l_styles.get(sName);
	}

	/**
	 * Retrieve all of the styles
	 */
	public HashMap getAllStyles()
	{
		return l_styles;
	}

	/**
	 * Print the workbook as HTML tables
	 */
	public void printAsHtml(ServletOutputStream sos) throws EMCOException
	{
		ArrayList l_sheets = this.getAllSheets();

		if (l_sheets == null)
		{
			l_sheets = new ArrayList();
		}

		try
		{

			for (int i = 0; i < l_sheets.size(); i++)
			{

				Sheet s = (Sheet) l_sheets.get(i);
				sos.println("<br>" + "Sheet Name: " + escapeHtml(s.getName()) + "<br>");
				sos.println("<table border=1>");

				ArrayList l_rows = s.getAllRows();
				if (l_rows == null)
				{
					l_rows = new ArrayList();
				}

				for (int j = 0; j < l_rows.size(); j++)
				{

					Row r = (Row) l_rows.get(j);
					sos.println("<tr>");

					ArrayList l_cells = r.getAllCells();
					if (l_cells == null)
					{
						l_cells = new ArrayList();
					}

					for (int k = 0; k < l_cells.size(); k++)
					{

						Cell c = (Cell) l_cells.get(k);
						sos.println("<td>");
						try
						{
							sos.println(escapeHtml(c.getName()));
						} catch (Exception weirde)
						{
							// A null cell makes this throw; report it and go on
							System.out.println("ROW: " + j + " : Cell: " + k);
							weirde.printStackTrace();
						}
						sos.println("</td>");

					}
					sos.println("</tr>");
				}
				sos.println("</table>");
			}

		} catch (IOException lException)
		{
			throw new EMCOException("Caught IOException trying to print Excel Workbook as HTML", lException);
		}

	}

	/**
	 * Escape HTML special characters; null stays null
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return null;
		}
		// Each special character becomes an entity and every other character is copied unchanged,
		// so a<b&'c' becomes a&lt;b&amp;&#39;c&#39;.
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			switch (ch)
			{
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '&':
					escaped.append("&amp;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&#39;");
					break;
				default:
					escaped.append(ch);
			}
		}
		return escaped.toString();
	}
}
