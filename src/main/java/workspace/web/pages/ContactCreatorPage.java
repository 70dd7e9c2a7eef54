/*
 * Sets the page type and, outside rewinds, creates a contact in the user's workspace when none is
 * set in creation mode 0, then switches to mode 2.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Contact;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;
import workspace.web.components.ContactEditor;

public abstract class ContactCreatorPage extends WEPROMBasePage implements PageRenderListener
{
	public abstract Contact getContact();
	public abstract void setContact(Contact contact);
	
	public abstract int getMode();
	public abstract void setMode(int mode);
	
	public abstract void setPageType(String type);
	
	public void pageBeginRender(PageEvent event)
	{
		super.pageBeginRender(event);
		System.out.println("ContactCreatorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
		setPageType(determinPageType());
		if(!event.getRequestCycle().isRewinding())
		{
			Contact contact = getContact();
			int mode = getMode();
			System.out.println("Contact: Mode = " +mode);
			// mode 0: creation, mode 2: editing
			if(contact == null & mode == 0)
			{
				contact = ((Visit)getPage().getVisit()).getUserWorkspace().createContact();
				setContact(contact);
				// Mode 2 makes later renders reuse this contact. The message below still prints
				// the mode value read before this change.
				setMode(ContactEditor.MODE_CREATE);
				System.out.println("contact subject: Mode = " +mode);
			} 
		}
		// Expects a contact to be present by this point, whether it was set earlier or by the
		// branch above.
		System.out.println("ContactCreatorPage: contactId = " +getContact().getID());
	}
	
/**
 * Only a Visit project counts here: with one the type is Projects, otherwise MyWorkspace, even
 * when a community is selected.
 */
private String determinPageType()
	{
			if( ((Visit)getPage().getVisit()).getProject() == null)	
			return "MyWorkspace";	
			
			return "Projects";	
	}
	
}
