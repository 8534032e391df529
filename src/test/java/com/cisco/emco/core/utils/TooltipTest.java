/*
 * Checks the script Tooltip builds for one tip: a width style, the tip's div and text, and the
 * showTip function.
 */
package com.cisco.emco.core.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TooltipTest {

    @Test
    public void scriptHoldsEachTipAndTheFunctions() {
        Tooltip tooltip = new Tooltip();
        tooltip.addTip("qty", "Say \"how many\"", 200);
        String js = tooltip.getJavascript();

        assertTrue(js, js.contains("document.write(\"#TIPqty { width: 200; } \\n\");"));
        assertTrue(js, js.contains("document.write(\"<div class='tooltip' id='TIPqty'>\\n\");"));
        // Double quotes in the tip text become single quotes, so the document.write string stays
        // valid.
        assertTrue(js, js.contains("document.write(\"Say 'how many'\\n\");"));
        assertTrue(js, js.contains("function showTip(id,e) {"));
        assertTrue(js, js.endsWith("</script>\n"));
    }
}
