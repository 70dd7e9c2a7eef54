/*
 * Before every render, including rewinds, sets the page type. When no task is held and the mode is
 * 0, it has the visit's current project create a task for the session user, stores it and sets the
 * mode to 2. getVisitO and getProject give typed access to the visit and its current project.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Task;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;
import workspace.web.components.TaskEditor;

public abstract class TaskCreatorPage extends WEPROMBasePage implements PageRenderListener
{

    public abstract Task getTask();

    public abstract void setTask(Task task);

    public abstract int getMode();

    public abstract void setMode(int mode);
    
    public abstract void setPageType(String type);

	
    public void pageBeginRender(PageEvent event)
    {
    	super.pageBeginRender(event);
    	System.out.println("TaskCreatorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
    	setPageType(determinPageType());
    	Task task = getTask();
        if (task == null & getMode()==0)
        {
        	// Needs a current project in the visit; with none, getProject() is null and this call
        	// fails.
        	task = getVisitO().getProject().createTask(getVisitO().getUser());
            setTask(task);
            setMode(TaskEditor.MODE_CREATE);
        }
    }
    
    /**
     * "MyWorkspace" when the visit has no current project, otherwise "Projects".
     */
    private String determinPageType() {
    	String workspacetype = "";
		if (getProject() == null) workspacetype = "MyWorkspace";
		else workspacetype = "Projects";
		return workspacetype;
	}
    
    public Visit getVisitO() {
		return (Visit) getVisit();
	}

    public Project getProject(){
		return getVisitO().getProject();
	}
}
