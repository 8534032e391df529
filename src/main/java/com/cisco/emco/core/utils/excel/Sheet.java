package com.cisco.emco.core.utils.excel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows in order, plus default and per-column widths where -1 means unset.
 */
public class Sheet
{

	private ArrayList l_rows = null;
	private ArrayList l_headers = null;
	private String name;
	private String headerfont;
	private int column_width = -1;
	private HashMap l_column_widths = null;

	/**
	 * Constructor
	 */
	public Sheet()
	{
		l_rows = new ArrayList();
		l_headers = new ArrayList();
		l_column_widths = new HashMap();
	}

	/**
	 * Constructor
	 */
	public Sheet(String name)
	{
		this();
		setName(name);
	}

	/**
	 * Set the default column width of this Sheet
	 */
	public void setDefaultWidth(int column_width)
	{
		this.column_width = column_width;
	}

	/**
	 * Set the column width of a column in this Sheet, in characters
	 */
	public void setColumnWidth(int column, int column_width)
	{
		// Excel column widths are in 1/256 of a character
		column_width *= 256;
		l_column_widths.put(new Integer(column), new Integer(column_width));
	}

	/**
	 * Set the header font
	 */
	public void setHeaderFont(String headerfont)
	{
		this.headerfont = headerfont;
	}

	/**
	 * Get the header font
	 */
	public String getHeaderFont()
	{
		return headerfont;
	}

	/**
	 * Add a header - this can have more than 1.
	 */
	public void addHeader(String header)
	{
		l_headers.add(header);
	}

	/**
	 * Retrieve the Header arraylist
	 */
	public ArrayList getHeaders()
	{
		return l_headers;
	}

	/**
	 * Set the name of this sheet
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Get the name of this sheet
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Create a new Row
	 */
	public Row addRow()
	{
		Row r = new Row();
		l_rows.add(r);

		return r;
	}

	/**
	 * Add an existing Row
	 */
	public Row addRow(Row r)
	{
		l_rows.add(r);

		return r;
	}

	/**
	 * Retrieve the current row
	 */
	public Row getCurrentRow()
	{
		// Throws when the sheet has no rows yet.
		return (Row) l_rows.get(l_rows.size() - 1);
	}

	/**
	 * Retrieve all of the rows
	 */
	public ArrayList getAllRows()
	{
		return l_rows;
	}

	/**
	 * Retrieve the default column width
	 */
	public int getDefaultWidth()
	{
		return column_width;
	}

	/**
	 * Retrieve the width of a specific column, -1 if none was set
	 */
	public int getColumnWidth(int column)
	{
		Integer width = (Integer) l_column_widths.get(new Integer(column));
		return width == null ? -1 : width.intValue();
	}

	/**
	 * Retrieve the number of columns with a set width
	 */
	public int getColumnWidthCount()
	{
		return l_column_widths.size();
	}

	/**
	 * Retrieve the number of cells in the first row
	 */
	public int getRowCellCount()
	{
		// Throws when the sheet has no rows; the first row's length stands for the whole sheet.
		return ((Row) l_rows.get(0)).getCellCount();
	}

}
