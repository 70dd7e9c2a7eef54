package workspace.web.components;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Role;
import com.quavera.weprom.api.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.IValidationDelegate;
import org.apache.tapestry.valid.ValidationConstraint;

import workspace.Visit;
import workspace.web.pages.UserListPage;

public abstract class UserEditor extends BaseComponent 
											implements PageRenderListener {

  /* UserEditor active mode constants */
  public static final int MODE_VIEW_ALL = 0;
  public static final int MODE_UPDATE = 1;
  public static final int MODE_CREATE = 2;
  public static final int MODE_VIEW = 3;
  public static final int MODE_DELETE = 4;
  
  public static String[] TITLE = { "Result", "Update User Role",
      "Invite User", "View User", "Remove User form Workspace", };
  
  public static String[] SUCCESS = { "", "The user's role has been updated!",
      "The user's role has been assigned!", "You have viewed the user!",
      "The user has been removed from the project!", };
	
	public abstract User getUser();
  public abstract void setUser(User value);
  /**
   * Used to determine for which purpose the component is used
   */
  public abstract int getMode();
  public abstract void setMode(int value);
  public abstract String getResultString();
  public abstract void setResultString(String value);
  public abstract void setResult(boolean value);
  /**
   * Used to show the roles which can be assigned to a user
   */
  public abstract Role getRole();
  /**
   * Used to determine the user roles that have to be assigned/deleted
   */
  public abstract Set getSelectedRoles();
  public abstract void setSelectedRoles(Set value);
  
	public void pageBeginRender(PageEvent event) {
		if ((!event.getRequestCycle().isRewinding()) & (getUser() != null)) {
      setUserRolesSelected();
		}
	}
	
	/**
	 * Switches the editor to update mode for the current user
	 */
	public void updateUser(IRequestCycle cycle) {
    User userT = getUser();
    System.out.println("updateUser: --->" + userT.getNick());
    setParamProp(MODE_UPDATE, userT, false, "");
	}
	
	public void removeUser(IRequestCycle cycle) {
    setMode(MODE_DELETE);
	}
	
	public void manageUser(IRequestCycle cycle) {
		System.out.println("User Editor: updateUser: --->");
    IValidationDelegate delegate = (IValidationDelegate) getBeans().getBean(
        "delegate");
    if (delegate.getHasErrors()) {
    	System.out.println("formUpdateUser - has errors");
    } else {
    	User userT = getUser();
    	
    	System.out.println("formUpdateUser - no errors");
    	
      switch (getMode()) {
      case MODE_UPDATE:
        if (!validRole(delegate))
          return;
        manageRoles(userT);
        setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
        break;
      case MODE_CREATE:
        if (!validRole(delegate))
          return;        
        manageRoles(userT);
        setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
        break;
      case MODE_VIEW:
        setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
        
        UserListPage ulp = (UserListPage) cycle.getPage("UserListPage");
			  cycle.activate(ulp);
        break;
      case MODE_DELETE:
        List roles = new ArrayList();
        if (getProject() != null) {
          roles = getVisit().getUserRoleInProject(getUser());
          if (roles.size() > 0) {
            getVisit().deleteUserRolesInProject(userT, getProject(), roles);
          }
          getVisit().removeUserFromProject(userT, getProject());
        } else if (getCommunity() != null) {
          roles = getVisit().getUserRoleInCommunity(getUser());
          if (roles.size() > 0) {
            getVisit().deleteUserRolesInCommunity(userT, getCommunity(), 
            		roles);
          }
          getVisit().removeUserFromCommunity(userT, getCommunity());
        }    
        
        setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
        break;
      default:
      }
    }
    System.out.println("User Editor: updateUser: <---");
	}
	
	public void formSubmit(IRequestCycle cycle) {
	}
	
	/**
   * Checks if at least one role is assigned to the user
   */
	private boolean validRole(IValidationDelegate delegate){
    List roles = getUserRolesSelected();
    if (roles == null || roles.isEmpty()) {
      IFormComponent component = (IFormComponent) getComponent("inputRole");
      delegate.setFormComponent(component);
      delegate.record("You should specify at least one role for "
          + getUser().getNick()
          + " or you may delete " + getUser().getNick() + " from the workspace!",
          ValidationConstraint.CONSISTENCY);
      return false;
    }
    return true;
	}
	
  private void setParamProp(int mode, User usr, boolean result, 
  		String resultString ) {
    setResultString(resultString);
    setUser(usr);
    setResult(result);
    setMode(mode);
  }
	
	
	/**
	 * Changes the roles of a user for the selected project(community)
	 */
	public void manageRoles(User userT) {
		List roles = getVisit().getRoles();
    
    Set selectedRoles = getSelectedRoles();
    List userRoleInProject = new ArrayList();
    if(getProject() != null){
    	userRoleInProject = getVisit().getUserRoleInProject(getUser());
    } else if(getCommunity() != null){
    	userRoleInProject = getVisit().getUserRoleInCommunity(getUser());
    }    
    List addedRoles = new ArrayList();
    List deletedRoles = new ArrayList();
    for (int i = 0; i < roles.size(); i++) {
      if (userRoleInProject.contains(roles.get(i))
          & !selectedRoles.contains(roles.get(i))
          & !((Role) roles.get(i)).getName().equals("ProjectParticipant")
          & !((Role) roles.get(i)).getName().equals("CommunityParticipant")) {
        deletedRoles.add(roles.get(i));
      }
      if (!userRoleInProject.contains(roles.get(i))
          & selectedRoles.contains(roles.get(i))) {
        addedRoles.add(roles.get(i));
      }
    }
    for (int i = 0; i < addedRoles.size(); i++) {
      System.out.println("Added role: " + ((Role) addedRoles.get(i)).getName());
    }
    for (int i = 0; i < deletedRoles.size(); i++) {
      System.out.println("Removed role: " +  
      	((Role) deletedRoles.get(i)).getName());
    }
    
    if(getProject() != null){
      if (addedRoles.size() > 0) {
      	getVisit().assignUserRolesInProject(userT, getProject(), addedRoles);
      }
      if (deletedRoles.size() > 0) {
      	getVisit().deleteUserRolesInProject(userT, getProject(), deletedRoles);
      }
    } else if(getCommunity() != null){
      if (addedRoles.size() > 0) {
      	getVisit().assignUserRolesInCommunity(userT, getCommunity(), addedRoles);
      }
      if (deletedRoles.size() > 0) {
      	getVisit().deleteUserRolesInCommunity(userT, getCommunity(), 
      		deletedRoles);
      }
    }
	}
	
	public Visit getVisit() {
		return (Visit) getPage().getVisit();
	}
	
	/**
	 * Returns the project of the current visit
	 */
	public Project getProject() {
	  return getVisit().getProject();
  }
	
	/**
	 * Used to generate the possible roles which can be assigned to a user
	 */
	public List getUserRoles() {
		return getVisit().getRoles();
	}
	
	public Community getCommunity() {
		return getVisit().getCommunity();
	}
	
	/**
	 * Checks the permission for the current project or community
	 */
	public boolean checkPermission(String roleProject, String roleCommunity) {
		Community community = getCommunity();
    Project project = getProject();
    
    if ((community == null) & (project != null)) {
    	return getVisit().checkUserPermission(roleProject);
    } else if (community != null) {
    	return getVisit().checkUserPermission(roleCommunity);
    }
    return false;
	}
	
  /**
   * Called when the user selects or deselects a checkbox
   */
  public void setRoleSelected(boolean roleSelected) {
    System.out.println("Message Editor: setRoleSelected: >--->");
    Set selected = getSelectedRoles();
    if (selected == null) {
      setSelectedRoles(new HashSet());
    }
    if (roleSelected)
      getSelectedRoles().add(getRole());
    else
      getSelectedRoles().remove(getRole());
    System.out.println("Message Editor: setRoleSelected: <---<");
  }
  
	/**
   * Used to check if the checkbox of current role has to be set for the user
   */
	public boolean isRoleSelected() {
		if (getSelectedRoles() == null){
      setSelectedRoles(new HashSet());
		}
    return getSelectedRoles().contains(getRole());
	}
  
  public void setUserRolesSelected() {
    if (getSelectedRoles() == null) {
      List userRoleInProject = new ArrayList();
      if (getProject() != null) {
        userRoleInProject = getVisit().getUserRoleInProject(getUser());
      } else if (getCommunity() != null) {
        userRoleInProject = getVisit().getUserRoleInCommunity(getUser());
      }
      Set selectedRoles = new HashSet();
      for (int i = 0; i < userRoleInProject.size(); i++) {
        selectedRoles.add(userRoleInProject.get(i));
        System.out.println(((Role) userRoleInProject.get(i)).getName());
      }
      setSelectedRoles(selectedRoles);
    }
  }
	
  public List getUserRolesSelected() {
    Set selectedRoles = getSelectedRoles();
    List userRole = new ArrayList();
    Iterator iter = selectedRoles.iterator();
    while (iter.hasNext()) {
      Role r = (Role) iter.next();
      userRole.add(r);
    }
    for (int i = 0; i < userRole.size(); i++) {
      System.out.println("role " + i + ": " + userRole.get(i));
    }
    return userRole;
  }
  
  /**
   * Used to determine what to display in UserEditor.html
   */
  public boolean isResult() {
    if (getMode() == MODE_VIEW_ALL)
      return true;
    else
      return false;
  }
  
  /**
   * Used to determine the caption of the button in UserEditor.html
   */
  public String getButtonName() {
    switch (getMode()) {
    case MODE_UPDATE:
      return "update";
    case MODE_CREATE:
      return "assign";
    case MODE_VIEW:
      return "ok";
    case MODE_DELETE:
      return "delete";
    }
    return null;
  }
  
  /**
   * Used to determine the caption of the title string in UserEditor.html
   */
  public String getTitle() {
    String res = null;
    int mode = getMode();
      
    if (mode < 0 || mode >= 5) {
      res = "";
    }else{
      res = TITLE[mode]; 
    }
    return res;
  }

  /**
   * Used to determine if the TextField properties have to be active or disabled 
   */
  public boolean getInputDisabled() {
  	if ((getMode() == MODE_VIEW) || (getMode() == MODE_DELETE)) {
  		return true;
  	}
  	else {
      return false;
    }
  }
  
  /**
   * Used to determine if the toolbar[tb-lshadow] should be shown
   */
  public boolean getUserToolbarShow() {
  	int mode = getMode();
  	if ((mode == MODE_UPDATE) || (mode == MODE_VIEW) || 
          (mode == MODE_DELETE)) {
  		return true;
  	}
  	else {
      return false;
    }
  }
  
  /**
   * Used to determine if the toolbar[tb-lshadow] update button should be 
   * enabled or disabled
   */
  public boolean getUserToolbarButtonUpdateDsbl() {
	  
	  // checking if user may edit the roles
	  boolean hasPermission = checkPermission(Permission.PROJECT_USER_EDIT_ROLES,
			  "community.user.roles.edit");
	  if (getMode() == MODE_VIEW && hasPermission){
  		return false;
  	}
  	else 
        return true;
  }
  
  /**
   * Used to determine if the toolbar[tb-lshadow] delete button should be 
   * enabled or disabled
   */
  public boolean getUserToolbarButtonDeleteDsbl() {		  
	  boolean hasPermission = checkPermission(Permission.PROJECT_USER_EDIT_ROLES,
	  		"community.user.roles.edit");

	  if(getMode() == MODE_VIEW && hasPermission) {
 	 	return false;
 	 } else {
 		return true;
 	 }
  }
  
  /**
   * Used to determine if we are in UserEditor for assigning user to project
   * (community) or in view of user details
   */
  public boolean getInCreateMode() {
  	int mode = getMode();
    if (mode == MODE_CREATE){
  		return true;
  	}
  	else {
      return false;
    }
  }
}
