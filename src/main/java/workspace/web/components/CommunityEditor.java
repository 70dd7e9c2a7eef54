/*
 * Runs one community form through a small mode state machine. The mode picks the title, the button
 * label, whether inputs are read-only and which toolbar buttons are enabled. manageCommunity
 * validates the form and then, by mode, updates, creates or deletes the community through the
 * Visit, or returns to the community list from view mode. Success resets the component to
 * MODE_VIEW_ALL with the community cleared and a success message. Failure leaves mode and
 * community in place and shows the failure text so the form can be resubmitted.
 */
package workspace.web.components;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.User;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.valid.IValidationDelegate;

import workspace.Visit;
import workspace.web.pages.CommunityListPage;

public abstract class CommunityEditor extends BaseComponent
{

	/**
	 * Mode values double as indexes into TITLE, SUCCESS and FAILURE1, so they must stay 0 to 4 and
	 * in step with those arrays.
	 */
	public static final int MODE_VIEW_ALL = 0;
	public static final int MODE_UPDATE = 1;
	public static final int MODE_CREATE = 2;
	public static final int MODE_VIEW = 3;
	public static final int MODE_DELETE = 4;

    public static String TITLE[] = {"Result", "Update Community", "Create Community", "View Community", "Delete Community"};

	public static String SUCCESS[] = {"", 
		        "Your community has been updated!",
				"Your community has been created!",
				"Your community has been viewed!", 
		        "Your community has been deleted!"};
	
	public static String FAILURE1[] = {"", 
			"Your community has not been updated! Please try again.",
			"Your community has not been created! Probably it was empty.", 
			"Your community has not been viewed! Please try again.",
			"Your community has not been deleted! Please try again."};    

	public abstract Community getCommunity();

	public abstract void setCommunity(Community community);    
        
	public abstract int getMode();

	public abstract void setMode(int mode);    
    
	public abstract String getResultString();
	
	public abstract void setResultString(String status);
	
	public abstract void setResult(boolean result);
	
    /**
     * Switches the shown community into update mode, keeping it and clearing the result message.
     */
    public void updateCommunity(IRequestCycle cycle)
    {              
        Community community = getCommunity();
       
        System.out.println("updateCommunity: --->" + community.getID());        
                
		setParamProp(MODE_UPDATE, community, false, "");
    }
    
    /**
     * Only the mode changes; the deletion itself happens when the form is submitted to
     * manageCommunity.
     */
    public void deleteCommunity(IRequestCycle cycle)
    {
        setMode(MODE_DELETE);
    }
	
    public void manageCommunity(IRequestCycle cycle)
    {
        System.out.println("Community List: updateCommunity: --->");
		
	    IValidationDelegate delegate = (IValidationDelegate)getBeans().getBean("delegate");

        // With validation errors nothing is saved and the mode stays as it is.
        if(delegate.getHasErrors())
        {
            System.out.println("formUpdateCommunity - has errors");
        } else
        {           	
            Community community = getCommunity();
            System.out.println("formUpdateCommunity - no errors");

			System.out.println("community description: " + community.getDescription());

            switch(getMode())
            {
            case MODE_UPDATE:
                System.out.println("manageCommunity UPDATE: --->" +  community.getID());               
                // SUCCESS[getMode()] is evaluated before setParamProp runs, so it still picks the
                // current mode's message rather than MODE_VIEW_ALL's empty one.
                if(getVisit().communityUpdate(community))
					setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
                else
					setResultString(FAILURE1[getMode()]);    
               break;

            case MODE_CREATE:                
				if(getVisit().communitySave(community))
					setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
                else
					setResultString(FAILURE1[getMode()]);    
                break;

            case MODE_VIEW:                
                // Viewing needs no save; the component resets and the community list page is
                // activated.
                setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
                
                CommunityListPage communityListPage = (CommunityListPage)cycle.getPage("CommunityListPage");
                	
                cycle.activate(communityListPage);	 
               
                break;

            case MODE_DELETE:                
               if(getVisit().communityDelete(community))
				   setParamProp(MODE_VIEW_ALL, null, true, SUCCESS[getMode()]);
               else
				   setResultString(FAILURE1[getMode()]);    
               break;

			case MODE_VIEW_ALL:
            default:               
                break;
            }
        }

		System.out.println("Community List: updateCommunity: --->");
    }
	
    public void formSubmit(IRequestCycle cycle)
    {
        	// dummy
    }
	
	/**
	 * Sets all four result properties together; a null community with MODE_VIEW_ALL marks a
	 * finished action.
	 */
	private void setParamProp(int mode, Community community, boolean result, String resultString)
	{			
		setResultString(resultString);
		setCommunity(community);
		setResult(result);
		setMode(mode);
	}

    public Visit getVisit()
    {
        return (Visit) getPage().getVisit();
    }

    public User getUser()
    {
        return getVisit().getUser();
    }
  
    public Community getCurrCommunity()
    {
        return getVisit().getCommunity();
    }	

	/**
	 * True only in MODE_VIEW_ALL, the state each successful action ends in.
	 */
	public boolean isResult()
	{
		if(getMode() == MODE_VIEW_ALL)
			return true;
		else 
			return false;
	}	

	/**
	 * MODE_VIEW_ALL and any unknown mode give no button name.
	 */
	public String getButtonName()
	{
		switch(getMode())
		{
			case MODE_VIEW_ALL: 			
			default:
				return null;
			case MODE_UPDATE:
				return "update";
			case MODE_CREATE:
				return "create";
			case MODE_VIEW:
				return "ok";
			case MODE_DELETE:
				return "delete";
		}
	}    
	
	public String getTitle()
	{
		int mode = getMode();	
		String title= null;		
		
		// Guards the TITLE lookup: modes outside 0 to 4 give an empty title.
		if((mode >= 0) & (mode < 5))
			title = TITLE[getMode()];
		else 		
			title = "";
		
		return title;
	}
	
	public boolean getInputDisabled()
	{
		int mode = getMode();
		if((mode == MODE_VIEW)|(mode == MODE_DELETE)) 
			return true;
		else
			return false;		
	}

	public boolean getCommunityToolbarShow()
	{
		int mode = getMode();
		if((mode == MODE_UPDATE)|(mode == MODE_VIEW)|(mode == MODE_DELETE)) 
			return true;
		else
			return false;		
	}
    
	/**
	 * The update button is enabled only in view mode with a community set and UPDATE_COMMUNITY
	 * granted; every other case returns true, meaning disabled.
	 */
	public boolean getCommunityToolbarButtonUpdateDsbl()
	{	   boolean hasPermission;
		
	    if(getCommunity() != null) 
		    hasPermission = getVisit().checkUserPermission(Permission.UPDATE_COMMUNITY);
	    else
	        hasPermission = false;
	        
	    if(getMode() == MODE_VIEW & hasPermission) 
			return false;
		else
			return true;
	}
	
	/**
	 * Same rule as the update button, using DELETE_COMMUNITY.
	 */
	public boolean getCommunityToolbarButtonDeleteDsbl()
	{
		boolean hasPermission;
		
	    if(getCommunity() != null) 
		    hasPermission = getVisit().checkUserPermission(Permission.DELETE_COMMUNITY);
	    else
	        hasPermission = false;
	        
	    if(getMode() == MODE_VIEW & hasPermission) 
			return false;
		else
			return true;
	}
    
	public boolean getInCreateMode()
	{
		int mode = getMode();
		if(mode == MODE_CREATE)
			return true;
		else
			return false;
	}
}
