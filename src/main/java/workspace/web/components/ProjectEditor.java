package workspace.web.components;

import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.User;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.IValidationDelegate;
import org.apache.tapestry.valid.ValidationConstraint;

import workspace.Visit;
import workspace.web.StatusSelectionModel;
import workspace.web.pages.ProjectListPage;

/**
 * ProjectEditor component is used for creating, viewing, updating and deleting projects. <br> 
 * The user activities with different modes. Mode can be MODE_VIEW, MODE_UPDATE, MODE_CREATE or MODE_DELETE.<br>
 * In MODE_VIEW all fields for a project are read only. The mode can be changed to MODE_UPDATE or MODE_DELETE.
 * After update or delete activity mode is changed to MODE_VIEW_ALL, from where the user can view results.
 * In MODE_CREATE the fields for project to be created are ""(empty). 
 */
public abstract class ProjectEditor extends BaseComponent {
	//Available modes
	public static final int MODE_VIEW_ALL = 0;
	public static final int MODE_UPDATE = 1;
	public static final int MODE_CREATE = 2;
	public static final int MODE_VIEW = 3;
	public static final int MODE_DELETE = 4;
	
	//Component title according to mode where
	public static String TITLE[] = {"Result", "Update Project", "Create Project", "View Project", "Delete Project"};
	
	//Successful message according to mode where
	public static String SUCCESS[] = {"", 
								"Your project has been updated!",
								"Your project has been created!",
								"Your project has been viewed!",
								"Your project has been deleted!",
								};
	
	//Failure message according to mode where
	public static String FAILURE1[] = {"", "Your project has not been updated! Please try again.", 
										"Your project has not been created! Probably the name is already taken.",
									 "Your project has not been viewed! Please try again.",
			                         "Your project has not been deleted! Please try again.",
	};
	
	private StatusSelectionModel statusModel;	//Model for the different status values

	/**
	 * Returns the project to be displayed, updated, deleted or viewed.
	 * @return Project - current project.
	 */
	public abstract Project getProject();
	
	/**
	 * Sets the project
	 * @param Project - project to be set
	 */
	public abstract void setProject(Project project);
	
	/**
	 * Returns the current mode
	 * @return int
	 */
	public abstract int getMode();
	
	/**
	 * Sets the current mode
	 * @param int 
	 */
	public abstract void setMode(int mode);
	
	//Project operation string result to be dislayed
	public abstract String getResultString();
	public abstract void setResultString(String resultString);
	
	//Project operation result
	public abstract void setResult(boolean result);

	//methods related to form buttons
	public void updateProject(IRequestCycle cycle) {
		Project project = getProject();
		System.out.println("updateProject: --->" + project.getID());
		setParamProp(MODE_UPDATE, project, false, "");
	}
	
	public void deleteProject(IRequestCycle cycle) {
		setMode(MODE_DELETE);
	}
	
	//method related to update, delete actions
	public void manageProject(IRequestCycle cycle){
		System.out.println("Project List: updateProject: --->");	
		//Get delegate to validate when updating or delete the project
		IValidationDelegate delegate = (IValidationDelegate)getBeans().getBean("delegate");
		
		//check if delegate has errors, e.g. reguired fielad not filled out correctly
		if(delegate.getHasErrors()){
			System.out.println("formUpdateProject - has errors");
		}
		else{
			System.out.println("formUpdateProject - no errors");
			Project project = getProject();
			switch (getMode()){
				case MODE_UPDATE:
					//Check the validity of the dates. If not return
					if(!validDates(project, delegate)){
						return;
					}
					//update the project
					if(getVisit().projectUpdate(project)){
						//set success parameters
						setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
					}
					else{
						//display error message
						error(delegate, "inputName", FAILURE1[getMode()],ValidationConstraint.CONSISTENCY);
					}
					break;
				case MODE_CREATE:
					//Check the validity of the dates. If not return
					if(!validDates(project, delegate)){
						return;
					}	
					//save the project
					if(getVisit().projectSave(project)){
						//set success parameters
						setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
					}
					else{
						//display error message
						error(delegate, "inputName", "The name " + project.getName() + " is already taken. Please, choose another one.",ValidationConstraint.CONSISTENCY);
					}
					break;
				case MODE_VIEW:
					//Set success parameters
					setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
					//Get the ProjectListPage and make it active
					ProjectListPage projectListPage = (ProjectListPage)cycle.getPage("ProjectListPage");
					cycle.activate(projectListPage);
					break;
				case MODE_DELETE:
					//delete the project
					getVisit().projectDelete(project);
					//set success parameters
					setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
					break;						
			}	
		}
		
		System.out.println("Project List: updateProject: --->");	
	}	
	
	public void formSubmit(IRequestCycle cycle) {
		return;
	}
	
	/**
	 * Validate the start and end dates
	 * @param project - the project to be validated
	 * @param delegate - delegate objects which issues errors
	 * @return
	 */
	private boolean validDates(Project project, IValidationDelegate delegate){
		if(project.getStartDate() == null){
			error(delegate, "inputStartDate", "Start Date is required.", ValidationConstraint.REQUIRED);
			return false;
		}
	    //check if end date is after the start date
		else{
			System.out.println("End date: " + project.getEndDate());
			if (project.getEndDate() != null && (project.getStartDate().after(project.getEndDate())) ){
				error(delegate, "inputEndDate", "End Date must be after Start Date.", ValidationConstraint.CONSISTENCY);
				return false;
			}
		}
		return true;		
	}
	
	/**
	 * Record an error in the delegate. The error displays an error message
	 * for input fields if they have been filled incorrectly.
	 * @param delegate
	 * @param componentId - the component id which does not satisfy the limitations of the statements
	 * @param message
	 * @param constraint
	 */
	private void error(IValidationDelegate delegate, String componentId, String message, ValidationConstraint constraint){
		IFormComponent component = (IFormComponent)getComponent(componentId);
		//If the above form component is not valid then we need to trigger an error.
		delegate.setFormComponent(component);
		delegate.record(message, constraint);
	}
	
	/**
	 * Sets parameter properties 
	 * @param mode - current mode
	 * @param project - current project
	 * @param result - whether the operation is successfull or not
	 * @param resultString - result string to display
	 */
	private void setParamProp(int mode, Project project, boolean result, String resultString){
		setResultString(resultString);
		setProject(project);
		setResult(result);
		setMode(mode);
	}
	

	//other util methods
	/**
    * Returns the visit object for the application
    * @return Visit
    */
	public Visit getVisit()
	{
		return (Visit)this.getPage().getVisit();
	}
	
	/**
	 * Returns the current logged user
	 * @return User object
	 */
	public User getUser()
	{
		return getVisit().getUser();
	}
	
	/**
	 * Returned the current project
	 * @return Project
	 */
	public Project getCurrProject(){
		return getVisit().getProject();
	}
	
	/**
	 * Retrieves the StatusSelectionModel
	 * @return StatusSelectionModel
	 */
	public StatusSelectionModel getStatusModel(){
		statusModel = new StatusSelectionModel(StatusSelectionModel.PROJECT);
		return statusModel;
	}

	/**
	 * Determine the result to be displaied or not
	 * @return true or false
	 */
	public boolean isResult(){
		if(getMode() == MODE_VIEW_ALL){
			return true;
			
		}
		else return false;
	}

	/**
	 * Returns the button name 
	 * @return
	 */
	public String getButtonName(){
		switch (getMode()){
			case MODE_UPDATE:
				return "update";
			case MODE_CREATE:
				return "create";
			case MODE_VIEW:
				return "ok";
			case MODE_DELETE:
				return "delete";
	    }
		return null;	
	}
	
	/**
	 * Returns the current title
	 * @return
	 */
	public String getTitle(){
		String title = null;
		int mode = getMode();
		if(mode >= MODE_VIEW_ALL && mode < TITLE.length){
			title = TITLE[mode];
		}
		else{
			title = "";
		}
		return title;
	}
	
	/**
	 * Enable disable input fields according to mode
	 * @return
	 */
	public boolean getInputDisabled(){
		if((getMode() == MODE_VIEW) || (getMode() == MODE_DELETE)){
			return true;
		}else{
			return false;
		}		
	}
	
	/**
	 * Determines whether the the toolbar will be displayd or not 
	 * @return true or false
	 */
	public boolean getProjectToolbarShow(){
		int mode = getMode();
		if((mode == MODE_UPDATE) || (mode == MODE_VIEW) || (mode == MODE_DELETE)){
			return true;
		}else{
			return false;
		}		
	}
	
	/**
	 * Determine if the update button command button in the toolbar is disabled or not
	 * @return
	 */
	public boolean getProjectToolbarButtonUpdateDsbl(){
		//determine if there is current project
		boolean hasUpdatePrmssn = false;
		if(getProject() != null){
			//chaeck if the user has update permission
			hasUpdatePrmssn = getVisit().checkUserPermission(Permission.UPDATE_PROJECT);
		}
		
		if((getMode() == MODE_VIEW) && hasUpdatePrmssn){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Determine if the delete button command button in the toolbar is disabled or not
	 * @return
	 */
	public boolean getProjectToolbarButtonDeleteDsbl(){
		boolean hasDeletePrmssn = false;
		if(getProject() != null){
			hasDeletePrmssn = getVisit().checkUserPermission(Permission.DELETE_PROJECT);
		}
		if((getMode() == MODE_VIEW) && hasDeletePrmssn){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Determines if the component is in MODE_CREATE where we need to display empty inputBoxes
	 * @return true if e is in mode create
	 */
	public boolean getInCreateMode(){
		int mode = getMode();
		if(mode == MODE_CREATE){
			return true;
		}else{
			return false;
		}
	}
}//end ProjectEditor
