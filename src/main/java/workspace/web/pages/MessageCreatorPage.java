/*
 * Prepares the message-composing page before each render. It first stores a page type that depends
 * on whether the session has a current project. On a normal, non-rewind render where no message is
 * held yet and the mode is nonzero, it builds a fresh message for the session user, clears the
 * receiver text and receiver list, and resets the editor's workspace filter. It then switches the
 * mode to MODE_CREATE. The new message is kept through setMessage, so later renders see it and
 * skip this reset.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.MessageUtil;
import workspace.Visit;
import workspace.web.components.MessageEditor;

public abstract class MessageCreatorPage extends WEPROMBasePage implements PageRenderListener {

    /**
     * Mode stored after a fresh message is built; any nonzero mode, not just this one, lets the
     * reset happen.
     */
    public static final int MODE_CREATE = 2;

    public abstract Message getMessage();

    public abstract void setMessage(Message message);

    public abstract int getMode();

    public abstract void setMode(int mode);
    
    public abstract void setReceiverString(String text);
    
    public abstract void setPageType(String type);
    
    public abstract List getReceiverList();
	
	public abstract void setReceiverList(List users);

    public void pageBeginRender(PageEvent event)
    {
    	super.pageBeginRender(event);
    	System.out.println("MessageCreatorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
        setPageType(determinPageType());
        // During a rewind the framework is reading submitted form values back into the page, so
        // building a new message here would overwrite them.
        if (!event.getRequestCycle().isRewinding())
        {
            Message message = getMessage();
            int mode = getMode();
            System.out.println("MessageCreatorPage: Mode1 = " + getMode());
            if (message == null & mode!=0)
            {
                message = MessageUtil.createMessage(((Visit) getVisit()).getUser(), Message.MESSAGE_TYPE_TEXT);
                setReceiverString("");
                setReceiverList(new ArrayList());
                // The page must contain a component with id "messageEditor" of type MessageEditor,
                // or the lookup or cast fails.
                MessageEditor editor = (MessageEditor)this.getComponent("messageEditor");
        		editor.setWorkspaceTypeFilter(null);
                setMessage(message);
                setMode(MODE_CREATE);
                System.out.println("MessageCreatorPage: Mode2 = " + getMode());
            }
        }
    }

	/**
	 * Returns "MyWorkspace" when the visit has no current project and "Projects" otherwise.
	 */
	private String determinPageType() {
		String workspacetype = "";
		if (((Visit)getPage().getVisit()).getProject() == null) workspacetype = "MyWorkspace";
		else workspacetype = "Projects";
		return workspacetype;
	}

}
