/*
 * Stand-in for the Acme GIF encoder that the chart library ships with, which no registry serves:
 * only the members that EMCOChartServlet calls. The encoding is handed on to javax.imageio.
 */
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GifEncoder
{
	private Image image;
	private OutputStream out;

	public GifEncoder(Image image, OutputStream out)
	{
		this.image = image;
		this.out = out;
	}

	public void encode() throws IOException
	{
		// Non-BufferedImage fails here; Acme takes any Image.
		if (!ImageIO.write((BufferedImage) image, "gif", out))
			throw new IOException("No GIF writer available");
	}
}
