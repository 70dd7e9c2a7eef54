/*
 * Prepares the message editing page before each render. On a normal render with no message and a
 * nonzero mode, it creates a blank message for the session user and clears the editor's workspace
 * filter. It then fills the receiver text from the message's receiver while that text is empty. It
 * also seeds the receiver list with that receiver when no list exists yet. Unlike the creator
 * page, the mode is left unchanged, and receiver text or a list already present is kept.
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

public abstract class MessageEditorPage extends WEPROMBasePage implements PageRenderListener {

    public abstract Message getMessage();

    public abstract void setMessage(Message message);

    public abstract int getMode();

    public abstract void setMode(int mode);
    
    public abstract String getReceiverString();
    
    public abstract void setReceiverString(String text);
    
    public abstract void setPageType(String type);
    
    public abstract List getReceiverList();
	
	public abstract void setReceiverList(List users);

    public void pageBeginRender(PageEvent event)
    {
    	super.pageBeginRender(event);
    	System.out.println("MessageEditorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
        setPageType(determinPageType());
        if (!event.getRequestCycle().isRewinding())
        {
            Message message = getMessage();
            int mode = getMode();
            System.out.println("Message: Mode = " + mode);
            // A mode of 0 blocks creation; with no message, the receiver steps below are then
            // skipped or leave nothing set.
            if (message == null & mode!=0)
            {
                message = MessageUtil.createMessage(((Visit) getVisit()).getUser(), Message.MESSAGE_TYPE_TEXT);
                setReceiverString("");
                setMessage(message);
        		MessageEditor editor = (MessageEditor)this.getComponent("messageEditor");
        		editor.setWorkspaceTypeFilter(null);
            }
            
            if (message != null) {
            	System.out.println("Message " + message);
            	// Only an empty or null receiver text is filled, so text the user typed survives
            	// re-renders; the format is last name, name and nick, e.g. "Doe Jane [ jdoe ]".
            	if (getReceiverString() == null || getReceiverString().equals("")){
                	if (message.getReceiver() != null) {
                		setReceiverString(message.getReceiver().getLastName() + " " + message.getReceiver().getName() + " [ " + message.getReceiver().getNick() + " ]");
                	}
                	else
                		setReceiverString("");
                }
                System.out.println("Message receiver: " + getReceiverString());
            }
            
            
            // An existing list is stored back unchanged; with no message and no list, null is
            // stored.
            List receiversList = getReceiverList();
            if (message != null & receiversList == null) {
            	receiversList = new ArrayList();
				receiversList.add(getMessage().getReceiver());
            }
            setReceiverList(receiversList);
        }
    }
    
    /**
     * "MyWorkspace" when the visit has no current project, otherwise "Projects".
     */
    private String determinPageType() {
		String workspacetype = "";
		if (((Visit)getPage().getVisit()).getProject() == null) workspacetype = "MyWorkspace";
		else workspacetype = "Projects";
		return workspacetype;
	}


}
