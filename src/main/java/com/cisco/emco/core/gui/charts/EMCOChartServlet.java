package com.cisco.emco.core.gui.charts;

import Acme.JPM.Encoders.GifEncoder;

import com.cisco.emco.core.systech.EMCOCoreServicesLogging;
import com.objectplanet.chart.BarChart;
import com.objectplanet.chart.ChartSample;
import com.objectplanet.chart.LineChart;
import com.objectplanet.chart.PieChart;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * This is a Servlet that produces a Gif image
 * using a request object.
 * The request object should pick all the values
 * of the chart generates image as specified by
 * the request object. It must return the image format
 * which is Gif format.
 *
 */
public class EMCOChartServlet extends HttpServlet
{
 private static Logger sLogger = EMCOCoreServicesLogging.createLogger("EMCOChartServlet");

 public EMCOChartServlet()
 {
 }
/**
 * Returns the string of chart ID
 *
 * @param  request    --  	the request from client
 * @return String 	--  	the string of chart ID
 */

 public static String getNextID(HttpServletRequest request)
 {
  // Creates a session if none exists, so numbering is per session and starts at "Chart:1".
  HttpSession session = request.getSession();
  int id = 1;

  // Requests of one session take their IDs one at a time, so no two get the same ID.
  synchronized(session)
  {
   String chart_id = (String)session.getAttribute("ChartID");

   // A stored ID has the form "Chart:N"; substring(6) skips the six-character prefix, so "Chart:4"
   // gives 5. Any other stored text makes parseInt throw.
   if(chart_id != null)
    id = Integer.parseInt(chart_id.substring(6)) + 1;

   session.setAttribute("ChartID", new StringBuffer("Chart:").append(id).toString());
  }

  return new StringBuffer("Chart:").append(id).toString();
 }

 /**
  * Services the incoming request
  * 
  * @param request  The servlet request
  * @param response The servlet response
  */
 public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
 {
  String chartDataID = request.getParameter("chartDataID");

  if(chartDataID == null)
  {
   throw new ServletException("Chart Data ID is null. Pass a valid value");
  }

  HttpSession session = request.getSession();
  // The bean must have been put in the session under this same ID before the image is requested,
  // usually by the page that embeds the chart.
  EMCOChartBean cb = (EMCOChartBean)session.getAttribute(chartDataID);

  if(cb == null)
  {
   throw new ServletException("Chart Data Object is null. May be your session expired.");
  }

  ByteArrayOutputStream imageData = generateImage(cb);

  // generateImage always encodes GIF, whatever image type the bean names.
  response.setContentType("image/gif");
  ServletOutputStream out = response.getOutputStream();
  out.write(imageData.toByteArray());
 }

/**
 * Generates the chart described by the bean as a GIF image
 *
 * @param  cb    --  	the instance of EMCOChartBean
 * @return ByteArrayOutputStream 	--  	the generated chart in byte array format
 */

 public ByteArrayOutputStream generateImage(EMCOChartBean cb) throws IOException
 {
  // Every row of values must hold at least labels.length entries, and there must be at least
  // legendLabels.length rows; otherwise the loops below throw ArrayIndexOutOfBoundsException.
  double[][] values = cb.getValues();
  String[] labels = cb.getLabels();
  String[] legendLabels = cb.getLegendLabels();

  // TYPE_INT_RGB has no alpha, so areas the chart leaves unpainted come out black.
  Image image = new BufferedImage(cb.getWidth(), cb.getHeight(), BufferedImage.TYPE_INT_RGB);
  Graphics2D g = (Graphics2D)image.getGraphics();

  // Any chart type other than BAR, PIE, LINE and STACK_BAR paints nothing and yields a blank image.
  switch(cb.getChartType())
  {
   // bar charts
   case EMCOChartBean.BAR:
   case EMCOChartBean.STACK_BAR:
   {
	BarChart barchart = new BarChart(labels.length);
	barchart.setMultiSeriesOn(true);
	barchart.setSeriesCount(legendLabels.length);

	barchart.setBarLabelsOn(true);
	barchart.setBarLabels(labels);
	barchart.setFont("barLabelFont", cb.getLabelFont());
	barchart.setLabelAngle("barLabelAngle",cb.getLabelAngle());

	for(int i=0;i<legendLabels.length;i++)
	{
	 // Missing-value markers are first loaded as numbers and then replaced by empty ChartSample
	 // objects, so they are not drawn as bars.
	 barchart.setSampleValues(i, values[i]);

	 for(int j=0;j<values[i].length;j++)
	 {
	  if(values[i][j] == EMCOChartBean.EMPTY_VALUE || values[i][j] == EMCOChartBean.INVALID_VALUE)
	   barchart.setSample(i,j,new ChartSample(j));
	 }
	}

	barchart.setLegendOn(true);
	barchart.setLegendLabels(legendLabels);
	barchart.setMultiColorOn(true);

	if(cb.getSampleColors() != null)
	 barchart.setSampleColors(cb.getSampleColors());

	barchart.setSize(cb.getWidth(), cb.getHeight());
	barchart.setRelativeRange(1.0, 10.0);

	if(cb.getSampleDecimalCount()!=0)
	 barchart.setSampleDecimalCount(-1, cb.getSampleDecimalCount());

	if(cb.getRangeDecimalCount()!=0)
	 barchart.setRangeDecimalCount(0, cb.getRangeDecimalCount());
	
	barchart.setValueLinesOn(true);
	 
	if(cb.getMaxValueLineCount()!=0)
	 barchart.setMaxValueLineCount(cb.getMaxValueLineCount());
   
	barchart.setValueLabelStyle(1);
	
	barchart.setLabel("sampleAxisLabel", cb.getXaxisLabel());
	barchart.setLabel("rangeAxisLabel", cb.getYaxisLabel());
	if(cb.getChartType() == EMCOChartBean.STACK_BAR)
	{
	 barchart.setValueLabelStyle(0);
	 barchart.setBarType(1);
	 // STACK_BAR stacks the series, so the range must reach the largest column total. Example:
	 // columns {3,4} and {5,1} sum to 7 and 6, giving a range of 0 to 7. Missing-value markers
	 // are left out of the sums.
	 double maxRangeReq = 0;

	 for(int i=0; i<labels.length; i++)
	 {
	  double tmp = 0;

	  for(int j=0;j<legendLabels.length; j++)
	   if(values[j][i] != EMCOChartBean.EMPTY_VALUE && values[j][i] != EMCOChartBean.INVALID_VALUE)
	    tmp += values[j][i];

	  if(tmp > maxRangeReq)
	   maxRangeReq = tmp;
	 }

	 barchart.setRange( 0, maxRangeReq ); 
	}

	// The lower range is 0, or the smallest real value when one is below 0, so bars start at zero.
	double minRange = 0;

	// values[0][0] is read even when there are no labels, so an empty first row throws.
	if(values[0][0] != EMCOChartBean.EMPTY_VALUE && values[0][0] != EMCOChartBean.INVALID_VALUE && values[0][0] < minRange)
	 minRange = values[0][0];

	for(int i=0;i<labels.length;i++)
	{
	 for(int j=0;j<legendLabels.length;j++)
	 {
	  if(values[j][i] != EMCOChartBean.EMPTY_VALUE && values[j][i] != EMCOChartBean.INVALID_VALUE && values[j][i] < minRange)
	   minRange = values[j][i];
	 } 
	}

	barchart.setLowerRange(0, minRange);

	if(cb.getMode3DOn())
	 barchart.set3DModeOn(true);

	if(cb.getBgColor() != null)
	 barchart.setBackground(cb.getBgColor());
	 
	barchart.setTitleOn(true);
	barchart.setTitle(cb.getTitle());
    // The overlay chart from the bean is passed as is; it may be null.
    barchart.addOverlayChart(cb.getOverlayChart());
    
    barchart.setValueLabelsOn(cb.getValueLabelsOn());
	barchart.paint(g);
	break;
   }

   // pie chart
   case EMCOChartBean.PIE:
   {
	// The pie slice count comes from the first row only; every series is assumed to be that long.
	PieChart piechart = new PieChart(values[0].length);
	piechart.setLegendOn(true);
	piechart.setLegendLabels(legendLabels);

	piechart.setPieLabelsOn(true);
	piechart.setSampleLabels(labels);
	piechart.setValueLabelStyle(0);

	piechart.setSeriesCount(legendLabels.length);

	if(cb.getSampleDecimalCount()!=0)
	 piechart.setSampleDecimalCount(-1, cb.getSampleDecimalCount());

	if(cb.getRangeDecimalCount()!=0)
	 piechart.setRangeDecimalCount(0, cb.getRangeDecimalCount());

	for(int i=0;i<legendLabels.length;i++)
	{
	 piechart.setSampleValues(i, values[i]);
	}
	
	piechart.setSize(cb.getWidth(), cb.getHeight());

	if(cb.getMode3DOn())
	 piechart.set3DModeOn(true);

	if(cb.getBgColor() != null)
	 piechart.setBackground(cb.getBgColor());

	piechart.setTitleOn(true);
	piechart.setTitle(cb.getTitle());
	piechart.setValueLabelsOn(cb.getValueLabelsOn());
	
	if(cb.getSampleColors() != null)
	 piechart.setSampleColors(cb.getSampleColors());

	piechart.paint(g);
	break;
   }

   // line chart
   case EMCOChartBean.LINE:
   {
	// The 100.0 is the initial range; setRelativeRange and setLowerRange below adjust it.
	LineChart linechart = new LineChart(legendLabels.length, labels.length, 100.0);
	linechart.setLegendOn(true);
	linechart.setLegendLabels(legendLabels);
	linechart.setSampleLabelsOn(true);
	linechart.setSampleLabels(labels);
	linechart.setSeriesCount(legendLabels.length);
	linechart.setFont("sampleLabelFont", cb.getLabelFont());

	for(int i=0; i<legendLabels.length; i++)
	{
	 linechart.setSampleValues(i, values[i]);

	 for(int j=0; j<values[i].length; j++)
	 {
	  if(values[i][j] == EMCOChartBean.EMPTY_VALUE || values[i][j] == EMCOChartBean.INVALID_VALUE)
	   linechart.setSample(i,j,new ChartSample(j));
	 }	 
	}

	linechart.setSize(cb.getWidth(), cb.getHeight());
	linechart.setRelativeRange(1.0, 10.0);

	if(cb.getMaxValueLineCount()!=0)
	 linechart.setMaxValueLineCount(cb.getMaxValueLineCount());
   
	if(cb.getSampleDecimalCount()!=0)
	 linechart.setSampleDecimalCount(-1, cb.getSampleDecimalCount());

	if(cb.getRangeDecimalCount()!=0)
	 linechart.setRangeDecimalCount(0, cb.getRangeDecimalCount());

	linechart.setValueLinesOn(true);
 	linechart.setLabel("sampleAxisLabel", cb.getXaxisLabel());
	linechart.setLabel("rangeAxisLabel", cb.getYaxisLabel());
	linechart.setLabelAngle("sampleLabelAngle",cb.getLabelAngle());
	linechart.setLabelAngle("rangeAxisLabelAngle", cb.getLabelAngle());
	
	if(cb.getBgColor() != null)
	 linechart.setBackground(cb.getBgColor());
	 
	// Same minimum search as the bar chart: the lower bound is the smallest value that is not a
	// missing-value marker.
	double minRange = 0;

	if(values[0][0] != EMCOChartBean.EMPTY_VALUE && values[0][0] != EMCOChartBean.INVALID_VALUE)
	 minRange = values[0][0];

	for(int i=0;i<labels.length;i++)
	{
	 for(int j=0;j<legendLabels.length;j++)
	 {
	  if(values[j][i] != EMCOChartBean.EMPTY_VALUE && values[j][i] != EMCOChartBean.INVALID_VALUE && values[j][i] < minRange)
	   minRange = values[j][i];
	 } 
	}

	linechart.setLowerRange(0, minRange);
	
	linechart.setTitleOn(true);
	linechart.setTitle(cb.getTitle());
	linechart.setValueLabelsOn(cb.getValueLabelsOn());
	
	if(cb.getSampleColors() != null)
	 linechart.setSampleColors(cb.getSampleColors());
	 
	linechart.paint(g);
	break;
   }
  }

  ByteArrayOutputStream streamOut = new ByteArrayOutputStream();

  // Encoding runs entirely in memory, so the whole image is buffered before any byte is written to
  // the response.
  GifEncoder gif = new GifEncoder(image, streamOut);
  gif.encode();
  return streamOut;
 }
}
