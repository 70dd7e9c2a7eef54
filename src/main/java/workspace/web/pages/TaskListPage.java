/*
 * Before each render, logs whether the request is rewinding. It then sets the page type to
 * "MyWorkspace" when the visit has no current project, and to "Projects" otherwise.
 */
package workspace.web.pages;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class TaskListPage extends WEPROMBasePage  implements PageRenderListener
{
	public abstract void setPageType(String type);
	
	public void pageBeginRender(PageEvent event)
    {
		super.pageBeginRender(event);
		System.out.println("TaskListPage() ... isRewinding="+event.getRequestCycle().isRewinding());
		setPageType(determinPageType());
    }
	
	private String determinPageType() {
		String workspacetype = "";
		if (((Visit)getPage().getVisit()).getProject() == null) workspacetype = "MyWorkspace";
		else workspacetype = "Projects";
		return workspacetype;
	}
	
}
