/*
 * Marks the tab for the current page and handles navigation between the main pages. On each
 * render, pageBeginRender reads the page type from the page specification's "page-type" property.
 * It falls back to the page's "pageType" property and then to an empty string, and stores one CSS
 * class string per tab. The navigation listeners clear the Visit's project and community caches
 * before activating their target page.
 */
package workspace.web.components;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;
import workspace.web.pages.CommunitiesPage;
import workspace.web.pages.LoginPage;
import workspace.web.pages.MyWorkspacePage;
import workspace.web.pages.ProjectsPage;

/**
 * The component for navigating between the various pages: ProjectsPage, 
 * CommunitiesPage, LoginPage, MyWorkspace, Register
 * The active tab is marked according to the type of the 
 * page on which the TabMenu component is included
 */

public abstract class TabMenu extends BaseComponent implements PageRenderListener {

	/**
	 * Recomputed at the start of every render, so the values reflect the page being rendered
	 * rather than an earlier one.
	 */
	private String _pageType;
	private String _bHomeClass;
	private String _bProjectsClass;
	private String _bCommunitiesClass;
	private String _bMyWorkspaceClass;
	private String _bLoginClass;
	private String _bRegisterClass;

	public void pageBeginRender(PageEvent event) {
		IPage page = getPage();
		_pageType = page.getSpecification().getProperty("page-type");
		// The specification property takes precedence; the page property is read only when the
		// specification has none.
		if (_pageType == null) {
			_pageType = (String) page.getProperty("pageType");
		}
		if (_pageType == null) {
			// Guarantees selectTabclass can call equals on a non-null value; an empty type matches
			// no tab, so every tab then gets an empty class.
			_pageType = "";
		}

		_bHomeClass = selectTabclass("Home", "here");
		_bProjectsClass = selectTabclass("Projects", "here");
		_bCommunitiesClass = selectTabclass("Communities", "here");
		_bMyWorkspaceClass = selectTabclass("MyWorkspace", "here");
		_bLoginClass = selectTabclass("Login", "here");
		_bRegisterClass = selectTabclass("Register", "here");
	}

	private String selectTabclass(String type, String activeTab) {
		// Case-sensitive comparison; for example a page type of "Projects" gives "here" for the
		// Projects tab and "" for the other five.
		return _pageType.equals(type) ? activeTab : "";
	}

	public String getBHomeClass() {
		return _bHomeClass;
	}

	public String getBProjectsClass() {
		return _bProjectsClass;
	}

	public String getBCommunitiesClass() {
		return _bCommunitiesClass;
	}

	public String getBMyWorkspaceClass() {
		return _bMyWorkspaceClass;
	}

	public String getBLoginClass() {
		return _bLoginClass;
	}

	public String getBRegisterClass() {
		return _bRegisterClass;
	}
	
	public boolean getIsLogIn() {
		Visit visit = (Visit) getPage().getVisit();
		return visit.isUserLoggedIn();
	}
     
	/**
	 * Log out the user of the Visit, go back to Home page
	 * @param cycle
	 */
	
	public void logout(IRequestCycle cycle){
        Visit visit =
            (Visit) getPage().getVisit();
        visit.logout();
        // Home is activated by page name, after the visit has been logged out.
        cycle.activate("Home");
	}
	
	/**
	 * Handler for 'Projects page' button 
	 * @param cycle
	 */
	
	public void goToProjects(IRequestCycle cycle){
		Visit visit =
            (Visit) getPage().getVisit();
		visit.clearCommunityCache();
		visit.clearProjectCache();
        ProjectsPage projectsPage =
            (ProjectsPage) cycle.getPage("ProjectsPage");
        cycle.activate(projectsPage);
	}
	
	/**
	 * Handler for 'Communities page' button 
	 * @param cycle
	 */
	
	public void goToCommunities(IRequestCycle cycle){
		Visit visit =
            (Visit) getPage().getVisit();
		visit.clearCommunityCache();
		visit.clearProjectCache();
        CommunitiesPage communitiesPage =
            (CommunitiesPage) cycle.getPage("CommunitiesPage");
        cycle.activate(communitiesPage);
	}
	
	/**
	 * Handler for 'Workspace page' button
	 * @param cycle
	 */
	
	public void goToMyWorkspace(IRequestCycle cycle){
		Visit visit = (Visit) getPage().getVisit();
		visit.clearProjectCache();
		visit.clearCommunityCache();
        MyWorkspacePage myWorkspacePage =
            (MyWorkspacePage) cycle.getPage("MyWorkspacePage");
        cycle.activate(myWorkspacePage);
	}
	
	/**
	 * Handler for 'Login page' button
	 * @param cycle
	 */
	
	public void goToLogin(IRequestCycle cycle){
		Visit visit =
            (Visit) getPage().getVisit();
		visit.clearProjectCache();
		visit.clearCommunityCache();
		// A user already logged in is sent to MyWorkspacePage instead of the login form.
		if (getIsLogIn()) {
			 MyWorkspacePage myWorkspacePage = (MyWorkspacePage) cycle.getPage("MyWorkspacePage");
			 cycle.activate(myWorkspacePage);
		}
		else {
			LoginPage loginPage =
	            (LoginPage) cycle.getPage("LoginPage");
	        cycle.activate(loginPage);
		}
	}

}
