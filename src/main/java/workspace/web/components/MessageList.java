package workspace.web.components;

import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.UserWorkspace;
import com.quavera.weprom.api.WEPROMException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.contrib.table.model.IPrimaryKeyConvertor;
import org.apache.tapestry.contrib.table.model.ITableColumn;
import org.apache.tapestry.contrib.table.model.ITableColumnModel;
import org.apache.tapestry.contrib.table.model.common.BlockTableRendererSource;
import org.apache.tapestry.contrib.table.model.simple.ITableColumnEvaluator;
import org.apache.tapestry.contrib.table.model.simple.SimpleTableColumn;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.util.ComponentAddress;

import workspace.MessageUtil;
import workspace.Visit;
import workspace.web.pages.MessageEditorPage;

/**
 * Message List
 * 
 * Component which displays a table with 
 * all the messages in the inbox and outbox of the current
 * Workspace user.
 * 
 */

public abstract class MessageList extends BaseComponent implements PageRenderListener
{
    public static final int MODE_VIEW = 3;
    public static final int OUTBOX = 0;
    public static final int INBOX = 1;
    
    public static String TITLE[] = {"Outbox" , "Inbox"};
    /**
     * Message Convertor to convert between a message id string and a Message object
     * 
     */
    private IPrimaryKeyConvertor 			m_messageConvertor;

    public abstract int getBox();
    public abstract List getMessageList();
    public abstract void setMessageList(List messageList);
    
    //date format for the Date column in the table
    public SimpleDateFormat dateFormat = null;	
    

    /**
     * Create a new MessageList.
     * <p>Initialize the convertor between a message id and a message.
     */
    public MessageList()
    {
        m_messageConvertor = new IPrimaryKeyConvertor()
        {
            public Object getPrimaryKey(Object objValue)
            {
                Message message = (Message) objValue;
                return message.getID() + "";
            }

            public Object getValue(Object objPrimaryKey)
            {
                String prKey = (String) objPrimaryKey;
                List list = getMessageList();
                int count = list.size();
                
                //check if there's a workspace message with the convertor key
                for (int i = 0; i < count; i++)
                {
                	Message message = (Message) list.get(i);
                    if (prKey.equals(message.getID() + "")) 
                        return message;
                }
                //if no match is found - create a new Message
                Message msg = getVisit().getUserWorkspace().createMessage();
                msg.setSender(getUser());
                return msg;
            }
        };
    }

    /**
     * @return Returns the MessageConvertor.
     */
    public IPrimaryKeyConvertor getMessageConvertor()
    {
        return m_messageConvertor;
    }

    /**
     * get the table model with format information for
     * each column 
     * 
     * @return	
     */
    public ITableColumnModel getColumnModel()
    {
        return new ColumnModel();
    }
    
    /**
     * get a column model instance representing the columns
     * of the table as well as the format info. 
     * The model can also contain a comparator for the column 
     */
    class ColumnModel implements ITableColumnModel
    {
        private LinkedHashMap columns = new LinkedHashMap();

        public ColumnModel()
        {
            // First column : status for the new message
        	SimpleTableColumn columnStatus = new SimpleTableColumn("status", "", new ITableColumnEvaluator()
            {
                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
                	Message msg = (Message) objRow;
                	return MessageUtil.getRplyFrwrdNewStatsDisp(msg , getUser());
                }
            }, false);
            columnStatus.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("statusColumnValue"))));

            // second column : subject as a link
            SimpleTableColumn columnSubject = new SimpleTableColumn("subject", "Subject", new ITableColumnEvaluator()
            {
                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
                    return getMessageSubject((Message)objRow);
                }
            }, true);
            columnSubject.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("subjectColumnValue"))));
            
            //set sender or receiver out of viewer's point
            SimpleTableColumn columnUser;
            if (getBox() == INBOX)
            //inbox
            	columnUser = new SimpleTableColumn("sender", "Sender", new ITableColumnEvaluator()
            		{
            			public Object getColumnValue(ITableColumn objColumn, Object objRow)
            			{
            				Message msg = (Message) objRow;
            				return getUserDisplayId(msg.getSender()); 
            			}
            		}, true);
            else
            //outbox 
            	columnUser = new SimpleTableColumn("sender", "Receiver", new ITableColumnEvaluator()
                    {
            			public Object getColumnValue(ITableColumn objColumn, Object objRow)
                        {
                        	Message msg = (Message) objRow;
                            return getUserDisplayId(msg.getReceiver());
                        }
                }, true);
            
            // the date of the message is added as the last column
            

            columns.put(columnStatus.getColumnName(), columnStatus);
            columns.put(columnSubject.getColumnName(), columnSubject);
            columns.put(columnUser.getColumnName(), columnUser);
            columns.put(getMessageDateColumn().getColumnName(), getMessageDateColumn());
        }

        /**
         * @see org.apache.tapestry.contrib.table.model.ITableColumnModel#getColumnCount()
         */
        public int getColumnCount()
        {
            return columns.size();
        }

        /**
         * @see org.apache.tapestry.contrib.table.model.ITableColumnModel#getColumn(java.lang.String)
         */
        public ITableColumn getColumn(String strName)
        {
            return (ITableColumn) columns.get(strName);
        }

        /**
         * @see org.apache.tapestry.contrib.table.model.ITableColumnModel#getColumns()
         */
        public Iterator getColumns()
        {
            return columns.values().iterator();
        }
    }
    
    /**
     * Define Message Date column
     * @return ITableColumn Date column
     */
    public ITableColumn getMessageDateColumn()
    {
    	SimpleTableColumn columnMessageDate = new SimpleTableColumn("messageDate", "Date", new ITableColumnEvaluator()
            {
                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
                    return getMessageDate((Message) objRow);
                }
            }, true);
    	columnMessageDate.setColumnComparator(Visit.dtComparator);
    
    	return columnMessageDate;
    }
   
    
    
   	/**
   	 * Compute the status of the message per recipient logged on user
   	 * @param msgID
   	 * @return status 
   	 */
   	public String getRplyFrwrdNewStatsDisp(int msgID)
   	{
   		Message message = getVisit().getUserWorkspace().getMessage(msgID);
   		return MessageUtil.getRplyFrwrdNewStatsDisp(message, getUser());
   	}
   	
   	
   	/**
     * Converts a boolean status to its string code
     * for the table display.
     * @param status   
     * @return Status-string
     * 				1
     * 				0
     */
    public String getStatus(boolean status)
    {
        if (status)
            return "1";
        else
            return "0";
    }
    
    
    /**
     * Gets the message date from Message class and converts it
     * to String according to the date format initialized in class
     * @param message
     * @return message date
     */
    public String getMessageDate(Message message)
    {
    	Date messageDate = message.getDate();
    	if(messageDate != null)
        	return getDateFormat().format(messageDate);
        else
        	return "";    	
    }
     
    /**
     * Return the date format for display in the table
     * @return Date Format
     * 				dd.MM.yyyy kk:mm
     */
    public DateFormat getDateFormat(){
		if (dateFormat == null){
				dateFormat = new SimpleDateFormat("dd.MM.yyyy kk:mm", Locale.US); //better to do it once
		}
		return dateFormat;
	}
    
    /**
     * Retrieves a user name as a string
     * @param user
     * @return string with name and nick
     */
    public String getUserDisplayId(User user)
    {
        String displayId = user.getLastName() + " " + user.getName() + " [ " + user.getNick() + " ]";
        if (displayId.length() > 30) {
            return displayId.substring(0, 28) + "...";
        } else {
            return displayId;
        }
    }
    
    /**
     * Retrieves the subject of a message as a string
     * @param message
     * @return message subject
     */
    public String getMessageSubject(Message message)
    {
        String subject = message.getSubject();
        if (subject.length() > 38) {
            return subject.substring(0, 36) + "...";
        } else {
            return subject;
        }
    }
    
    /**
     * Retrieves the subject of a message as a string
     * @param msgID
     * @return message subject
     */
    public String getMessageSubject(int msgID)
    {
        Message message = getVisit().getUserWorkspace().getMessage(msgID);
        return getMessageSubject(message);
    }
    
    public void pageBeginRender(PageEvent event){
    	List messageList = getMessageList();
    	if(getBox() == INBOX){
    		try{
    			messageList = getUserWorkspace().getInboxMessages();
    			setMessageList(messageList);
    		}catch(WEPROMException workspaceException){
    		}
    	}else{
    		try{
    			messageList = getUserWorkspace().getOutboxMessages();
        		setMessageList(messageList);
    		}catch(WEPROMException workspaceException){
    		}
    	}
    }
    
    /**
     * Navigate to message editor component if the user
     * click on a link for viewing. 
     */
    public void viewMessage(IRequestCycle cycle) {
    	//get the message id from the click link
        Object[] parameters = cycle.getServiceParameters();
        if (parameters != null && parameters.length > 0) {
        	int msgID = ((Integer)parameters[0]).intValue();
        	//get the message with the retrieved id
        	Message message = getVisit().getUserWorkspace().getMessage(msgID);
        	//check if the message is not null, so to avoid exception nullpointer
        	if(message != null){
        		MessageEditorPage messageEditorPage = (MessageEditorPage)cycle.getPage("MessageEditorPage");
        		//set message to be viewed as read message
        		try{
        			message.setNew(false);
        			//store the read status of the message
        			message.update();
        		}
        		catch (WEPROMException workspaceException) {
                    System.out.println("MessageEditorPage(): " + "message wasn't set read= " + message);
                }
        		//if ok - set the selected message
        		messageEditorPage.setMessage(message);
        		messageEditorPage.setReceiverString(null); // the page fills it anew from this message's receiver
        		messageEditorPage.setReceiverList(null);
        		messageEditorPage.setMode(MODE_VIEW);
        		//activate this page 
        		cycle.activate(messageEditorPage);
        	}else{
        		System.out.println("MessageEditorPage()" + "cannot be activated" + ": message= " + message);
        	}
        }else {
            System.out.println("MessageEditorPage()" + "cannot be activated" + ": parameters= " + parameters);
        }
    }
    
    
    /**
     * @param cycle
     */
    public void formSubmit(IRequestCycle cycle)
    {
    }
    
    /**
     * Returns the logged user session object 
     * 
     * @return Visit object 
     */
    public Visit getVisit()
    {
        return (Visit) getPage().getVisit();
    }
    
    /**
     * Get the current logged on user
     * @return User object
     */
     public User getUser()
     {
         return getVisit().getUser();
     }
     
     /**
      * Get the workspace of the current logged on user
      * @return current logged on user's workspace
      */
     public UserWorkspace getUserWorkspace(){
 		return getVisit().getUserWorkspace();
     }
     
 	/**
 	 * retrieves the title of the component
 	 * @return
 	 * 		Outbox
 	 * 		Inbox
 	 */
 	public String getTitle()
 	{
 		String title = null;
 		int box = getBox();
 		if(box >= OUTBOX && box < TITLE.length){
 			title = TITLE[box];
 		}else{
 			title = "Messages";
 		}
 		return title;
 	}
}
