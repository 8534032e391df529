package com.cisco.emco.core.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;

/**
 * ServletModule is the interface that needs to be implemented by the class that
 * is responsible for producing a requested HTML page. 
 */
public interface ServletModule {

    // some default tags used by classes implementing this interface.
    String fonttagbegin = "";

    String fonttagend = "";

    // background color for secondary title bars
    String titlecolor = "#D3D2FD"; 

    /**
     * Sets the parameters of type: pwOut_, htFormData, properties_.
     * 
     * @param pwOut_
     *            PrintWriter, output stream
     * @param htFormData_
     *            Hashtable, name/value pair
     * @param properties_
     *            Properties
     * @throws IOException 
     */
    void setParams(PrintWriter pwOut_, Hashtable htFormData_,
            Properties properties_) throws IOException;

    /**
     * Process produces the HTML output to the PrintWriter. 
     * @throws IOException 
     *  
     */
    void process() throws IOException;
}
