/*
 * On normal renders, sets the page type, checking project first, then community, else
 * "MyWorkspace". When no user is held and the mode is nonzero, it creates a user through the visit
 * with the fixed argument "user" and stores it. Rewinds leave the submitted user untouched.
 */
package workspace.web.pages;

import com.quavera.weprom.api.User;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class UserEditorPage extends WEPROMBasePage implements PageRenderListener
{

    public abstract User getUser();

    public abstract void setUser(User user);

    public abstract int getMode();

    public abstract void setMode(int mode);
    
    public abstract void setPageType(String type);


    public void pageBeginRender(PageEvent event)
    {
        super.pageBeginRender(event);
        System.out.println("UserEditorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
        setPageType(determinPageType());
        if (!event.getRequestCycle().isRewinding())
        {
	        User user = getUser();
	        int mode = getMode();
	        System.out.println("User: Mode = " + mode);
	        if (user == null & mode!=0)
	        {
	        	user = ((Visit) getPage().getVisit()).getWeprom().createUser("user");
	            setUser(user);
	        }
        }
    }
    
    /**
     * Project takes precedence over community, so with both set the type is "Projects".
     */
    private String determinPageType() {
		String workspacetype = "";
		if (((Visit)getPage().getVisit()).getProject() != null) workspacetype = "Projects";
		else if (((Visit)getPage().getVisit()).getCommunity() != null) workspacetype = "Communities";
		else workspacetype = "MyWorkspace";
		return workspacetype;
	}

}
