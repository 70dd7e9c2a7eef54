/*
 * Before a normal, non-rewind render, loads the visit's current project into the page when none is
 * held and the mode is nonzero. During a rewind, the held project is left as the form submitted
 * it.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Project;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class ProjectEditorPage extends WEPROMBasePage implements PageRenderListener
{

    public abstract Project getProject();

    public abstract void setProject(Project project);

    public abstract int getMode();

    public abstract void setMode(int mode);
    

    public void pageBeginRender(PageEvent event)
    {
        super.pageBeginRender(event);
        Project project = getProject();

        if (!event.getRequestCycle().isRewinding() && (project == null & getMode()!=0))
        {
            project = ((Visit)getPage().getVisit()).getProject();
            setProject(project);
        }
    }
	
}
