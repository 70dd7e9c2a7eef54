/*
 * Before each render, sets the page type to "Projects" when the visit has a current project.
 * Otherwise it is "Communities" when the visit has a community, else "MyWorkspace". With both a
 * project and a community set, the result is "Projects".
 */
package workspace.web.pages;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class UserListPage extends WEPROMBasePage  implements PageRenderListener
{
	public abstract void setPageType(String type);
	
	public void pageBeginRender(PageEvent event)
    {
		super.pageBeginRender(event);
		setPageType(determinPageType());
    }
	
	private String determinPageType() {
		String worspacetype = "";
		if (((Visit)getPage().getVisit()).getProject() != null) worspacetype = "Projects";
		else if (((Visit)getPage().getVisit()).getCommunity() != null) worspacetype = "Communities";
		else worspacetype = "MyWorkspace";
		return worspacetype;
	}
	
}
