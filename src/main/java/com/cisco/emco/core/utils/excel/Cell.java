package com.cisco.emco.core.utils.excel;

/**
 * One cell of a Row: its text and the name of its Style, if any.
 */
public class Cell
{
	private String name = null;
	/**
	 * Stays null until setStyle is called, and getStyle returns null for a cell without a style.
	 */
	private String l_style = null;

	/**
	 * Constructor
	 */
	public Cell(String name)
	{
		this.name = name;
	}

	/**
	 * Get the text of this cell
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Set the style
	 */
	public void setStyle(String l_style)
	{
		this.l_style = l_style;
	}

	/**
	 * Return the style
	 */
	public String getStyle()
	{
		return l_style;
	}

}
