/*
 * Hosts the document browser and keeps a persisted root folder ID in step with the current
 * workspace, whose ID is used as that root. On each render it reads the previous ID and stores the
 * new one. When the two differ on a later visit, it clears the browser's expansion state and
 * selected folder, so nothing from the old tree carries over.
 */
package workspace.web.pages;

import com.quavera.weprom.api.File;
import com.quavera.weprom.api.Workspace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;

import workspace.Visit;
import workspace.web.components.docsbrowser.DocsBrowser;
import workspace.web.components.docsbrowser.DocsTableModel;

/**
 * Page with a document browser component.
 */
public abstract class DocsBrowserPage extends WEPROMBasePage
{
	private static final Log LOG = LogFactory.getLog(DocsBrowserPage.class);

    public abstract void setPageType(String type);
    
	/**
	 * @return id of the root folder of the current workspace
	 */
    @Persist
    public abstract Integer getRootID();

    public abstract void setRootID(Integer id);
    
    
	/**
	 * @return root of the current workspace
	 */
	public File getRoot()
	{
        Visit visit = (Visit) getVisit();
        // Fetched from the WEPROM system on each call using the persisted ID.
        return visit.getWeprom().getFile(getRootID());
	}

	/**
	 * @return current workspace: project, community or user one
	 */
	private Workspace getCurrentWorkspace()
	{
		Workspace w = null;
		// Precedence is project, then community, then the user's own workspace. The result is null
		// only when all three are absent.
		Visit visit = (Visit) getVisit();
		//select project if any
		if((w = visit.getProject()) == null)
		{
			//else select community if any
			if((w = visit.getCommunity()) == null)
			{
				//else select user workspace
				w = visit.getUserWorkspace();
				if(w == null)
					return null;										
			}
		}
		
		return w;		
	}
	
	
	public void pageBeginRender(PageEvent event)
	{
        super.pageBeginRender(event);
        this.setPageType(determinPageType());
		String _method = "pageBeginRender() ";
		LOG.debug(_method);
		// Read before setRootID so the previous value is still there for the comparison below.
		Integer oldRootID = getRootID();
		int newRootID = getCurrentWorkspace().getID();
		setRootID(newRootID);
		LOG.debug(new StringBuilder()
		    .append(_method)
		    .append("oldRootID:").append(oldRootID)
		    .append(" newRootID: ").append(newRootID)
		    .toString());
		//if not the first enter in page AND folder change
		if(oldRootID != null && oldRootID.intValue() != newRootID)
		{
		    // Example: a stored 5 and a new 9 trigger the reset. A stored 5 and a new 5, or no
		    // stored value on first entry, leave the state alone.
		    LOG.debug(new StringBuilder()
			    .append(_method)
			    .append(">>>>>>>>>> RESET")
				.toString());
		
            //need to reset all browser state
		    // - reset folders tree model
		    // - reset select folder from files panel
		    DocsBrowser docsBrowser = (DocsBrowser) getComponent("docsBrowser");
		    // Both the expanded nodes and the table's selected folder refer to folders of the
		    // previous root, so both are cleared.
		    if(docsBrowser != null)
		    {
	            docsBrowser.getDocsTreeModel().getTreeStateModel().resetState();
	            ((DocsTableModel) docsBrowser.getTableModel()).setSelectedFolder(null);
		    }
		}
	}
    
    private String determinPageType()
    {
        if( ((Visit)getPage().getVisit()).getProject() != null) 
            return "Projects";    
            
        if( ((Visit)getPage().getVisit()).getCommunity() != null)    
            return "Communities";    
            
        return "MyWorkspace";    
    }
     
}
