/*
 * Builds an HSSF binary Excel workbook from the package's WorkBook model and writes it to a
 * stream. The model comes from setWorkBook, or from CSV text or a CSV file: each line is read
 * through CSVParser as a String[], and populateWorkBook turns the lines into one sheet named
 * "Sheet1". print hands the stream to printExcel, which first turns each named Style into an HSSF
 * cell style, then copies sheets, column widths, rows and cells, and writes the result. Call
 * setWorkBook or one of the CSV setters before print; otherwise an empty WorkBook with no sheets
 * is written.
 */
package com.cisco.emco.core.utils.excel;

import com.cisco.emco.core.exceptions.EMCOException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

public class ExcelWriter
{
	private WorkBook l_workbook = new WorkBook();
	/**
	 * Style name to the HSSFCellStyle made by populateStyles for the workbook being written;
	 * printExcel looks cell styles up here by name.
	 */
	private HashMap l_styles = new HashMap();

	/**
	 * Constructor
	 */
	public ExcelWriter()
	{
	}

	/**
	 * Set a csv string
	 */
	public void setCSVString(String csvString) throws EMCOException
	{
		populateWorkBook(parseCSVString(csvString));
	}

	/**
	 * Set a .csv file name
	 */
	public void setCSVFileName(String csvFileName) throws EMCOException
	{
		populateWorkBook(parseCSVFile(csvFileName));
	}

	/**
	 * getLine returns one line's values, or null at the end, which ends the loop; the lines are
	 * kept in input order.
	 */
	private ArrayList parseCSVString(String aCSVString) throws EMCOException
	{
		String[] strArray = null;
		Reader lReader = null;
		ArrayList output = new ArrayList();

		lReader = new StringReader(aCSVString);

		CSVParser shredder = new CSVParser(lReader);

		try
		{
			while ((strArray = shredder.getLine()) != null)
			{
				output.add(strArray);
			}
		} catch (IOException lException)
		{
			throw new EMCOException("Caught IOException trying to get line from CSVParser", lException);
		}

		return output;
	}

	/**
	 * The reader is closed in the finally block even when parsing fails; if close also fails, its
	 * EMCOException replaces any exception from parsing.
	 */
	private ArrayList parseCSVFile(String aCSVFilename) throws EMCOException
	{
		String[] strArray = null;
		Reader lReader = null;
		ArrayList output = new ArrayList();

		try
		{
			lReader = new FileReader(aCSVFilename);
		} catch (FileNotFoundException lException)
		{
			throw new EMCOException("Caught FileNotFoundException trying to open CSV File", lException);
		}

		CSVParser shredder = new CSVParser(lReader);

		try
		{
			while ((strArray = shredder.getLine()) != null)
			{
				output.add(strArray);
			}
		} catch (IOException lException)
		{
			throw new EMCOException("Caught IOException trying to get line from CSVParser", lException);
		} finally
		{
			try
			{
				lReader.close();
			} catch (IOException lException)
			{
				throw new EMCOException("Caught IOException trying to close CSV File", lException);
			}
		}

		return output;
	}

	/**
	 * Replaces the current model with one sheet, "Sheet1": one Row per line and one Cell per
	 * value. Lines of different lengths keep their own lengths, so {"a","b"} and {"c"} give rows
	 * of two cells and one cell.
	 */
	private void populateWorkBook(ArrayList allRows)
	{
		l_workbook = new WorkBook();
		String[] strArray = null;
		Sheet s = l_workbook.addSheet("Sheet1");
		Row r = null;

		for (int i = 0; i < allRows.size(); i++)
		{
			r = s.addRow();
			strArray = (String[]) allRows.get(i);

			for (int j = 0; j < strArray.length; j++)
			{
				r.addCell(strArray[j]);
			}
		}
	}

	/**
	 * Set the workbook
	 */
	public void setWorkBook(WorkBook l_workbook)
	{
		this.l_workbook = l_workbook;
	}

	/**
	 * A null workbook is only possible after setWorkBook(null).
	 */
	public void print(OutputStream os) throws EMCOException
	{
		if (l_workbook != null)
		{
			printExcel(os);
		} else
		{
			throw new EMCOException("The Workbook is empty");
		}
	}

	/**
	 * A ServletOutputStream is also an OutputStream, and this overload writes it the same way.
	 */
	public void print(ServletOutputStream sos) throws EMCOException
	{
		if (l_workbook != null)
		{
			printExcel(sos);
		} else
		{
			throw new EMCOException("The Workbook is empty");
		}
	}

	/**
	 * Replaces the model with one sheet "Test1" holding a single row of four cells, "1" to "4".
	 */
	public void doTest()
	{
		l_workbook = new WorkBook();
		Sheet s = l_workbook.addSheet("Test1");
		Row r = s.addRow();
		r.addCell("1");
		r.addCell("2");
		r.addCell("3");
		r.addCell("4");
	}

	private void printExcel(OutputStream out) throws EMCOException
	{
		HSSFWorkbook wb = new HSSFWorkbook();

		Cell c = null;
		ArrayList l_sheets = l_workbook.getAllSheets();
		// Styles must be built before the cell loop, which looks them up in l_styles.
		populateStyles(l_workbook, wb);

		if (l_sheets == null)
		{
			l_sheets = new ArrayList();
		}

		for (int i = 0; i < l_sheets.size(); i++)
		{

			Sheet s = (Sheet) l_sheets.get(i);
			HSSFSheet hssf_sheet = wb.createSheet(s.getName());

			// -1 is Sheet's value for a default width that was never set.
			if (s.getDefaultWidth() != -1)
			{
				hssf_sheet.setDefaultColumnWidth(new Integer(s.getDefaultWidth()).shortValue());
			}

			if (s.getColumnWidthCount() > 0)
			{
				// Widths are applied only to column indexes below the cell count of the first row.
				// A sheet that has widths but no rows makes getRowCellCount throw.
				for (int column_id = 0; column_id < s.getRowCellCount(); column_id++)
				{
					if (s.getColumnWidth(column_id) != -1)
					{
						// Sheet already multiplied the width by 256, so 20 characters arrive as
						// 5120. A width of 128 characters or more (32768 or above) does not fit in
						// a short.
						hssf_sheet.setColumnWidth(
							new Integer(column_id).shortValue(),
							new Integer(s.getColumnWidth(column_id)).shortValue());
					}
				}
			}

			ArrayList l_rows = s.getAllRows();
			if (l_rows == null)
			{
				l_rows = new ArrayList();
			}

			for (int j = 0; j < l_rows.size(); j++)
			{

				Row r = (Row) l_rows.get(j);
				HSSFRow hssf_row = hssf_sheet.createRow(new Integer(j).shortValue());

				ArrayList l_cells = r.getAllCells();
				if (l_cells == null)
				{
					l_cells = new ArrayList();
				}

				for (int k = 0; k < l_cells.size(); k++)
				{
					c = (Cell) l_cells.get(k);
					HSSFCell hssf_cell = hssf_row.createCell(new Integer(k).shortValue());
					// Every cell is written as a string, so numeric text such as "5.0" stays text
					// in the output.
					hssf_cell.setCellValue(c.getName());

					if (c.getStyle() != null)
					{
						// A style name with no entry in l_styles gives a null style.
						hssf_cell.setCellStyle((HSSFCellStyle) l_styles.get(c.getStyle()));
					}

				}
			}
		}

		try
		{
			wb.write(out);
		} catch (IOException lException)
		{
			throw new EMCOException("Caught IOException trying to write Excel workbook output");
		}
	}

	/**
	 * Creates a font and a cell style for each named Style. The font size string is parsed with
	 * new Integer, so a size that is not a number throws NumberFormatException. A colour name is
	 * resolved by loading the nested class "HSSFColor$" plus the upper-cased name, so "red" loads
	 * HSSFColor$RED, and its getIndex is used.
	 */
	private void populateStyles(WorkBook lWorkBook, HSSFWorkbook wb) throws EMCOException
	{
		HSSFCellStyle hssf_cellstyle = null;
		HSSFFont hssf_font = null;

		Style lStyle = null;
		String styleName = null;

		ClassLoader lClassLoader = this.getClass().getClassLoader();
		HSSFColor colorClass = null;
		// colorCode keeps its value across styles and across the foreground and background
		// lookups.
		short colorCode = 8;

		HashMap allStyles = lWorkBook.getAllStyles();
		Iterator i = allStyles.keySet().iterator();

		while (i.hasNext())
		{
			styleName = (String) i.next();
			lStyle = (Style) allStyles.get(styleName);

			hssf_font = wb.createFont();
			hssf_cellstyle = wb.createCellStyle();

			hssf_font.setFontHeightInPoints(new Integer(lStyle.getFontSize()).shortValue());
			hssf_font.setFontName(lStyle.getFont());
			if (lStyle.getIsItalic() == true)
			{
				hssf_font.setItalic(true);
			}
			if (lStyle.getIsBold() == true)
			{
				hssf_font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			}

			// A failed foreground lookup is only printed, so the font gets whatever colorCode last
			// held. A failed background lookup below throws EMCOException.
			if (lStyle.getForegroundColor() != null)
			{
				try
				{
					colorClass =
						(HSSFColor) lClassLoader
							.loadClass(
								"org.apache.poi.hssf.util.HSSFColor$" + lStyle.getForegroundColor().toUpperCase())
							.newInstance();
					colorCode = colorClass.getIndex();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				hssf_font.setColor(colorCode);
			}

			if (lStyle.getBackgroundColor() != null)
			{
				try
				{
					colorClass =
						(HSSFColor) lClassLoader
							.loadClass(
								"org.apache.poi.hssf.util.HSSFColor$" + lStyle.getBackgroundColor().toUpperCase())
							.newInstance();
					colorCode = colorClass.getIndex();
				} catch (IllegalAccessException lException)
				{
					throw new EMCOException("Caught IllegalAccessException trying to load HSSFColor class", lException);
				} catch (ClassNotFoundException lException)
				{
					throw new EMCOException("Caught ClassNotFoundException trying to load HSSFColor class", lException);
				} catch (InstantiationException lException)
				{
					throw new EMCOException("Caught InstantiationException trying to load HSSFColor class", lException);
				}

				// With a SOLID_FOREGROUND fill, the cell background is painted in the fill
				// foreground colour, so the background colour is set there.
				hssf_cellstyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				hssf_cellstyle.setFillForegroundColor(colorCode);
			}

			hssf_cellstyle.setFont(hssf_font);
			l_styles.put(styleName, hssf_cellstyle);
		}
	}

}
