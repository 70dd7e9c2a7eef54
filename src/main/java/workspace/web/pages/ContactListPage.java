/*
 * Before each render, sets the page type to Projects when the Visit holds a project and to
 * MyWorkspace otherwise.
 */
package workspace.web.pages;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class ContactListPage extends WEPROMBasePage implements PageRenderListener{

	public abstract void setPageType(String type);

	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		setPageType(determinPageType());
	}
	
	private String determinPageType()
	{
			if( ((Visit)getPage().getVisit()).getProject() == null)	
			return "MyWorkspace";	
			
			return "Projects";	
	}
}
