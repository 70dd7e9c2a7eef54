/*
 * Before each render, stores the page type: "MyWorkspace" when the session's visit has no current
 * project, and "Projects" when it has one.
 */
package workspace.web.pages;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class MessageOutboxPage extends WEPROMBasePage implements PageRenderListener
{
	public abstract void setPageType(String type);
	
	public void pageBeginRender(PageEvent event) {
		super.pageBeginRender(event);
		setPageType(determinPageType());
	}
	
	private String determinPageType() {
		String workspacetype = "";
		if (((Visit)getPage().getVisit()).getProject() == null) workspacetype = "MyWorkspace";
		else workspacetype = "Projects";
		return workspacetype;
	}
    
}
