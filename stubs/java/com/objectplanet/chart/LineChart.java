/*
 * Stand-in for the ObjectPlanet chart library's LineChart, which no registry serves: only the
 * members that EMCOChartServlet and EMCOChartBean call. It draws each series as a line through
 * its samples, broken where a sample has no value.
 */
package com.objectplanet.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

public class LineChart extends Chart
{
	public LineChart(int seriesCount, int sampleCount, double range)
	{
		super(seriesCount, sampleCount);
		upperRange = new Double(range);
	}

	public void setSampleLabelsOn(boolean on)
	{
	}

	void paintData(Graphics g, Rectangle area, double lower, double upper)
	{
		int count = getSampleCount();
		for (int i = 0; i < samples.length; i++)
		{
			g.setColor(getColor(i));
			int lastX = -1;
			int lastY = -1;
			for (int j = 0; j < count; j++)
			{
				if (samples[i][j].value == null)
				{
					lastX = -1;
					continue;
				}
				int x = toX(area, j, count);
				int y = toY(area, samples[i][j].value.doubleValue(), lower, upper);
				g.fillRect(x - 2, y - 2, 5, 5);
				if (lastX >= 0)
					g.drawLine(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
			}
		}
	}
}
