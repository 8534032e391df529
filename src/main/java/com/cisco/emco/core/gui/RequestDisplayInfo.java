/*
 * Holds the display state for a single request: a page type that starts as "standard", a selected
 * menu item ID, an application name and content header text. The values are set and read through
 * plain accessors that do no validation.
 */
package com.cisco.emco.core.gui;

public class RequestDisplayInfo
{
  private String mPageType = "standard";
  private int mSelectedMenuItemID;
  private String mApplicationName;
  private String mContentHeaderText;
  
  /**
   * Leaves each field at its initializer: the page type is "standard", the menu item ID is 0 and
   * the strings are null.
   */
  public RequestDisplayInfo()
  {
 
  }
  
  
  
  public String getPageType()
  {
    return( mPageType );
  }
  
  
  public int getSelectedMenuItemID()
  { 
    return( mSelectedMenuItemID ); 
  }
  
  
  public String getApplicationName()
  {
    return( mApplicationName );
  }
  
  
  
  public String getContentHeaderText()
  { 
    return( mContentHeaderText ); 
  }

  
  public void setPageType( String aPageType )
  {
    mPageType = aPageType;
  }
  
  public void setSelectedMenuItemID( int aSelectedMenuItemID )
  { 
    mSelectedMenuItemID = aSelectedMenuItemID; 
  }
  
  public void setApplicationName( String aApplicationName )
  {
    mApplicationName = aApplicationName;
  }

  
  public void setContentHeaderText( String aContentHeaderText )
  { 
    mContentHeaderText = aContentHeaderText; 
  }
}
