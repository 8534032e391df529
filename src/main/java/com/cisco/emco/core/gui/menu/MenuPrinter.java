/*
 * Renders a collapsible navigation menu, filtered by permissions, as an HTML table written
 * straight to a servlet response writer. The printMenu that takes a request loads the menu
 * definition once from a classpath resource. It then copies only the items whose resources the
 * request grants into a fresh tree and hands that tree to the printMenu that takes a list. That
 * method hangs the tree under a synthetic root item, uses processMenuItem to colour and open the
 * path to the selected ID, and prints the rows depth first with printMenuItems. The loaded
 * definition and the context path are cached on the instance after the first call, while the
 * firstMenuItem flag is reset on each print.
 */
package com.cisco.emco.core.gui.menu;

import com.cisco.emco.core.auth.EMCOSiteMinderUtils;
import com.cisco.emco.core.exceptions.EMCOException;
import com.cisco.emco.core.systech.EMCOCoreServicesLogging;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MenuPrinter
{
	/**
	 * Background colours written as raw bgcolor attribute values; printMenuItems also compares a
	 * row's colour against these to pick indentation and icons, so the colour doubles as the
	 * item's display state.
	 */
	public static final String COLOR_WHITE = "#FFFFFF";
        public static final String COLOR_LIGHT_GRAY = "#CCCCCC";
        public static final String COLOR_DARK_GRAY = "#999999";
        public static final String COLOR_LIGHT_GREEN = "#669999";
        public static final String COLOR_DARK_GREEN = "#336666";
        public static final String COLOR_SEPARATOR = "#003333";

        /**
         * CSS classes for the links: the parent class marks only the direct parent of the selected
         * item, and every other restyled item gets the peer class.
         */
        public static final String CSS_CLASS_PARENT = "hinavparent";
        public static final String CSS_CLASS_PEER = "hinavpeer";

	private static Logger sLogger = EMCOCoreServicesLogging.createLogger("MenuPrinter");

        /**
         * Marks that the next row printed is the first in the table, which gets a different
         * right-hand cell; the list-taking printMenu resets it before each render.
         */
        private boolean firstMenuItem = true;

        public static Hashtable cache = new Hashtable();
        /**
         * Context path of the web application, taken from the first request seen and then reused
         * as the prefix for every image URL.
         */
        private String mContext;
	private String mMenuInfoFilename;
        /**
         * Parsed menu definition, loaded once per instance; each request filters a new copy of it,
         * so the colouring done per request never touches these items.
         */
        private List mMenuItems;

	/**
	 * With lifeCycleDependant set, the value of the life-cycle system property is appended after a
	 * dot, e.g. "menu.xml" with the property "dev" becomes "menu.xml.dev". A missing property
	 * appends the text "null", and String.valueOf turns a null name into "null".
	 */
	public MenuPrinter(String aMenuInfoFilename, boolean lifeCycleDependant)
	{

		if (lifeCycleDependant) {
			// add the life cycle environment to the
			// menuInfoFilename for the menuInfoDepot
			aMenuInfoFilename = new StringBuffer(String.valueOf(aMenuInfoFilename)).append(".").append(System.getProperty("cisco.life")).toString();
		}
		mMenuInfoFilename = aMenuInfoFilename;
	}


	/** NOTE: printMenu()
	 *
	 * Reads the SiteMinder resource Hashtable from the request and uses its contained information 
	 * to compare to resources allowed in menu item definitions.  The menuInfoDepot file 
	 * could set any number of node and leaf menu items.  The filtered list of items goes 
	 * built out as a hierarchical menu structure printed directly to the http page.
	 *
	 */
	public void printMenu(HttpServletRequest aRequest, PrintWriter writer, int aSelectedMenuItemID) throws Exception
	{

                List dMenuItems = null;

		// The context path is cached after the first call, so later requests reuse the first
		// request's value.
		if (mContext == null) {
			mContext = aRequest.getContextPath();
		}

		// The definition is loaded only on the first call with a non-null name; afterwards
		// mMenuItems is non-null and this block and the else branch are both skipped.
		if (mMenuItems == null && mMenuInfoFilename != null) {
			InputStream lInputStream = null;
			try {
				// The name is resolved as an absolute classpath resource by prefixing "/", so it
				// is looked up from the classpath root and not relative to this class's package.
				lInputStream = getClass().getResourceAsStream(new StringBuffer("/").append(mMenuInfoFilename).toString());
				if (lInputStream == null) {
					throw new EMCOException("Could not open InputStream for MenuInfoFileName: /" + mMenuInfoFilename);
				}
				// EMCOMenuBuilder parses the whole stream here, before the finally block closes
				// it.
				mMenuItems = EMCOMenuBuilder.getMenuItems(lInputStream);
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (lInputStream != null) lInputStream.close();
			}
		} else if (mMenuInfoFilename == null){
			throw new EMCOException("MenuInfoFilename is null, cannot build EMCO Menu");
		}
		// A fresh list per call receives copies of only the permitted items, leaving the cached
		// definition untouched.
		dMenuItems = new ArrayList();
		populateDisplayableList(aRequest, mMenuItems, dMenuItems);
		printMenu(dMenuItems, writer, aSelectedMenuItemID);
	}

	public void printMenu(List menuItems, PrintWriter out, int aSelectedMenuItemID)
            throws IOException
        {   
                // Holds just the synthetic root, so the loop below and printMenuItems treat it
                // like any other node.
                ArrayList totalMenuItems = new ArrayList();

                MenuItem mcoMI = new MenuItem();

                // ID -1 keeps the root apart from the definition's items; if -1 is passed as the
                // selected ID, the root matches, but its white colour is replaced by dark green
                // before printing.
                mcoMI.setID(-1);
                mcoMI.setName("EMCO");
		mcoMI.setURL("/emco/appdir/EMCORoot.do");


                totalMenuItems.add(mcoMI);

                // The request-taking caller always passes a non-null list, so on that path the
                // root is open and its children are printed even when the list is empty.
                if (menuItems != null) {
                        // add the ROOT menu item as default open
                        mcoMI.setOpen(true);
                        mcoMI.setChildren(menuItems);
                }

                // now I have the top level list.
                // I want to process each node recursively to pick the selected item and flag it appropriately
                for (int i = 0; i < totalMenuItems.size(); i++) {
                        MenuItem mi = (MenuItem)totalMenuItems.get(i);

                        // processMenuItem both finds the selected item and recolours the path to
                        // it; the return value only says whether the item lies under this node.
                        boolean itemFound = processMenuItem(mi, aSelectedMenuItemID);

                        if (itemFound) {
                                // select this node and all it's parents
                                mi.setOpen(true);
                        }
                }

                // EMCO Menu built
             out.println("<!-- BEGIN  MCO  MENU   -->");
             out.println("<table width='177' border='0' cellspacing='0' cellpadding='0'>");

                // Set after the selection walk so the root's dark green always wins, which also
                // makes printMenuItems choose the matching twiddle image for the root.
                mcoMI.setBgColor(COLOR_DARK_GREEN);
                firstMenuItem = true;
                    // The root is the first row printed, so it gets the top-right corner cell.
                    printMenuItems(totalMenuItems, out);
                // Closing row: a one-pixel spacer across the first two columns plus the
                // lower-right corner image in the third, matching the three-column layout of each
                // item row.
                out.println("<tr>");
                out.println(" <td colspan='2' bgcolor=" + COLOR_DARK_GREEN + ">");
                out.println(new StringBuffer("  <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/hinav_twiddle3.gif' width='1' height='1' border='0'></td>").toString());
                out.println(" <td valign='bottom' align='right' bgcolor=" + COLOR_DARK_GREEN + ">");
                out.println(new StringBuffer("  <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/hinav_loright.gif' border='0'></td>").toString());
		out.println("</tr>");
             out.println("</table>");
             out.println("<!-- END    MCO  MENU   -->");
        }
                                                                                                                                                             
        /**
         * Depth-first search for selMenuItemID. It returns true as soon as the item is found in
         * this subtree, and on the way back up each ancestor is opened and recoloured. Example:
         * root, then A (1), then B (2, selected) with child C. B turns white and C light gray; A
         * turns light green with the parent class, and B's other siblings turn dark gray; at the
         * root level A is light green, so all of root's children become light green with the peer
         * class, which overwrites A's class. A is then opened, and the caller opens the root.
         */
        private boolean processMenuItem(MenuItem mi, int selMenuItemID) {

                // The selected item is painted white whether or not it has children; its own open
                // flag is set by its parent, or by printMenu when it is the root.
                if (mi.getID() == selMenuItemID) {
                        mi.setBgColor(COLOR_WHITE);
                        mi.setHrefClass(CSS_CLASS_PEER);
                        List children = mi.getChildren();
                        if (children != null) {
                                // this item is selected and has kids => expand
                                // and paint the kids in light gray
                                for (int i = 0; i < children.size(); i++) {
                                       MenuItem child = (MenuItem)children.get(i);
                                        child.setBgColor(COLOR_LIGHT_GRAY);
                                        child.setHrefClass(CSS_CLASS_PEER);
                                }
                                return true;
                        } else {
                                return true;
                        }
                } else {
                        List children = mi.getChildren();
                        // Copied items always carry a list, possibly empty, so an empty list takes
                        // this branch and falls through to return false.
                        if (children != null) {
                                // process kids recursively;
                                for (int i = 0; i < children.size(); i++) {
                                       MenuItem child = (MenuItem) children.get(i);
                                       boolean itemFound = processMenuItem(child, selMenuItemID);
                                        if (itemFound) {
                                                // The selected item is a direct child: this node
                                                // becomes its highlighted parent, and its siblings
                                                // are dimmed.
                                                if (child.getID() == selMenuItemID) {
                                                	mi.setBgColor(COLOR_LIGHT_GREEN);
                                                	mi.setHrefClass(CSS_CLASS_PARENT);
                                                	// now reformat all peers
                                                	handlePeers(children, selMenuItemID);
                                                } else if (COLOR_LIGHT_GREEN.equals(child.getBgColor())) {
                                                	handleParentPeers(children);
                                                }
                                               // Opening each child on the found path lets
                                               // printMenuItems descend into it; children not on
                                               // the path stay closed and their subtrees are not
                                               // printed.
                                               child.setOpen(true);
                                                // Returning here stops the scan of the remaining
                                                // siblings, so only the first match is processed
                                                // when IDs repeat.
                                                return true;
                                        }
                                }
                                return false;
                        } else {
                                // it's no more down to traverse
                                // and the item was not found
                                return false;
                        }
                }
        }
                                                                                                                                                             
        private void handlePeers(List peers, int selMenuItemID) {

                int noPeers = peers.size();
                for (int i = 0; i < noPeers; i++) {
                       MenuItem peer = (MenuItem)peers.get(i);
                        // The selected item keeps the white set by processMenuItem; only its
                        // siblings are dimmed.
                        if (peer.getID() != selMenuItemID) {
                                peer.setBgColor(COLOR_DARK_GRAY);
                                peer.setHrefClass(CSS_CLASS_PEER);
                        }
                }
        }                                                                                                                                                            

        /**
         * No ID is skipped here, so the parent on the selected path loses its parent class and
         * gets the peer class like its siblings.
         */
        private void handleParentPeers(List peers) {

                int noPeers = peers.size();
                for (int i = 0; i < noPeers; i++) {
                       MenuItem peer = (MenuItem)peers.get(i);
                        peer.setBgColor(COLOR_LIGHT_GREEN);
                        peer.setHrefClass(CSS_CLASS_PEER);
                }
        }                                                                                                                                                            

        /**
         * Writes one table row per node and a one-pixel separator row after each, then recurses
         * into the node's children only when it is open and has any, giving a depth-first layout
         * in which a branch follows its parent directly.
         */
        private void printMenuItems(List nodes, PrintWriter out) throws IOException {

                for (int i = 0; i < nodes.size(); i++) {
                       MenuItem mi = (MenuItem)nodes.get(i);
                        List children = mi.getChildren();
                        int noChildren = 0;
                        if (children != null) {
                                noChildren = children.size();
                        }
                        String bgColor = mi.getBgColor();

                out.println("<tr>");

                        out.println(new StringBuffer(" <td bgcolor=").append(bgColor).append(">").toString());

                        out.println(new StringBuffer("   <a class='").append(mi.getHrefClass()).append("' href=\"").append(mi.getURL()).append("\">").toString());
                        // Left cell: an open node with children shows a twiddle image, using the
                        // variant matched to the dark green of the root; all other nodes get a
                        // transparent spacer of the same 16x15 size so the names line up.
                        if (noChildren > 0 && mi.isOpen()) {
                                if (COLOR_DARK_GREEN.equals(bgColor)) {
                                        out.println(new StringBuffer(" <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/hinav_twiddle3.gif' border='0' height='15' width='16'></td></a>").toString());
                                } else {
                                        out.println(new StringBuffer(" <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/hinav_twiddle.gif' border='0' height='15' width='16'></td></a>").toString());
                                }
                        } else {
                             out.println(new StringBuffer(" <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/spacer.gif' border='0' height='15' width='16'></td></a>").toString());
                        }
                        out.println(new StringBuffer(" <td bgcolor=").append(bgColor).append(">").toString());
                        out.println(new StringBuffer("   <a width='100%' class='").append(mi.getHrefClass()).append("' href=\"").append(mi.getURL()).append("\">").toString());
                        // Light gray marks the children of the selected item, which are indented
                        // with three non-breaking spaces to show their depth.
                        if (COLOR_LIGHT_GRAY.equals(bgColor)) {
                                out.println(new StringBuffer("&nbsp;&nbsp;&nbsp;").append(mi.getName()).toString());
                        } else {
                                out.println(mi.getName());
                        }
                        out.println("   </a>");
                        out.println(" </td>");
                        
                        // Only the first row of a render gets the top-right image, the corner or a
                        // variant used when the node is closed but has children; firstMenuItem is
                        // cleared so no later row repeats it.
                        if (firstMenuItem) {
                                out.println(new StringBuffer(" <td valign='top' align='right' bgcolor=").append(bgColor).append(">").toString());
                                out.println(new StringBuffer("   <a class='").append(mi.getHrefClass()).append("' href=\"").append(mi.getURL()).append("\">").toString());
                                if (noChildren > 0 && !mi.isOpen()) {
                                        out.println(new StringBuffer("  <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/hinav_loleft.gif' border='0'></a></td>").toString());
                                } else {
                                        out.println(new StringBuffer("  <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/hinav_corner_right.gif' border='0'></a></td>").toString());
                                }
                                firstMenuItem = false;
                        } else {
                                out.println(new StringBuffer(" <td align='center' bgcolor=").append(bgColor).append(">").toString());
                                out.println(new StringBuffer("   <a class='").append(mi.getHrefClass()).append("' href=\"").append(mi.getURL()).append("\">").toString());
                                // A closed node with children gets a plus icon, a variant for
                                // light-gray rows and a reversed one for other rows; open or
                                // childless nodes get a spacer of the same size.
                                if (noChildren > 0 && !mi.isOpen()) {
                                        if (COLOR_LIGHT_GRAY.equals(bgColor)) {
                                                out.println(new StringBuffer("  <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/hinav_plus.gif' border='0' height='7' width='13'></a></td>").toString());
                                        } else {
                                                out.println(new StringBuffer("  <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/hinav_plusrev.gif' border='0' height='7' width='13'></a></td>").toString());
                                        }
                                } else {
                                       out.println(new StringBuffer("  <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/spacer.gif' border='0' height='7' width='13'></a></td>").toString());
                                }
                        }

                       out.println("</tr>");
                       out.println("<!-- end of a menu item -->");
                       out.println("<tr>");
                       out.println(" <td bgcolor=" + COLOR_SEPARATOR + " colspan='3'>");
                       out.println(new StringBuffer("  <img src='").append(mContext).append("/images/emco/coreservices/gui/menu/spacer.gif' width='1' height='1' border='0'></td>").toString());
                       out.println("</tr>");
                       out.println("<!-- end of a separator -->");
                        // The same condition as the left twiddle cell, so a node shows a twiddle
                        // exactly when its children follow below it.
                        if (noChildren > 0 && mi.isOpen()) {
                                // this is an open item. print it's kids
                                printMenuItems(children, out);
                        }
                }
        }
                                                                                                                                                             
	// Description:
	// Builds a filtered list based on a static menu definition 
	// and a hashtable of resources
	//
	// Params:
	// mList - reference to a static menu item list
	// resources - hashtable of resources
	// dList - reference to a list to be created of filtered values
	//
	// Notes:
	// Runs recursively to create and populate a list of all menu items
	// whose resources are present in the hashtable
	//
	private void populateDisplayableList(List mList, Hashtable resources, List dList) {

		int size = 0;
		if (mList != null && (size = mList.size()) > 0) {
			for (int i = 0; i < size; i++) {
				MenuItem mi = (MenuItem) mList.get(i);

				// Retrieve the resource from the menu item
				String res = mi.getResource();

				// If a resource is defined for this task
				// verify it's presence in the passed in 
				// map
				if(resources != null && !res.equals("")) {
                                        String[] arrResources = mi.getResources();
                                        boolean resPresent = false;
                                        for (int j = 0; j < arrResources.length; j++) {
                                                if (resources.containsKey(arrResources[j].toLowerCase())) {
                                                        resPresent = true;
                                                        break;
                                                }
                                        }

                                        // continue on if the map does not contain the resource
					if(!resPresent) continue;
				}
		
				// Only ID, URL and name are copied, so the copy starts without the colour, class
				// and open state that processMenuItem later sets.
				MenuItem dmi = new MenuItem(mi.getID(), mi.getURL(), mi.getName());
				dList.add(dmi);

				// Build a filtered list of the children if applicable
				List mChildren = mi.getChildren();
				List dChildren = new ArrayList();
		
				// Put the filtered list into the MenuItem object		
				dmi.setChildren(dChildren);

				// Run recursively through the node list
				populateDisplayableList(mChildren, resources, dChildren);			
			}
		}
	}

	/**
	 * Works like the overload above, but reads the resource table from the request attribute
	 * "SM_RESOURCES" once per call, including each recursive call. For each resource name it tries
	 * the table under the exact, lowercase and uppercase keys and otherwise asks
	 * EMCOSiteMinderUtils.hasResource with the request; the first resource that passes keeps the
	 * item.
	 */
	private void populateDisplayableList(HttpServletRequest aRequest, List mList, List dList) {

		int size = 0;
		Hashtable resources = (Hashtable)aRequest.getAttribute("SM_RESOURCES");
                
		if (mList != null && (size = mList.size()) > 0) {
			for (int i = 0; i < size; i++) {
				MenuItem mi = (MenuItem) mList.get(i);

				// Retrieve the resource from the menu item
				String res = mi.getResource();
								
				// If a resource is defined for this task
				// verify it's presence in the passed in 
				// map
				if(!res.equals("")) {
                                        String[] arrResources = mi.getResources();
                                        boolean resPresent = false;
                                        for (int j = 0; j < arrResources.length; j++) {
						// A missing table does not reject the item outright: each name still goes
						// through the hasResource check in the else branch.
						if (resources != null && (resources.containsKey(arrResources[j]) || 
								resources.containsKey(arrResources[j].toLowerCase()) || 
								resources.containsKey(arrResources[j].toUpperCase()))
							) {
                                                        resPresent = true;
                                                        break;
                                                } else {
							if (EMCOSiteMinderUtils.hasResource(aRequest, arrResources[j])) {
								resPresent = true;
								break;
							}
						}
					}
					// continue on if the map does not contain the resource
					if(!resPresent) continue;
				}
		
				MenuItem dmi = new MenuItem(mi.getID(), mi.getURL(), mi.getName());
				dList.add(dmi);

				// Build a filtered list of the children if applicable
				List mChildren = mi.getChildren();
				// Each copy gets a list even when the source item has no children, so
				// processMenuItem and printMenuItems see an empty list instead of null.
				List dChildren = new ArrayList();
		
				// Put the filtered list into the MenuItem object		
				dmi.setChildren(dChildren);

				// Run recursively through the node list
				populateDisplayableList(aRequest, mChildren, dChildren);
			}
		}
	}
}
