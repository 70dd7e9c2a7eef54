/*
 * Drives a form for creating, updating, viewing and deleting a single task, with an integer mode
 * that chooses the title, button label, field state and the action taken on submit. Toolbar
 * handlers updateTask and deleteTask only switch the mode. manageTask then validates start and end
 * dates and calls the matching Visit task operation. On success it resets the editor to
 * MODE_VIEW_ALL with a success message, while a failure keeps the mode and shows a failure
 * message. Toolbar buttons and the assignment field are enabled from AccessRights permissions on
 * the task's project, combined with whether the user owns or processes the task.
 */
package workspace.web.components;

import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.IValidationDelegate;
import org.apache.tapestry.valid.ValidationConstraint;

import workspace.Visit;
import workspace.web.PrioritySelectionModel;
import workspace.web.StatusSelectionModel;
import workspace.web.UserSelectionModel;
import workspace.web.pages.TaskListPage;

/**
 * This component connects with backend server for task data update, create and edit.
 * The available user permissions for the activities concerning tasks are checked.
 * The task fields are filled in. Validations performed on task essential fields .
 */

public abstract class TaskEditor extends BaseComponent {
	
    /**
     * Built lazily on first use by getStatusModel and getPriorityModel and then reused by this
     * component instance.
     */
    private StatusSelectionModel statusModel;
    private PrioritySelectionModel priorityModel;


	//The task Editor works in 5 modes defined by the following constants

	public static final int MODE_VIEW_ALL = 0;
	/**
	 * Mode values double as indexes into TITLE, SUCCESS and FAILURE1, whose five entries follow
	 * the same order.
	 */
	public static final int MODE_UPDATE = 1;
	public static final int MODE_CREATE = 2;
	public static final int MODE_VIEW = 3;
	public static final int MODE_DELETE = 4;
	
    public static String[] TITLE = { "Result",
			 						 "Update Task",
        					 		 "Create Task",
        					 		 "View Task",
    		 						 "Delete Task" };
    
    public static String[] SUCCESS = { "",
									   "Your task has been updated!",
									   "Your task has been created!",
									   "Your task has been viewed!",
									   "Your task has been deleted!" };
    
    public static String[] FAILURE1 = { "",
			 		  				    "Your task has not been updated! Please try again.",
			 		  				    "Your task has not been created! Probably it was empty.",
			 		  				    "Your task has not been viewed! Please try again.",
			 		  				    "Your task has not been deleted! Please try again." };

	/**
	 * The task being edited; cleared to null once an action succeeds.
	 */
	public abstract Task getTask();
	public abstract void setTask(Task task);

	public abstract int getMode();
	public abstract void setMode(int mode);

	public abstract String getResultString();
	public abstract void setResultString(String resultString);
	public abstract void setResult(boolean result);
	
	
	/**
	 * Handler in case of press of update button corresponding to task
	 *
	 * @param cycle
	 */

	public void updateTask(IRequestCycle cycle) {
		Task task = getTask();
		System.out.println("updateTask: --->" + task.getID());
		// Keeps the current task, clears the result flag and message, and switches to update mode.
		setParamProp(MODE_UPDATE, task, false, "");
	}

	/**
	 *  Handler in case of press of delete button corresponding to task
	 *
	 * @param cycle
	 */
	
	public void deleteTask(IRequestCycle cycle) {
		// Only the mode changes; the Visit delete call runs when the form is next submitted
		// through manageTask.
		setMode(MODE_DELETE);
	}
	
	/**
	 * List of tasks handler
	 *
	 * @param cycle
	 */

	public void manageTask(IRequestCycle cycle) {
		System.out.println("Task List: updateTask: --->");

		IValidationDelegate delegate =
            (IValidationDelegate) getBeans().getBean("delegate");

        // When validators already recorded errors, nothing is saved and the form redisplays with
        // them.
        if (delegate.getHasErrors())
        {
        	System.out.println("formUpdateTask - has errors");
        }
        else
        {
        	Task task = getTask();
        	System.out.println("formUpdateTask - no errors");
        	System.out.println("Task processor: " + getTask().getProcessor());
        	switch (getMode()) {
        		case MODE_UPDATE : {
        			// Invalid dates return at once with the mode unchanged, so the form shows
        			// again with the recorded error.
        			if (validDates(task, delegate)) {
        	            // On success the message index comes from getMode() before setParamProp
        	            // switches modes, so an update yields "Your task has been updated!"; on
        	            // failure only the message changes and the editor stays in update mode.
        	            if (getVisit().taskUpdate(task))
        	            	setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
        	            else setResultString(FAILURE1[getMode()]);
        	        }
        	        else return;
        			break;
        		}
        		case MODE_CREATE : {
        			if (validDates(task, delegate)) {
        	            // A failed save shows FAILURE1[MODE_CREATE], and the task remains in the
        	            // form for another attempt.
        	            if (getVisit().taskSave(task))
        	            	setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
        	            else setResultString(FAILURE1[getMode()]);
        	        }
        	        else return;
        			break;
        		}
        		case MODE_VIEW : {
        			// Viewing makes no backend call; the editor is reset and TaskListPage takes
        			// over.
        			setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
        			TaskListPage taskListPage = (TaskListPage) cycle.getPage("TaskListPage");
        		    cycle.activate(taskListPage);
        			break;
        		}
        		case MODE_DELETE : {
        			// Deletion needs no date validation.
        			if (getVisit().taskDelete(task))
        				setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
        			else setResultString(FAILURE1[getMode()]);
        			break;
        		}
        		case MODE_VIEW_ALL : break;
        	}
            
        }
        
        System.out.println("Task List: updateTask: --->");
	}

	public void formSubmit(IRequestCycle cycle) {  }



	/**
	 * Checks in order: start present, end present, start not after end; only the first failing
	 * check is recorded. Equal start and end dates pass because after is strict, while a start one
	 * day later than the end fails with the consistency error on the end-date field.
	 */
	private boolean validDates(Task task, IValidationDelegate delegate) {
		if (task.getStartDate() == null) {
			error(delegate, "inputStartDate", "Start Date is required.", ValidationConstraint.REQUIRED);
			return false;
		}
		if (task.getEndDate() == null) {
			error(delegate, "inputEndDate", "End Date is required.", ValidationConstraint.REQUIRED);
			return false;
		}
		if (task.getStartDate().after(task.getEndDate())) {
			error(delegate, "inputEndDate", "End Date must be after Start Date.", ValidationConstraint.CONSISTENCY);
			return false;
		}
		
		return true;
	}
	
	private void error(
	        IValidationDelegate delegate,
	        String componentId,
	        String message,
	        ValidationConstraint constraint) {
	        // Binding the named component before recording attaches the message to that field; the
	        // id must name a form component of this editor.
	        IFormComponent component = (IFormComponent) getComponent(componentId);
	        delegate.setFormComponent(component);
	        delegate.record(message, constraint);
	    }



	/**
	 * Resets all editor properties together; a null task clears the form after success.
	 */
	private void setParamProp(int mode, Task task, boolean result,
			String resultString)
	{
		setResultString(resultString);
		setTask(task);
		setResult(result);
		setMode(mode);
	}

	/****************************************************************************
	 * Modeling backend entity states in WEB activities
	 ***************************************************************************/


    public Visit getVisit() { return (Visit) getPage().getVisit(); }
	
    public User getUser() { return getVisit().getUser(); }
    
	public Project getProject() { return getVisit().getProject(); }
	
	public StatusSelectionModel getStatusModel() {
        if (statusModel == null) {
            statusModel = new StatusSelectionModel(StatusSelectionModel.TASK);
        }
        return statusModel;
    }
	
	public PrioritySelectionModel getPriorityModel() {
		if (priorityModel == null) {
            priorityModel = new PrioritySelectionModel();
        }
        return priorityModel;
	}

	/**
	 * Builds a new model on every call from the users of the visit's current project, or of the
	 * task's own project when the visit has none.
	 */
	public UserSelectionModel getUserModel() {
		List users = new ArrayList();
		Project project;
		if (getProject() == null) project = getTask().getProject();
		else project = getProject();
		users = project.getUsers();
        UserSelectionModel userModel = new UserSelectionModel(users);
        return userModel;
	}
		
	//Editor operational mode
	
	
	public boolean isResult() {
		if (getMode() == MODE_VIEW_ALL)
			return true;
		else return false;
	}

	public String getButtonName() {
		switch (getMode()) {
			 case MODE_UPDATE:
				return "update";
			 case MODE_CREATE:
				return "create";
			 case MODE_VIEW:
				return "ok";
			 case MODE_DELETE:
				return "delete";
			default: return null;
		}
	}
	
	 public String getTitle() {
		String title = null;
		int mode = getMode();
		// The bound 5 equals the length of TITLE; any other mode gives an empty title.
		if (mode >= 0 && mode < 5)
			title = TITLE[mode];
		else title = "";
		return title;
	 }
	 
	 //Control appearance of fields and buttons for the supported allowed actions
	 
	public boolean getInputDisabled() {
		if (getMode() == MODE_VIEW || getMode() == MODE_DELETE)
			return true;
		else return false;
	}
	
	/**
	 * Returns true, disabling assignment, while the inputs are read-only or when the user lacks
	 * ASSIGN_TASKS on the task's project.
	 */
	public boolean getNoPermissionAssignTask() {
		Permission permission = getVisit().getAccessRights().getPermission(Permission.ASSIGN_TASKS);
		boolean hasPermission = getVisit().getAccessRights()
				.checkPermission(getUser(), getTask().getProject(), permission);
		if (!getInputDisabled() && hasPermission) return false;
		else return true;
	}
	
	public boolean getTaskToolbarShow() {
		int mode = getMode();
		if (mode == MODE_UPDATE || mode == MODE_VIEW || mode == MODE_DELETE)
			return true;
		else return false;
	}
	
	
	public boolean getTaskToolbarButtonUpdateDsbl() {
		Permission permission = getVisit().getAccessRights().getPermission(Permission.UPDATE_PROJECT_TASK);
		boolean hasPermission = getVisit().getAccessRights()
											.checkPermission(getUser(), getTask().getProject(), permission);
		// Ownership and processing are tested by equals against the current user.
		boolean isProcessor = getUser().equals(getTask().getProcessor());
		boolean isOwner = getUser().equals(getTask().getOwner());
		System.out.println("Task editor: is processor " + isProcessor);
		System.out.println("Task editor: is owner " + isOwner);
		System.out.println("Task editor: has permission " + hasPermission);
		// Update is enabled in view mode for the task's processor whatever their permission, or
		// for its owner holding UPDATE_PROJECT_TASK; an owner without that permission sees the
		// button disabled.
		if (getMode() == MODE_VIEW && ((hasPermission & isOwner) || isProcessor)) return false;
		else return true;
	}
	
	public boolean getTaskToolbarButtonDeleteDsbl() {
		Permission permission = getVisit().getAccessRights().getPermission(Permission.DELETE_PROJECT_TASK);
		boolean hasPermission = getVisit().getAccessRights()
											.checkPermission(getUser(), getTask().getProject(), permission);
		boolean isOwner = getUser().equals(getTask().getOwner());
		// Delete needs all three: view mode, DELETE_PROJECT_TASK on the task's project, and
		// ownership; being the processor alone is not enough.
		if (getMode() == MODE_VIEW && hasPermission && isOwner) return false;
		else return true;
	}
	
	public boolean getInCreateMode() {
		int mode = getMode();
		// Only MODE_CREATE counts, so update mode returns false.
		if (mode == MODE_CREATE) return true;
		else return false;
	}
	
	/**
	 * Three outcomes: assigned; a processor set but not yet assigned, meaning the assignment
	 * awaits an answer; or no processor at all.
	 */
	public String getAssignedStatus() {
		boolean isAssigned = getTask().isAssigned();
		if (isAssigned) return "The task is assigned to:";
		if (getTask().getProcessor() != null)
			return "The task assignment is pending. Answer to task assignment message is expected from:";
		return "The task is not assigned yet.";
	}
}
