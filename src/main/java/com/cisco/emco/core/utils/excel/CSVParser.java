package com.cisco.emco.core.utils.excel;

import java.io.Reader;

/**
 * The CSV reader the writer uses: the Ostermiller parser under the project's CSVParse interface.
 */
public class CSVParser extends com.Ostermiller.util.CSVParser implements CSVParse
{
	/**
	 * Constructor
	 */
	public CSVParser(Reader in)
	{
		// The Reader goes to the Ostermiller parser unchanged; this class adds only the CSVParse
		// type.
		super(in);
	}
}
