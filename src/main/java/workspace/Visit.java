/*
 * Keeps per-session state for a web layer over the WEPROM API: the logged-in user's nick and the
 * IDs of the selected user workspace, project and community, from which live objects are looked up
 * again through the WEPROMSystem on each getter call. Which IDs are set picks the context for most
 * operations: permission checks prefer the project, then the community, then the user workspace,
 * while the calendar methods prefer the community when both a project and a community are set.
 * Login clears every cached value before setting the user and workspace, and each context setter
 * also drops the cached CalendarMonth so the next calendar call rebuilds it. Methods that change
 * data check a named permission through AccessRights and report a WEPROMException as a false
 * result.
 */
package workspace;

import com.quavera.weprom.api.AccessRights;
import com.quavera.weprom.api.Calendar;
import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Reminder;
import com.quavera.weprom.api.Role;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.UserWorkspace;
import com.quavera.weprom.api.WEPROMException;
import com.quavera.weprom.api.WEPROMFactory;
import com.quavera.weprom.api.WEPROMSystem;
import com.quavera.weprom.api.Workspace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import workspace.web.CalendarDay;
import workspace.web.CalendarMonth;
import workspace.web.DateComparator;
import workspace.web.DateComparatorEEEddMMyyyy;
import workspace.web.PercentageComparator;

public class Visit implements Serializable {

	//session state
	private String userId;
	/**
	 * Zero means no workspace is selected; getUserWorkspace does not read this field and derives
	 * the workspace from the user instead.
	 */
	private int userWorkspaceID; 
	/**
	 * Zero means no project is selected; getProject returns null in that case.
	 */
	private int projectID;
	/**
	 * Zero means no community is selected; getCommunity returns null in that case.
	 */
	private int communityID;
	/**
	 * Loaded lazily by getWeprom on first use.
	 */
	private WEPROMSystem weprom;
	/**
	 * Cached month view; null forces getCalendarMonth(Object) to build a new one, which each
	 * context setter and clearSessionCache arrange.
	 */
	private CalendarMonth calendarMonth = null;
	//date comparators
	public static DateComparator dtComparator = new DateComparator();
	public static DateComparatorEEEddMMyyyy dtComparatorEEEddMMyyyy = new DateComparatorEEEddMMyyyy();		
	//percentage comparator
	public static PercentageComparator prcntgComparator = new PercentageComparator();
	/**
	 * Opaque value held for other pages; nothing in this class reads it.
	 */
	Object sharedSessionData = null;
	
	//WEPROM API ----------------------------------------------------------

	public String getUserId(){
		return userId;
	}
	
	public int getCommunityID(){
		return communityID;
	}
	
	public int getProjectID(){
		return projectID;
	}
	
	public int getUserWorkspaceID() {
		return userWorkspaceID;
	}
	
	public User getUser(){		
		// The nick is the lookup key, so a missing nick means no logged-in user.
		if (userId == null) return null;
		return getWeprom().getUser(userId);		
	}

	/**
	 * Only the nick is kept, so every later getUser call looks the user up again by that nick.
	 */
	public void setUser(User userEpromVal){		
		userId = null;
		if (userEpromVal==null) return;
		userId = userEpromVal.getNick();		
	}
	
	public UserWorkspace getUserWorkspace(){		
		// Calls getUser twice, which means two lookups through the system.
		if (getUser()!=null)
			return getUser().getUserWorkspace();
		return null;		
	}
		
	public void setUserWorkspace(UserWorkspace userWorkspace){		
		// Reset before the null check, so passing null clears the selection rather than keeping
		// the old ID.
		userWorkspaceID = 0;
		//reset cached calendar month
		calendarMonth = null;
		if (userWorkspace==null) return;
		userWorkspaceID = userWorkspace.getID();		
	}
	
	public Project getProject(){		
		// Every call fetches the project again from the system by its stored ID.
		if (projectID == 0) return null;
		return getWeprom().getProject(projectID);		
	}
	
	public void setProject(Project project){
		projectID = 0;
		//reset cached calendar month
		calendarMonth = null;
		if (project==null) return;		
		projectID = project.getID(); 
	}
	
	public Community getCommunity(){		
		if (communityID == 0) return null;
		return getWeprom().getCommunity(communityID);		
	}
	
	public void setCommunity(Community community){
		communityID = 0;
		//reset cached calendar month
		calendarMonth = null;
		if (community==null) return;		
		communityID = community.getID(); 
	}

	public Object getSharedSessionData() {
		return sharedSessionData;
	}

	public void setSharedSessionData(Object sharedSessionData) {
		this.sharedSessionData = sharedSessionData;
	}

	//------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------

	//visitors methods	
	/**
	 * is User currently logged in
	 * @return
	 */
	public boolean isUserLoggedIn(){
		// True as soon as a nick is stored; it does not check that the user still exists in the
		// system.
		if(userId != null){
			return true;
		}
		return false;		
	}
	
	/**
	 * login
	 * @param inputUsername
	 * @param inputPass
	 * @return
	 */
	public boolean login(String inputUsername, String inputPass) {
		// An unknown nick gives null here, which makes the login fail without checking a password.
		User loginUser = getWeprom().getUser(inputUsername);
		
		if (loginUser!=null&&loginUser.checkPassword(inputPass)) {
			// Clearing first keeps a previous user's project, community or calendar month from
			// carrying into the new session.
			clearSessionCache();
			setUser(loginUser);
			setUserWorkspace(loginUser.getUserWorkspace());
			return true;
		}
		
		return false;
	}

	/**
	 * logout
	 * @return
	 */
	public boolean logout() {
		// When userId is null getUser also returns null, so in effect this is true only when a
		// nick was stored.
		if (userId!=null||getUser()!=null) {
			clearSessionCache();
			return true;
		}
		
		return false;
	}
	
	/**
	 * register user
	 * @param username
	 * @param password
	 * @param lastName
	 * @param firstName
	 * @param email
	 * @param phone
	 * @param information
	 * @return
	 */
	public boolean register(String username,
			String password,
			String lastName,
			String firstName,
			String email,
			String phone,
			String information) {
		
		// A taken nick fails registration before any user object is created.
		if(getWeprom().getUser(username) != null){
			return false;			
		}			
		User newUser = getWeprom().createUser(username);
		newUser.setPassword(password);
		newUser.setName(firstName);
		newUser.setLastName(lastName);
		newUser.setEmail(email);
		newUser.setPhone(phone);
		newUser.setInformation(information);
		
		try {  
			// The new user exists only in memory until save succeeds; a failed save returns false
			// and the object is dropped.
			newUser.save();  
			return true;
		} catch (WEPROMException wE) {
			return false;		
		}
	}
	
	public void clearProjectCache(){
		setProject(null);		
	}
	
	public void clearCommunityCache(){
		setCommunity(null);		
	}
	
	public void clearSessionCache(){
		// Each setter called with null also resets the cached calendar month.
		setUser(null);
		setUserWorkspace(null);
		setProject(null);
		setCommunity(null);		
	}
	
	
	//USER - user list - get user list
	public List getUserList(){
		//get all users except current user
		List userList = getWeprom().getUsers();
		// Removes the logged-in user, matched by equals, from the list that getUsers returns
		// before handing it on.
		userList.remove(getUser());
		return userList;			
	}	
	
	//USER - user list - get user not in project list
	public List getUserNotInProjectList(){
		// Returns null rather than an empty list when no project is selected, so callers must
		// check for null.
		if(getProject() != null){
			return getAccessRights().getUsersWithoutRoles(getProject());
		}
		return null;
	}		
	
	//USER - project list	
	public List getUserProjectList() {		
		if(userId != null){
			// Lists every project the user can access, regardless of the selected project.
			return getUser().getProjects(); //all user accessible projects
		}			
		return null;		
	}
	
	public List getProjectUserList(){
		if(getProject() != null){
			return getProject().getUsers(); //all users in project
		}			
		return null;		
	}
		
	public List getWorkspaceUserList(Workspace workspace){
		if(workspace != null){
			return workspace.getUsers(); //all users in workspace
		}			
		return null;		
	}	
	
	public String getUserRoleInProject(){
		return getUserRoleInProjectStr(getUser());
	}
	
	/**
	 * Joins the user's role names in the selected project with ", ", skipping the role named
	 * "User". For roles [User, ProjectCoordinator, ProjectParticipant], count is 3: User is
	 * skipped, ProjectCoordinator makes x 1 with no separator, and ProjectParticipant makes x 2,
	 * which is at most 3, so ", " is added, giving "ProjectCoordinator, ProjectParticipant".
	 */
	public String getUserRoleInProjectStr(User user){
		if(getProject() != null){
			List roles = getAccessRights().getUserRoles(user, getProject());			
			StringBuffer buffer = new StringBuffer();			
			int count = roles.size();
			int x = 0;			
			for (Iterator i = roles.iterator(); i.hasNext();) {				
				Role role = (Role) i.next();
				if(!role.getName().equals("User")){
					if (++x > 1) {						
						if(x>count) buffer.append("");
						else buffer.append(", ");						
					}
					buffer.append(role.getName());
				}
			}
			return buffer.toString();
		}
		// No selected project gives an empty string, not null.
		return "";
	}
	
	public List getUserRoleInProject(User userVal){
		if(getProject() != null){
			return getAccessRights().getUserRoles(userVal, getProject());
		}
		return null;
	}
	
	/**
	 * Offers the coordinator and participant roles of the current context; the project is checked
	 * first, and with neither a project nor a community selected the list is empty.
	 */
	public List getRoles(){
		List roles = new ArrayList();
		if (getProject()!=null){			
			roles.add(getAccessRights().getRole("ProjectCoordinator"));
			roles.add(getAccessRights().getRole("ProjectParticipant"));
		}
		else if (getCommunity()!=null){			
			roles.add(getAccessRights().getRole("CommunityCoordinator"));
			roles.add(getAccessRights().getRole("CommunityParticipant"));
		}		
			
		return roles;
	}
	
	// USER - save/update/delete projects	
	public boolean projectSave(Project project) { 		
		// The permission is checked in whatever context is selected at call time, not in the
		// project being saved.
		if (checkUserPermission(Permission.CREATE_PROJECT)){
			try {  
				project.save();  
				return true;
			} catch (WEPROMException wE) {
				return false;
			}
		}
		return false;		
	}	
	
	public boolean projectUpdate(Project project) { 
		// The single & evaluates the permission check even for a null project, but a null project
		// still yields false before update is called.
		if (checkUserPermission(Permission.UPDATE_PROJECT) & project != null) {			
			try {  
				project.update(); 
				return true;
			} catch (WEPROMException wE) {
				return false;
			}			
		}
		return false;		
	}	
	
	public boolean projectDelete(Project project) {		
		if (checkUserPermission(Permission.DELETE_PROJECT)) {
			try {  
				project.delete();  
				return true;
			} catch (WEPROMException wE) {
				return false;
			}			
		}
		return false;		
	}
	
	public void removeUserFromProject(User userVal, Project project) {
		//check permission		
		if(checkUserPermission(Permission.PROJECT_USER_EDIT_ROLES)) {
			getAccessRights().deleteUserRoles(userVal, project);			
		}
	}
	
	public boolean assignUserRolesInProject(User userToAssign, Project project, List roles) {		
		//check permission		
		if(checkUserPermission(Permission.PROJECT_USER_EDIT_ROLES)) {
			try {
				// grantUserRoles may throw, unlike deleteUserRoles below, so only this path
				// reports a save failure as false.
				getAccessRights().grantUserRoles(userToAssign, roles, project);
				return true;
			} catch (WEPROMException wE) {
				return false;
			}			
		}
		return false;		
	}
	
	public boolean deleteUserRolesInProject(User userToAssign, Project project, List roles) {		
		//check permission		
		if(checkUserPermission(Permission.PROJECT_USER_EDIT_ROLES)) {
			getAccessRights().deleteUserRoles(userToAssign, roles, project);
			return true;
		}
		return false;		
	}	

	//check permission
	public boolean checkUserPermission(String permissionName){
		// Looks up the Permission by name, then checks it against the most specific selected
		// context: project, else community, else the user's workspace.
		Permission permission = getAccessRights().getPermission(permissionName);
		boolean hasPermission = false;
		if(getProject() != null){hasPermission = getAccessRights().checkPermission(getUser(), getProject(), permission);}
		else if(getCommunity() != null){hasPermission = getAccessRights().checkPermission(getUser(), getCommunity(), permission);}
		else{hasPermission = getAccessRights().checkPermission(getUser(), getUserWorkspace(), permission);}
		return hasPermission;		
	}
	
	//	COMMUNITY - user list - get user not in community list
	public List getUserNotInCommunityList(){
		if(getCommunity() != null){
			return getAccessRights().getUsersWithoutRoles(getCommunity());
		}
		return null;
	}
	
	//	COMMUNITY - community list	
	public List getUserCommunityList() {		
		if(userId != null){
			return getUser().getCommunities(); //all user accessible communities
		}			
		return null;		
	}
	
	public List getCommunityUserList(){
		if(getCommunity() != null){
			return getCommunity().getUsers(); //all users in community
		}			
		return null;		
	}
	
	public String getUserRoleInCommunity(){
		return getUserRoleInCommunityStr(getUser());
	}
	
	public String getUserRoleInCommunityStr(User user){
		if(getCommunity() != null){
			List roles = getAccessRights().getUserRoles(user, getCommunity());			
			StringBuffer buffer = new StringBuffer();			
			int count = roles.size();
			int x = 0;			
			for (Iterator i = roles.iterator(); i.hasNext();) {				
				Role role = (Role) i.next();
				if(!role.getName().equals("User")){
					if (++x > 1) {						
						if(x>count) buffer.append("");
						else buffer.append(", ");						
					}
					buffer.append(role.getName());
				}
			}
			return buffer.toString();
		}
		return "";
	}
	
	public List getUserRoleInCommunity(User userVal){
		if(getCommunity() != null){
			return getAccessRights().getUserRoles(userVal, getCommunity());
		}
		return null;
	}
	
	// COMMUNITY - save/update/delete communities	
	public boolean communitySave(Community community) { 		
		// As with projects, the permission is checked in the context selected at call time.
		if (checkUserPermission(Permission.CREATE_COMMUNITY)){
			try {  
				community.save(); 
				return true;
			} catch (WEPROMException wE) {
				return false;
			}
		}
		return false;		
	}	
	
	public boolean communityUpdate(Community community) { 
		// The single & still runs the permission check when community is null; a null community
		// returns false without calling update.
		if (checkUserPermission(Permission.UPDATE_COMMUNITY) & community != null) {			
			try {  
				community.update(); 
				return true;
			} catch (WEPROMException wE) {
				return false;
			}			
		}
		return false;		
	}	
	
	public boolean communityDelete(Community community) {		
		if (checkUserPermission(Permission.DELETE_COMMUNITY)) {
			try {  
				community.delete();  
				return true;
			} catch (WEPROMException wE) {
				return false;
			}			
		}
		return false;		
	}
	
	public void removeUserFromCommunity(User userVal, Community community) {
		//check permission		
		if(checkUserPermission(Permission.COMMUNITY_USER_EDIT_ROLES)) {
			getAccessRights().deleteUserRoles(userVal, community);			
		}
	}
	
	public boolean assignUserRolesInCommunity(User userToAssign, Community community, List roles) {		
		//check permission		
		if(checkUserPermission(Permission.COMMUNITY_USER_EDIT_ROLES)) {
			try {
				getAccessRights().grantUserRoles(userToAssign, roles, community);
				return true;
			} catch (WEPROMException wE) {
				return false;
			}			
		}
		return false;		
	}
	
	public boolean deleteUserRolesInCommunity(User userToAssign, Community community, List roles) {		
		//check permission		
		if(checkUserPermission(Permission.COMMUNITY_USER_EDIT_ROLES)) {
			getAccessRights().deleteUserRoles(userToAssign, roles, community);
			return true;
		}
		return false;		
	}	
	
	
	/**
	 * task info
	 */
	public List getTaskList(){		
		// With no project selected, the workspace's own tasks are listed; otherwise the selected
		// project's tasks are listed.
		if(getProject() == null & getUserWorkspace() != null){
			return getUserWorkspace().getTasks();
		}		
		if(getProject() != null){
			return getProject().getTasks();
		}
		return null;		 
	}
	
	public boolean taskSave(Task task) { 
		// A task can only be created or deleted while a project is selected, and the permission is
		// then checked in that project.
		if (checkUserPermission(Permission.CREATE_PROJECT_TASK) && getProject() != null){			
			try {  
				task.save(); 
				return true;
			} catch (WEPROMException wE) {
				return false;
			}
		}
		return false;		
	}
	
	public boolean taskDelete(Task task) {
		if (checkUserPermission(Permission.DELETE_PROJECT_TASK) && getProject() != null) {
			try {  
				task.delete();
				return true;
			} catch (WEPROMException wE) {
				return false;
			}
		}
		return false;		
	}
	
	public boolean taskUpdate(Task task){		
		Permission permission = getAccessRights().getPermission(Permission.UPDATE_PROJECT_TASK);
		// Checked against the task's own project rather than the selected context, so updates work
		// from the workspace task list too.
		boolean hasPermission = getAccessRights().checkPermission(getUser(), task.getProject(), permission);		
		//task may be updated by its owner having task update privilege or by the one who processes it
		if((hasPermission & getUser().equals(task.getOwner())) || getUser().equals(task.getProcessor())){
			// The project only gates the update: with no selected project the task's project is
			// used, and if both are null the update is refused.
			Project project = null; 
			if(getProject()!=null){project = getProject();}
			else{project = task.getProject();}			
			if(project != null){
				try {
					task.update();
					return true;
				} catch (WEPROMException wE) {
					return false;
				}				
			}
		}
		return false;
	}	

	
	/**
	 * calendar info
	 */	
	public Calendar getCalendar(){		
		// With a project and a community both selected, the community calendar wins, since the
		// second branch requires no community.
		if (getProject() == null & getCommunity() == null & getUserWorkspace() != null) {
			//all user's reminders 
			return getUserWorkspace().getCalendar();			
			
		} else if (getProject() != null & getCommunity() == null){
			//project's reminders
			return getProject().getCalendar();			
			
		} else if (getCommunity() != null) {
			//community's reminders
			return getCommunity().getCalendar();			
		} 
		return null;		
	}	 
	
	// REMINDERS - reminders list - get reminders list
	public List getReminders(){
		
		Calendar calendar = getCalendar();		
		if (calendar != null) {
			return calendar.getReminders();			
		}
		return null;		
	}
	
	public boolean reminderSave(Reminder reminder, String time) {        
		Calendar calendar = getCalendar();		
		// Merges the time string into the reminder's existing date before saving; the date is
		// changed on the reminder even when no calendar exists and nothing is saved.
		Date dateVal = DateComparator.setTimeToDate(time, reminder.getDate());
		System.out.println("reminderSave()" + dateVal);
		reminder.setDate(dateVal);
		// The calendar only acts as a context gate; the reminder saves itself without receiving
		// it.
		if (calendar != null) {
			try {   				
				reminder.save();
				return true;
			} catch (WEPROMException wE) {
				return false;
			}
		}
		return false;
	}
	
	public boolean reminderUpdate(Reminder reminder, String time) {		
		Calendar calendar = getCalendar();
		// Like reminderSave, the merged date is set before the calendar check.
		Date dateVal = DateComparator.setTimeToDate(time, reminder.getDate());       
		reminder.setDate(dateVal);
		if (calendar != null) {
			try {   				
				reminder.update();
				return true;
			} catch (WEPROMException wE) {
				return false;
			}
		}
		return false;
	}	
	
	public boolean reminderDelete(Reminder reminder) {
		Calendar calendar = getCalendar();
		if (calendar != null) {
			try {
				reminder.delete();				
				return true;				
			} catch (WEPROMException wE) {
				return false;
			}			
		}
		return false;		
	}

	
	//create calendar month info
	public CalendarMonth getCalendarMonth() {		

		// Uses the same context order as getCalendar, so the month view and the reminder list come
		// from the same source.
		if(getProject() == null & getCommunity() == null & getUserWorkspace() != null){
			return getCalendarMonth(getUserWorkspace());
			
		} else if (getProject() != null & getCommunity() == null){
			//project's reminders			
			return getCalendarMonth(getProject());			
			
		} else if (getCommunity() != null) {
			//community's reminders
			return getCalendarMonth(getCommunity());
		} 
		return null;		
	}
	
	//create and return calendar month info, cached until the session context changes
	public CalendarMonth getCalendarMonth(Object workspace) {		
		
		// Once built, the cached month is returned whatever workspace is passed in, until a
		// context setter nulls it. It starts at today's date in the default time zone, with a
		// zero-based month, so 15 March gives year, 2 and 15.
		if (calendarMonth == null) {		
			java.util.Calendar calendar = GregorianCalendar.getInstance();
			int year = calendar.get(java.util.Calendar.YEAR);
			int month = calendar.get(java.util.Calendar.MONTH);
			int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
			calendarMonth = new CalendarMonth(workspace,year,month,day);			
		}		
		return calendarMonth;		
	}
	
	//calendar day info		
	public CalendarDay getWebCalendarDay(Date date) {		
		// This local shadows the field, and the call may build and cache the month for the current
		// context.
		CalendarMonth calendarMonth = getCalendarMonth();		
		if(calendarMonth != null){
			return calendarMonth.getDay(date);
		}
		return null;
	}
	
	//update calendar day info
	public CalendarDay updateWebCalendarDay(CalendarDay calendarDay) {		
		if(getProject() == null & getCommunity() == null & getUserWorkspace() != null){
			// The context is passed both to build the cache if needed and to refresh that day's
			// data.
			return getCalendarMonth(getUserWorkspace()).updateDay(getUserWorkspace(), calendarDay);			
		} else if (getProject() != null & getCommunity() == null){			
			return getCalendarMonth(getProject()).updateDay(getProject(), calendarDay);			
		} else if (getCommunity() != null) {			
			return getCalendarMonth(getCommunity()).updateDay(getCommunity(), calendarDay);
		} 
		return null;
	}	

	//update calendar day info
	public CalendarDay updateWebCalendarDay(Date date) {		
		if(getProject() == null & getCommunity() == null & getUserWorkspace() != null){
			return getCalendarMonth(getUserWorkspace()).updateDay(getUserWorkspace(), date);
			
		} else if (getProject() != null & getCommunity() == null){
						
			return getCalendarMonth(getProject()).updateDay(getProject(), date);
			
		} else if (getCommunity() != null) {
			
			return getCalendarMonth(getCommunity()).updateDay(getCommunity(), date);
		} 
		return null;
	}	
	
	//calendar month info		
	public CalendarDay[][] getWebCalendarMonth() {
		// Null when no context is selected, because getCalendarMonth() then returns null.
		CalendarMonth calendarMonth = getCalendarMonth();
		if(calendarMonth != null){
			return calendarMonth.getCalendarDayList();
		}
		return null;
	}
	
	//calendar month info		
	public CalendarDay[][] getWebCalendarMonth(int year, int month, int date) {
		
		if(getProject() == null & getCommunity() == null & getUserWorkspace() != null){
			// The month grid for the requested year, month and day is built from the cached
			// CalendarMonth of the current context.
			return getCalendarMonth(getUserWorkspace()).getCalendarDayList(getUserWorkspace(), year, month, date);
			
		} else if (getProject() != null & getCommunity() == null){			
			return getCalendarMonth(getProject()).getCalendarDayList(getProject(), year, month, date);
			
		} else if (getCommunity() != null) {			
			return getCalendarMonth(getCommunity()).getCalendarDayList(getCommunity(), year, month, date);
		} 
		return null;
	}	
	
	//calendar year info		
	public int getYear() {
		CalendarMonth calendarMonth = getCalendarMonth();
		if(calendarMonth != null){
			return calendarMonth.getYear();
		}
		// Zero is returned when no context is selected.
		return 0;
	}
	
	//calendar month info		
	public int getMonth() {		
		CalendarMonth calendarMonth = getCalendarMonth();
		if(calendarMonth != null){
			return calendarMonth.getMonth();
		}
		return 0;
	}
	
	
	//session variables methods	
	public WEPROMSystem getWeprom(){
		// The factory is asked again on each call for as long as it has returned null.
		if(weprom == null){
			weprom = WEPROMFactory.getWEPROMSystem();
		}		
		if(weprom == null){
			System.out.println("Could not load WEPROMSystem.");
			// Callers such as getUser and getAccessRights call methods on this result directly.
			return null;
		}		
		return weprom;		
	}
	
	public AccessRights getAccessRights() {
		// Looked up from the system on every call rather than cached.
		return getWeprom().getAccessRights();
	}	
}
