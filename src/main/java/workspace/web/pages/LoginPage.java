/*
 * Logs a user in through the Visit. On success it activates MyWorkspacePage; otherwise the page
 * shows an error message.
 */
package workspace.web.pages;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.html.BasePage;

import workspace.Visit;

/**
 * Login page.
 */
public abstract class LoginPage extends BasePage
{
	public abstract String getUserName();
	public abstract String getPassword();

	public abstract void setMessage(String message);

	public void finishLoad() 
	{
		// Clears the Visit's session cache when this page instance finishes loading.
		Visit visit = (Visit) getPage().getVisit();
		visit.clearSessionCache();
	}
	
	public void login(IRequestCycle cycle)
	{
		if (isValidLogin(getUserName(), getPassword()))
		{
			MyWorkspacePage myWorkspacePage = (MyWorkspacePage) cycle.getPage("MyWorkspacePage");
			cycle.activate(myWorkspacePage);
		}
		else
			setMessage("Invalid user name or password.");
	}

	private boolean isValidLogin(String userName, String password)
	{
		Visit visit = (Visit) getPage().getVisit();
		return visit.login(userName, password);
	}
}
