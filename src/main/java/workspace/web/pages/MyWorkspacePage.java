/*
 * Before each render, titles the page with the session user's id plus "'s workspace", so id "u1"
 * gives "u1's workspace".
 */
package workspace.web.pages;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class MyWorkspacePage extends WEPROMBasePage implements PageRenderListener
{

	public abstract void setTitle(String s);
	
    public void pageBeginRender(PageEvent event)
    {
        super.pageBeginRender(event);
        String title = ((Visit)getVisit()).getUserId() + "'s workspace";
        setTitle(title);
    }
	
}
