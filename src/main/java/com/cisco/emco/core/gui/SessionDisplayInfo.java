/*
 * Empty class with no fields and no methods other than the default constructor.
 */
package com.cisco.emco.core.gui;

public class SessionDisplayInfo
{
}
