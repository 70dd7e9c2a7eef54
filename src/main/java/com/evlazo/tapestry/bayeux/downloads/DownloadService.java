/*
 * A Tapestry engine service that streams downloadable resources. getLink builds a URL that carries
 * the resource id as the path parameter, plus a session flag when the caller already has an HTTP
 * session. service reads those parameters back, rejects a stale session and looks up the resource
 * through the source registered as an application extension. It then streams the resource's bytes
 * with content type and filename headers. The link factory, state manager and request are set
 * through setters before use.
 */
package com.evlazo.tapestry.bayeux.downloads;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hivemind.util.Defense;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.StaleSessionException;
import org.apache.tapestry.engine.IEngineService;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.engine.state.ApplicationStateManager;
import org.apache.tapestry.services.LinkFactory;
import org.apache.tapestry.spec.IApplicationSpecification;
import org.apache.tapestry.web.WebRequest;
import org.apache.tapestry.web.WebSession;

/** Bayeux data streaming service.
 * 
 *
 */
public class DownloadService implements IEngineService {
  /**
   * A quick reference to the logging service.
   */
  private static final Log LOG = LogFactory.getLog(DownloadService.class);

  private LinkFactory linkFactory;
  
  private ApplicationStateManager appStateManager;
  
  private WebRequest request;
  
  private IRequestCycle requestCycle;
  
  public static final String PATH = "path";

  public static final String SERVICE_NAME = "bayeux_downloads";

  
  /** assigns dependency  
   * @param linkFactory the link factory to construct the urls with 
   */
  public void setLinkFactory(LinkFactory linkFactory) {
    LOG.debug("setLinkFactory: " + linkFactory);
    this.linkFactory = linkFactory;
  }


  /** assigns dependency  
   * @param asm the ApplicationStateManager to store the state in 
   *  
   */
  public void setAppStateManager(ApplicationStateManager asm) {
    LOG.debug("setAppStateManager: " + asm);
    this.appStateManager = asm;
  }

  
  /** assigns dependency  
   * @param request the WebRequest object
   */
  public void setRequest(WebRequest request) {
    this.request = request;
  } 
  
  
  /** sets the request cycle 
   * @param requestCycle the IRequestCycle of the cycle 
   */
  public void setRequestCycle(IRequestCycle requestCycle) {
    this.requestCycle = requestCycle;
  }

  
  /**
   * @see org.apache.tapestry.engine.IEngineService#getName()
   */
  public String getName() {
    return SERVICE_NAME;
  }

  /** gets the stream url for the resource
   *  @param post the post status of the url
   *  @param parameter string with the localization of the resource 
   *  @return the url 
   */
  public ILink getLink(boolean post, Object parameter) {
    LOG.debug("getLink(post:" + post + "; parameter:" + parameter + ")");
    // Rejects a parameter that is not a String before the cast below.
    Defense.isAssignable(parameter, String.class, "parameter");
    
    String path = (String)parameter;

    // getSession(false) only checks whether a session exists and does not create one.
    boolean stateful = (request.getSession(false) != null);

    Map parameters = new HashMap();
    // With no session the value is null, and service treats a missing session parameter as a link
    // made outside a session.
    parameters.put("session", stateful ? "T" : null);
    parameters.put(PATH, path);
    
    return linkFactory.constructLink(this, post, parameters, true);
  }
    
  /**
   * @see org.apache.tapestry.engine.IEngineService#service(org.apache.tapestry.IRequestCycle)
   */
  public void service(IRequestCycle cycle) throws IOException {
      String _method="service() ";

      LOG.debug(_method);      
      IApplicationSpecification specification = cycle.getEngine().getSpecification();
      // The source must be declared under this extension name in the application specification and
      // must be a DownloadResourceSource.
      DownloadResourceSource source = (DownloadResourceSource) specification.getExtension(
              DownloadResourceSource.DOWNLOAD_RESOURCE_SOURCE_EXTENSION_NAME, DownloadResourceSource.class);

      LOG.debug(_method + "source=" + source);
      
      String resourceId = cycle.getParameter(PATH);
      // Only presence counts: any value marks the link as made inside a session.
      boolean activeSession = cycle.getParameter("session") != null;
      LOG.debug(_method + "resourceId=" + resourceId + "; activeSession=" + activeSession);
      
      // if session active query string then check for session
      if (activeSession) {        
        WebSession session = request.getSession(false);
        LOG.debug(_method + "session=" + session);
  
        // A link made inside a session is refused when there is no session now or only a brand-new
        // one, since the earlier session is gone; StaleSessionException hands this to Tapestry's
        // stale-session handling.
        if (session == null || session.isNew())
          throw new StaleSessionException();
      }

      DownloadResource downloadResource = source.getDownloadResource(cycle, resourceId);
      // A source that returns null for an unknown id ends the request with an IOException that
      // names the id.
      if (downloadResource == null)
        throw new IOException("unable to process download link, no resource found on id: '"
              + resourceId + "'");
        
      streamResource(resourceId, downloadResource, cycle);
  }

  /** streams the bayeux downloads document to the user
   * @param resourceId the resource id for the resource
   * @param resource the resource to stream
   * @param cycle the IRequestCycle we are running in
   * @throws IOException IOException
   */
  private void streamResource(String resourceId, DownloadResource resource, IRequestCycle cycle)
  throws IOException {
    HttpServletResponse response = cycle.getRequestContext().getResponse();
    ServletOutputStream out = response.getOutputStream();
    
    String contentType = resource.getContentType();
    String fileName = resource.getContentDisposition();
    response.setContentType(contentType);
    // The filename from getContentDisposition is put into the header as it is, with no quoting;
    // inline asks the browser to show the content rather than save it.
    response.setHeader("Content-disposition", "inline; filename=" + fileName);
		    
    if (LOG.isDebugEnabled())
      LOG.debug("streaming resource '" + resourceId + "' with content-type '"
          + contentType + "'");

    InputStream resourceInput = null;

    try {
      resourceInput = resource.getInputStream();

      // Copies in 1024-byte chunks and writes only the count bytes each read returned, stopping
      // when read returns -1; a 2500-byte resource is written as 1024, 1024 and 452 bytes.
      byte[] buf = new byte[1024];
      int count = 0;
      while ((count = resourceInput.read(buf)) != -1) {
        out.write(buf, 0, count);
      }
      out.flush();
    } finally {
      // Being in finally, this closes the input even when a read or write throws; the servlet
      // output stream is not closed here.
      if (resourceInput != null)
        resourceInput.close();
    }
    
  } // streamResource    
  
}
