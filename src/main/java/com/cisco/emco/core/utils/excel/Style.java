package com.cisco.emco.core.utils.excel;

/**
 * Named cell look; colors are color names resolved when the workbook is written.
 */
public class Style
{
	private String name;
	private String foregroundcolor = "BLACK";
	private String backgroundcolor = "WHITE";
	private String font = "Arial";
	/**
	 * Kept as text; the writer parses it as an integer, so a non-numeric size fails there.
	 */
	private String fontsize = "10";

	private boolean isBold = false;
	private boolean isItalic = false;

	private boolean hasStyle = false;

	/**
	 * Constructor
	 */
	public Style()
	{
		// An unnamed style gets an empty name rather than null.
		name = new String();
	}

	/**
	 * Constructor
	 */
	public Style(String name)
	{
		this.setName(name);
	}

	/**
	 * Set the name of this style
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Get the name of this style
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Set the foreground color of this style
	 */
	public void setForegroundColor(String foregroundcolor)
	{
		this.foregroundcolor = foregroundcolor;
	}

	/**
	 * Get the foreground color of this style
	 */
	public String getForegroundColor()
	{
		return foregroundcolor;
	}

	/**
	 * Set the background color of this style
	 */
	public void setBackgroundColor(String backgroundcolor)
	{
		this.backgroundcolor = backgroundcolor;
	}

	/**
	 * Get the background color of this style
	 */
	public String getBackgroundColor()
	{
		return backgroundcolor;
	}

	/**
	 * Set the font of this style
	 */
	public void setFont(String font)
	{
		this.font = font;
	}

	/**
	 * Get the font of this style
	 */
	public String getFont()
	{
		return font;
	}

	/**
	 * Set the font size of this style
	 */
	public void setFontSize(String fontsize)
	{
		this.fontsize = fontsize;
	}

	/**
	 * Get the font size of this style
	 */
	public String getFontSize()
	{
		return fontsize;
	}

	/**
	 * Set isBold of this style
	 */
	public void setIsBold(boolean isBold)
	{
		this.isBold = isBold;
	}

	/**
	 * Get isBold of this style
	 */
	public boolean getIsBold()
	{
		return isBold;
	}

	/**
	 * Set isItalic of this style
	 */
	public void setIsItalic(boolean isItalic)
	{
		this.isItalic = isItalic;
	}

	/**
	 * Get isItalic of this style
	 */
	public boolean getIsItalic()
	{
		return isItalic;
	}

	/**
	 * Set hasStyle of this style
	 */
	public void setHasStyle(boolean hasStyle)
	{
		this.hasStyle = hasStyle;
	}

	/**
	 * Get the hasStyle of this style
	 */
	public boolean getHasStyle()
	{
		return hasStyle;
	}

}
