/*
 * Before a non-rewind render, fills an empty community property from the Visit's current community
 * unless the mode is 0. In mode 0 the property is left empty.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Community;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class CommunityEditorPage extends WEPROMBasePage implements PageRenderListener
{
	public abstract Community getCommunity();
	public abstract void setCommunity(Community community);
	
	public abstract int getMode();
	public abstract void setMode(int mode);
	
	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		Community community = getCommunity();
		if(!event.getRequestCycle().isRewinding())
		{
			// mode 0 is creation
			if(community == null & getMode() != 0)
			{
				community = ((Visit)getPage().getVisit()).getCommunity();
				setCommunity(community);
			}
		}
	}
}
