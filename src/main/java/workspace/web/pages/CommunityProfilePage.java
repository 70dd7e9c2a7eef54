/*
 * Before each render, rewinds included, falls back to the Visit's current community when the page
 * has none, so a community set on the page takes precedence.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Community;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class CommunityProfilePage extends WEPROMBasePage implements PageRenderListener
{
	public abstract Community getCommunity();
	public abstract void setCommunity(Community community);
	
	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		Community community = getCommunity();
		if(community == null)
		{
			community = ((Visit)getPage().getVisit()).getCommunity();
			setCommunity(community);
		}
	}
}
