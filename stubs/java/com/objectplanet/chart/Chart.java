/*
 * Stand-in for the ObjectPlanet chart library's Chart, which no registry serves: only the members
 * that EMCOChartServlet and EMCOChartBean call. It keeps the samples, colors, range, background
 * and title and paints them with java.awt; subclasses draw the bars, slices or lines. Settings
 * that only change fonts, labels, grid lines, legend or 3D look are accepted and not drawn.
 */
package com.objectplanet.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

public abstract class Chart implements Serializable
{
	static final Color[] DEFAULT_COLORS = { Color.blue, Color.red, Color.green, Color.orange,
		Color.magenta, Color.cyan, Color.pink, Color.gray, Color.yellow, Color.darkGray };

	ChartSample[][] samples;
	Color[] colors = DEFAULT_COLORS;
	Color background = Color.white;
	String title;
	boolean titleOn;
	int width = 300;
	int height = 200;
	Double upperRange;
	Double lowerRange;

	Chart(int seriesCount, int sampleCount)
	{
		samples = new ChartSample[seriesCount][sampleCount];
		for (int i = 0; i < seriesCount; i++)
			for (int j = 0; j < sampleCount; j++)
				samples[i][j] = new ChartSample(j);
	}

	public void setSeriesCount(int count)
	{
		ChartSample[][] old = samples;
		samples = new ChartSample[count][];
		for (int i = 0; i < count; i++)
		{
			samples[i] = i < old.length ? old[i] : new ChartSample[getSampleCount()];
			for (int j = 0; j < samples[i].length; j++)
				if (samples[i][j] == null)
					samples[i][j] = new ChartSample(j);
		}
	}

	int getSampleCount()
	{
		return samples.length == 0 ? 0 : samples[0].length;
	}

	public void setSampleValue(int series, int index, double value)
	{
		samples[series][index].value = new Double(value);
	}

	public void setSampleValues(int series, double[] values)
	{
		for (int j = 0; j < values.length && j < getSampleCount(); j++)
			setSampleValue(series, j, values[j]);
	}

	public void setSample(int series, int index, ChartSample sample)
	{
		samples[series][index] = sample;
	}

	public void setSampleColor(int index, Color color)
	{
		if (colors == DEFAULT_COLORS)
			colors = (Color[]) DEFAULT_COLORS.clone();
		if (index < colors.length)
			colors[index] = color;
	}

	public void setSampleColors(Color[] colors)
	{
		if (colors != null && colors.length > 0)
			this.colors = colors;
	}

	Color getColor(int index)
	{
		return colors[index % colors.length];
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void setRange(int index, double range)
	{
		// The index is ignored, so all axes share one range, unlike the library's per-axis ranges.
		upperRange = new Double(range);
	}

	public void setLowerRange(int index, double range)
	{
		lowerRange = new Double(range);
	}

	public void setBackground(Color background)
	{
		this.background = background;
	}

	public void setTitleOn(boolean on)
	{
		titleOn = on;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setLegendOn(boolean on)
	{
	}

	public void setLegendLabels(String[] labels)
	{
	}

	public void setSampleLabels(String[] labels)
	{
	}

	public void setValueLabelsOn(boolean on)
	{
	}

	public void setValueLabelStyle(int style)
	{
	}

	public void setSampleDecimalCount(int series, int count)
	{
	}

	public void setRangeDecimalCount(int index, int count)
	{
	}

	public void set3DModeOn(boolean on)
	{
	}

	public void setMultiColorOn(boolean on)
	{
	}

	public void setFont(String name, Font font)
	{
	}

	public void setLabelAngle(String name, int angle)
	{
	}

	public void setLabel(String name, String label)
	{
	}

	public void setValueLinesOn(boolean on)
	{
	}

	public void setMaxValueLineCount(int count)
	{
	}

	/**
	 * The range then follows the values instead of a fixed upper bound.
	 */
	public void setRelativeRange(double min, double max)
	{
		upperRange = null;
	}

	/**
	 * The largest value the chart has to show.
	 */
	double getMaxValue()
	{
		double max = 0;
		for (int i = 0; i < samples.length; i++)
			for (int j = 0; j < samples[i].length; j++)
				if (samples[i][j].value != null)
					max = Math.max(max, samples[i][j].value.doubleValue());
		return max;
	}

	/**
	 * Fills the background, writes the title and draws the data into the area below it.
	 */
	public void paint(Graphics g)
	{
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		int top = 10;
		if (titleOn && title != null)
		{
			g.setColor(Color.black);
			g.drawString(title, 10, 15);
			top = 25;
		}
		double lower = lowerRange == null ? 0 : lowerRange.doubleValue();
		double upper = upperRange == null ? getMaxValue() : upperRange.doubleValue();
		if (upper <= lower)
			upper = lower + 1;
		paintData(g, new Rectangle(10, top, width - 20, height - top - 10), lower, upper);
	}

	abstract void paintData(Graphics g, Rectangle area, double lower, double upper);

	/**
	 * The x coordinate of the middle of a sample's slot inside the area.
	 */
	static int toX(Rectangle area, int index, int count)
	{
		return area.x + index * area.width / count + area.width / count / 2;
	}

	/**
	 * The y coordinate of a value inside the area, for the range lower to upper.
	 */
	static int toY(Rectangle area, double value, double lower, double upper)
	{
		return area.y + area.height - (int) Math.round((value - lower) / (upper - lower) * area.height);
	}
}
