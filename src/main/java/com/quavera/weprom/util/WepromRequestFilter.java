/*
 * Wraps each Tapestry web request. It clears the thread's request state before handing the request
 * to the next servicer. Afterwards it copies the thread's shared session data into the visit, if a
 * visit exists, and closes the request cycle, also when the servicer throws.
 */
package com.quavera.weprom.util;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.engine.state.ApplicationStateManager;
import org.apache.tapestry.services.WebRequestServicer;
import org.apache.tapestry.services.WebRequestServicerFilter;
import org.apache.tapestry.web.WebRequest;
import org.apache.tapestry.web.WebResponse;

import workspace.Visit;

/**
 *
 * Filter used to open and close a wepromRequestCycle.
 *
 */
public class WepromRequestFilter implements WebRequestServicerFilter {

	/** A quick reference to the logging service. */
	private static final Log LOG = LogFactory.getLog(WepromRequestFilter.class);

	static final String VISIT_KEY = "visit";
	
	private ApplicationStateManager appStateManager;
	
	
	/**
	 * @see WebRequestServicerFilter#service(
        WebRequest, WebResponse, WebRequestServicer)
	 */
	public void service(
			WebRequest request,
			WebResponse response,
			WebRequestServicer servicer)
			throws IOException {

		final String serviceName = request.getParameterValue("service");
		// The asset path is added to the log line only for the asset service.
		String path = "";
		if ("asset".equals(serviceName))
			path = " path: " + request.getParameterValue("path");
		LOG.debug("BEGIN service: " + serviceName + path);

		// Must run before servicing so that setUser does not find a user left over from an earlier
		// request on this thread.
		WepromRequestCycleUtil.open();
		try {
			// perform the service invocation
			servicer.service(request, response);

			// Must come before close, because close clears the shared session data that this step
			// reads.
			storeSharedSessionData();
		} finally {
			// Also reached when servicer.service throws, so the cycle never stays on the thread.
			WepromRequestCycleUtil.close();
		}
				
		LOG.debug("END");
	}


    // If a visit exists, transfer the current WepromSharedSessionData object to it.
	private void storeSharedSessionData() {		
		// exists is checked first so that no visit is created just to store data; a null value is
		// still copied and replaces the visit's previous one.
		if (appStateManager.exists(VISIT_KEY)) {
			Visit visit = (Visit)appStateManager.get(VISIT_KEY);
			LOG.debug("SharedSessionData --> Visit");
			Object ssData = 
					WepromRequestCycleUtil.currentSharedSessionData();
			visit.setSharedSessionData(ssData);
		}
	}
	
	
	/** assigns dependency  
	 * @param asm the ApplicationStateManager to store the state in 
	 *  
	 */
	  public void setAppStateManager(ApplicationStateManager asm) {
	    appStateManager = asm;
	  }


}
