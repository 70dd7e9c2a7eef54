/*
 * Drives a contact card through five modes held in the abstract mode property. The mode indexes
 * the TITLE, SUCCESS and FAILURE1 arrays, and it decides the title, button name, disabled inputs
 * and toolbar state. The Update and Delete button listeners only switch the mode. On a validated
 * submit, manageContact saves, updates or deletes the contact according to the mode. On success,
 * setParamProp resets to VIEW_ALL with a null contact, a true result and a success message. A
 * WEPROMException leaves the mode alone and sets only the failure message, and VIEW mode returns
 * to ContactListPage.
 */
package workspace.web.components;

import com.quavera.weprom.api.Contact;
import com.quavera.weprom.api.UserWorkspace;
import com.quavera.weprom.api.WEPROMException;

import java.util.List;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.valid.IValidationDelegate;

import workspace.Visit;
import workspace.web.pages.ContactListPage;

/**
 * The ContactEditor component displays contact card.
 * Form components for editing contact attributes are located within
 * the form element of the page that hosts this component.
 */
public abstract class ContactEditor extends BaseComponent {

  // modes of the Contact Card
  public final static int MODE_VIEW_ALL = 0;
  /**
   * The mode values double as indexes into TITLE, SUCCESS and FAILURE1, so the constants and the
   * array entries must stay aligned.
   */
  public final static int MODE_UPDATE   = 1;
  public final static int MODE_CREATE   = 2;
  public final static int MODE_VIEW     = 3;
  public final static int MODE_DELETE   = 4;

  /**
   * Indexed by mode, so MODE_CREATE (2) gives "Create Contact".
   */
  public static String[] TITLE = {"Result"
     , "Update Contact"
     , "Create Contact"
     , "View Contact"
     , "Delete Contact"
     };

  public static String[] SUCCESS = {""
     , "Your contact has been updated!"
     , "Your contact has been created!"
     , "Your contact has been read!"
     , "Your contact has been deleted!"
     };

  /**
   * Uses the same mode indexing as SUCCESS. Entry 0 is empty because VIEW_ALL has no action to
   * fail.
   */
  public static String[] FAILURE1 = {""
     , "Your contact has not been updated! Please try again."
     , "Your contact has not been created! Probably it was empty."
     , "Your contact has not been read! Please try again."
     , "Your contact has not been deleted! Please try again."
     };


  /**
   * Set to null by setParamProp after each successful action.
   */
  public abstract Contact getContact();
  public abstract void    setContact(Contact contact);

  public abstract int     getMode();
  public abstract void    setMode(int mode);

  public abstract void    setResult(boolean value);
  public abstract String  getResultString();
  public abstract void    setResultString(String value);

  //
  // events
  //

  /**
   * Called when the user hits the Update button.
   */
  public void updateContact(IRequestCycle cycle)
  {
    // A null contact here would throw NullPointerException at getID().
    Contact contact = getContact();
    System.out.println("updateContact: --->" + contact.getID());
    // Switches to UPDATE and keeps the current contact, with result false and no message.
    setParamProp(MODE_UPDATE,
                 contact,
                 false,
                 "");
  }

  /**
   * Called when the user hits the Delete button.
   */
  public void deleteContact(IRequestCycle cycle)
  {
  	//only the mode is changed here: when delete is clicked from the contact list
  	//the Contact object may not be set yet, so updateContact() would fail

    setMode(MODE_DELETE); 
  }

  /**
   * Called when the user hits either one of the buttons:
   * - Update: Mode is UPDATE and contact is updated in the DB
   * - Create: Mode is CREATE and contact is added to the DB
   * - Delete: Mode is DELETE and contact is deleted from the DB
   * - Ok: Mode is VIEW
   */
  public void manageContact(IRequestCycle cycle)
  {
    System.out.println("Contact List: updateContact: --->");

    // check whether form validation failed
    IValidationDelegate delegate = (IValidationDelegate) getBeans().getBean("delegate");
    // Reads the validation delegate bean named "delegate". When the form has errors, nothing
    // changes, so the same mode and contact render again.
    if (delegate.getHasErrors())
    {// Tapestry validation failed, the form components render their own error messages
      System.out.println("formUpdateContact - has errors");
    }
    else
    {
      Contact contact = getContact();

      // Applied only when Tapestry validation passed (no errors)
      System.out.println("formUpdateContact - no errors");

        // VIEW_ALL and any unknown mode match no case, so the submit does nothing.
        switch (getMode()){
        case MODE_CREATE: //------------------------------------------------------
	    try {
            contact.save();
            // Arguments are evaluated before setParamProp runs setMode, so SUCCESS[getMode()]
            // still reads CREATE (2), "Your contact has been created!", not entry 0.
            setParamProp(MODE_VIEW_ALL,
            		     null,
                         true,
                         SUCCESS[getMode()]
                         );
	        } catch (WEPROMException e) {
	    	// On failure only the message changes. The mode, the contact and the result flag keep
	    	// their values, so the form stays in CREATE.
	    	setResultString(FAILURE1[getMode()]);
	        }
           break;

        case MODE_UPDATE: //------------------------------------------------------
	    try {
            // Follows the same success and failure pattern as CREATE, using entry 1 of the message
            // arrays.
            contact.update();
            setParamProp(MODE_VIEW_ALL,
            		     null,
                         true,
                         SUCCESS[getMode()]
                         );
	    } catch (WEPROMException e) {
	    	setResultString(FAILURE1[getMode()]);
	    } 
            break;
	case MODE_DELETE: //------------------------------------------------------
	    try {
            // Follows the same pattern, using entry 4 of the message arrays.
            contact.delete();
            setParamProp(MODE_VIEW_ALL,
            		     null,
                         true,
                         SUCCESS[getMode()]
                         );
	    } catch (WEPROMException e) {
	    	setResultString(FAILURE1[getMode()]);
	    } 
           break;

	    // VIEW mode persists nothing. It resets the editor state, then activates ContactListPage.
	    // As the last case, it needs no break.
	    case MODE_VIEW: 
		  //--------------------------------------------------------------------
          // leave the View mode
          setParamProp(
              MODE_VIEW_ALL    // Mode VIEW_ALL
              ,null           // Contact n/a
              ,true           // Result OK
              ,SUCCESS[getMode()] // Result string
            );
         
            //------- return to the ContactListPage
          	ContactListPage contactListPage = 
        		(ContactListPage) cycle.getPage("ContactListPage");
          	cycle.activate(contactListPage);
      }
    }
    System.out.println("Contact List: updateContact: --->");
  }

  public void formSubmit(IRequestCycle cycle)
  {
  }

  //
  // Utils
  //

  /**
   * @return boolean true if the str is not null and contains at least one character
   */
  private boolean isNotEmpty(String str) {
    // Returns false for null and "" and true otherwise, so a string of spaces counts as not empty.
    if (str == null) {
      return false;
    }
    if (str.length()>0)
    { return true;
    } else
    { return false;
    }
  }

  /**
   * Sets page parameters
   * @param mode int - the new mode
   * @param contact Contact - new contact to manipulate, may be null
   * @param result boolean - true if the action was successful; false otherwise
   * @param resultString String - the result string if any
   */
  private void setParamProp(int mode,
                            Contact contact,
                            boolean result,
                            String resultString)
   {
    // Sets every property on each call. Mode is set last, after the message, contact and result.
    setResultString(resultString); //always set
    setContact(contact); //always set
    setResult(result);
    setMode(mode);
   }

   /**
    * List to return the Contact/Login name if the component should work in Create mode
    * Otherwise NULL will be returned
    */
  public List getUserList() {
	  // Stays null unless the editor is in CREATE mode, and only then is the list fetched from the
	  // visit.
	  List<String> userList = null;
	  
	  if(getInCreateMode())
		  userList = getVisit().getUserList();
	  
	  return userList;
  }

  //
  // Properties
  //

  public Visit getVisit() 
  {
    return (Visit)getPage().getVisit();
  }

  public UserWorkspace getUserWorkspace() 
  {
    return getVisit().getUserWorkspace();
  }

  /**
   * Derived from the mode rather than the stored result flag. It is true exactly in VIEW_ALL,
   * which manageContact reaches after a successful action.
   */
  public boolean isResult() 
  {
    boolean bRet = (getMode() == MODE_VIEW_ALL);
    return bRet;
  }
   /**return button name for the current mode
   */
  public String getButtonName() {
    // Returns null for VIEW_ALL and for any unknown mode.
    switch (getMode()) {
      case MODE_DELETE: return "delete";
      case MODE_UPDATE: return "update";
      case MODE_CREATE: return "create";
      case MODE_VIEW:  return "ok";
    }
    return null;
  }
  /**
   * @return String Title
   */
  public String getTitle() {
    int mode = getMode();
    String title = null;
    // The bounds check keeps the array access valid: mode -1 or 5 gives "".
    if ((mode >= MODE_VIEW_ALL) && (mode < TITLE.length))
        title = TITLE[mode];
    else
        title = "";
    return title;
  }

  /**
   * @return boolean true if input value properties should be disabled
   */
  public boolean getInputDisabled() {
    int mode = getMode();
    // Inputs are read-only in VIEW and DELETE.
    if ( (mode == MODE_VIEW) || (mode == MODE_DELETE) )
      return true;
    return false;
  }

  /**
   * @return boolean true if the contact tool bar should be shown
   */
  public boolean getContactToolbarShow() {
    int mode = getMode();
    // The toolbar is shown in UPDATE, VIEW and DELETE, and hidden in VIEW_ALL and CREATE.
    if ( (mode == MODE_UPDATE) || 
         (mode == MODE_VIEW) ||
         (mode == MODE_DELETE)  ){
      return true;
    } else {
      return false;
    }
  }

  /**
   * @return boolean true if the contact tool bar is disabled
   */
  public boolean getContactToolbarButtonDsbl() {
    int mode = getMode();
    // Toolbar buttons are enabled only in VIEW mode.
    if (mode != MODE_VIEW) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @return boolean true if the manager is in Create mode
   */
  public boolean getInCreateMode() {
    int mode = getMode();
    if (mode == MODE_CREATE) {
      return true;
    } else {
      return false;
    }
  }


}
