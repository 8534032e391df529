/*
 * Configures the "emco-core" java.util.logging logger once, when the class is loaded, and hands
 * out child loggers beneath it. The settings come from a classpath resource whose name ends with
 * the "cisco.life" system property. The static block first creates this class's own logger and
 * then runs the private constructor. The constructor reads LogLevel, applies it to the logger and
 * to a console handler with a one-line format, and turns off parent handlers. createLogger
 * prefixes names with "emco-core.", so records from those loggers reach that console handler.
 */
package com.cisco.emco.core.systech;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class EMCOCoreServicesLogging {
	//--------------------------------------------------------------------------
	//	Constructor
	//--------------------------------------------------------------------------
	private EMCOCoreServicesLogging(){

		// Setup is skipped when a logger named "emco-core" is already registered with the
		// LogManager.
		if(LogManager.getLogManager().getLogger("emco-core") == null)
		{


			Properties lProperties=new Properties();
			try{
				// StringBuffer.append writes "null" when the property is unset; with
				// cisco.life=dev the path is "/EMCOCoreServices.properties.dev".
				InputStream lInputStream=this.getClass().getResourceAsStream(new StringBuffer("/EMCOCoreServices.properties.").append(System.getProperty("cisco.life")).toString());
				if(null==lInputStream){
					sLogger.fine(new StringBuffer("Cannot get an InputStream reference to: /EMCOCoreServices.properties.").append(System.getProperty("cisco.life")).toString());   
					// With no resource, the "emco-core" logger keeps its default level and
					// handlers.
					return;
				}
				lProperties.load(lInputStream);
				lInputStream.close();

				Logger lLogger=Logger.getLogger("emco-core");
				// Level.parse accepts names such as FINE or numeric values; a missing or unknown
				// LogLevel throws an unchecked exception that the IOException catch does not
				// handle.
				lLogger.setLevel(Level.parse(lProperties.getProperty("LogLevel")));
				//Disable automatic logging to avoid duplication
				lLogger.setUseParentHandlers(false);
				ConsoleHandler lConsoleHandler=new ConsoleHandler();
				// The handler is given the same level as the logger, so both filter records at the
				// same threshold.
				lConsoleHandler.setLevel(Level.parse(lProperties.getProperty("LogLevel")));
				lConsoleHandler.setFormatter(new Formatter(){
					public String format(LogRecord aLogRecord){
						// Each line holds the level name, a bracketed time with milliseconds taken
						// when the record is formatted, the thread name in parentheses, the logger
						// name in braces, and then the raw message, with no parameter
						// substitution.
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");
						return new StringBuffer(aLogRecord.getLevel().getName()).append(" [").append(sdf.format(new Date())).append("] (").append(Thread.currentThread().getName()).append(") {").append(aLogRecord.getLoggerName()).append("} ").append(aLogRecord.getMessage()).append("\n").toString();
					}
				});
				lLogger.addHandler(lConsoleHandler);
			}
			catch(IOException lException){
				// After a failed load, the logger gets no level and no console handler from this
				// class.
				sLogger.fine("Caught IOException trying to load properties file for EMCO Core Services Log4J properties."); 
			}
		}
	}

	/** The Logger for the EMCOCoreServicesLogging  class */
	static Logger sLogger;

	/** Static block to ensure properties are loaded only once
	 */
	static {
		// sLogger is assigned first, so the constructor can log through it.
		sLogger = Logger.getLogger("emco-core.EMCOCoreServicesLogging");
		// This runs once per class load and depends on sLogger being assigned on the line before.
		new EMCOCoreServicesLogging();
	}

	//--------------------------------------------------------------------------
	//  Method createLogger(String)
	//--------------------------------------------------------------------------    
	/**
	Returns a Logger named under the "emco-core" logger hierarchy
	@param aLoggerName A String representing the name for the new logger
	@return Logger
	 */
	public static Logger createLogger(String aLoggerName){

		// Every null name shares the single "emco-core.GenericLogger" instance.
		if(null==(aLoggerName)){

			sLogger.fine("!!! Attempting to create a logger with a null name !!!");     
			return Logger.getLogger("emco-core.GenericLogger");
		}
		// For example, "CacheUtils" becomes "emco-core.CacheUtils"; repeated calls with the same
		// name return the same logger.
		return Logger.getLogger(new StringBuffer("emco-core.").append(aLoggerName).toString());
	}
}
