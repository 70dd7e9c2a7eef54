/*
 * Backs the left navigation menu of the workspace pages. finishLoad works out which section the
 * current page belongs to and stores it in _pageSubType. It takes that from the page
 * specification's page-sub-type property, or else from the page name. It then sets one class
 * property per menu entry so that the matching entry gets "here". The other getters read the
 * session Visit to decide which links to render: login state, active project or community,
 * permission keys and unread message count. The listener methods set up editor or list pages and
 * activate them on the request cycle.
 */
package workspace.web.components;

import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.WEPROMException;

import java.util.List;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;

import workspace.Visit;
import workspace.web.pages.CalendarDayListPage;
import workspace.web.pages.CommunityEditorPage;
import workspace.web.pages.MessageCreatorPage;
import workspace.web.pages.ProjectEditorPage;
import workspace.web.pages.ReminderCreatorPage;

public abstract class LeftMenu extends BaseComponent
{
  /**
   * Section name of the hosting page, set in finishLoad; selectMenuClass and every
   * getIsPageSubType* getter compare against it, so finishLoad must run before any of them.
   */
  private String _pageSubType;

  /**
   * Tapestry implements these abstract setters from the component specification; finishLoad passes
   * each of them either "here" or "".
   */
  public abstract void setBProjectClass(String projectClass);
  public abstract void setBCommunityClass(String communityClass);
  public abstract void setBUserClass(String userClass);
  public abstract void setBTaskClass(String taskClass);
  public abstract void setBMessageClass(String messageClass);
  public abstract void setBContactClass(String contactClass);
  public abstract void setBCalendarClass(String calendarClass);
  public abstract void setBFolderClass(String folderClass);
  
  /**
   * Runs once the component is loaded into its page. Example: a page whose specification sets
   * page-sub-type to Calendar gets "here" in BCalendarClass and "" in the other seven. A page
   * named ProjectEditorPage with no such property matches none of the eight names, so no entry is
   * marked.
   */
  public void finishLoad()
  {
    IPage page = getPage();

    String pageName=page.getPageName();
    //получи type-sub-page-a, който съответства на извикания URL
    _pageSubType = page.getSpecification().getProperty("page-sub-type");
    // Without the property the page name is used, so a page named exactly like a section, for
    // example Task, still highlights that entry.
    if(_pageSubType==null){
      _pageSubType=pageName;
    }

    setBProjectClass(selectMenuClass("Project", "here"));
    setBCommunityClass(selectMenuClass("Community", "here"));
    setBUserClass(selectMenuClass("User", "here"));
    setBTaskClass(selectMenuClass("Task", "here"));
    setBMessageClass(selectMenuClass("Message", "here"));
    setBContactClass(selectMenuClass("Contact", "here"));
    setBCalendarClass(selectMenuClass("Calendar", "here"));
    setBFolderClass(selectMenuClass("Folder", "here"));
  }
  
  //show active tab
  private String selectMenuClass(String subType, String activeTab) {
    // Exact, case-sensitive match; any other sub-type yields the empty class.
    return _pageSubType.equals(subType) ? activeTab : "";
  }

  /**
   * Each sub-type test compares the name fixed in finishLoad with one literal section name.
   */
  public boolean getIsPageSubTypeProject()
  {
    return _pageSubType.equals("Project");
  }
  
  public boolean getIsPageSubTypeCommunity()
  {
    return _pageSubType.equals("Community");
  }
  
  public boolean getIsPageSubTypeUser()
  {
    return _pageSubType.equals("User");
  }
  
  public boolean getIsPageSubTypeTask()
  {
    return _pageSubType.equals("Task");
  }
  
  public boolean getIsPageSubTypeMessage()
  {
    return _pageSubType.equals("Message");
  }
  
  public boolean getIsPageSubTypeContact()
  {
    return _pageSubType.equals("Contact");
  }
  
  public boolean getIsPageSubTypeCalendar()
  {
    return _pageSubType.equals("Calendar");
  }
  
  public boolean getIsPageSubTypeFolder()
  {
    return _pageSubType.equals("Folder");
  }
  /************************* Project/Community ******************************************/ 
  public boolean getIsProjectWorkspace(){
    // True only when the visit has a current project and the logged-in user holds a role in it; &
    // does not short-circuit, so getUserRoleInProject is called even when the project is null.
    return ((((Visit)getPage().getVisit()).getProject() != null) &
        (((Visit)getPage().getVisit()).getUserRoleInProject( ((Visit)getPage().getVisit()).getUser()) != null))? true: false;
  }
  /**
   * Same test against the visit's current community and the user's role in it.
   */
  public boolean getIsCommunityWorkspace(){
    return ((((Visit)getPage().getVisit()).getCommunity() != null) &
        (((Visit)getPage().getVisit()).getUserRoleInCommunity( ((Visit)getPage().getVisit()).getUser()) != null))? true: false;
  }
  
  /**
   * Each permission getter passes one fixed key to Visit.checkUserPermission and returns its
   * answer unchanged.
   */
  public boolean getHasPermissionUpdateProject()
  {
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.UPDATE_PROJECT);
  }

  public boolean getHasPermissionUpdateCommunity()
  {
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.UPDATE_COMMUNITY);
  }

  public boolean getHasPermissionInviteUserToProj()
  {
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.PROJECT_USER_EDIT_ROLES);
  }
  
  public boolean getHasPermissionInviteUserToComm()
  {
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.COMMUNITY_USER_EDIT_ROLES);
  }
  
  public boolean getHasPermissionCreateProjectTask(){
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.CREATE_PROJECT_TASK);
  }
  
  public boolean getHasPermissionAssignProjectTask(){
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.ASSIGN_TASKS);
  }
  
  public boolean getHasPermissionCreateProjectReminder(){
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.CREATE_PROJECT_REMINDER);
  }
  
  public boolean getHasPermissionViewProjectCalendar(){
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.VIEW_PROJECT_CALENDAR);
  }
  
  public boolean getHasPermissionCreateCommunityReminder(){
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.CREATE_COMMUNITY_REMINDER);
  }

  public boolean getHasPermissionViewCommunityCalendar(){
    return ((Visit)getPage().getVisit()).checkUserPermission(Permission.VIEW_COMMUNITY_CALENDAR);
  }
  
  public String getProjectName(){
    Visit visit = ((Visit)getPage().getVisit());
    // Returns the empty string both for anonymous visitors and for logged-in users without a
    // current project, so the template can print it unconditionally.
    if (visit.isUserLoggedIn()){
      if (visit.getProject()!=null) {
        return visit.getProject().getName();
      }
        
        return "";
    } else {
      return "";
    }
  }
  
  public String getCommunityName(){
    Visit visit = ((Visit)getPage().getVisit());
    // Same rule as getProjectName, applied to the current community.
    if (visit.isUserLoggedIn()){
      if (visit.getCommunity()!=null){
        return visit.getCommunity().getName();
      }
        
      return "";
    } else {
      return "";
    }
    
  }
  
  public boolean getNewMessages(){
    Visit visit = ((Visit)getPage().getVisit());
    try {
      // The unread count is fetched twice, once for the log line and once for the test; a
      // WEPROMException from either call yields false.
      System.out.println("msg count: " + visit.getUserWorkspace().getUnreadMessageCount());

      if (visit.getUserWorkspace().getUnreadMessageCount()>0)
        return true;
      
      return false;
    } catch (WEPROMException e) {
       System.out.println("msg count threw exception");
      return false;
    }
    
  }
  
  public String getUnreadMessageCount(){
    Visit visit = ((Visit)getPage().getVisit());
    System.out.println("LeftMenu: getUnreadMessageCount");
    try {
      // Concatenating with "" turns the count into its decimal text, e.g. 3 becomes "3"; on
      // failure the menu shows "0" instead of an error.
      return ""+visit.getUserWorkspace().getUnreadMessageCount();
    } catch (WEPROMException e) {
      System.out.println("msg count threw exception");
      return "0";
    }
  }
  
  public void viewReminders(IRequestCycle c){
    CalendarDayListPage pg = (CalendarDayListPage)c.getPage("CalendarDayListPage");

    System.out.println("LeftMenu: get My reminders ");

    // Clears the day on the target page before it is activated.
    pg.setDay(null);

    c.activate(pg);
  }
  
  public void createMessage(IRequestCycle c){
    MessageCreatorPage pg = (MessageCreatorPage)c.getPage("MessageCreatorPage");

    System.out.println("LeftMenu: new Message ");

    // The page's mode is set before c.activate, so it is in place when that page renders.
    pg.setMode(MessageCreatorPage.MODE_CREATE);

    
    c.activate(pg);
  }
  
  public void createReminder(IRequestCycle c){
    ReminderCreatorPage pg = (ReminderCreatorPage)c.getPage("ReminderCreatorPage");

    System.out.println("LeftMenu: new Reminder ");

    pg.setMode(ReminderCreatorPage.MODE_CREATE);

    
    c.activate(pg);
  }
  
    public void updateProject (IRequestCycle c)
    {
      ProjectEditorPage updateProjectPage = (ProjectEditorPage)c.getPage("ProjectEditorPage");

      System.out.println("LeftMenu: Update Project ");

      // The editor receives the visit's current project and mode 3 before activation.
      updateProjectPage.setProject(((Visit)getPage().getVisit()).getProject());
      updateProjectPage.setMode(ProjectEditor.MODE_VIEW);

      c.activate(updateProjectPage);
    }
    
    public void updateCommunity (IRequestCycle c)
    {
      CommunityEditorPage updateCommunityPage = (CommunityEditorPage)c.getPage("CommunityEditorPage");

      System.out.println("LeftMenu: Update Community ");

      // Same sequence as updateProject, using the visit's current community.
      updateCommunityPage.setCommunity(((Visit)getPage().getVisit()).getCommunity());
      updateCommunityPage.setMode(CommunityEditor.MODE_VIEW);

      c.activate(updateCommunityPage);
    }
    
    public boolean getIsLogIn()
    {
      Visit visit =(Visit)getPage().getVisit();
        return visit.isUserLoggedIn();
     
    }
}
