/*
 * MenuItem holds one node of a menu tree: its id, label, link, access resources, open flag,
 * display styling and child items. EMCOMenuBuilder fills it through setID, setName, setResource,
 * setURL and setChildren while walking the parsed menu XML. setResource keeps the raw comma list
 * and also splits it into the array returned by getResources.
 */
package com.cisco.emco.core.gui.menu;

import java.io.Serializable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class is a JavaBean that represents a menu item.
 * Used to simulate a menu structure that can be used in a GUI. It consists of
 * menu items (hyperlinks) and tree components (directories).
 */
public class MenuItem implements Serializable
{
 private int m_iID;
 private String m_sName;
 private String m_sURL;
 private String m_sResource;
 /**
  * Derived from m_sResource only by setResource; stays null until that method gets a string with
  * at least one token.
  */
 private String[] m_arrResources;
 private boolean m_bOpen;
 private String m_sBgColor;
 private String m_sHrefClass;

 /**
  * Stays null until setChildren is called; the builder gives every item a list, which is empty for
  * a leaf.
  */
 private List m_alChildren = null;

 public MenuItem()
 {
  m_sBgColor = "#336666"; //Default to greenish/grayish bg color
  m_sHrefClass = "hinavparent"; //Default href class to parent
 }

 public MenuItem(int ID, String URL, String Name)
 {
  m_iID = ID;
  m_sURL = URL;
  m_sName = Name;

  m_sBgColor = "#336666"; //Default to greenish/grayish bg color
  m_sHrefClass = "hinavparent"; //Default href class to parent
 }

 /**
  * This constructor assigns m_sResource directly, so getResources still returns null for it.
  */
 public MenuItem(int ID, String Name, String URL, String Resource, boolean Open, String BgColor, String HrefClass)
 {
  m_iID        = ID;
  m_sName      = Name;
  m_sURL       = URL;
  m_sResource  = Resource;
  m_bOpen      = Open;
  m_sBgColor   = BgColor;
  m_sHrefClass = HrefClass;
 }

 // Setters
 public void setID(int i)
 {
  m_iID = i;
 }

 public void setName(String s)
 {
  m_sName = s;
 }

 public void setURL(String s)
 {
  m_sURL = s;
 }

 public void setResource(String s)
 {
  m_sResource = s;
  if(s!=null)
  {
   // split the comma separated resource list
   StringTokenizer strtk = new StringTokenizer(s,",");
   // Example: " a, b ,c" yields three tokens, stored trimmed as "a", "b" and "c". An empty or
   // commas-only string yields zero tokens and leaves any earlier array in place.
   int numTokens = strtk.countTokens();
   if(numTokens>0)
   {
	m_arrResources = new String[numTokens];
	for(int i = 0; i<numTokens; i++)
	{
	 m_arrResources[i] = strtk.nextToken().trim();
	}
   }
  }
 }

 public void setOpen(boolean b)
 {
  m_bOpen = b;
 }

 public void setBgColor(String s)
 {
  m_sBgColor = s;
 }

 public void setHrefClass(String s)
 {
  m_sHrefClass = s;
 }

 public void setChildren(List al)
 {
  m_alChildren = al;
 }

 // Getters
 public int getID()
 {
  return m_iID;
 }

 public String getName()
 {
  return m_sName;
 }

 public String getURL()
 {
  return m_sURL;
 }

 public String getResource()
 {
  return m_sResource;
 }

 public String[] getResources()
 {
  return m_arrResources;
 }

 public boolean isOpen()
 {
  return m_bOpen;
 }

 public String getBgColor()
 {
  return m_sBgColor;
 }

 public String getHrefClass()
 {
  return m_sHrefClass;
 }

 public List getChildren()
 {
  return m_alChildren;
 }

 /**
  * The split resource array, href class and children keep their values, so getResources can still
  * return the old list.
  */
 public void resetAll()
 {
  m_iID = 0;
  m_sName       = "";
  m_sURL        = "";
  m_sResource   = "";
  m_bOpen       = false;
  m_sBgColor    = "";
 }

 /**
  * Href class, resource array and children are not printed.
  */
 public String toString()
 {
  return new StringBuffer("\n ID            = ").append(m_iID).append("\n").
             append(" Name          = ").append(m_sName).append("\n").
			 append(" URL           = ").append(m_sURL).append("\n").
             append(" Resource      = ").append(m_sResource).append("\n").
			 append(" Open          = ").append(m_bOpen).append("\n").
             append(" BgColor       = ").append(m_sBgColor).toString();
 }

 /**
  * Fields are written in a fixed order, and href class and children are left out.
  */
 public String toXml()
 {
  return new StringBuffer("<MenuItem>    <ID>           ").append(m_iID).append("</ID>           ").
             append("    <Name>         ").append(m_sName).append("</Name>         ").
			 append("    <URL>          ").append(m_sURL).append("</URL>          ").
             append("    <Resource>     ").append(m_sResource).append("</Resource>     ").
			 append("    <Open>         ").append(m_bOpen).append("</Open>         ").
             append("    <BgColor>      ").append(m_sBgColor).append("</BgColor>      ").
			 append("</MenuItem>").toString();
 }
}
