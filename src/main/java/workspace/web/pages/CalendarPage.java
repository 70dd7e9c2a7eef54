/*
 * Before each render, sets the page type from the Visit: Projects when a project is selected, else
 * Communities when a community is, else MyWorkspace.
 */
package workspace.web.pages;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class CalendarPage extends WEPROMBasePage implements PageRenderListener
{
	public abstract void setPageType(String type);
	
	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		setPageType(determinPageType());
	}
	
	private String determinPageType()
	{
		if( ((Visit)getPage().getVisit()).getProject() != null)		
			return "Projects";	
			
		if( ((Visit)getPage().getVisit()).getCommunity() != null)	
			return "Communities";	
			
		return "MyWorkspace";	
	}
}
