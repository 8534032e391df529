/*
 * Stand-in for the ObjectPlanet chart library's PieChart, which no registry serves: only the
 * members that EMCOChartServlet calls. It draws the first series as slices sized by their share
 * of its total, one color per sample.
 */
package com.objectplanet.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

public class PieChart extends Chart
{
	public PieChart(int sampleCount)
	{
		super(1, sampleCount);
	}

	public void setPieLabelsOn(boolean on)
	{
	}

	void paintData(Graphics g, Rectangle area, double lower, double upper)
	{
		double total = 0;
		for (int j = 0; j < getSampleCount(); j++)
			if (samples[0][j].value != null && samples[0][j].value.doubleValue() > 0)
				total += samples[0][j].value.doubleValue();
		if (total == 0)
			return;
		int size = Math.min(area.width, area.height);
		double start = 90;
		for (int j = 0; j < getSampleCount(); j++)
		{
			if (samples[0][j].value == null || samples[0][j].value.doubleValue() <= 0)
				continue;
			double angle = samples[0][j].value.doubleValue() / total * 360;
			g.setColor(getColor(j));
			g.fillArc(area.x, area.y, size, size, (int) Math.round(start), (int) Math.ceil(angle));
			start += angle;
		}
	}
}
