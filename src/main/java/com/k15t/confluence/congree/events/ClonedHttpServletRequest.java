/*
 * Takes a snapshot of a live servlet request when it is constructed and answers later
 * HttpServletRequest calls from that copy only. Header names are stored lower-cased, and every
 * header lookup lower-cases its argument, so lookups ignore case. Attributes and parameters can
 * still be read and changed on the copy without touching the source. Anything that needs the
 * request body, the container or a new session throws.
 */
package com.k15t.confluence.congree.events;

import com.atlassian.user.User;

import java.io.BufferedReader;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class clones an HttpServletRequest and makes the clone available so it
 * can be used later in a different thread. It does that by copying all
 * request information. At trace level every call is logged together with
 * its call stack. Methods that cannot be served from the copied information
 * throw an UnsupportedOperationException.
 */
public class ClonedHttpServletRequest implements HttpServletRequest {

    private static final Logger logger = LoggerFactory.getLogger(ClonedHttpServletRequest.class);
    /**
     * The map keeps the source's enumeration order; its values are the same objects the source
     * held, not copies.
     */
    private Map<String, Object> attributes = new LinkedHashMap<String, Object>();
    /**
     * Each value is a cloned array, or null when the source value was not a String[].
     */
    private Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
    /**
     * Keys are lower-cased header names, and each list keeps every value of that header in its
     * original order.
     */
    private Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    /**
     * Stays null when the source had no cookies, so getCookies reports that the same way.
     */
    private Cookie[] cookies = null;
    private String queryString;
    private String requestURI;
    private Locale locale;
    private List<Locale> locales = new ArrayList<Locale>();
    private String characterEncoding;
    private String contentType;
    private String contextPath;
    private String remoteUser;
    private String protocol;
    private String scheme;
    private String serverName;
    private int serverPort;
    private String pathInfo;
    private String pathTranslated;
    private String requestUrl;
    private String servletPath;
    private String remoteAddr;
    private String remoteHost;
    private int remotePort;
    private String localAddr;
    private String localName;
    private int localPort;
    private boolean isSecure;
    private String authType;
    private String method;
    private Principal principal;
    private String requestedSessionId;
    /**
     * The live session object, held by reference; null when the source had none.
     */
    private HttpSession session;
    private boolean isRequestedSessionIdValid;
    private boolean isRequestedSessionIdFromCookie;
    private boolean isRequestedSessionIdFromURL;

    /**
     * Reads every value eagerly, so once it returns no later call goes back to src.
     */
    ClonedHttpServletRequest(final HttpServletRequest src)
    {
        /*
         * Copy all of the information we can out of this HttpServletRequest.
         */

        Enumeration attrNames = src.getAttributeNames();
        while (attrNames.hasMoreElements()) {
            // String.valueOf turns each element of the raw enumeration into a String; a null
            // element becomes the key "null".
            String name = String.valueOf(attrNames.nextElement());
            this.attributes.put(name, src.getAttribute(name));
        }

        Map<?, ?> parameters = src.getParameterMap();
        for (Object o : parameters.keySet()) {
            String name = (String) o;
            Object values = parameters.get(name);
            // Cloning the array keeps later changes to the source map out of the copy.
            this.parameters.put(name, values != null && values instanceof String[] ? ((String[]) values).clone() : null);
        }

        Cookie[] srcCookies = src.getCookies();
        if (srcCookies != null) {
            this.cookies = new Cookie[srcCookies.length];
            for (int i = 0; i < srcCookies.length; i++) {
                Cookie srcCookie = srcCookies[i];
                // Each cookie is rebuilt field by field instead of being shared, so changes to a
                // source cookie do not reach the copy.
                Cookie newCookie = new Cookie(srcCookie.getName(), srcCookie.getValue());
                newCookie.setComment(srcCookie.getComment());
                // Cookie.setDomain lower-cases its argument and would fail on null, so the domain
                // is only set when the source has one.
                if (srcCookie.getDomain() != null) {
                    newCookie.setDomain(srcCookie.getDomain());
                }
                newCookie.setMaxAge(srcCookie.getMaxAge());
                newCookie.setPath(srcCookie.getPath());
                newCookie.setSecure(srcCookie.getSecure());
                newCookie.setVersion(srcCookie.getVersion());
                this.cookies[i] = newCookie;
            }
        }

        Enumeration headerNames = src.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String name = String.valueOf(headerNames.nextElement());
            Enumeration<String> values = src.getHeaders(name);
            // The servlet API lets getHeaders return null when headers may not be read; such a
            // name is then left out entirely.
            if (values != null) {
                // Collections.list copies the values into a new list; if two names differ only in
                // case, the later put replaces the earlier one's values.
                this.headers.put(StringUtils.lowerCase(name), Collections.list(values));
            }
        }

        this.queryString = src.getQueryString();
        this.requestURI = src.getRequestURI();
        // The source's preferred locale is cloned; getLocales below fills the full list
        // separately.
        this.locale = (Locale) src.getLocale().clone();

        Enumeration locales = src.getLocales();
        // Every locale is cloned in the source's order, preferred first.
        while (locales.hasMoreElements()) {
            Locale locale = (Locale) locales.nextElement();
            this.locales.add((Locale) locale.clone());
        }

        this.characterEncoding = src.getCharacterEncoding();
        this.contentType = src.getContentType();
        this.contextPath = src.getContextPath();
        this.remoteUser = src.getRemoteUser();
        this.protocol = src.getProtocol();
        this.scheme = src.getScheme();
        this.serverName = src.getServerName();
        this.serverPort = src.getServerPort();
        this.pathInfo = src.getPathInfo();
        this.pathTranslated = src.getPathTranslated();
        // The URL buffer is kept as a String, and getRequestURL builds a new buffer from it on
        // every call.
        StringBuffer sb = src.getRequestURL();
        if (sb != null) {
            this.requestUrl = sb.toString();
        }
        this.servletPath = src.getServletPath();
        this.remoteAddr = src.getRemoteAddr();
        this.remoteHost = src.getRemoteHost();
        this.remotePort = src.getRemotePort();
        this.localAddr = src.getLocalAddr();
        this.localName = src.getLocalName();
        this.localPort = src.getLocalPort();
        this.isSecure = src.isSecure();
        this.authType = src.getAuthType();
        this.method = src.getMethod();

        final Principal pal = src.getUserPrincipal();
        // A null principal or a Confluence User is kept as is. Any other kind is wrapped in a
        // Principal that only forwards getName to the original, so the name is read from it each
        // time.
        if (pal == null || pal instanceof User) {
            this.principal = pal;
        } else {
            this.principal = new Principal() {

                @Override
                public String getName() {
                    return pal.getName();
                }
            };
        }
        this.requestedSessionId = src.getRequestedSessionId();
        // Passing false means cloning never creates a session on the source.
        this.session = src.getSession(false);
        // The three session-id flags are the values at clone time and do not follow later changes
        // to the source.
        this.isRequestedSessionIdValid = src.isRequestedSessionIdValid();
        this.isRequestedSessionIdFromCookie = src.isRequestedSessionIdFromCookie();
        this.isRequestedSessionIdFromURL = src.isRequestedSessionIdFromURL();
    }

    /**
     * The new Exception is only there so the log line carries the caller's stack; callers still
     * build the message string even when trace is off.
     */
    private void trace(String msg) {
        if (logger.isTraceEnabled()) {
            logger.trace(msg, new Exception());
        }
    }

    @Override
    public Object getAttribute(String name) {
        trace("Called getAttribute(" + name + ")");
        return attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        trace("Called getAttributeNames()");
        return Collections.enumeration(attributes.keySet());
    }

    @Override
    public void setAttribute(String name, Object o) {
        trace("Called setAttribute(" + name + ", " + o + ")");
        // Changes only the copy's map; a null value is stored as an entry rather than removing the
        // name.
        attributes.put(name, o);
    }

    @Override
    public void removeAttribute(String name) {
        trace("Called removeAttribute(" + name + ")");
        attributes.remove(name);
    }

    @Override
    public String getParameter(String name) {
        trace("Called getParameter(" + name + ")");
        String[] values = parameters.get(name);
        // Gives the first value; a missing name, a null array or an empty array all give null.
        if (values != null && values.length > 0) {
            return values[0];
        } else {
            return null;
        }
    }

    @Override
    public Enumeration<String> getParameterNames() {
        trace("Called getParameterNames()");
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        trace("Called getParameterValues(" + name + ")");
        // Hands back the stored array itself, so a caller's change to it shows in later calls.
        return parameters.get(name);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        trace("Called getParameterMap()");
        // Hands back the internal map, not a copy.
        return parameters;
    }

    @Override
    public Cookie[] getCookies() {
        trace("Called getCookies()");
        return cookies;
    }

    @Override
    public long getDateHeader(String name) {
        trace("Called getDateHeader(" + name + ")");
        List<String> headers = this.headers.get(StringUtils.lowerCase(name));
        if (headers != null && headers.size() > 0) {
            try {
                // Parses the first value as an RFC 1123 date in US English, with a new formatter
                // on each call, e.g. "Sun, 06 Nov 1994 08:49:37 GMT" gives 784111777000. A value
                // that does not parse becomes an IllegalArgumentException, and a missing header
                // gives -1.
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(headers.get(0)).getTime();
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            return -1;
        }
    }

    @Override
    public String getHeader(String name) {
        trace("Called getHeader(" + name + ")");
        // Lower-casing the argument makes "Content-Type" and "content-type" find the same entry.
        List<String> headers = this.headers.get(StringUtils.lowerCase(name));
        if (headers != null && headers.size() > 0) {
            return headers.get(0);
        } else {
            return null;
        }
    }

    @Override
    public Enumeration<String> getHeaders(String name) {
        trace("Called getHeaders(" + name + ")");
        List<String> headers = this.headers.get(StringUtils.lowerCase(name));
        if (headers != null) {
            return Collections.enumeration(headers);
        } else {
            // A missing header gives an empty enumeration, never null.
            return Collections.enumeration(new ArrayList<String>(0));
        }
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        trace("Called getHeaderNames()");
        return Collections.enumeration(headers.keySet());
    }

    @Override
    public int getIntHeader(String name) {
        trace("Called getIntHeader(" + name + ")");
        List<String> headers = this.headers.get(StringUtils.lowerCase(name));
        if (headers != null && headers.size() > 0) {
            // Only the first value is parsed, e.g. "42" gives 42; a value that is not a number
            // throws NumberFormatException, and a missing header gives -1.
            return Integer.parseInt(headers.get(0));
        } else {
            return -1;
        }
    }

    @Override
    public String getQueryString() {
        trace("Called getQueryString()");
        return queryString;
    }

    @Override
    public String getRequestURI() {
        trace("Called getRequestURI()");
        return requestURI;
    }

    @Override
    public Locale getLocale() {
        trace("Called getLocale()");
        return locale;
    }

    @Override
    public Enumeration<Locale> getLocales() {
        trace("Called getLocales()");
        return Collections.enumeration(locales);
    }

    @Override
    public String getCharacterEncoding() {
        trace("Called getCharacterEncoding()");
        return characterEncoding;
    }

    @Override
    public String getContentType() {
        trace("Called getContentType()");
        return contentType;
    }

    @Override
    public String getContextPath() {
        trace("Called getContextPath()");
        return contextPath;
    }

    @Override
    public String getRemoteUser() {
        trace("Called getRemoteUser()");
        return remoteUser;
    }

    @Override
    public String getProtocol() {
        trace("Called getProtocol()");
        return protocol;
    }

    @Override
    public String getScheme() {
        trace("Called getScheme()");
        return scheme;
    }

    @Override
    public String getServerName() {
        trace("Called getServerName()");
        return serverName;
    }

    @Override
    public int getServerPort() {
        trace("Called getServerPort()");
        return serverPort;
    }

    @Override
    public String getPathInfo() {
        trace("Called getPathInfo()");
        return pathInfo;
    }

    @Override
    public String getPathTranslated() {
        trace("Called getPathTranslated()");
        return pathTranslated;
    }

    @Override
    public StringBuffer getRequestURL() {
        trace("Called getRequestURL()");
        // A new buffer on each call means a caller appending to it cannot change the stored URL; a
        // null source URL gives an empty buffer.
        return new StringBuffer(requestUrl != null ? requestUrl : "");
    }

    @Override
    public String getServletPath() {
        trace("Called getServletPath()");
        return servletPath;
    }

    @Override
    public String getRemoteAddr() {
        trace("Called getRemoteAddr()");
        return remoteAddr;
    }

    @Override
    public String getRemoteHost() {
        trace("Called getRemoteHost()");
        return remoteHost;
    }

    @Override
    public int getRemotePort() {
        trace("Called getRemotePort()");
        return remotePort;
    }

    @Override
    public String getLocalAddr() {
        trace("Called getLocalAddr()");
        return localAddr;
    }

    @Override
    public String getLocalName() {
        trace("Called getLocalName()");
        return localName;
    }

    @Override
    public int getLocalPort() {
        trace("Called getLocalPort()");
        return localPort;
    }

    @Override
    public boolean isSecure() {
        trace("Called isSecure()");
        return isSecure;
    }

    @Override
    public String getAuthType() {
        trace("Called getAuthType()");
        return authType;
    }

    @Override
    public String getMethod() {
        trace("Called getMethod()");
        return method;
    }

    @Override
    public Principal getUserPrincipal() {
        trace("Called getUserPrincipal()");
        return principal;
    }

    @Override
    public String getRequestedSessionId() {
        trace("Called getRequestedSessionId()");
        return requestedSessionId;
    }

    @Override
    public HttpSession getSession(boolean create) {
        trace("Called getSession(" + create + ")");
        // A session that already existed at clone time is returned whatever create says; asking to
        // create one when none was captured throws.
        if (session == null && create) {
            throw new UnsupportedOperationException("Can't create a new session in the export thread");
        }
        return session;
    }

    @Override
    public HttpSession getSession() {
        trace("Called getSession()");
        // Unlike a container request, the no-argument form never creates a session and returns
        // null when none was captured.
        return getSession(false);
    }

    @Override
    public boolean isRequestedSessionIdValid() {
        trace("Called isRequestedSessionIdValid()");
        return isRequestedSessionIdValid;
    }

    @Override
    public boolean isRequestedSessionIdFromCookie() {
        trace("Called isRequestedSessionIdFromCookie()");
        return isRequestedSessionIdFromCookie;
    }

    @Override
    public boolean isRequestedSessionIdFromURL() {
        trace("Called isRequestedSessionIdFromURL()");
        return isRequestedSessionIdFromURL;
    }

    @Override
    public boolean isRequestedSessionIdFromUrl() {
        trace("Called isRequestedSessionIdFromUrl(), forwarding to isRequestedSessionIdFromURL()");
        // Traces once here and again in the method it delegates to.
        return isRequestedSessionIdFromURL();
    }

    @Override
    public void setCharacterEncoding(String env) {
        trace("Called setCharacterEncoding(" + env + ")");
        // The copy keeps no body, so nothing that decodes or reads the body is supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getContentLength() {
        trace("Called getContentLength()");
        // Content length is not captured, so this throws instead of returning a value.
        throw new UnsupportedOperationException();
    }

    @Override
    public ServletInputStream getInputStream() {
        trace("Called getInputStream()");
        throw new UnsupportedOperationException();
    }

    @Override
    public BufferedReader getReader() {
        trace("Called getReader()");
        throw new UnsupportedOperationException();
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        trace("Called getRequestDispatcher(" + path + ")");
        throw new UnsupportedOperationException();
    }

    @Override
    public String getRealPath(String path) {
        trace("Called getRealPath(" + path + ")");
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isUserInRole(String role) {
        trace("Called isUserInRole(" + role + ")");
        throw new UnsupportedOperationException();
    }

    @Override
    public ServletContext getServletContext() {
        // Returns null and, unlike the other methods, writes no trace.
        return null;
    }

    @Override
    public AsyncContext startAsync() throws IllegalStateException {
        trace("Called startAsync()");
        throw new UnsupportedOperationException();
    }

    @Override
    public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse) throws IllegalStateException {
        trace("Called startAsync()");
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAsyncStarted() {
        trace("Called isAsyncStarted()");
        // The async queries throw rather than reporting false.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAsyncSupported() {
        trace("Called isAsyncSupported()");
        throw new UnsupportedOperationException();
    }

    @Override
    public AsyncContext getAsyncContext() {
        trace("Called getAsyncContext()");
        throw new UnsupportedOperationException();
    }

    @Override
    public DispatcherType getDispatcherType() {
        trace("Called getDispatcherType()");
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean authenticate(HttpServletResponse response) {
        trace("Called authenticate()");
        // Authentication calls cannot act on a copied request and throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void login(String username, String password) {
        trace("Called login()");
        throw new UnsupportedOperationException();
    }

    @Override
    public void logout() {
        trace("Called logout()");
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<Part> getParts() {
        trace("Called getParts()");
        // Multipart parts come from the body, which is not captured.
        throw new UnsupportedOperationException();
    }

    @Override
    public Part getPart(String name) {
        trace("Called getPart()");
        throw new UnsupportedOperationException();
    }

}
