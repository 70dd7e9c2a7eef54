/*
 * Prepares the project creation page before every render, including rewinds. It sets the page type
 * first. When no project is held and the mode is 0, it has the visit create a project owned by the
 * session user, stores it, and sets the mode to 2. Mode 0 is the trigger here, the reverse of the
 * editor pages.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Project;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;
import workspace.web.components.ProjectEditor;

public abstract class ProjectCreatorPage extends WEPROMBasePage implements PageRenderListener {

    public abstract Project getProject();

    public abstract void setProject(Project project);

    public abstract int getMode();

    public abstract void setMode(int mode);
    
    public abstract void setPageType(String type);


    public void pageBeginRender(PageEvent event)
    {
    	super.pageBeginRender(event);
    	System.out.println("ProjectCreatorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
        setPageType(determinPageType());
        Project project = getProject();
        if (project == null & getMode()==0)
        {
            project = ((Visit)getPage().getVisit()).getWeprom().createProject(((Visit)getPage().getVisit()).getUser());
            setProject(project);
            // Once the mode is 2, a later render with no project held will not create another one.
            setMode(ProjectEditor.MODE_CREATE);
        }
    }
    
    private String determinPageType() {
		String workspacetype = "";
		if (((Visit)getPage().getVisit()).getProject() == null) workspacetype = "MyWorkspace";
		else workspacetype = "Projects";
		return workspacetype;
	}

}
