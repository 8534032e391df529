package com.cisco.emco.core.appframework;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides a default implementation. Extended by all beans that need to accept input.
 */
public abstract class EMCORequestDispatchBean
{
  /**
   * The id of the bean to associate the request parameters with in the
   * request dispatcher
   */
  protected String m_rstBeanId = "";

  /**
   * Sets the bean id
   *
   * @param rstBeanId The id of the bean that this bean is to be associated with
   */
  public void setBeanId(String rstBeanId)
  {
    // This id is the key under which the dispatcher's table holds this bean's field map when
    // compound names are used.
    m_rstBeanId = rstBeanId;
  }

  /**
   * Retrieves the bean id of this bean
   *
   * @return The bean's id
   */
  public String getBeanId()
  {
    // Defaults to the empty string until setBeanId is called.
    return m_rstBeanId;
  }

  /**
   * After a request is dispatched to this bean, this is the point at which the bean can return control
   * to the application page. This should return what page to display (it will be up to the application programmer to enter that) and any request errors
   *
   * @param rDispatchedBeansHashtable contains all of the request objects for this page, with this bean's objects in a hashtable contained at the key of this bean's bean id
   * @param rServletRequest contains the servlet request, in case this bean references anything in it
   * @param bFirstAccess indicates if this page is being accessed for the first time
   * @return Hashtable with keys of errorURL and/or redirectURL (with corresponding values of a URL) or empty if nothing should redirect
   */
  public abstract Hashtable validateRequest(
    Hashtable  rDispatchedBeansHashtable,
    HttpServletRequest rServletRequest,
    boolean    bFirstAccess);
}
