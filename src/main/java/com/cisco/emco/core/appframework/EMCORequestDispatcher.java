package com.cisco.emco.core.appframework;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This java bean centralizes all processing of requests to a page.
 *
 */
public class EMCORequestDispatcher implements Serializable,
  HttpSessionBindingListener
{
  /**
   * Separator used in matching up the name of a field with a bean id. ','@ allowed you to have multiple beans associated with a particular bean's field.
   * For example, MyPageFilterBean fields match up to FilterBean.workingValue and EditBean.value.
   * This would be represented in forms as myPageFilter,@workingValue|myPageEdit,@value.
   * When there are blank entries, the system truncates these if they are not intended to be associated,
   * so MyPageFilterBean and EditBean would be entered on the form as myPageFilter,@|myPageEdit,@value.
   */
  private static final String HTML_NAME_SEPARATOR = ",@";

  /**
    * Separator used in decoding beans when multiple fields are bound to a
    * group of request parameters
    */
  private static final String HTML_COMPOUND_NAME_SEPRATOR = "|";

  /**
    * The attribute name used to keep track of the form access counter for the
    * session
    */
  public static final String ACCESS_COUNTER = "mco.page.accessCounter";

  /**
   * the url to redirect to when the request fails processing with an error. This takes precedence over all other urls, so if it appears in the hashtable, use this version.
   */
  public static final String TEXT_ERROR_URL = "errorURL";

  /**
   * the url when a set of beans affects the page that tied to the request dispatcher much more so than most redirect URLs.
   * This type of url takes precedence over the redirect URL, but not over the error URL.
   */
  public static final String TEXT_PRIORITY_URL = "priorityURL";

  /**
   * if the request processing worked successfully, redirect to this URL. Beans do not have to have this URL, but the page running it may need to.
   * This represents the regular redirect URL. If any other type are in this hashtable, use that one instead.
   */
  public static final String TEXT_REDIRECT_URL = "redirectURL";

  /**
    * The name of this page. Used to determine if this is the first time this page has been dispatched to or not.
    */
  private String m_rstPageId = "";

  /**
    * Flag indicating if this is the first time this page has been accessed or not
    */
  private boolean m_bFirstAccess;

  /**
    * Contains the redirect to redirect to if any of the pages change what would
    * be shown
    */
  private Hashtable m_rURLHashtable;

  /**
   * the hashtable of organized beans that came in on the request
   * Each bean id associates with a value 'request'. These 'requests' are hastables that contain the name
   * of each attribute in the bean as a key, and the bean request values as values.
   * The name of a field is derived from the form input field with the value coming from the request.
  */
  private Hashtable m_rDispatchedBeansHashtable;

  /**
    * Servlet request. Contains the interface into the servlet request that
    * generated this request
    */
  private HttpServletRequest m_rServletRequest;

  /**
   * Must run before processBean on each request. It records whether the page changed, guards
   * against double submits, and rebuilds the bean table from the request parameters.
   */
  public void init(HttpServletRequest rServletRequest, String rstPageName, boolean bCompoundNames)
    throws java.lang.Exception
  {
    // The same page name on consecutive calls counts as a repeat access. Only a change of page
    // sets first access.
    if (m_rstPageId.equals(rstPageName))
    {
      m_bFirstAccess = false;
    }
    else
    {
      m_rstPageId = rstPageName;
      m_bFirstAccess = true;
    }
    m_rServletRequest = rServletRequest;

    //makes sure browser is not doing a double submit (for example with a back
    //button) by incrementing an access count and saving the current count in
    //the page's form as a hidden field. It also catches timed out cases
    int iRequestAccessCounter = 0;
    int iSessionAccessCounter = 0;
    // Creates the session if none exists, so the counter attribute can always be stored.
    HttpSession rSession = rServletRequest.getSession(true);
    String rstTemp;
    if (rServletRequest.getParameterValues(ACCESS_COUNTER) != null)
    {
      rstTemp = rServletRequest.getParameterValues(ACCESS_COUNTER)[0];
    }
    else
    {
      rstTemp = null;
    }
    // A missing counter parameter counts as 0, meaning "no counter posted". A non-numeric value
    // throws NumberFormatException.
    iRequestAccessCounter = (rstTemp != null)?Integer.parseInt(rstTemp):iRequestAccessCounter;
    // Requests of one session read and advance the counter one at a time, so two submits of the
    // same form cannot both pass the double-submit test.
    synchronized (rSession)
    {
      Integer riSessionAccessCounter = (Integer)rSession.getAttribute(ACCESS_COUNTER);

      //if null, then this page has probably timed out and needs to be redone
      if (riSessionAccessCounter == null)
      {
        //if there is an attempted resubmit, return an error meesage
        if (iRequestAccessCounter != 0)
        {
          // The form posted a counter but the session has none, so the session was lost between the
          // form render and this submit.
          System.out.println("The session has timed out, please log in again.");
          throw new java.lang.Exception("The session has timed out, please log in again.");
        }
        else
        {
          //set the attribute in the session but do nothing else
          rSession.setAttribute(ACCESS_COUNTER,new Integer(0));
        }
      }
      else
      //otherwise, update the session and see if we need to bail
      {
        // Every request with an existing session advances the session counter by one, before the
        // double-submit test.
        iSessionAccessCounter = riSessionAccessCounter.intValue();
        iSessionAccessCounter++;
        rSession.setAttribute(ACCESS_COUNTER,new Integer(iSessionAccessCounter));
      }
    }

    //if the request is a double submit, just clear out the dispatched beans
    if ((iRequestAccessCounter != 0) && (iRequestAccessCounter+1 < iSessionAccessCounter))
    {
      if (m_rDispatchedBeansHashtable != null)
      {
        m_rDispatchedBeansHashtable.clear();
      }
    }
    //otherwise, do the rest
    else
    {
      //NOTE: bCompoundNames indicates if the parameter names carry compound
      //bean bindings that have to be parsed apart

      //allocate a temporary variabel used in compound/simple name processing
      String rstImageAppendix = "";

      //create the hashtable  to hold the beans.
      m_rDispatchedBeansHashtable = new Hashtable();

      //iterate over all of the parameters on the form
      //the name of each field in the form is hashed into a value in the hashtable m_rDispatchedBeansHashtable
      for (
        Enumeration rParameterNames=m_rServletRequest.getParameterNames();
        rParameterNames.hasMoreElements();
        )
      {
        String rstOriginalName = (String)rParameterNames.nextElement();

        //load up the bean hashtables for the parameters in the request
        //put each bean in the m_rDispatchedBeansHashtable, but real cool like:
        //hashtable(bean id -> hashtable(field name of bean -> value to apply to bean field))

        //if this is a simple binding on names of variables, just directly map to
        //the bean name and the variable name
        if (!bCompoundNames)
        {
          String rstParamValue[] = m_rServletRequest.getParameterValues(rstOriginalName);
          //if there is only one for this parameter then add it
          if ((rstParamValue != null) && (rstParamValue.length == 1))
          {
            // With simple names, a single value is stored as a String and several values as a
            // String[]. Beans must handle both types for the same key.
            m_rDispatchedBeansHashtable.put(rstOriginalName,rstParamValue[0]);
          }
          //if there are multiple, throw them all in as an array of strings
          else if ((rstParamValue != null)
              && (rstParamValue.length > 1))
          {
            m_rDispatchedBeansHashtable.put(rstOriginalName,rstParamValue);
          }
          //otherwise, just move on...
        }
        //otherwise, need to parse apart the name
        else
        {
          //if this is an image submit, skip over the .x,.y appendices for now.
          if (rstOriginalName.endsWith(".x"))
          {
            // Image buttons post name.x and name.y. The suffix is stripped for parsing and then
            // re-added to the field name and to the parameter lookup.
            rstOriginalName = rstOriginalName.substring(0,rstOriginalName.lastIndexOf(".x"));
            rstImageAppendix = ".x";
          }
          else if (rstOriginalName.endsWith(".y"))
          {
            rstOriginalName = rstOriginalName.substring(0,rstOriginalName.lastIndexOf(".y"));
            rstImageAppendix = ".y";
          }
          else
          {
            rstImageAppendix = "";
          }

          //need to break the compound value up into field groups first
          //then need to break up each bean from the field groups
          //then need to cycle through all of the beans and rip out
          //all of the fields and record their values
          String rstCompoundName;
          // "|" splits the name into field groups. For example,
          // "myPageFilter,@workingValue|myPageEdit,@value" gives two groups.
          for (
            StringTokenizer rCompoundToken = new StringTokenizer(rstOriginalName,
            HTML_COMPOUND_NAME_SEPRATOR);
            rCompoundToken.hasMoreTokens();
            )
          {
            //each of these is one field and all of the beans that field can be
            //assigned to
            rstCompoundName = rCompoundToken.nextToken();

            //decode the field group into a list of beans
            String rstBeanName;
            // StringTokenizer treats ',' and '@' as separate delimiter characters, not as the
            // two-character string ",@". So "myPageFilter,@workingValue" yields the tokens
            // myPageFilter and workingValue.
            for (
              StringTokenizer rNameToken = new StringTokenizer(rstCompoundName,HTML_NAME_SEPARATOR);
              rNameToken.hasMoreTokens();
              )
            {
              //get a similar value from the first token
              for (
                rstBeanName = rNameToken.nextToken();
                rNameToken.hasMoreTokens();
                )
              {
                //get some values from the first token
                Hashtable rTempBeanHashtable = (Hashtable)m_rDispatchedBeansHashtable.get(rstBeanName);
                // A bean's field map is created the first time any parameter names it and is
                // reused for that bean's later fields.
                if (rTempBeanHashtable == null)
                {
                  rTempBeanHashtable = new Hashtable();
                }

                //grab the name of the current bean name and then move on to the next one
                int iIndex = rstCompoundName.indexOf('@')+1;
                String rstParamName = rstCompoundName.substring(iIndex) +
                  rstImageAppendix;

                //update the bean fields
                rTempBeanHashtable.put(
                  rstParamName,
                  m_rServletRequest.getParameterValues(rstOriginalName +
                  rstImageAppendix));
                // With compound names, values are always stored as String[], taken from the full
                // original parameter name.
                m_rDispatchedBeansHashtable.put(rstBeanName,rTempBeanHashtable);

                //query for the next bean
                rstBeanName = rNameToken.nextToken();
              }
            }
          }
        }
      }
    }
  }

  /**
    * Used by all beans to process a request associated with this Request Dispatcher
    *
    * @param rBean The bean that is processing this request
    * @param bPriority if this redirect url is a priority (causes the application page to be displayed on the client)
    */
  public void processBean(
    EMCORequestDispatchBean rBean,
    boolean bPriority
    )
  {
    //Create the URL hashtable if necessary
    if (m_rURLHashtable == null)
    {
      // The table is created lazily and removed in finish, so it accumulates URLs across every
      // processBean call of one request.
      m_rURLHashtable = new Hashtable();
    }

    //If the dispatched beans hashtable has been loaded, go ahead and process
    //the request (since there could have been an error trying to access the
    //bean's data which would cause the contents of this hashtable to be
    //corrupted
    if (   (m_rDispatchedBeansHashtable == null)
        || (m_rServletRequest == null)
        || (m_rURLHashtable.containsKey(TEXT_ERROR_URL))
       )
    {
      //Do nothing
    }
    else
    {
      //Make the call to the bean to check it's data then store off the
      //results
      Hashtable rResultsHashtable = rBean.validateRequest(m_rDispatchedBeansHashtable,
        m_rServletRequest,
        m_bFirstAccess);

      //If there was an error, that will take priority over everything else so
      //go ahead and take care of that
      String rstErrorURL = (String)rResultsHashtable.get(TEXT_ERROR_URL);
      if (rstErrorURL == null)
      {
        //Check for a generic redirect URL
        String rstRedirectURL = (String)rResultsHashtable.get(TEXT_REDIRECT_URL);
        if (rstRedirectURL != null)
        {
          // A priority bean's redirect is filed under priorityURL, so finish prefers it over
          // ordinary redirects. A later bean of the same kind overwrites an earlier one.
          m_rURLHashtable.put((bPriority)?TEXT_PRIORITY_URL:TEXT_REDIRECT_URL,
            rstRedirectURL);
        }

        //NO CHECK FOR ANY ADDITIONAL URLS AT THIS TIME!
      }
      else
      {
        m_rURLHashtable.put(TEXT_ERROR_URL,rstErrorURL);
      }
    }
  }

  /**
    * finished processing a request dispatched to this request dispatcher
    *
    * @return The url to redirect the application page to (if there is one)
    */
  public String finish()
  {
    String rstURL = null;

    //If the url hashtable is available, find out what redirect URL needs to be
    //processed
    if (m_rURLHashtable != null)
    {
      //Pull out and prioritize the redirect URLs. Store the highest priority
      //one in the return variable
      rstURL = (String)m_rURLHashtable.get(TEXT_ERROR_URL);
      // Precedence is errorURL, then priorityURL, then redirectURL.
      if (rstURL == null)
      {
        rstURL = (String)m_rURLHashtable.get(TEXT_PRIORITY_URL);
        rstURL = (rstURL == null)?(String)m_rURLHashtable.get(TEXT_REDIRECT_URL):rstURL;
      }

      //Clean up the various entries in the URL hashtable
      Enumeration rEnum;
      Object      rKey;
      Object      rData;
      for (
        rEnum = m_rURLHashtable.keys();
        rEnum.hasMoreElements();
        )
      {
        //Pull off the next key, remove it from the hashtable
        rKey  = rEnum.nextElement();
        rData = m_rURLHashtable.get(rKey);
        // Emptying and dropping the table means the next request starts with no URLs from this
        // one.
        m_rURLHashtable.remove(rKey);
        rData = null;
        rKey = null;
      }

      //Blow away the url hashtable
      m_rURLHashtable = null;
    }

    //Remove reference to various and sundry objects
    m_rServletRequest = null;

    // Callers get an empty string, never null, when no bean asked for a redirect.
    rstURL = (rstURL == null)?"":rstURL;
    return rstURL;
  }

  //:::::::::::::::::::::::::::::::::::
  // HTTP session binding interface
  //:::::::::::::::::::::::::::::::::::

  /**
    * This method is called when this object is bound to a session. Does
    * nothing.
    *
    * @param rEvent The session binding event. This is not used at all in this
    * method, but it must be defined because it matches with an interface
    * method that must be implemented
    */
  public void valueBound(
    HttpSessionBindingEvent rEvent
    )
  {
  }

  /**
    * This method is called when this object is unbound from its session.
    * Clears out the URL and dispatched beans hashtables
    *
    * @param rEvent The session binding event. This is not used at all in this
    * method, but it must be defined because it matches with an interface
    * method that must be implemented
    */
  public void valueUnbound(
    HttpSessionBindingEvent rEvent
    )
  {
    //Kill off the URL hashtable
    System.out.println("** Clearing RequestDispatcherBean");
    // Unbinding from the session releases the URL table, the bean table and the request reference
    // held by this object.
    if (m_rURLHashtable != null)
    {
      Enumeration rEnum;
      Object      rKey;
      for (
        rEnum = m_rURLHashtable.keys();
        rEnum.hasMoreElements();
        )
      {
        rKey  = rEnum.nextElement();
        m_rURLHashtable.remove(rKey);
        rKey = null;
      }

      m_rURLHashtable = null;
    }

    //Blow away any existing hashtables if necessary. For each of them, wipe
    //out their contents.
    if (m_rDispatchedBeansHashtable != null)
    {
      Enumeration rEnum;
      Object      rKey;
      for (
        rEnum = m_rDispatchedBeansHashtable.keys();
        rEnum.hasMoreElements();
        )
      {
        rKey  = rEnum.nextElement();
        m_rDispatchedBeansHashtable.remove(rKey);
        rKey = null;
      }

      m_rDispatchedBeansHashtable = null;
    }

    //Remove reference to various and sundry objects
    m_rServletRequest = null;

    //Throw out any unreferenced objects
    System.gc();
  }
}
