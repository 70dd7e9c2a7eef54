package workspace.web.components;

import com.quavera.weprom.api.Project;

import org.apache.tapestry.BaseComponent;

import workspace.web.StatusSelectionModel;

/**
 * The component showing the profile of a project
 */

public abstract class ProjectProfile extends BaseComponent {
	public abstract Project getProject();
	
	/**
	 * 
	 * @return human-readable status descriptor corresponding to the project status
	 */
	
	public String getStatus() {
		if (getProject() != null) {
			int status = getProject().getStatus();
			StatusSelectionModel statusModel = new StatusSelectionModel(StatusSelectionModel.PROJECT);
			return statusModel.getLabel(status);
		}
		else return "";
	}
}
