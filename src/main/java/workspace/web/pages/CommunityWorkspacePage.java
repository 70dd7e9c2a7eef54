/*
 * Uses the community's name as the page title on every render.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.User;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class CommunityWorkspacePage extends WEPROMBasePage implements PageRenderListener 
{
	public abstract void setTitle(String title);

	public abstract Community getCommunity();
	public abstract void setCommunity(Community community);
	
    public abstract User getUser();
	public abstract void setUser(User user);

    public abstract String getRole();
	public abstract void setRole(String role);

    public void pageBeginRender(PageEvent event)
    {
        super.pageBeginRender(event);
        // The community property must already be set here. The title is recomputed each render
        // rather than kept.
        if (getCommunity() == null) { // opened from a page link: the visit's community, as on CommunityProfilePage
            Visit visit = (Visit) getVisit();
            setCommunity(visit.getCommunity());
            setUser(visit.getUser());
            setRole(visit.getUserRoleInCommunity());
        }
        String title = this.getCommunity().getName();
		setTitle(title);
    }
}
