/*
 * Stand-in for the ObjectPlanet chart library's ChartSample, which no registry serves: only the
 * members that EMCOChartServlet and EMCOChartBean call. A sample made with an index alone has no
 * value and is left out of the drawing.
 */
package com.objectplanet.chart;

import java.io.Serializable;

public class ChartSample implements Serializable
{
	Double value;

	public ChartSample(int index)
	{
	}
}
