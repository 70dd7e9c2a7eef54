/*
 * Before every render, including rewinds, fills an empty project property with the visit's current
 * project. A project that is already held is left alone, so this only supplies a default.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Project;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class ProjectProfilePage extends WEPROMBasePage implements PageRenderListener {
	
	public abstract Project getProject();

    public abstract void setProject(Project project);

    public void pageBeginRender(PageEvent event)
    {
        super.pageBeginRender(event);
        Project project = getProject();
        if (project == null)
        {
        	project = ((Visit)getPage().getVisit()).getProject();
        	setProject(project);
        }
    }

	
}
