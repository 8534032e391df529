package com.cisco.emco.core.gui.menu;

import com.cisco.emco.core.exceptions.EMCOException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class used for building the menu components from an XML settings file.
 */
public class EMCOMenuBuilder
{
 private static Logger sLogger = Logger.getLogger("emco-core.EMCOMenuBuilder");

 /**
  * A single shared parser and a static counter mean concurrent calls to getMenuItems interfere
  * with each other; callers must not run it in parallel.
  */
 private static DOMParser parser = new DOMParser();

 private static int nodeID = 1;

 public static List getMenuItems(InputStream reader) throws EMCOException
 {
  // IDs restart at 1 on each call, so they are unique only within one menu tree.
  nodeID = 1;

  try
  {
   // do not resolve external entities or DTDs
   parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
   parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
   parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

   // The external-entity features are set before every parse because the parser instance is
   // reused.
   parser.parse(new InputSource(reader));

   Document document = parser.getDocument();
   Element root = document.getDocumentElement();

   List nodes = new ArrayList();
   traverseNode(root, nodes);

   return nodes;
  }
  catch(SAXException lException)
  {
   throw new EMCOException("Caught SAXException trying to parse the InputStream for MenuItems", lException);
  }
  catch(IOException lException)
  {
   throw new EMCOException("Caught IOException trying to parse the InputStream for MenuItems", lException);
  }
 }

 /*
  * A recursive method to iterate through the contents of the document's child node list.
  * Uses the "populateValueObj" method to create the actual value objects.
  */
 private static void traverseNode(Element node, List list)
 {
  NodeList nl_children = node.getChildNodes();

  if(nl_children == null)
   return;

  for(int i=0; i < nl_children.getLength(); i++)
  {
   // get a child node
   Node c = nl_children.item(i);

   if(c.getNodeType() == Node.ELEMENT_NODE)
   {
	Element ele = (Element)c;

	MenuItem menuItem = new MenuItem();
	// IDs follow document order (pre-order): a parent gets its ID before any of its children.
	menuItem.setID(nodeID);
	// populateValueObj reads nodeID, which must still equal this item's ID, so the increment has
	// to come after this call.
	populateValueObj(ele, menuItem);

	// next id
	nodeID++;

	list.add(menuItem);

	List al = new ArrayList();
	menuItem.setChildren(al);

	traverseNode(ele, al);
   }
  }
 }

 /*
  * Retrieves each element of the menu item. Assigns the instance of
  * the menu item being constructed with the values.
  */
 private static void populateValueObj(Element mItem, MenuItem mi)
 {
  // if the menuItem is null, then do nothing
  if(mItem == null)
   return;

  // get the MenuItem attributes
  mi.setName(mItem.getAttribute("name"));
  mi.setResource(mItem.getAttribute("resource"));

  String urlType = mItem.getAttribute("urlType");
  String url = mItem.getAttribute("url");

  // getAttribute returns an empty string for a missing attribute, so a missing urlType falls into
  // the non-JS branch.
  if(urlType.equals("JS"))
   mi.setURL(url);
  else
   {
	// The query separator depends on whether the URL already has a query string, so "a.jsp"
	// becomes "a.jsp?selectedMenuItemID=3" and "a.jsp?x=1" becomes
	// "a.jsp?x=1&selectedMenuItemID=3".
	if(url.indexOf("?") < 0)
	 mi.setURL(new StringBuffer(url).append("?selectedMenuItemID=").append(nodeID).toString());
	else
	 mi.setURL(new StringBuffer(url).append("&selectedMenuItemID=").append(nodeID).toString());
   }
 }

 /**
  * Walks recursively through all the children of the menu
  */
 private static void printMenuItems(List nodes, String indent)
 {
  // Each recursion level indents three more spaces.
  indent = new StringBuffer(indent).append("   ").toString();

  for(int i=0;i<nodes.size();i++)
  {
   MenuItem mi = (MenuItem)nodes.get(i);
   List children = mi.getChildren();

   if(children != null)
	printMenuItems(children, indent);
  }
 }
}
