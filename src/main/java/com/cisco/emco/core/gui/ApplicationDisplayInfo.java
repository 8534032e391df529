/*
 * Holds the display settings for one application: the window title, the menu info file name, the
 * help URL, the breadcrumb labels and URLs, and a menu printer. The values are read from
 * properties files through PropertiesManager. The no-argument constructor reads only
 * DefaultEMCOApplication.properties. The two-argument constructor reads a named file and falls
 * back to the defaults file key by key. Neither constructor sets the menu printer, so it stays
 * null until setApplicationMenuPrinter is called; every other value can also be replaced
 * afterwards through its setter.
 */
package com.cisco.emco.core.gui;

import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.gui.menu.MenuPrinter;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;
import com.cisco.emco.core.utils.PropertiesManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class ApplicationDisplayInfo
{
  private Logger mLogger = EMCOCoreServicesLogging.createLogger( "coreservices.ApplicationDisplayInfo" );
  
  private String mWindowTitle;
  // name of the menu info file to use
  private String mMenuInfoFilename;
  /**
   * The labels and the URLs are filled independently from separate properties, in file order, and
   * their lengths are not checked against each other.
   */
  private List mBreadCrumbTextLabels;
  private List mBreadCrumbURLs;
  private String mHelpURL;
  private MenuPrinter mApplicationMenuPrinter;

  /**
   * When a key is missing, its string field stays null. An exception from loading the defaults
   * file propagates to the caller.
   */
  public ApplicationDisplayInfo ( ) throws EMCOException
  { 
    Properties lDefaultAppProperties = PropertiesManager.getProperties( "DefaultEMCOApplication.properties", true );
    
    if ( lDefaultAppProperties.getProperty( "WindowTitle" ) != null )
       mWindowTitle = lDefaultAppProperties.getProperty( "WindowTitle" );
    
    if ( lDefaultAppProperties.getProperty( "MenuInfoFilename" ) != null )
       mMenuInfoFilename = lDefaultAppProperties.getProperty( "MenuInfoFilename" );
    
    if ( lDefaultAppProperties.getProperty( "HelpURL" ) != null )
       mHelpURL = lDefaultAppProperties.getProperty( "HelpURL" );
    
    
    // Both lists are always created, so the getters return an empty list rather than null when a
    // key is missing. StringTokenizer skips empty tokens: "Home,,Admin" gives ["Home","Admin"],
    // and leading or trailing commas add nothing.
    mBreadCrumbTextLabels = new LinkedList(); 
    if ( lDefaultAppProperties.getProperty( "BreadCrumbTextLabels" ) != null )
    {
      StringTokenizer lBreadCrumbTextLabelTokens = new StringTokenizer( lDefaultAppProperties.getProperty( "BreadCrumbTextLabels" ),
                                                                        ",");
      
      while ( lBreadCrumbTextLabelTokens.hasMoreTokens() )
        mBreadCrumbTextLabels.add( lBreadCrumbTextLabelTokens.nextToken() );
    }      
    
    mBreadCrumbURLs = new LinkedList();
    if ( lDefaultAppProperties.getProperty( "BreadCrumbURLs" ) != null )
    {
      StringTokenizer lBreadCrumbURLTokens = new StringTokenizer( lDefaultAppProperties.getProperty( "BreadCrumbURLs" ),
                                                                  ",");
      while ( lBreadCrumbURLTokens.hasMoreTokens() )
        mBreadCrumbURLs.add( lBreadCrumbURLTokens.nextToken() );
    }      
  }  




  public ApplicationDisplayInfo ( String aPropertiesFilename, boolean aLifeCycleDependent ) throws EMCOException
  {
    Properties lAppProperties;
    // A failed load is logged and replaced by an empty Properties, so every value then comes from
    // the defaults file. A failure to load the defaults file itself is not caught here.
    try
    { 
      lAppProperties = PropertiesManager.getProperties( aPropertiesFilename, aLifeCycleDependent ); 
    }
    catch ( EMCOException lException )
    {
      mLogger.severe(
        new StringBuffer( "Caught EMCOException trying to load properties for ApplicationDisplayInfo: ")
        .append( aPropertiesFilename ).toString() );
      mLogger.severe(
        new StringBuffer( "Will try to proceed by using default values") 
        .append( lException ).toString() );
      lAppProperties = new Properties();
    }
    
    Properties lDefaultAppProperties = PropertiesManager.getProperties( "DefaultEMCOApplication.properties", true );
    
    // The named file wins per key; when a key is in neither file, the field ends up null.
    if ( lAppProperties.getProperty( "WindowTitle" ) != null )
       mWindowTitle = lAppProperties.getProperty( "WindowTitle" );
    else mWindowTitle = lDefaultAppProperties.getProperty( "WindowTitle" );
    
    if ( lAppProperties.getProperty( "MenuInfoFilename" ) != null )
       mMenuInfoFilename = lAppProperties.getProperty( "MenuInfoFilename" );
    else mMenuInfoFilename = lDefaultAppProperties.getProperty( "MenuInfoFilename" );
    
    if ( lAppProperties.getProperty( "HelpURL" ) != null )
       mHelpURL = lAppProperties.getProperty( "HelpURL" );
    else mHelpURL = lDefaultAppProperties.getProperty( "HelpURL" );
    
    
    // The "" fallback keeps a null from reaching the StringTokenizer constructor; when neither
    // file has the key, the result is an empty list.
    StringTokenizer lBreadCrumbTextLabelTokens;
    if ( lAppProperties.getProperty( "BreadCrumbTextLabels" ) != null )
       lBreadCrumbTextLabelTokens = new StringTokenizer( lAppProperties.getProperty( "BreadCrumbTextLabels" ),
                                                         ",");
    else lBreadCrumbTextLabelTokens = new StringTokenizer( lDefaultAppProperties.getProperty( "BreadCrumbTextLabels", "" ),
                                                           ",");
   
    mBreadCrumbTextLabels = new LinkedList();
    while ( lBreadCrumbTextLabelTokens.hasMoreTokens() )
      mBreadCrumbTextLabels.add( lBreadCrumbTextLabelTokens.nextToken() );
    
    
    StringTokenizer lBreadCrumbURLTokens;
    if ( lAppProperties.getProperty( "BreadCrumbURLs" ) != null )
       lBreadCrumbURLTokens = new StringTokenizer( lAppProperties.getProperty( "BreadCrumbURLs" ),
                                                   ",");
    else lBreadCrumbURLTokens = new StringTokenizer( lDefaultAppProperties.getProperty( "BreadCrumbURLs", "" ),
                                                     ",");
    
    mBreadCrumbURLs = new LinkedList();
    while ( lBreadCrumbURLTokens.hasMoreTokens() )
      mBreadCrumbURLs.add( lBreadCrumbURLTokens.nextToken() );
  }  
  
  public String getWindowTitle ()
  { return( mWindowTitle ); }
  
  public String getMenuInfoFilename ()
  { return( mMenuInfoFilename ); }

  /**
   * Returns the internal list itself, so changes made by the caller change this object's
   * breadcrumbs.
   */
  public List getBreadCrumbsTextLabels ()
  { return( mBreadCrumbTextLabels ); }
  
  public List getBreadCrumbsURLs ()
  { return( mBreadCrumbURLs ); }
  
  public String getHelpURL ()
  { return( mHelpURL ); }
  
  public MenuPrinter getApplicationMenuPrinter()
  { return( mApplicationMenuPrinter ); }
  
  public void setWindowTitle ( String aWindowTitle )
  { mWindowTitle = aWindowTitle; }

  public void setMenuInfoFilename ( String aMenuInfoFilename )
  { mMenuInfoFilename = aMenuInfoFilename; }

  /**
   * When the name depends on the life cycle, "." and the cisco.life system property are appended:
   * "menu.xml" with cisco.life set to "dev" becomes "menu.xml.dev". An unset property appends
   * "null", and a null name becomes "null." plus the suffix.
   */
  public void setMenuInfoFilename ( String aMenuInfoFilename, boolean aLifeCycleDependant )
  { 
    if ( aLifeCycleDependant )
     aMenuInfoFilename = new StringBuffer( String.valueOf( aMenuInfoFilename ) ).append( "." )
                                                              .append( System.getProperty( "cisco.life" ) ).toString(); 

                                                               
   mMenuInfoFilename = aMenuInfoFilename; 
  }
  
  /**
   * Stores the caller's list reference as given, so later changes the caller makes to that list
   * show through the getter.
   */
  public void setBreadCrumbsTextLabels ( List aBreadCrumbsTextLabels )
  { mBreadCrumbTextLabels = aBreadCrumbsTextLabels; }
  
  public void setBreadCrumbsURLs ( List aBreadCrumbsURLs )
  { mBreadCrumbURLs = aBreadCrumbsURLs; }
  
  public void setHelpURL ( String aHelpURL )
  { mHelpURL = aHelpURL; }
  
  public void setApplicationMenuPrinter( MenuPrinter aApplicationMenuPrinter )
  { mApplicationMenuPrinter = aApplicationMenuPrinter; }
}
