/*
 * Drives a form for creating, updating, viewing and deleting a single reminder, using an integer
 * mode that selects the title, button label, field state and the action taken on submit. Toolbar
 * handlers such as updateReminder and deleteReminder only switch the mode. The form's
 * manageReminder listener then validates the date and the hh:mm time and calls the matching Visit
 * operation. On success it refreshes the affected calendar days on CalendarDayListPage and resets
 * the editor to MODE_VIEW_ALL with a success message. Toolbar buttons are enabled from a project
 * or community permission, depending on what the Visit currently holds.
 */
package workspace.web.components;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Reminder;
import com.quavera.weprom.api.User;

import java.util.Date;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.apache.tapestry.form.StringPropertySelectionModel;
import org.apache.tapestry.valid.IValidationDelegate;
import org.apache.tapestry.valid.ValidationConstraint;

import workspace.Visit;
import workspace.web.CalendarDay;
import workspace.web.DateComparator;
import workspace.web.pages.CalendarDayListPage;

/**
 * This component connects with backend server for reminder data update, create and edit
 * The available user permissions for the activities concerning reminders are checked.
 * The reminder fields are filled in
 * Validations performed on reminder essential fields 
 */

public abstract class ReminderEditor extends BaseComponent {
	
	
	/**
	 * Labels match the strings returned and accepted by getStatusDisp and setStatusDisp, so a
	 * selection of "On" maps to Reminder.STATUS_ON and anything else to STATUS_OFF.
	 */
	public static final IPropertySelectionModel REMINDER_STATUS_MODEL =
		new StringPropertySelectionModel(new String[] { "On", "Off" });


	//The reminder Editor works in 5 modes defined by the following constants
	
	public static final int MODE_VIEW_ALL = 0;
	/**
	 * Each mode value is also an index into TITLE, SUCCESS and FAILURE1, so the constants must
	 * stay 0 to 4 in the same order as those arrays.
	 */
	public static final int MODE_UPDATE = 1;
	public static final int MODE_CREATE = 2;
	public static final int MODE_VIEW = 3;
	public static final int MODE_DELETE = 4;
	
    /**
     * Indexed by mode; getTitle falls back to "Reminder" for a mode outside the array.
     */
    public static String[] TITLE = { "Result",
			 						 "Update Reminder",
        					 		 "Create Reminder",
        					 		 "View Reminder",
    		 						 "Delete Reminder" };
    
    /**
     * Indexed by the mode in force when the action ran, not by MODE_VIEW_ALL, which the editor
     * switches to afterwards.
     */
    public static String[] SUCCESS = { "",
									   "Your reminder has been updated!",
									   "Your reminder has been created!",
									   "Your reminder has been read!",
									   "Your reminder has been deleted!" };
    
    public static String[] FAILURE1 = { "",
			 		  				    "Your reminder has not been updated! Please try again.",
			 		  				    "Your reminder has not been created! Please try again.",
			 		  				    "Your reminder has not been read! Please try again.",
			 		  				    "Your reminder has not been deleted! Please try again." };

	/**
	 * The reminder being edited; cleared to null once an action succeeds and the editor returns to
	 * MODE_VIEW_ALL.
	 */
	public abstract Reminder getReminder();
	public abstract void setReminder(Reminder reminder);

	public abstract int getMode();
	public abstract void setMode(int mode);

	public abstract CalendarDay getCalendarDay();
	
	/**
	 * Time of day as typed, kept apart from the reminder and passed alongside it to the Visit save
	 * and update calls; validTime accepts null.
	 */
	public abstract String getTime();
	public abstract void setTime(String time);
	
	public abstract void setResult(boolean result);

	/**
	 * 
	 * @return resultString the reminder update/creation/deletion outcome ( success or failure message )
	 */

	public abstract String getResultString();
	public abstract void setResultString(String resultString);
	
	
	/**
	 * Handler in case of press of delete button corresponding to reminder 
	 * @param cycle
	 */
	public void deleteReminder(IRequestCycle cycle) {
		// Only the mode changes; the reminder stays loaded, and the Visit delete runs when the
		// form is submitted through manageReminder in MODE_DELETE.
		setMode(MODE_DELETE);
	}
	
	
	/**
	 * Handler in case of press of update button corresponding to reminder 
	 * @param cycle
	 */
	
	public void updateReminder(IRequestCycle cycle) {
		// Keeps the current reminder and time, clears the result flag and message, and moves to
		// update mode.
		setParamProp(MODE_UPDATE, getReminder(), getTime(), false, "");
	}

	/**
	 *  List of reminders handler
	 * @param cycle
	 */
	
	public void manageReminder(IRequestCycle cycle) {
		System.out.println("Reminder Editor: manageReminder: >--->");
        
		// Validator errors recorded while the form was read are held by this delegate; when any
		// exist, no mode branch runs and the form shows again with its messages.
		IValidationDelegate delegate =
            (IValidationDelegate) getBeans().getBean("delegate");
        
        if (!delegate.getHasErrors()) {
        		Reminder reminder = getReminder();
        		int mode = getMode();
        		switch (mode) {
        			case MODE_CREATE : {
        				// The && means validTime runs only when a date is present, so at most one
        				// of the two errors is recorded per submit; on failure the method returns
        				// with the mode unchanged so the form redisplays.
        				if (validDates(delegate) && validTime(delegate)) {
        		            if (getVisit().reminderSave(reminder, getTime()))
        		            {
        		            	// Runs before setParamProp because updateSetCalendarDay reads
        		            	// getMode() to tell a create from other modes; after setParamProp
        		            	// the mode would already be MODE_VIEW_ALL.
        		            	updateSetCalendarDay(cycle, getCalendarDay(), reminder.getDate());
        		            	// SUCCESS[getMode()] is evaluated as an argument before
        		            	// setParamProp runs, so it still indexes by MODE_CREATE, giving
        		            	// "Your reminder has been created!".
        		            	setParamProp(MODE_VIEW_ALL, null, null, true, SUCCESS[getMode()]);
        		            }
        		            else setResultString(FAILURE1[getMode()]);
        		        }
        		        else return;
        				break;
        			}
        			case MODE_UPDATE : {
        				if (validDates(delegate) && validTime(delegate)) {
        		            // A failed update leaves the mode at MODE_UPDATE and only sets the
        		            // failure message, so the user can correct the fields and resubmit.
        		            if (getVisit().reminderUpdate(reminder, getTime()))
        		            {
        		            	updateSetCalendarDay(cycle, getCalendarDay(), reminder.getDate());
        		            	setParamProp(MODE_VIEW_ALL, null, null, true, SUCCESS[getMode()]);
        		            }
        		            else setResultString(FAILURE1[getMode()]);
        		        }
        		        else return;
        				break;
        			}
        			case MODE_VIEW : {
        				// No backend call is made when viewing; the editor is reset and control
        				// passes straight to CalendarDayListPage.
        				setParamProp(MODE_VIEW_ALL, null, null, true, SUCCESS[getMode()]);
        				CalendarDayListPage calendarDayListPage =
        						     (CalendarDayListPage) cycle.getPage("CalendarDayListPage");

        			    		cycle.activate(calendarDayListPage);
        				break;
        			}
        			case MODE_DELETE : {
        				// Deletion needs no date or time validation; on success the shown day is
        				// refreshed so the removed reminder leaves the list.
        				if (getVisit().reminderDelete(reminder))
        				{
        					updateSetCalendarDay(cycle, getCalendarDay(), reminder.getDate());
        					setParamProp(MODE_VIEW_ALL, null, null, true, SUCCESS[getMode()]);
        				}
        				else setResultString(FAILURE1[getMode()]);
        				break;
        			}
        			// Nothing to do when already in result mode.
        			case MODE_VIEW_ALL : break;
        		}
            }
        	
        System.out.println("Reminder Editor: manageReminder: <---<");
	}
	
	
	public void formSubmit(IRequestCycle cycle) {  }
	
	
	//Date and time validation methods
	
	private boolean validDates(IValidationDelegate delegate) {
		// Only presence is checked; the date's value is not compared against anything.
		if (getReminder().getDate() == null) {
			error(delegate, "inputDate", "Date is required.", ValidationConstraint.REQUIRED);
			return false;
		}
		return true;
	}
	
	/**
	 * Accepts exactly two-digit hour and minute fields separated by a colon; for example "07:30"
	 * gives hour 7 and minute 30 and passes, "7:30" fails the length check, "ab:30" fails parsing
	 * and "24:00" fails the range check.
	 */
	private boolean validTime(IValidationDelegate delegate) {
		String time = getTime();
		// A null time counts as valid, so a reminder may be saved without one.
		if (time == null) return true;
		String [] hourMin = time.split(":");
		if ((hourMin.length != 2) || hourMin[0] == null || hourMin[1] == null 
				|| hourMin[0].length() != 2 || hourMin[1].length() != 2) {
			error(delegate, "inputTime", "You should specify the time of the reminder in format hh:mm of 24-hour day!", ValidationConstraint.CONSISTENCY);
			return false;
		}
		
		int hour, min;
		try {
			hour = Integer.parseInt(hourMin[0]);
			min = Integer.parseInt(hourMin[1]);
		} catch (NumberFormatException nfe) {
			error(delegate, "inputTime", "You should specify the time of the reminder in format hh:mm of 24-hour day!", ValidationConstraint.CONSISTENCY);
			return false;
		}
		
		if (hour < 0 || hour > 23 || min < 0 || min > 59) {
			error(delegate, "inputTime", "You should specify the time of the reminder in format hh:mm of 24-hour day!", ValidationConstraint.CONSISTENCY);
			return false;
		}
		return true;
	}
	
	private void error(
	        IValidationDelegate delegate,
	        String componentId,
	        String message,
	        ValidationConstraint constraint) {
	        // The id must name a form component of this editor, otherwise the cast fails; binding
	        // it first makes the delegate attach the message to that field.
	        IFormComponent component = (IFormComponent) getComponent(componentId);
	        delegate.setFormComponent(component);
	        delegate.record(message, constraint);
	    }
	
	/**
	 * Refreshes the day currently shown and also the reminder's own day, then points
	 * CalendarDayListPage at the right day and its reminders.
	 */
	private void updateSetCalendarDay(IRequestCycle cycle, CalendarDay day, Date remDate) {
	      getVisit().updateWebCalendarDay(day);
	      CalendarDay dayNew = null;
	      // The reminder's day is refreshed only when no day is shown or its date differs from the
	      // shown day; for example, moving a reminder to the next day refreshes both days.
	      if (day != null) {
	    	  if (!DateComparator.areDatesEqual(remDate, day.getDate()))
	    		  dayNew = getVisit().updateWebCalendarDay(remDate);
	      }
	      else dayNew = getVisit().updateWebCalendarDay(remDate);
	   	
	      CalendarDayListPage calendarDayListPage =
	 	         (CalendarDayListPage) cycle.getPage("CalendarDayListPage");
	      // After a create the list shows the reminder's own day, fetching it here when the dates
	      // matched and dayNew was left null; other modes keep showing the original day.
	      if (getMode() == MODE_CREATE) {
	    	  if (dayNew == null) dayNew = getVisit().updateWebCalendarDay(remDate);
		      calendarDayListPage.setDay(dayNew);
		      if (dayNew != null)
		    	  calendarDayListPage.setCalendarDayList(dayNew.getReminders());
	      }
	      else {
	    	  calendarDayListPage.setDay(day);
	    	  if (day != null)
	    		  calendarDayListPage.setCalendarDayList(day.getReminders());
	      }
	}
	
	
	/**
	 * Resets all editor properties together; passing null for reminder and time clears the form
	 * after a successful action.
	 */
	private void setParamProp(int mode, Reminder reminder, String time,
			boolean result, String resultString)
	{
		setResultString(resultString);
		setReminder(reminder);
		setResult(result);
		setTime(time);
		setMode(mode);
	}

	/****************************************************************************
	 * Modeling backend entity states in WEB activities
	 ***************************************************************************/


    public Visit getVisit() { return (Visit) getPage().getVisit(); }
	
    public User getUser() { return getVisit().getUser(); }
    
	public Project getProject() { return getVisit().getProject(); }
	
	public Community getCommunity() { return getVisit().getCommunity(); }
	
	/**
	 * With no project and no community, any logged-in user passes; with only a project the project
	 * permission decides; whenever a community is set its permission decides, even if a project is
	 * also set; with nothing set and no user the result is false.
	 */
	public boolean checkPermission(String permProject, String permCommunity) {
		Community c = getCommunity();
		Project p = getProject();
		User u = getUser();
		if (p == null & c == null & u != null) return true;
		if (c == null & p != null) return getVisit().checkUserPermission(permProject);
		else {
			if (c != null) return getVisit().checkUserPermission(permCommunity);
			else return false;
		}
	}
	
	
	//Editor operational mode
	
	public boolean isResult() {
		// True only in MODE_VIEW_ALL, which the editor enters after each successful action.
		if (getMode() == MODE_VIEW_ALL)
			return true;
		else return false;
	}
	
	
	/**
	 * Null for MODE_VIEW_ALL or any unknown mode, since no submit action applies there.
	 */
	public String getButtonName() {
		switch (getMode()) {
			 case MODE_UPDATE:
				return "update";
			 case MODE_CREATE:
				return "create";
			 case MODE_VIEW:
				return "ok";
			 case MODE_DELETE:
				return "delete";
			default: return null;
		}
	}
	
	 public String getStatusDisp() {
		 System.out.println("reminder status : " + getReminder().getStatus());
		 // Any status other than Reminder.STATUS_ON is shown as "Off".
		 return getReminder().getStatus() == Reminder.STATUS_ON ? "On" : "Off";
	}

	 public void setStatusDisp(String statusVal) {
		// Any value other than "On" stores STATUS_OFF; a null value throws NullPointerException.
		int stat = statusVal.equals("On") ? Reminder.STATUS_ON : Reminder.STATUS_OFF;
	    getReminder().setStatus(stat);
	 }
	 
	 public String getTitle() {
			String title = null;
			int mode = getMode();
			if (mode >= 0 && mode < TITLE.length)
				title = TITLE[mode];
			else title = "Reminder";
			return title;
		 }
		 
	//Control appearance of fields and buttons for the supported allowed actions
		
		public boolean getInputDisabled() {
			// Fields are read-only while viewing or confirming a delete.
			if (getMode() == MODE_VIEW || getMode() == MODE_DELETE)
				return true;
			else return false;
		}
		
		public boolean getInCreateMode() {
			int mode = getMode();
			// True for both update and create, the two modes whose submit goes through date and
			// time validation.
			if (mode == MODE_UPDATE || mode == MODE_CREATE) return true;
			else return false;
		}
		
		/**
		 * The toolbar appears in update, view and delete modes, never in create or result mode.
		 */
		public boolean getReminderToolbarShow() {
			int mode = getMode();
			if (mode == MODE_UPDATE || mode == MODE_VIEW || mode == MODE_DELETE)
				return true;
			else return false;
		}
		
		public boolean getReminderToolbarButtonUpdateDsbl() {
			
			// The update button is enabled only in view mode and only when checkPermission grants
			// the project or community update permission.
			boolean hasPermission = checkPermission ( "project.reminder.update", "community.reminder.update" );
			
			if (getMode() == MODE_VIEW && hasPermission) return false;
			else return true;
		}
		
		
		/**
		 * controlling accessibility of buttons for reminder edition according to access rights of the user
		 * @return
		 */

		public boolean getReminderToolbarButtonDeleteDsbl() {
			
			boolean hasPermission = checkPermission ( "project.reminder.delete", "community.reminder.delete" );
			// Same rule as the update button, using the delete permissions.
			if (getMode() == MODE_VIEW && hasPermission) return false;
			else return true;
		}

}
