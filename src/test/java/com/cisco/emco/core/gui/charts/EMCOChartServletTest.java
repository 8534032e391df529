package com.cisco.emco.core.gui.charts;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class EMCOChartServletTest {

    @Test
    public void barChartBeanBecomesAGifOfItsSize() throws Exception {
        EMCOChartBean bean = new EMCOChartBean();
        bean.setWidth(320);
        bean.setHeight(200);
        bean.setLabels(new String[] {"Q1", "Q2", "Q3"});
        bean.setLegendLabels(new String[] {"Units"});
        bean.setValues(new double[][] {{5, 8, -999999}});

        byte[] gif = new EMCOChartServlet().generateImage(bean).toByteArray();

        assertEquals("GIF8", new String(gif, 0, 4, "US-ASCII"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(gif));
        assertEquals(320, image.getWidth());
        assertEquals(200, image.getHeight());
    }
}
