/*
 * Stand-in for the ObjectPlanet chart library's BarChart, which no registry serves: only the
 * members that EMCOChartServlet calls. It draws one bar per series in each sample's slot, or the
 * series stacked in one bar for bar type 1, and then the overlay chart on the same range.
 */
package com.objectplanet.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

public class BarChart extends Chart
{
	private boolean stacked;
	private Chart overlay;

	public BarChart(int sampleCount)
	{
		super(1, sampleCount);
	}

	public void setMultiSeriesOn(boolean on)
	{
	}

	public void setBarLabelsOn(boolean on)
	{
	}

	public void setBarLabels(String[] labels)
	{
	}

	public void setBarType(int type)
	{
		stacked = (type == 1);
	}

	public void addOverlayChart(Chart chart)
	{
		overlay = chart;
	}

	void paintData(Graphics g, Rectangle area, double lower, double upper)
	{
		int count = getSampleCount();
		int series = samples.length;
		for (int j = 0; j < count; j++)
		{
			int slot = area.width / count;
			int barWidth = Math.max(1, (stacked ? slot : slot / Math.max(1, series)) - 2);
			double base = 0;
			for (int i = 0; i < series; i++)
			{
				if (samples[i][j].value == null)
					continue;
				double value = samples[i][j].value.doubleValue();
				double from = stacked ? base : lower;
				double to = stacked ? base + value : value;
				base = to;
				int x = area.x + j * slot + (stacked ? 0 : i * barWidth) + 1;
				int yTop = toY(area, Math.max(from, to), lower, upper);
				int yBottom = toY(area, Math.min(from, to), lower, upper);
				g.setColor(getColor(i));
				g.fillRect(x, yTop, barWidth, Math.max(0, yBottom - yTop));
			}
		}
		if (overlay != null)
			overlay.paintData(g, area, lower, upper);
	}
}
