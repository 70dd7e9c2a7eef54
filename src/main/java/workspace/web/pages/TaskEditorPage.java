/*
 * On normal, non-rewind renders, sets the page type. When no task is held and the mode is nonzero,
 * it creates one through the visit's current project for the session user. The mode is not changed
 * afterwards. Rewinds skip creation, so the task the form submitted is kept.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Task;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class TaskEditorPage extends WEPROMBasePage implements PageRenderListener
{

    public abstract Task getTask();

    public abstract void setTask(Task task);

    public abstract int getMode();

    public abstract void setMode(int mode);
    
    public abstract void setPageType(String type);
    

    public void pageBeginRender(PageEvent event)
    {
        super.pageBeginRender(event);
        System.out.println("TaskEditorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
        setPageType(determinPageType());
        if (!event.getRequestCycle().isRewinding())
        {
        	Task task = getTask();
        	int mode = getMode();
        	System.out.println("Task: Mode = " + mode);
        	if (task == null & mode!=0) {
        		// Needs a current project in the visit; with none, getProject() is null and this
        		// call fails.
        		task = getVisitO().getProject().createTask(getVisitO().getUser());
                setTask(task);
        	}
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
