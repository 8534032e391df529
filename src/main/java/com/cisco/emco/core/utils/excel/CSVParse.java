package com.cisco.emco.core.utils.excel;

import java.io.IOException;

/**
 * Pull-style CSV reader; callers read values or whole lines until null marks the end of input.
 */
public interface CSVParse
{
	/**
	 * Return the next value of the current line. Return <br>null</br>
	 * in case of EOF
	 */
	public String nextValue() throws IOException;

	/**
	 * 
	 * Get the value of last line number
	 * 
	 * @return int
	 */
	public int lastLineNumber();

	/**
	 * 
	 * Returns a String[], representing a line
	 * 
	 * @return String[]
	 */
	public String[] getLine() throws IOException;

	/**
	 * 
	 * Get the value of last line number
	 * 
	 * @return int
	 */
	public int getLastLineNumber();

	/**
	 * Parse all remaining elements and return them in 2d array.
	 */
	public String[][] getAllValues() throws IOException;
}
