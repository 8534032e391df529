/*
 * Reads a binary Excel workbook (the HSSF format) into the package's WorkBook, Sheet, Row and Cell
 * model. A constructor opens a POIFSFileSystem from a file name or a stream, and getWorkBook then
 * parses that file system into a new WorkBook. Each sheet keeps its name, each row index up to the
 * last one becomes a Row, and each cell becomes a text Cell. The no-argument constructor opens no
 * file system for getWorkBook to use.
 */
package com.cisco.emco.core.utils.excel;

import com.cisco.emco.core.exceptions.EMCOException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelReader
{

	private POIFSFileSystem fs = null;
	private WorkBook l_workbook = null;

	/**
	 * Constructor
	 */
	public ExcelReader()
	{
	}

	/**
	 * Constructor
	 */
	public ExcelReader(String file_name) throws EMCOException
	{
		try
		{
			fs = new POIFSFileSystem(new FileInputStream(file_name));
		} catch (IOException lException)
		{
			throw new EMCOException("Error in ExcelReader", lException);
		}
	}

	/**
	 * Constructor
	 */
	public ExcelReader(InputStream iStream) throws EMCOException
	{
		try
		{
			fs = new POIFSFileSystem(iStream);
		} catch (IOException lException)
		{
			throw new EMCOException("Error in ExcelReader", lException);
		}
	}

	/**
	 * Each call parses fs again and replaces l_workbook, so every call returns a new WorkBook
	 * built from the same source.
	 */
	public WorkBook getWorkBook() throws EMCOException
	{
		createWorkBook();

		return l_workbook;
	}

	private void createWorkBook() throws EMCOException
	{
		HSSFWorkbook wb;
		try
		{
			wb = new HSSFWorkbook(fs);
		} catch (IOException lException)
		{
			throw new EMCOException("Caught IOException trying to create Excel Workbook", lException);
		}

		HSSFSheet hssf_sheet = null;
		HSSFRow hssf_row = null;
		HSSFCell hssf_cell = null;

		l_workbook = new WorkBook();
		Sheet s = null;
		Row r = null;
		Cell c = null;

		for (int i = 0; i < wb.getNumberOfSheets(); i++)
		{
			hssf_sheet = wb.getSheetAt(i);
			s = new Sheet(wb.getSheetName(i));

			// getLastRowNum is the zero-based index of the last row, so the loop uses <= to
			// include that row; rows absent from the file still get an entry, so row positions
			// stay aligned.
			for (int j = 0; j <= hssf_sheet.getLastRowNum(); j++)
			{
				r = new Row();
				hssf_row = hssf_sheet.getRow(j);
				try
				{
					// POI's getLastCellNum is one past the last cell index, hence <; a null cell
					// inside the row is added as an empty Cell, keeping column positions.
					for (int k = 0; k < hssf_row.getLastCellNum(); k++)
					{
						hssf_cell = hssf_row.getCell(new Integer(k).shortValue());
						c = new Cell("");
						try
						{
							// Only string and numeric cells are read; any other type stays an
							// empty cell.
							if (hssf_cell != null && hssf_cell.getCellType() == HSSFCell.CELL_TYPE_STRING)
								c = new Cell(hssf_cell.getStringCellValue());
							// Numbers go through Double.toString, so a cell holding 5 is read as
							// "5.0".
							if (hssf_cell != null && hssf_cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
								c = new Cell(new Double(hssf_cell.getNumericCellValue()).toString());
						} catch (Exception cellEx)
						{
							cellEx.printStackTrace(System.out);
							// An unreadable cell is kept as blank
						}
						r.addCell(c);
					}
				} catch (Exception ex)
				{
					// A missing row is kept as a blank line
					c = new Cell("");
				}
				s.addRow(r);
			}

			l_workbook.addSheet(s);
		}
	}

}
