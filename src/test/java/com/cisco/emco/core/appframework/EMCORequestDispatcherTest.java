/*
 * Drives EMCORequestDispatcher with a mocked request and session, in the order the class is used:
 * init reads the request, each processBean hands a bean the parsed fields and collects the URLs it
 * returns, and finish gives the URL to go to. The first test follows a packed parameter name into
 * the beans' field tables. The second checks which URL wins and that a posted access counter with
 * no matching session is refused.
 */
package com.cisco.emco.core.appframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class EMCORequestDispatcherTest {

    @Test
    public void handsBeansTheirFieldsAndReturnsThePriorityUrl() throws Exception {
        // One parameter name packs two targets joined by "|". Each "bean,@field" part becomes a
        // field in that bean's own Hashtable, so the single value "42" must reach both
        // filter.workingValue and edit.value.
        String name = "filter,@workingValue|edit,@value";
        HttpServletRequest request = mock(HttpServletRequest.class);
        // init asks for the session with create set to true, so that call is the one stubbed. The
        // bare mock session answers null for every attribute.
        when(request.getSession(true)).thenReturn(mock(HttpSession.class));
        when(request.getParameterNames()).thenReturn(Collections.enumeration(Collections.singletonList(name)));
        when(request.getParameterValues(name)).thenReturn(new String[] {"42"});

        // A one-slot array lets the anonymous bean hand back the table it received, because locals
        // captured by an inner class must be final.
        final Hashtable[] seen = new Hashtable[1];
        EMCORequestDispatchBean bean = new EMCORequestDispatchBean() {
            public Hashtable validateRequest(Hashtable beans, HttpServletRequest req, boolean first) {
                seen[0] = beans;
                Hashtable urls = new Hashtable();
                urls.put(EMCORequestDispatcher.TEXT_REDIRECT_URL, "/next.jsp");
                return urls;
            }
        };

        EMCORequestDispatcher dispatcher = new EMCORequestDispatcher();
        dispatcher.init(request, "page", true);
        dispatcher.processBean(bean, true);

        // Values stay String arrays, the shape getParameterValues gives, even for a single value.
        assertArrayEquals(new String[] {"42"}, (String[]) ((Hashtable) seen[0].get("filter")).get("workingValue"));
        assertArrayEquals(new String[] {"42"}, (String[]) ((Hashtable) seen[0].get("edit")).get("value"));
        assertEquals("/next.jsp", dispatcher.finish());
    }

    /**
     * Builds a bean that ignores its input and always answers with one URL under the given key,
     * either redirect or error.
     */
    private static EMCORequestDispatchBean beanAsking(final String kind, final String url) {
        return new EMCORequestDispatchBean() {
            public Hashtable validateRequest(Hashtable beans, HttpServletRequest req, boolean first) {
                Hashtable urls = new Hashtable();
                urls.put(kind, url);
                return urls;
            }
        };
    }

    @Test
    public void anErrorUrlWinsAndALostSessionIsRefused() throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getSession(true)).thenReturn(mock(HttpSession.class));
        when(request.getParameterNames()).thenReturn(Collections.enumeration(Collections.emptyList()));

        EMCORequestDispatcher dispatcher = new EMCORequestDispatcher();
        dispatcher.init(request, "page", false);
        // Beans are processed redirect, error, then redirect again. The assertion below expects
        // the error URL from the middle bean to beat redirects from beans both before and after
        // it.
        dispatcher.processBean(beanAsking(EMCORequestDispatcher.TEXT_REDIRECT_URL, "/next.jsp"), true);
        dispatcher.processBean(beanAsking(EMCORequestDispatcher.TEXT_ERROR_URL, "/error.jsp"), false);
        dispatcher.processBean(beanAsking(EMCORequestDispatcher.TEXT_REDIRECT_URL, "/later.jsp"), true);
        assertEquals("/error.jsp", dispatcher.finish());
        // A second finish is expected to give an empty string, so the chosen URL is not handed out
        // twice.
        assertEquals("", dispatcher.finish());

        // The request now posts an ACCESS_COUNTER of "3" while the mocked session holds none, and
        // init must throw. The fail message reads this case as a lost session.
        when(request.getParameterValues(EMCORequestDispatcher.ACCESS_COUNTER)).thenReturn(new String[] {"3"});
        try {
            dispatcher.init(request, "page", false);
            fail("a posted counter without one in the session means the session was lost");
        } catch (Exception expected) {
        }
    }
}
