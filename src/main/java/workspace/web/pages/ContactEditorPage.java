/*
 * Sets the page type from whether the Visit holds a project. Outside rewinds, it fills an empty
 * contact property from the user workspace's createContact when the mode is not 0, and it leaves
 * the mode unchanged.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Contact;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;

public abstract class ContactEditorPage extends WEPROMBasePage implements PageRenderListener
{
	public abstract Contact getContact();
	public abstract void setContact(Contact contact);
	
	public abstract int getMode();
	public abstract void setMode(int mode);
	
	public abstract void setPageType(String type);
	
	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		System.out.println("ContactEditorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
		setPageType(determinPageType());
		if(!event.getRequestCycle().isRewinding())
		{
			Contact contact = getContact();
			int mode = getMode();
			System.out.println("Contact: Mode = " +mode);
			// mode 0 is creation
			if(contact == null & mode != 0)
			{
				contact = ((Visit)getPage().getVisit()).getUserWorkspace().createContact();
				setContact(contact);
				System.out.println("contact subject: Mode = " +mode);
			}
		}
	}
	
/**
 * A selected community is ignored here; only a project yields Projects.
 */
private String determinPageType()
	{
			if( ((Visit)getPage().getVisit()).getProject() == null)	
			return "MyWorkspace";	
			
			return "Projects";	
	}
}
