/*
 * Builds one HTML and JavaScript string that writes hidden tooltip boxes into a page and shows one
 * beside the mouse pointer after a short pause. The constructor opens the script with browser
 * detection, shared style settings and a CSS rule for the tooltip class. Each addTip call appends
 * document.write statements for one box whose id is "TIP" plus the given id. getJavascript appends
 * the event functions and closes the script. All output builds up in one buffer, so the calls
 * belong in that order: constructor, any addTip calls, then getJavascript.
 */
package com.cisco.emco.core.utils;

/**
 * Utility class to add tooltip functionality.
 */
public class Tooltip {
	/**
	 * Holds the whole generated output; every method appends to it and nothing is ever removed.
	 */
	private StringBuffer sbJS = new StringBuffer();
	
	public Tooltip() {			
		// Under NS4, the styl flag checks for this span as document.test before any tooltip
		// styling is used.
		sbJS.append("\n<span id=\"test\" style=\"position: absolute;\"></span>");
		sbJS.append("\n<script language=\"JavaScript\">\n");
		sbJS.append("\n\n");
		// Every generated function branches on these two flags, which come from whether
		// document.layers or document.all exists.
		sbJS.append("var NS4 = (document.layers) ? 1 : 0;\n");
		sbJS.append("var IE4 = (document.all) ? 1 : 0;\n");
		sbJS.append("var tipOn = 0;\n\n");

		sbJS.append("// Make a dummy 'event' object for non-dhtml browsers\n");
		sbJS.append("eval( (NS4||IE4)? \"\" : \"var event\");\n\n");

		// The full definitions that getJavascript adds later land in the same script block, so
		// those later declarations replace these empty ones.
		sbJS.append("function showTip() {}\n");
		sbJS.append("function clearTip() {}\n");
		sbJS.append("function displayEl() {}\n");
		sbJS.append("function activateEl() {}\n");
		sbJS.append("function checkEl() {}\n");
		sbJS.append("function init() {}\n");
		sbJS.append("function redo() {}\n\n");
				  
		/** 
		 * Variables for tooltip configuration 
		 */
		sbJS.append("var styl = ((NS4 && document.test) || IE4) ? 1 : 0;\n");
		sbJS.append("var timerID = null;\n");
		sbJS.append("var padding = 3; // < 4 recommended\n");
		sbJS.append("var bgcolor = \"beige\";\n");
		sbJS.append("var borWid = 2; // for no border, assign null\n");
		sbJS.append("var borCol = \"#0000cc\";\n");
		sbJS.append("var borSty = \"solid\";\n");
				  
		sbJS.append("var str = \"<style type='text/css'>\";\n");
		sbJS.append("str += \".tooltip {\";\n");
		sbJS.append("str += \"position: absolute;\";\n");
		sbJS.append("str += \"visibility: hidden;\";\n");
		sbJS.append("str += \"left: 0; top: 0;\";\n");
		sbJS.append("if (borWid > 0) { // if a border is specified\n");
		sbJS.append("    str += \"border-width: \" + borWid + \";\";\n");
		sbJS.append("    str += \"border-color: \" + borCol + \";\";\n");
		sbJS.append("    str += \"border-style: \" + borSty + \";\";\n");
		sbJS.append("}\n");
		sbJS.append("if (NS4) {\n");
		// Under NS4 the border eats into the padding. With padding 3 and border 2 the box gets
		// padding 0 and a layer background; with padding 5 it would get padding 2 (5 - 3) and a
		// plain background colour.
		sbJS.append("    if (borWid > 0 && padding <= 3) {\n");
		sbJS.append("        str += \"padding: 0;\";\n");
		sbJS.append("        str += \"layer-background-color: \" + bgcolor");
		sbJS.append(" + \";\";\n");
		sbJS.append("    } else if (borWid > 0 && padding > 3) {\n");
		sbJS.append("        str += \"padding: \" + (padding - 3) + \";\";\n");
		sbJS.append("        str += \"background-color: \" + bgcolor");
		sbJS.append(" + \";\";\n");
		sbJS.append("    } else if (borWid == 0) {\n");
		sbJS.append("        str += \"padding: \" + padding + \";\";\n");
		sbJS.append("        str += \"layer-background-color: \" + bgcolor");
		sbJS.append(" + \";\";\n");
		sbJS.append("    }\n");
		sbJS.append("} else {\n");
		sbJS.append("    str += \"padding: \" + padding + \";\";\n");
		sbJS.append("    str += \"background-color: \" + bgcolor + \";\";\n");
		sbJS.append("}\n");
		sbJS.append("str += \"}\";\n");
		sbJS.append("str += \"</style>\";\n");
		sbJS.append("\n");

		sbJS.append("    document.write(str);\n");
		// Under NS4, init runs on load and, after one second, makes any window resize reload the
		// page.
		sbJS.append("    if (NS4) window.onload = init;\n");
	}   //constructor  

	/**
	 * Configure the specified tooltip text as the tooltip to be 
	 * displayed when the mouse moves over the area with the specified id.
	 * 
	 * @param id specifies the String field name / area within the form that has the tooltip functionality.
	 * @param tip refers to the tooltip text that needs to be displayed.
	 */
	public void addTip(String id, String tip) {
		// Uses a box width of 500, the same figure checkEl uses to decide whether the box fits to
		// the right.
		addTip(id, tip, 500);
	}   
	/**
	 * Configure the specified tooltip text as the tooltip to be 
	 * displayed when the mouse moves over the area with the specified id.
	 * 
	 * @param id specifies the String field name / area within the form that has the tooltip functionality.
	 * @param tip refers to the tooltip text that needs to be displayed.
	 * @param width specifies the width of the tooltip box.
	 */
	public void addTip(String id, String tip, int width) {
		sbJS.append("    document.write(\"<style type='text/css'>\\n\");\n");
		// The id goes in unescaped. showTip strips non-word characters from "TIP" plus the id
		// before the lookup, so an id like "my-field" produces a box TIPmy-field that is looked up
		// as TIPmyfield, is not found, and never shows.
		sbJS.append(new StringBuffer("    document.write(\"#TIP").append(id).append(" { width: ").append(width).toString());
		sbJS.append("; } \\n\");\n");
		sbJS.append("    document.write(\"</style>\\n\");\n");
		sbJS.append("    document.write(\"<div class='tooltip' id='TIP");
		sbJS.append(new StringBuffer(String.valueOf(id)).append("'>\\n\");\n").toString());
		// Double quotes in the tip become single quotes and backslashes and line breaks are
		// escaped, so they cannot end the JavaScript string literal; a null tip throws
		// NullPointerException here.
		sbJS.append(new StringBuffer("    document.write(\"").append(tip.replace('"','\'').replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")).append("\\n\");\n").toString());
		sbJS.append("    document.write(\"</div>\\n\");\n");		
	}

	/**
	 * Returns the javascript containing all tooltips.
	 * 
	 * @return java.lang.String
	 */
	public String getJavascript() {
		// Each call appends the functions and the closing script tag again, and tips added
		// afterwards land after that tag, so call this once, after the last addTip.
		this.addFunctions();
		sbJS.append("\n");
		sbJS.append("</script>\n");
		return sbJS.toString();
	}
	
	/**
	 * Appends the JavaScript functions that create, position, show and hide the tooltips.
	 */
	private void addFunctions() {
		sbJS.append("function init() {\n");
		sbJS.append("    setTimeout(\"window.onresize = redo\", 1000);\n");
		sbJS.append("}\n");
		sbJS.append("\n");

		sbJS.append("function redo() {\n");
		sbJS.append("    window.location.reload();\n");
		sbJS.append("}\n");
		sbJS.append("\n");

		sbJS.append("function makeEl(id, width, code) {\n");
		sbJS.append("    if (!styl) return;\n");
		sbJS.append("    var str = \"<style type='text/css'>\";\n");
		sbJS.append("    str += \"#\" + id + \" {\";\n");
		sbJS.append("    str += \"width: \" + width + \";\";\n");
		sbJS.append("    str += \"}\";\n");
		sbJS.append("    str += \"</style>\";\n");
		sbJS.append("    str += \"<div class='tooltip' id='\" + id + \"'>\"");
		sbJS.append(" + code + \"</div>\";\n");
		sbJS.append("    document.write(str);\n");
		sbJS.append("}\n");
		sbJS.append("\n");

		// Runs from the timer that checkEl sets. It stops mouse tracking first, so once the box is
		// placed and made visible it stays put until clearTip.
		sbJS.append("function displayEl(left, top) {\n");

		sbJS.append("    if (NS4) document.releaseEvents(Event.MOUSEMOVE);\n");
		sbJS.append("    document.onmousemove = null;\n");


		sbJS.append("    var whichEl = (NS4) ? document[active] : ");
		sbJS.append("document.all[active].style;\n");
		sbJS.append("\n");
		sbJS.append("    whichEl.left = left;\n");
		sbJS.append("    whichEl.top = top;\n");
		sbJS.append("\n");
		sbJS.append("    whichEl.visibility = (NS4) ? \"show\":\"visible\";\n");
		sbJS.append("}\n");
		sbJS.append("\n");

		sbJS.append("function clearTip() {\n");
		sbJS.append("    return clearEl();\n");
		sbJS.append("}\n");
		sbJS.append("\n");

		sbJS.append("function clearEl() {\n");
		// Returns at once unless a tip is showing or pending. Otherwise it hides the box, cancels
		// any pending display timer and detaches the mouse handler, leaving no state behind for
		// the next showTip.
		sbJS.append("    if (!styl || !tipOn) return;\n");
		sbJS.append("\n");
		sbJS.append("    var whichEl = (NS4) ? document[active] : ");
		sbJS.append("document.all[active].style;\n");
		sbJS.append("    whichEl.visibility = (NS4) ? \"hide\":\"hidden\";\n");
		sbJS.append("    active = null;\n");
		sbJS.append("    if (timerID) clearTimeout(timerID);\n");
		sbJS.append("    if (NS4) document.releaseEvents(Event.MOUSEMOVE);\n");
		sbJS.append("    document.onmousemove = null;\n");
		sbJS.append("    tipOn = 0;\n");
		sbJS.append("}\n");
		sbJS.append("\n");

		sbJS.append("function showTip(id,e) {\n");
		sbJS.append("    if (NS4 || IE4) {\n");
		sbJS.append("        clearTip();\n");
		sbJS.append("        var s = \"TIP\" + id;\n");
		// Removes every non-word character so the id matches the element name that addTip's output
		// is looked up under.
		sbJS.append("        var tipid = s.replace(/\\W/g,\"\");\n");
		sbJS.append("        var tipexists = (NS4)? document[tipid] : ");
		sbJS.append("document.all[tipid];\n");
		sbJS.append("        if (tipexists) {\n");
		sbJS.append("            tipOn = 1;\n");
		sbJS.append("            return activateEl(tipid,e);\n");
		sbJS.append("        }\n");
		sbJS.append("    }\n");
		sbJS.append("}\n");
		sbJS.append("\n");

		sbJS.append("function activateEl(id, e) {\n");
		sbJS.append("    if (!styl) return;\n");
		sbJS.append("    active = id;\n");
		sbJS.append("    if (NS4) document.captureEvents(Event.MOUSEMOVE);\n");
		// While the pointer moves, checkEl keeps recomputing the position and restarting the
		// display timer.
		sbJS.append("    document.onmousemove = checkEl;\n");
		sbJS.append("    checkEl(e);\n");
		sbJS.append("}\n");
		sbJS.append("\n");


		sbJS.append("function checkEl(e) {\n");
		// Cancelling the previous timer on each move means the box appears only once the pointer
		// has stayed still for 300 ms.
		sbJS.append("    if (timerID) clearTimeout(timerID);\n");
		sbJS.append("\n");
		sbJS.append("    var left = (NS4) ? e.pageX : event.clientX + ");
		sbJS.append("document.body.scrollLeft;\n");
		sbJS.append("    var top = ( (NS4) ? e.pageY : event.clientY + ");
		// The box starts 20 pixels below the pointer.
		sbJS.append("document.body.scrollTop) + 20;\n");
		sbJS.append("    var whichEl = (NS4) ? document[active] : ");
		sbJS.append("document.all[active].style;\n");
		sbJS.append("\n");
		sbJS.append("    var max_x = ( (NS4)? window.pageXOffset + ");
		sbJS.append("window.innerWidth : document.body.clientWidth ) - 20;\n");
		sbJS.append("    var max_y = ( (NS4)? window.pageYOffset + ");
		sbJS.append("window.innerHeight:document.body.clientHeight ) - 20;\n");
		sbJS.append("\n");
		sbJS.append("    var tipheight = (NS4)? whichEl.clip.height : ");
		sbJS.append("document.all[active].clientHeight;\n");
		sbJS.append("\n");
		sbJS.append("//Display on left instead of right if there's no room\n");
		// The fixed 500 is used whatever width addTip was given. With max_x 780 and the pointer at
		// x 400, 900 exceeds 780, so the box moves to x 280; Math.max keeps it from going below 0.
		sbJS.append("    if (left + 500 > max_x) {\n");
		sbJS.append("        left = Math.max(0, max_x - 500);\n");
		sbJS.append("    }\n");
		sbJS.append("\n");
		sbJS.append("// Display above instead of below if there's no room\n");
		sbJS.append("    if (top + tipheight > max_y) {\n");
		// With the pointer at y 500, top is 520. With a box height of 100 and max_y 580, 620
		// exceeds 580, so top becomes 380 and the box's bottom sits 20 pixels above the pointer.
		sbJS.append("        top = Math.max(0,top - tipheight - 40);\n");
		sbJS.append("    }\n");
		sbJS.append("\n");
		// The position is baked into the timer string as numbers, so the box appears where the
		// pointer was when the last move happened.
		sbJS.append("    timerID = setTimeout(\"displayEl(\" + left + \", \"");
		sbJS.append(" +  top + \")\", 300);\n");
		sbJS.append("}\n");
	}
}
