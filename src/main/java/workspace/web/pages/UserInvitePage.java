/*
 * Before each render, sets the page type to "Projects" when the visit has a current project.
 * Otherwise it is "Communities" when the visit has a community, else "MyWorkspace". With both a
 * project and a community set, the result is "Projects".
 */
package workspace.web.pages;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class UserInvitePage extends WEPROMBasePage  implements PageRenderListener
{
	public abstract void setPageType(String type);
	
	public void pageBeginRender(PageEvent event)
    {
		super.pageBeginRender(event);
		setPageType(determinPageType());
    }
	
	private String determinPageType() {
		String workspacetype = "";
		if (((Visit)getPage().getVisit()).getProject() != null) workspacetype = "Projects";
		else if (((Visit)getPage().getVisit()).getCommunity() != null) workspacetype = "Communities";
		else workspacetype = "MyWorkspace";
		return workspacetype;
	}
	
}
