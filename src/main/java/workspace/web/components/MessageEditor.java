package workspace.web.components;

import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.UserWorkspace;
import com.quavera.weprom.api.WEPROMException;
import com.quavera.weprom.api.Workspace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.apache.tapestry.form.StringPropertySelectionModel;
import org.apache.tapestry.valid.IValidationDelegate;
import org.apache.tapestry.valid.ValidationConstraint;

import workspace.MessageUtil;
import workspace.Visit;
import workspace.web.WorkspaceSelectionModel;
import workspace.web.pages.MessageInboxPage;
import workspace.web.pages.MessageOutboxPage;

/**
 * 
 * @property message
 * @property mode
 * @property receiverString
 * @property receiverList
 * @property InputDisabled
 * @property buttonName
 * @property IsResult
 * @property resultString
 * @property messageOld  - message opened for reply and forward
 * 
 */
public abstract class MessageEditor extends BaseComponent implements PageRenderListener
{
  /**
   * Mode values double as indexes: TITLE[mode] is the heading and SUCCESS[mode] or FAILURE1[mode]
   * the outcome text, e.g. MODE_DELETE (4) gives "Delete Message".
   */
  public static final int MODE_VIEW_ALL = 0;
  public static final int MODE_REPLY = 1;
  public static final int MODE_CREATE = 2;
  public static final int MODE_VIEW = 3;
  public static final int MODE_DELETE = 4;
  public static final int MODE_FORWARD = 5;

  public static String[] TITLE = {"Success!", "Reply Message", "Send Message", "View Message", "Delete Message", "Forward Message"};
  /**
   * Entries 6 to 8 belong to no mode; accept and decline pick them by invitation type 1, 2 or 3.
   */
  public static String[] SUCCESS =
  {
  "",                                               //successful viewing of all messages
  "Your message has been sent!",                    //successful reply
  "Your message has been sent!",                    //successful creation
  "Your message has been read!",                    //successful viewing
  "Your message has been deleted!",                 //successful deleting
  "Your message has been forwarded!",               //successful forwarding
  "You have been added to the project!",            //successful invitation
  "You have been added to the community!",          //successful invitation
  "The task has been successfuly assigned to you!"  //successful task assignment
  };
  public static String[] FAILURE1 =
  {
  "",
  "Your message has not been sent! Please try again.",
  "Your message has not been sent! Please try again.",
  "Your message has not been read! Please try again.",
  "Your message has not been deleted! Please try again.",
  "Your message has not been forwarded! Please try again.",
  "You have not been added to the project!",
  "You have not been added to the community!",
  "The task has not been assigned to you!"
  };
  public static String[] FAILURE2 = {"", "Your message has not been SET replied! Please try again.", "", "", "", "Your message has not been SET forwarded! Please try again."};


  //receivers selection filter
  public static final String ALL_USERS = "All Users";
  public static final String FILTER_BY_PROJECTS = "Filter by Projects";
  public static final String FILTER_BY_COMMUNITIES = "Filter by Communities";
  /**
   * Options of the receiver filter drop-down; formSubmit, getWorkspaceModel and
   * getDisabledWrkspcFltr compare the chosen value with these same constants.
   */
  public static final  IPropertySelectionModel WORKSPACE_TYPE_MODEL =
     new StringPropertySelectionModel(new String[]
        {ALL_USERS, FILTER_BY_PROJECTS, FILTER_BY_COMMUNITIES});
  
  //radio modes 
  public static final int OUTBOX=0;
  public static final int INBOX=1;
  public static final String BY_COMMUNITY = "By Community"; //radioMsgMode
  public static final String BY_PROJECT = "By Project";
  
  public static final IPropertySelectionModel FILTER_RECEIVERS = 
    new StringPropertySelectionModel(new String[]{ BY_COMMUNITY , BY_PROJECT});
  
  public abstract Message getMessage();
  public abstract void  setMessage(Message m);

  public abstract int  getMode();
  public abstract void  setMode(int mode);

  public abstract String getReceiverString();
  public abstract void setReceiverString(String receiverString);
  
  public abstract List  getReceiverList();
  public abstract void  setReceiverList(List receiverList);

  public abstract void  setResult(boolean result);
  
  //  used to set selected/unselected list users, used in During render repeater
  public abstract User getUser();

  //set of selected users used to fill receivers string
  public abstract Set getSelectedUsers();
  public abstract void setSelectedUsers(Set selectedUsers);
  
  //used to set result string(after a message has been sent, or some operation has been attempted
  public abstract String getResultString();
  public abstract void setResultString(String resultString);
  
  public abstract Message getMessageOld();
  public abstract void setMessageOld(Message msgOld);
  
  // selected receivers type
  public abstract String getWorkspaceTypeFilter();
  public abstract void setWorkspaceTypeFilter(String workspaceTypeFilter);
  
//    used with workspace filter
  public abstract Workspace getWorkspaceFilter();
  public abstract void setWorkspaceFilter(Workspace workspaceFilter);
  
//  filtered users list
  public abstract List getUserList();
  public abstract void setUserList(List userList);
  
  /**
   * Kept between calls of getWorkspaceModel: created on the first call, afterwards only its
   * workspace list is replaced.
   */
  private WorkspaceSelectionModel workspaceModel;
  
  public void deleteMessage (IRequestCycle c)
  {
    // Only switches the form into delete mode; message.delete() runs later, in manageMessage, when
    // the form is submitted in this mode.
    setMode(MODE_DELETE);
  }
  
  public void replyMessage(IRequestCycle cycle)
  {
    Message message = getMessage();
    // The receiver is written in the same "last name first name [ nick ]" form that
    // getReceiversList produces, so names added later by selectUsers look alike.
    Message reply =  MessageUtil.replyMessage(getCurrUser(), message);
    String receiverString = "";
    List receiverList  = new ArrayList();

    if (reply.getReceiver()!=null) {
      receiverString = reply.getReceiver().getLastName() +" " +reply.getReceiver().getName()+" [ "+reply.getReceiver().getNick()+" ]";//format user as we see it in the filter
      receiverList.add(reply.getReceiver());
    }
    
    
    // The original message is kept as messageOld so that manageMessage can mark it replied once
    // the reply has been sent.
    setParamProp(MODE_REPLY,reply,message,false,"",receiverString,receiverList);
  
  }

  public void forwardMessage(IRequestCycle cycle)
  {
    Message message = getMessage();

    Message forward =  MessageUtil.forwardMessage(getCurrUser(), message);

    // A forward starts with no receivers, so validReceivers rejects the submit until users are
    // added; the original is kept for the forwarded flag.
    setParamProp(MODE_FORWARD,forward,message,false, "", "", new ArrayList());
    
  }
  // after submit
  public void manageMessage(IRequestCycle c)
  {
    // The delegate bean collects field validation errors; when it has any, nothing below runs and
    // the form is shown again with the errors.
    IValidationDelegate delegate = (IValidationDelegate) getBeans().getBean( "delegate");
    //проверява дали всички входни полета са попълнени коректно
    if(!delegate.getHasErrors()) {
        
      Message message = getMessage();
      Message messageOld = getMessageOld();
      
      switch (getMode()) {
        case MODE_REPLY: {
          if(!validReceivers(delegate)) { return; }

          // An empty result list from MessageUtil.sendMessage counts as success; otherwise the
          // mode and form contents stay and only the failure text is set.
          List result = MessageUtil.sendMessage(getUserWorkspace(), message, getReceiverList());
          
          if (result.size() == 0) {
            // SUCCESS[getMode()] is evaluated before setParamProp switches to MODE_VIEW_ALL, so it
            // still reads the reply text at index 1.
            setParamProp(MODE_VIEW_ALL,null,null,true,SUCCESS[getMode()],null,null);
            try {
              // The replied flag is set only after a successful send; if updating it fails, the
              // send still counts as successful.
              messageOld.setReplied(true);
              messageOld.update();
            } catch (WEPROMException e) {
              //unsuccessful update, message should remain the same
            }
          } else {
            
            setResultString(FAILURE1[getMode()]);//unsuccessful sending message
          }
          
          break;
        }
        case MODE_CREATE: {
          if(!validReceivers(delegate)) { return; }
          
          List result = MessageUtil.sendMessage(getUserWorkspace(), message, getReceiverList());

          if (result.size() == 0) {
            setParamProp(MODE_VIEW_ALL,null,null,true,SUCCESS[getMode()],null,null);
          } else {
            setResultString(FAILURE1[getMode()]);
          }
          break;
        }
        case MODE_VIEW: {

          try {
            // Viewing marks the message as no longer new; an update failure is ignored and the
            // view still completes.
            message.setNew(false);
            message.update();
          } catch (WEPROMException e) {
            //unsuccessful update, message should remain the same
          }

          setParamProp(MODE_VIEW_ALL,null,null,true,SUCCESS[getMode()],null,null);
          
          //if message is in Inbox Viewiing ok would go to MessageInboxPAge
          //if message is in Outbox Viewiing ok would go to MessageOutboxPAge
          if (MessageUtil.getInbox(getCurrUser(), message)){
            // MessageUtil.getInbox for the current user chooses the next page: the inbox page when
            // it returns true, otherwise the outbox page.
            MessageInboxPage pg = (MessageInboxPage)c.getPage("MessageInboxPage");
            
            c.activate(pg);
          }
          else {
            MessageOutboxPage pg = (MessageOutboxPage)c.getPage("MessageOutboxPage");
            
            c.activate(pg);
          }
          break;
          
        }
        case MODE_DELETE: {
          try {
            // The mode is reset only when the delete succeeds; on an exception the form stays in
            // delete mode and shows the failure text.
            message.delete();
            setParamProp(MODE_VIEW_ALL,null,null,true,SUCCESS[getMode()],null,null);
          } catch (WEPROMException e) {

            setResultString(FAILURE1[getMode()]);//unsuccessful deleting
          }
          break;
        }
        case MODE_FORWARD: {
          if(!validReceivers(delegate)) { return; }
          
          List result = MessageUtil.sendMessage(getUserWorkspace(), message, getReceiverList());
          
          if (result.size() == 0) { //message sent
            
            setParamProp(MODE_VIEW_ALL,null,null,true,SUCCESS[getMode()],null,null);
            try {
              // As with a reply, the original is flagged forwarded only after a successful send,
              // and a failed update is ignored.
              messageOld.setForwarded(true);
              messageOld.update();
            } catch (WEPROMException e) {
              //message has not forwarded
              
            }
          } else {
            
            setResultString(FAILURE1[getMode()]);
          }
        }
      }
    }
  }
  
  public void accept(IRequestCycle c){
    Message message = getMessage();
    
    try {
      message.accept();
      String RS = "";
      
      // The type, read after message.accept() returns, picks the text: 1 gives SUCCESS[6]
      // (project), 2 gives SUCCESS[7] (community), 3 gives SUCCESS[8] (task); any other type
      // leaves it empty.
      if(message.getType() == Message.MESSAGE_TYPE_PROJECT_INVITATION) RS = SUCCESS[6];
      if(message.getType() == Message.MESSAGE_TYPE_COMMUNITY_INVITATION) RS = SUCCESS[7];
      if(message.getType() == Message.MESSAGE_TYPE_TASK_ASSIGNMENT) RS = SUCCESS[8];
      
      setParamProp(MODE_VIEW_ALL,null,null,true,RS,null,null);
      
    } catch (WEPROMException e) {
      
      // On failure the mode and message stay as they were, so the invitation is still shown with
      // its buttons.
      setResultString("Unsuccessful operation!");
      e.printStackTrace();
    }
  }
  
  public void decline(IRequestCycle c){
    Message message = getMessage();
    
    try {
      message.decline();
      String RS = "";
      
      // Decline uses the FAILURE1 texts 6 to 8 with the same type mapping as accept.
      if(message.getType() == Message.MESSAGE_TYPE_PROJECT_INVITATION) RS = FAILURE1[6];
        
      if(message.getType() == Message.MESSAGE_TYPE_COMMUNITY_INVITATION) RS = FAILURE1[7];
      if(message.getType() == Message.MESSAGE_TYPE_TASK_ASSIGNMENT) RS = FAILURE1[8];
      
      setParamProp(MODE_VIEW_ALL,null,null,true,RS,null,null);
      
    } catch (WEPROMException e) {
      
      setResultString("Unsuccessful operation!");
      e.printStackTrace();
    }
    
  }
  
  //will be used in "Add to Users" button
  public void selectUsers(IRequestCycle c){
    // The display text is built from selectedUsers before they are copied, so it lists exactly the
    // users being added now. With no checkbox rows (a filter with no workspace) the set is still
    // null, so it is created empty, as setUserSelected does.
    if (getSelectedUsers() == null) {
      setSelectedUsers(new HashSet());
    }
    String users = getReceiversList();

    List receivers = new ArrayList();
    
    if (!getSelectedUsers().isEmpty()) {
      for (Iterator i = getSelectedUsers().iterator(); i.hasNext();) {
        User user = (User) i.next();
        
        receivers.add(user);
      }
    }
    
    MessageUtil.addReceivers(getReceiverList(), receivers);
    
    String receiverString= getReceiverString();
    // New names are appended after a comma when receiver text is already present, otherwise they
    // replace it; e.g. "A [ a ]" plus user B gives "A [ a ], B [ b ]".
    if(receiverString != null && !receiverString.equals("")) {
      receiverString = getReceiverString() + ", " +users;
      setReceiverString(receiverString);
    
    }
    else
      setReceiverString(users);
    
    setMessage(getMessage());
    
  }
  
  //will be fired by chg event for the choosen workspace type i.e. All users, Filter by projects, Filter by Communities
  public void formSubmit(IRequestCycle c){
    // The chosen filter decides the candidate list. All Users loads every user from the visit and
    // drops the workspace choice. A project or community filter loads the users of the selected
    // workspace, or sets the list to null when no workspace is selected.
    String workspaceType = getWorkspaceTypeFilter();

    if (workspaceType==ALL_USERS){
      setWorkspaceFilter(null);
      setUserList(getVisit().getUserList());
      setSelectedUsers(null);
    } else if (workspaceType==FILTER_BY_PROJECTS | workspaceType==FILTER_BY_COMMUNITIES ){
      Workspace workspace = getWorkspaceFilter();

      if (workspace !=null & workspace instanceof Workspace){
        setUserList(getVisit().getWorkspaceUserList(workspace));
      }
      else setUserList(null);
      // Selections are discarded on each filter change, so checkboxes do not carry over users from
      // the previous list.
      setSelectedUsers(null);//select none of the users when changing the search
    }
    
  }
  
  /**
   * Sets all form state in one step, with mode set last. Passing nulls, as the MODE_VIEW_ALL calls
   * do, clears the message, the receivers and the old message.
   */
  private void setParamProp(int mode,Message message, Message oldMsg, boolean rsIndic,
      String rs, String receiverString, List receiverList){
    setResultString(rs);
    setReceiverString(receiverString);
    setReceiverList(receiverList);
    setMessageOld(oldMsg);
    setMessage(message);
    setResult(rsIndic);
    setMode(mode);
            
  }

  /**
   * Checks the receiver text, not receiverList. When that text is missing, it records a
   * consistency error on the inputReceiver field and returns false, so the calling case returns
   * before sending.
   */
  private boolean validReceivers(IValidationDelegate delegate){
    String receiverString = getReceiverString();
    if(receiverString == null || receiverString.equals("")) {
      IFormComponent field = (IFormComponent) getComponent("inputReceiver");

      delegate.setFormComponent(field);
      delegate.record("You should specify at least one receiver!", ValidationConstraint.CONSISTENCY);
      return false;
    }
    return true;
  }
  
  private String getReceiversList(){
    // Builds "last first [ nick ]" entries joined by ", ". With three selected users x runs from 1
    // to 3 and a separator goes before the second and third entries, giving "A, B, C".
    if (getSelectedUsers().isEmpty()) return "";
      
    StringBuffer receivers = new StringBuffer();
    
    int count = getSelectedUsers().size();
    int x=0;
    
    for (Iterator i = getSelectedUsers().iterator(); i.hasNext(); ) {
      x++;
      if(x>1){
        if (x>count) receivers.append("");
        else receivers.append(", ");
      }
      
      User user = (User) i.next();
      String displayId = user.getLastName() +" " +user.getName()+" [ "+user.getNick()+" ]";
      receivers.append(displayId);
    }
    return receivers.toString();
  }

  public void pageBeginRender(PageEvent event) {
    
    // Acts only on a normal render, not while a submitted form is rewound; the first render with
    // no filter chosen defaults to All Users and loads the full user list.
    if(!event.getRequestCycle().isRewinding()) { //если нямаме активен формуляр
      String workspaceType = getWorkspaceTypeFilter();

      if (workspaceType==null){
          setWorkspaceTypeFilter(ALL_USERS);
          setWorkspaceFilter(null);
          setUserList(getVisit().getUserList());
      } 

    }
  }

  /**
   * Logs each nick and returns userList unchanged, which is null after a workspace filter with no
   * workspace selected.
   */
  public List getUserFilteredList(){
    if(getUserList() !=null)
    for (int i = 0; i < getUserList().size(); i++) {
      System.out.println("Filetered users: " + ((User)getUserList().get(i)).getNick());
    }
    return getUserList();
  }
  public Visit getVisit() {
      return (Visit)getPage().getVisit();
  }
  public User getCurrUser(){
  
    return getVisit().getUser();
  }
  public UserWorkspace getUserWorkspace(){
    return getVisit().getUserWorkspace();
  }

  //used for check boxes
  public void setUserSelected(boolean userSelected)
  {
      // Setter bound to each checkbox in the user repeater: getUser() is the row being processed,
      // so true adds that user and false removes it. The set is created on first use.
      Set selectedUsers = getSelectedUsers();
      if(selectedUsers==null) {
          setSelectedUsers(new HashSet());
      }

      if(userSelected) {
          getSelectedUsers().add(getUser());
      } else {
          getSelectedUsers().remove(getUser());
      }
  }
  public boolean isUserSelected()
  {
      // Checkboxes read as ticked only in reply, forward and create modes; in any other mode they
      // read false.
      if (getInCreateMode()){
        if(getSelectedUsers()==null) {
            setSelectedUsers(new HashSet());
        }
          return getSelectedUsers().contains(getUser());
      }
      else
        return false;
  }
  
  public WorkspaceSelectionModel getWorkspaceModel(){
//  create selection model for filter by workspace values
    String workspaceType = getWorkspaceTypeFilter();
    // Project and community filters load the matching workspaces from the Weprom object; for All
    // Users the list stays empty.
    List workspaces = new ArrayList();

    if (workspaceType == FILTER_BY_PROJECTS){
      workspaces = getVisit().getWeprom().getProjects();
      workspaceModel = new WorkspaceSelectionModel(workspaces, 2);
    } else if (workspaceType == FILTER_BY_COMMUNITIES){
      workspaces = getVisit().getWeprom().getCommunities();
      workspaceModel = new WorkspaceSelectionModel(workspaces, 3);
    }
    
    // If neither filter is chosen on the first call, the model is built from the empty list; later
    // calls reuse the same model and swap its list.
    if (workspaceModel ==null) workspaceModel = new WorkspaceSelectionModel(workspaces);
    else workspaceModel.setWorkspaceList(workspaces);

    return workspaceModel;
  }
  
  public boolean isResult(){//used for render specific tables in the message manager
    // True only in MODE_VIEW_ALL, the state that the successful operations switch to.
    if(getMode() == MODE_VIEW_ALL) return true;
    return false;
  }
  
  public String getTitle(){
     int mode = getMode();
     String title = null;
     
     // Modes 0 to 5 index TITLE, e.g. 3 gives "View Message"; any other value yields an empty
     // title.
     if (0<=mode & mode<6) title= TITLE[mode];
     else title = "";

     return title;
  }

  public String getButtonName(){
    String name = null;
    // Reply, create and forward share "send"; MODE_VIEW_ALL and any unlisted mode give null.
    switch (getMode()) {
      case MODE_VIEW_ALL: { name = null;
        break;
      }
      case MODE_REPLY: { name = "send";
        break;
      }
      case MODE_CREATE: { name = "send";
        break;
      }
      case MODE_VIEW: { name = "ok";
        break;
      }
      case MODE_DELETE: { name = "delete";
        break;
      }
      case MODE_FORWARD: { name = "send";
        break;
      }
    }
    return name;
  }
  
  public boolean  getInputDisabled() {
    // Inputs are editable only for an ordinary message (type 0) outside view and delete modes;
    // e.g. reply mode with type 0 gives false, while an invitation is always disabled.
    if(getMode() != MODE_VIEW && getMode() != MODE_DELETE && getMessage().getType() == Message.MESSAGE_TYPE_TEXT) return false;
    return true;
  }
  
  public boolean getDisabledWrkspcFltr(){
    // The workspace chooser is also disabled while All Users is selected, because that filter
    // needs no workspace.
    if(getInputDisabled() | getWorkspaceTypeFilter() == ALL_USERS) return true;
    return false;
  }
  
  public boolean getInCreateMode(){
    int mode = getMode();
    //if mode is different from: reply,forward or create  then Input is disabled
    if(mode != MODE_FORWARD & mode != MODE_REPLY & mode != MODE_CREATE) return false;
    return true;
  }
  
  public boolean getChooseReceiversVisible(){
    int msgType = getMessage().getType();

    // Receiver selection is offered only for ordinary messages of type 0, not for invitations.
    if(msgType == Message.MESSAGE_TYPE_TEXT) return true;
    return false;
  }
    
  public boolean getMessageToolbarShow(){
    int mode = getMode();
    
    // The toolbar appears in forward, reply, view and delete modes, and only for type 0 messages.
    return ((mode == MODE_FORWARD | mode == MODE_REPLY | mode == MODE_VIEW | mode == MODE_DELETE) &
        getMessage().getType() == Message.MESSAGE_TYPE_TEXT);
  }
  
  public boolean getMessageToolbarReplyEnbl(){
    // Reply is enabled only in view mode and only when MessageUtil.getInbox answers true for the
    // current user and this message.
    return (MessageUtil.getInbox(getCurrUser(), getMessage()) &
            (getMode() == MODE_VIEW)); 
  }
  
  public boolean getMessageToolbarForwardDeleteEnbl(){
    if(getMode()==MODE_VIEW) return true;
    return false;
  }
  
  //Accept, DeleteInvitation buttons are shown for the users that have been invited
  public boolean getAcceptDecline(){
    // Accept and decline are offered when the message is an invitation (type not 0), its receiver
    // equals the current user and it is not yet marked replied; a message without a receiver never
    // shows them.
    boolean isInvitation = (getMessage().getType() != Message.MESSAGE_TYPE_TEXT);
    User receiver = getMessage().getReceiver();
    if (receiver!=null) {
      boolean inbox = receiver.equals(getCurrUser());
    
      return (isInvitation & inbox & (!getMessage().isReplied()));
    }
    else return false;
  }
}
