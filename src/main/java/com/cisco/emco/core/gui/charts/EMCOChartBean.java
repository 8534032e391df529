/*
 * Serializable holder for a chart's settings and data: size, type, title, axis labels, image type,
 * 3D and value-label flags, label angle, decimal counts, font, colours, sample values and labels.
 * The accessors only store values and return them, so callers set what they need and read it back.
 * The addOverlay methods are the exception: they build an objectplanet LineChart immediately and
 * keep it for getOverlayChart. toString and toXml write out only the scalar display settings, not
 * the arrays, font or colours.
 */
package com.cisco.emco.core.gui.charts;

import com.objectplanet.chart.Chart;
import com.objectplanet.chart.LineChart;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class EMCOChartBean implements Serializable {
	/**
	 * Chart type codes; setChartType accepts only these four values.
	 */
	public static final int BAR = 1;
	public static final int PIE = 2;
	public static final int LINE = 3;
	public static final int STACK_BAR = 4;

	/**
	 * Image format codes held as ints, whereas the bean's own image type is kept as a string such
	 * as "gif".
	 */
	public static final int GIF = 101;
	public static final int JPG = 102;

	/**
	 * Marker values lie far below any expected data so they cannot be mistaken for real samples;
	 * EMCOChartServlet leaves such samples out of the chart.
	 */
	public static final int EMPTY_VALUE = -999999;
	public static final int INVALID_VALUE = -999998;

	private int 	m_iWidth;
	private int 	m_iHeight;
	private int 	m_iChartType;
 	private String 	m_sTitle;
	private String 	m_sXaxisLabel;
	private String 	m_sYaxisLabel;
	private String 	m_sImgType;
	private boolean m_bMode3DOn;
	private boolean m_bValueLabelsOn;
	private int		m_iLabelAngle;
	/**
	 * These three counts are not set by either constructor, so they stay 0 until their setters are
	 * called.
	 */
	private int		m_iRangeDecimalCount;
	private int		m_iSampleDecimalCount;
	private int		m_iMaxValueLineCount;
	private Font	m_LabelFont;
	private Color	m_BgColor;

    /**
     * Overlay chart; null until an addOverlay call builds it.
     */
    private Chart 		m_oChart;
	private double[][] 	m_arrValues;
	private String[] 	m_arrLabels;
	private String[] 	m_arrLegendLabels;
	private Color[] 	m_sampleColors;

	/**
	 * Defaults to a 500 by 300 bar chart with gif images, value labels on, label angle 270 and an
	 * 8-point plain monospaced label font. The background colour and data arrays stay null.
	 */
	public EMCOChartBean() {
		super();
		
		// Provide the default values for the parameter 
		m_iWidth 				= 500;
		m_iHeight   			= 300;
		m_iChartType 			= BAR;
		m_sTitle 				= "";
        m_sXaxisLabel           = "";
        m_sYaxisLabel           = "";
        m_sImgType 				= "gif";
        m_bMode3DOn				= false;
        m_bValueLabelsOn		= true;
        m_iLabelAngle			= 270;

 		m_LabelFont				= new Font("Monospaced", Font.PLAIN, 8);
	}


	/**
	 * The chart type is stored without the check that setChartType makes, and the label font stays
	 * null rather than taking the default font.
	 */
	public EMCOChartBean(int Width, 
					  	 int	 Height,
				         int	 ChartType,
				         String  Title,
						 String  XaxisLabel,	
						 String  YaxisLabel,	
						 String  ImgType,
						 boolean Mode3DOn,
						 boolean ValueLabelsOn,
						 int	 LabelAngle ) {
			super();
			
			m_iWidth 				= Width;
			m_iHeight   			= Height;
			m_iChartType 			= ChartType;
			m_sTitle 				= Title;
			m_sXaxisLabel			= XaxisLabel;
			m_sYaxisLabel			= YaxisLabel;
			m_sImgType 				= ImgType;
			m_bMode3DOn				= Mode3DOn;
			m_bValueLabelsOn		= ValueLabelsOn;
			m_iLabelAngle			= LabelAngle;
			
	}


	//
    // Set methods
    //
    public void setWidth( int width ) {
	   	m_iWidth = width;
    }

    public void setHeight( int height ) {
    	m_iHeight = height;

    }

    /**
     * Any code other than BAR, PIE, LINE or STACK_BAR throws a plain Exception and keeps the
     * current type.
     */
    public void setChartType( int type ) throws Exception {
	  	if( type == BAR || type == PIE || type == LINE || type == STACK_BAR )
    	    m_iChartType 	= type;
	  	else
		  	throw new Exception( "Unsupported Chart Type" );
    }

    public void setTitle( String title ) {
    	m_sTitle = title;
    }

    public void setXaxisLabel( String xAxis ) {
    	m_sXaxisLabel = xAxis;
    }

    public void setYaxisLabel( String yAxis ) {
    	m_sYaxisLabel = yAxis;
    }

    /**
     * Stored as given; the string is not matched against the GIF or JPG codes.
     */
    public void setImgType( String imgType ) {
    	m_sImgType = imgType;
    }

    public void setMode3DOn( boolean is3D ) {
    	m_bMode3DOn = is3D;
    }

    public void setValueLabelsOn( boolean labelOn ) {
    	m_bValueLabelsOn = labelOn;
    }

    public void setLabelAngle( int angle ) {
    	m_iLabelAngle = angle;
    }

    public void setRangeDecimalCount( int count ) {
    	m_iRangeDecimalCount = count;
    }

    public void setMaxValueLineCount( int maxValueLineCount ) {
    	m_iMaxValueLineCount = maxValueLineCount;
    }

    public void setSampleDecimalCount( int sampleDecimalCount ) {
    	m_iSampleDecimalCount = sampleDecimalCount;
    }

    public void setLabelFont( Font fnt ) {
    	m_LabelFont = fnt;
    }

    public void setBgColor( Color clr ) {
    	m_BgColor = clr;
    }

    public void setValues( double[][] values ) {
    	m_arrValues = values;
    }

    public void setLabels( String[] labels ) {
    	m_arrLabels = labels;
    }

    public void setLegendLabels( String[] legendLabels ) {
    	m_arrLegendLabels = legendLabels;
    }

    public void setSampleColors( Color[] colors ) {
    	m_sampleColors = colors;
    }

    //
    // Get methods
    //
    public int getWidth() {
    	return m_iWidth;
    }

    public int getHeight() {
    	return m_iHeight;
    }

    public int getChartType() {
    	return m_iChartType;
    }

    public String getTitle() {
    	return m_sTitle;
    }

	public String getXaxisLabel() {
    	return m_sXaxisLabel;
    }

    public String getYaxisLabel() {
    	return m_sYaxisLabel;
    }

    public String getImgType() {
    	return m_sImgType;
    }

    public boolean getMode3DOn() {
    	return m_bMode3DOn;
    }

    public boolean getValueLabelsOn() {
    	return m_bValueLabelsOn;
    }

    public int getLabelAngle() {
    	return m_iLabelAngle;
    }

    public int getRangeDecimalCount() {
    	return m_iRangeDecimalCount;
    }

    public int getMaxValueLineCount() {
    	return m_iMaxValueLineCount;
    }

    public int getSampleDecimalCount() {
    	return m_iSampleDecimalCount;
    }

    public Font getLabelFont() {
    	return m_LabelFont;
    }

    public Color getBgColor() {
    	return m_BgColor;
    }

    public Chart getOverlayChart() {
	   return( this.m_oChart );
	   }

    public double[][] getValues() {
    	return m_arrValues;
    }

    public String[] getLabels() {
    	return m_arrLabels;
    }

    public String[] getLegendLabels() {
    	return m_arrLegendLabels;
    }

    public Color[] getSampleColors() {
    	return m_sampleColors;
    }

    /**
     * Resets only the scalar settings. The chart type becomes 0, which matches none of the type
     * constants, and value labels are switched off, unlike the default of on. The sample decimal
     * count, the max value line count, the font, the colours, the data arrays and the overlay are
     * left unchanged.
     */
    public void resetAll() {
		m_iWidth	= 0;
		m_iHeight	= 0;
		m_iChartType = 0;
		m_sTitle = "";
        m_sXaxisLabel = "";
        m_sYaxisLabel = "";
        m_sImgType = "";
        m_bMode3DOn = false;
        m_bValueLabelsOn = false;
        m_iLabelAngle = 0;
        m_iRangeDecimalCount = 0;
	}

	/**
	 * Writes one "name = value" line per scalar setting, with each line preceded by a newline.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
        sb.append("\n Width         = ").append(m_iWidth);
        sb.append("\n Height        = ").append(m_iHeight);
        sb.append("\n ChartType     = ").append(m_iChartType);
        sb.append("\n Title         = ").append(m_sTitle);
        sb.append("\n XaxisLabel    = ").append(m_sXaxisLabel);
        sb.append("\n YaxisLabel    = ").append(m_sYaxisLabel);
        sb.append("\n ImgType       = ").append(m_sImgType);
        sb.append("\n Mode3DOn      = ").append(m_bMode3DOn);
        sb.append("\n ValueLabelsOn = ").append(m_bValueLabelsOn);
        sb.append("\n LabelAngle    = ").append(m_iLabelAngle);
		return sb.toString();
	}

	/**
	 * Builds a single line of text with no newlines between elements. Values are inserted
	 * verbatim, and the padding spaces inside each tag become part of that element's text.
	 */
	public String toXml() {
		StringBuffer sb = new StringBuffer();
        sb.append("<ChartBean>");
        sb.append("    <Width>        ").append(m_iWidth).append("</Width>        ");
        sb.append("    <Height>       ").append(m_iHeight).append("</Height>       ");
        sb.append("    <ChartType>    ").append(m_iChartType).append("</ChartType>    ");
        sb.append("    <Title>        ").append(m_sTitle).append("</Title>        ");
        sb.append("    <XaxisLabel>   ").append(m_sXaxisLabel).append("</XaxisLabel>   ");
        sb.append("    <YaxisLabel>   ").append(m_sYaxisLabel).append("</YaxisLabel>   ");
        sb.append("    <ImgType>      ").append(m_sImgType).append("</ImgType>      ");
        sb.append("    <Mode3DOn>     ").append(m_bMode3DOn).append("</Mode3DOn>     ");
        sb.append("    <ValueLabelsOn>").append(m_bValueLabelsOn).append("</ValueLabelsOn>");
        sb.append("    <LabelAngle>   ").append(m_iLabelAngle).append("</LabelAngle>   ");
        sb.append("</ChartBean>");
        		
	    return sb.toString();
	}
	
	
	/**
	 * Replaces any existing overlay with a one-series LineChart that has one sample per value and
	 * a red colour set for each sample index. For example, {3.0, 5.5} gives two red samples. A
	 * null array throws at values.length.
	 */
	public void addOverlay( double[] values ) {
		// Initialize a Line Chart with only one array, drawn in red.
		m_oChart = new LineChart( 1, values.length, 100.0d );
		m_oChart.setValueLabelsOn( true );

		for ( int i = 0; i < values.length; i++ ) {
			m_oChart.setSampleValue( 0, i, values[i] );
			m_oChart.setSampleColor( i, Color.red );
		}
  
	}
	
	/**
	 * Only LINE builds an overlay, and it sets no sample colours. Any other type does nothing and
	 * leaves the previous overlay in place.
	 */
	public void addOverlay( double[] values, int chartType ) {
		switch( chartType ) {
		  case LINE:
			// Initialize a Line Chart with only one array.
			m_oChart = new LineChart( 1, values.length, 100.0d );
			m_oChart.setValueLabelsOn( true );
		
			for ( int i = 0; i < values.length; i++ ) {
			   m_oChart.setSampleValue( 0, i, values[i] );
			   }
		  break;

		  default:
	   	}
	   }
}
