package com.cisco.emco.core.utils.excel;

import java.util.ArrayList;

/**
 * Ordered list of cells with an optional style that new cells inherit.
 */
public class Row
{
	private ArrayList l_cells = null;
	private String l_style = null;

	/**
	 * Constructor
	 */
	public Row()
	{
		l_cells = new ArrayList();
	}

	/**
	 * Add an existing Cell
	 */
	public Cell addCell(Cell c)
	{
		// The row style overrides any style the cell already had.
		if (this.getStyle() != null)
		{
			c.setStyle(this.getStyle());
		}

		l_cells.add(c);

		return c;
	}

	/**
	 * Create a new Cell
	 */
	public Cell addCell(String name)
	{
		Cell c = new Cell(name);

		if (this.getStyle() != null)
		{
			c.setStyle(this.getStyle());
		}

		l_cells.add(c);

		return c;
	}

	/**
	 * Retrieve the current cell
	 */
	public Cell getCurrentCell()
	{
		// Throws when the row has no cells yet.
		return (Cell) l_cells.get(l_cells.size() - 1);
	}

	/**
	 * Retrieve all of the cells in this row
	 */
	public ArrayList getAllCells()
	{
		return l_cells;
	}

	/**
	 * Retrieve the number of cells for this row
	 */
	public int getCellCount()
	{
		return l_cells.size();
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
