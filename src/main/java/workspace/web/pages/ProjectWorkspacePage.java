/*
 * Before each render, titles the page with the name of the page's project and logs the session
 * user's id to standard output. The project property must already be set when rendering starts,
 * because its name is read directly and a null project would fail.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.User;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class ProjectWorkspacePage extends WEPROMBasePage implements PageRenderListener
{
	
	public abstract void setTitle(String s);

    public abstract Project getProject();

    public abstract void setProject(Project project);
    
    public abstract User getUser();

    public abstract void setUser(User user);

    public abstract String getRole();
    
    public abstract void setRole(String role);
    
    public void pageBeginRender(PageEvent event)
    {
    	super.pageBeginRender(event);
    	if (getProject() == null) { // opened from a page link: the visit's project
    		Visit visit = (Visit) getVisit();
    		setProject(visit.getProject());
    		setUser(visit.getUser());
    		setRole(visit.getUserRoleInProject());
    	}
    	String title = getProject().getName();
        setTitle(title);
        System.out.println("Workspace The user just logged in: "+ ((Visit)getVisit()).getUserId());
    }
	
}
