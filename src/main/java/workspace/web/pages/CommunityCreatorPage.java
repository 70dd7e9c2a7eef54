/*
 * On every render, rewinds included, sets the page type. When no community exists yet in creation
 * mode 0, it creates one for the Visit's user through the WEPROM system.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Community;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;
import workspace.web.components.CommunityEditor;

public abstract class CommunityCreatorPage extends WEPROMBasePage implements PageRenderListener
{
	public abstract Community getCommunity();
	public abstract void setCommunity(Community community);
	
	public abstract int getMode();
	public abstract void setMode(int mode);
	
	public abstract void setPageType(String type);
	
	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		System.out.println("CommunityCreatorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
		setPageType(determinPageType());
		Community community = getCommunity();
		// mode 0: creation, mode 2: editing
		if(community == null & getMode() == 0)
		{
			community = ((Visit)getPage().getVisit()).getWeprom().createCommunity( ((Visit)getPage().getVisit()).getUser());
			setCommunity(community);
			// Switching to mode 2 keeps later renders from creating another community.
			setMode(CommunityEditor.MODE_CREATE);
		}
	}
	
/**
 * Only the Visit's community decides: none gives MyWorkspace, and any gives Communities.
 */
private String determinPageType()
	{
			if( ((Visit)getPage().getVisit()).getCommunity() == null)	
			return "MyWorkspace";	
			
			return "Communities";	
	}
	
}
