/*
 * Checked exception that carries a message and, optionally, an underlying exception as its cause.
 */
package com.cisco.emco.core.exceptions;

import java.io.Serializable;

public class EMCOException extends Exception implements Serializable
{
  public EMCOException( String aMessage )
  {
    super( aMessage );
  }

  public EMCOException( String aMessage, Exception aException )
  {
    super( aMessage, aException );
  }

}
