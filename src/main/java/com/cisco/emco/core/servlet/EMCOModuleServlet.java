package com.cisco.emco.core.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Example of the part a caller of the page modules plays: the module named by the form field
 * "module" (Popup or CalendarModule) writes the page, with the request in the form data under
 * "request" and the servlet's init parameters as its properties ("name" is the data source of
 * the popup's look-ups, "stylesheet" asks the calendar for its style sheet).
 */
public class EMCOModuleServlet extends BaseServlet {

    public void run(Hashtable htFormData, HttpServletRequest req, HttpServletResponse res) {
        // The module finds the request in the form data, so it has to be put there before the
        // module runs.
        htFormData.put("request", req);

        Properties properties = new Properties();
        // Every init parameter is copied, so a module also sees the names it does not use.
        Enumeration names = getInitParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            properties.setProperty(name, getInitParameter(name));
        }

        ServletModule module = null;
        // A missing or unknown module name leaves module null, and the page then asks for a name
        // instead of failing.
        if ("Popup".equals(htFormData.get("module"))) {
            module = new Popup();
        } else if ("CalendarModule".equals(htFormData.get("module"))) {
            module = new CalendarModule();
        }

        try {
            PrintWriter out = res.getWriter();
            if (module == null) {
                out.println("Name the module to run: Popup or CalendarModule.");
            } else {
                module.setParams(out, htFormData, properties);
                module.process();
            }
            out.flush();
        } catch (IOException ex) {
            // A failed write is only logged; nothing more is sent to the client.
            getLogger().severe(new StringBuffer("Caught IOException trying to write the module page").append(ex).toString());
        }
    }
}
