/*
 * Renders EMCOChartBean through EMCOChartServlet.generateImage to GIF bytes and reads them back
 * with ImageIO to check the size and chosen pixels. The last test goes through the embedded
 * webapp: a page stores a bean in the session, and the chart servlet is fetched with that
 * session's cookie and the returned id.
 */
package com.cisco.emco.core.gui.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import java.net.HttpURLConnection;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.cisco.emco.core.TestWebApp;

public class EMCOChartServletTest {

    @Test
    public void barChartBeanBecomesAGifOfItsSize() throws Exception {
        EMCOChartBean bean = new EMCOChartBean();
        bean.setWidth(320);
        bean.setHeight(200);
        bean.setLabels(new String[] {"Q1", "Q2", "Q3"});
        bean.setLegendLabels(new String[] {"Units"});
        // EMPTY_VALUE marks the third bar as missing, and a GIF must still be produced.
        bean.setValues(new double[][] {{5, 8, EMCOChartBean.EMPTY_VALUE}});

        byte[] gif = new EMCOChartServlet().generateImage(bean).toByteArray();

        // Every GIF file starts with "GIF8", the first four bytes of both GIF87a and GIF89a.
        assertEquals("GIF8", new String(gif, 0, 4, "US-ASCII"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(gif));
        assertEquals(320, image.getWidth());
        assertEquals(200, image.getHeight());
    }

    /**
     * Draws a 320 by 200 chart of the given type over two categories and reads it back as an
     * image.
     */
    private BufferedImage draw(int chartType, double[][] values) throws Exception {
        EMCOChartBean bean = new EMCOChartBean();
        bean.setChartType(chartType);
        bean.setWidth(320);
        bean.setHeight(200);
        bean.setLabels(new String[] {"Q1", "Q2"});
        // One null legend label per series, so the label count matches the value rows.
        bean.setLegendLabels(new String[values.length]);
        bean.setValues(values);
        return ImageIO.read(new ByteArrayInputStream(new EMCOChartServlet().generateImage(bean).toByteArray()));
    }

    @Test
    public void barsStartAtZeroAndStackedBarsFitTheRange() throws Exception {
        // the smaller of two positive bars still has a height (its slot's bottom is painted)
        assertTrue(draw(EMCOChartBean.BAR, new double[][] {{5, 8}}).getRGB(80, 185) != Color.white.getRGB());
        // a stack of fractions, and one with a missing value, stay below the title line
        assertEquals(Color.white.getRGB(), draw(EMCOChartBean.STACK_BAR, new double[][] {{2.5, 1}, {2.5, 1}}).getRGB(80, 20));
        // The second category stacks 8 on a missing value. The point at x 230 and y 20 must stay
        // white, so that stack stays below the title line.
        assertEquals(Color.white.getRGB(), draw(EMCOChartBean.STACK_BAR, new double[][] {{1, EMCOChartBean.EMPTY_VALUE}, {1, 8}}).getRGB(230, 20));
    }

    @Test
    public void servletDrawsTheBeanAPageLeftInTheSession() throws Exception {
        // With no body this is a GET, and ChartPageServlet answers with the id it stored the bean
        // under.
        HttpURLConnection pageRequest = TestWebApp.request("jplanner", "/test/chartpage", null, null);
        String id = new String(TestWebApp.read(pageRequest), "UTF-8");
        // The session cookie is cut to its name=value pair before the first ";", so the chart
        // request joins the same session.
        String session = pageRequest.getHeaderField("Set-Cookie").split(";")[0];

        // Colons in the id are sent percent-encoded as %3A inside the query string.
        HttpURLConnection chart = TestWebApp.request("jplanner", "/chart?chartDataID=" + id.replace(":", "%3A"), null, null,
            "Cookie", session);
        assertEquals("image/gif", chart.getContentType());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(TestWebApp.read(chart)));
        // 400 by 250 are the sizes ChartPageServlet set, so the picture is the bean that page left
        // in the session.
        assertEquals(400, image.getWidth());
        assertEquals(250, image.getHeight());
    }
}
