/*
 * Drives a month-view calendar component. On each normal render it loads the current month's grid
 * of CalendarDay cells from the session Visit. The form lets the user pick a month and year from
 * the two selection models, or step by a month offset. formSubmit turns the chosen month name and
 * year string back into numbers, asks the Visit for that month's grid and rebuilds the week index
 * list the template loops over. Clicking a cell opens that day's reminder list when it has
 * reminders, or else a reminder creation page dated to that day. The getDayIJ accessors read the
 * cell at the template's current loop indices.
 */
package workspace.web.components;

import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Reminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.apache.tapestry.form.StringPropertySelectionModel;

import workspace.Visit;
import workspace.web.CalendarDay;
import workspace.web.pages.CalendarDayListPage;
import workspace.web.pages.ReminderCreatorPage;

public abstract class Calendar extends BaseComponent implements PageRenderListener {
	
	public static final String JANUARY = "January";
	public static final String FEBRUARY = "February";
	public static final String MARCH = "March";
	public static final String APRIL = "April";
	public static final String MAY = "May";
	public static final String JUNE = "June";
	public static final String JULY = "July";
	public static final String AUGUST = "August";
	public static final String SEPTEMBER = "September";
	public static final String OCTOBER = "October";
	public static final String NOVEMBER = "November";
	public static final String DECEMBER = "December";
	/**
	 * Month names in calendar order, so a name's position equals the zero-based month number used
	 * by java.util.Calendar; translateMonth and every MONTH_MODEL_ARR lookup depend on that.
	 */
	public final static String[] MONTH_MODEL_ARR = {JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, 
		JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER};  
	
	public final static IPropertySelectionModel MONTH_MODEL = new StringPropertySelectionModel(MONTH_MODEL_ARR);       
	
	public static final String Y_2000 = "2000";
	public static final String Y_2001 = "2001";
	public static final String Y_2002 = "2002";
	public static final String Y_2003 = "2003";
	public static final String Y_2004 = "2004";
	public static final String Y_2005 = "2005";
	public static final String Y_2006 = "2006";
	public static final String Y_2007 = "2007";
	public static final String Y_2008 = "2008";
	public static final String Y_2009 = "2009";
	public static final String Y_2010 = "2010";
	
	/**
	 * Sized at the current year minus 1990 and filled from 2000 upward, so in year Y it holds
	 * "2000" through the string for Y+9; translateYear accepts only years in this list.
	 */
	public final static String[] YEAR_MODEL_ARR = new String[java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990];
	static { for (int i = 0; i < YEAR_MODEL_ARR.length; i++) YEAR_MODEL_ARR[i] = String.valueOf(2000 + i); }
	
	public final static IPropertySelectionModel YEAR_MODEL = new StringPropertySelectionModel(YEAR_MODEL_ARR);      
		
	/**
	 * Mode value handed to ReminderCreatorPage when an empty day is clicked.
	 */
	public static final int MODE_CREATE = 2;
	public static final int MODE_VIEW = 3;
		
	/**
	 * Grid of day cells; the inner length of the first row is taken as the number of weeks, and
	 * the template's index_i and index_j address one cell.
	 */
	public abstract CalendarDay[][] getReminderList();
	
	public abstract void setReminderList(CalendarDay[][]value);
	
	public abstract String getMonth();
	
	public abstract void setMonth(String value);
	
	public abstract String getYear();
	
	public abstract void setYear(String value);
	
	public abstract ArrayList getNmbrWeeks();
	
	public abstract void setNmbrWeeks(ArrayList  value);
	
	public abstract ArrayList getNmbrDays7();
	
	public abstract void setNmbrDays7(ArrayList  value);
	
	public abstract int getIndex_i();
	
	public abstract int getIndex_j();
	
	/**
	 * Month offset set by the form; a non-zero value makes formSubmit step relative to the shown
	 * month instead of loading the selected month and year.
	 */
	public abstract int getDeltaMonth();
	
	public abstract void setDeltaMonth(int delta);
	
	public void pageBeginRender(PageEvent event)
	{
		if(!event.getRequestCycle().isRewinding())
		{
			System.out.println("Reminder List: pageBeginRender: >--->");
			System.out.println("initializing: ---");
		
			CalendarDay[][] reminderList = getVisit().getWebCalendarMonth();
			setYear(getVisit().getYear() + "");
			// The Visit's month is used directly as an index into MONTH_MODEL_ARR, so it must be
			// zero-based, 0 to 11.
			setMonth(MONTH_MODEL_ARR[getVisit().getMonth()] + "");
			setReminderList(reminderList);
			
			setNmbrDays7(buildNmbrDays7());
			setNmbrWeeks(buildNmbrWeeks(reminderList[0].length));
			
			System.out.println("new weeks' number: " + reminderList[0].length);
			
			System.out.println("Reminder List: pageBeginRender: <---<");
			
			// Reset after each render so a later submit shifts months only when the form itself
			// sets a non-zero delta.
			setDeltaMonth(0);
		}
	}
	
	public void viewCalendarDay(IRequestCycle cycle)
	{
		Object[] parameters = cycle.getServiceParameters();
		
		// The service parameters are the cell's two grid indices as Integers.
		if (parameters != null && parameters.length > 0) 
		{
			Integer index_i = (Integer)parameters[0];
			Integer index_j = (Integer)parameters[1];
									
			if ((index_i != null) & (index_j != null)) 
			{
				int i = index_i.intValue();
				int j = index_j.intValue();
				
				CalendarDay[][] reminderList = getReminderList();
								
				CalendarDay day = reminderList[i][j];	
				
				// A day with reminders opens its list; an empty day goes straight to creating a
				// reminder for that day.
				if(day.hasReminders()) // if has reminders
				{						
					CalendarDayListPage calendarDayListPage = (CalendarDayListPage)cycle.getPage("CalendarDayListPage");	
					System.out.println("Calendar: activate day " + day.getDisplayId());
									
					calendarDayListPage.setDay(day);
			        calendarDayListPage.setIsAnotherDay(true);
			        
			        cycle.activate(calendarDayListPage);
		        } else {
		        	// The new reminder comes from the session's calendar and takes the cell's
		        	// date, and getTime gives the creator page its HH:mm part.
		        	Reminder reminder = getVisit().getCalendar().createReminder();			
					reminder.setDate(day.getDate());	        	        
		        	        
		        	ReminderCreatorPage reminderCreatorPage = (ReminderCreatorPage)cycle.getPage("ReminderCreatorPage");
		        	reminderCreatorPage.setReminder(reminder);
		        	reminderCreatorPage.setMode(MODE_CREATE);
		        	reminderCreatorPage.setTime(getTime(reminder));
		        	reminderCreatorPage.setCalendarDay(day);
			
		        	cycle.activate(reminderCreatorPage);	
		        }
			} else {
				System.out.println("CalendarDayListPage()cannot be activated: week= " + index_i + " " + index_j);
			}
		} else {
			System.out.println("CalendarDayListPage()cannot be activated: parameters= " 
				+ parameters);
		}
	}
	
	public void formSubmit(IRequestCycle cycle)
	{
		// The delta is added with java.util.Calendar so months roll over years: with December and
		// 2005 shown and a delta of 1, set(2005, 11, 1) plus one month gives month 0 and year
		// 2006, shown as January 2006.
		if(getDeltaMonth() != 0)			
		{
			java.util.Calendar c = GregorianCalendar.getInstance();
			int monthCurr= translateMonth(getMonth());
			int yearCurr =translateYear(getYear());
			c.set(yearCurr, monthCurr, 1);
			c.add(java.util.Calendar.MONTH, getDeltaMonth());
			int yearNew = c.get(java.util.Calendar.YEAR);
			int monthNew = c.get(java.util.Calendar.MONTH);
			
			setMonth(MONTH_MODEL_ARR[monthNew] + "");
			setYear(yearNew + "");			
			// The delta is cleared here as well as on render, so each submitted offset is applied
			// once.
			setDeltaMonth(0);
		
			// The week list is rebuilt from the new grid because months can span different numbers
			// of weeks; the seven-day list stays as built at render.
			CalendarDay[][] reminderList = getVisit().getWebCalendarMonth(yearNew, monthNew, 1);			
			
			setReminderList(reminderList);
			setNmbrWeeks(buildNmbrWeeks(reminderList[0].length));
		
		} else {
			
			// No delta: the month and year chosen in the selection fields are loaded as they
			// stand.
			int month = translateMonth(getMonth());
			int year  = translateYear(getYear());			
			CalendarDay[][] reminderList = getVisit().getWebCalendarMonth(year, month, 1);
						
			setReminderList(reminderList);
			setNmbrWeeks(buildNmbrWeeks(reminderList[0].length));						
		}
	}

	public Visit getVisit()
	{ 
		return (Visit)getPage().getVisit();
	}	
		
	/**
	 * Returns the zero-based index of the matching month name, or 0 (January) when the value is
	 * null or matches no name.
	 */
	public int translateMonth(String value)
	{
		int j = 0;
		
		for (int i = 0; i < MONTH_MODEL_ARR.length; i++)
		{
			if(MONTH_MODEL_ARR[i].equals(value))			
				j = i;
		}		
		return j;
	}
	
	/**
	 * Returns the year as an int only when the string appears in YEAR_MODEL_ARR; any other value,
	 * including null, yields 0.
	 */
	public   int  translateYear(String value)
	{
		int j = 0;
		
		for (int i = 0; i < YEAR_MODEL_ARR.length; i++)
		{
			if(YEAR_MODEL_ARR[i].equals(value))			
				j = Integer.parseInt(value);
		}		
		return j;
	}
	
	/**
	 * Builds the Integers 0 to nmbrWeeks-1 for the template to loop over; 5 gives [0, 1, 2, 3, 4],
	 * and 0 gives an empty list.
	 */
	public ArrayList buildNmbrWeeks(int nmbrWeeks)
	{
		ArrayList  nmbrWeeksArr = new ArrayList();
		for(int i = 0; i < nmbrWeeks; i++)
		{
			nmbrWeeksArr.add(i, new Integer(i));
		}		
		return nmbrWeeksArr;		
	}
	
	/**
	 * Always seven entries, 0 to 6, one per column of the week.
	 */
	public ArrayList buildNmbrDays7()
	{
		ArrayList nmbrDays7 = new ArrayList();
		for(int i = 0; i<7; i++)
		{
			nmbrDays7.add(i, new Integer(i));
		}		
		return nmbrDays7;
	}
	
	/**
	 * Reads the cell at the template's current loop indices, which must lie within the grid.
	 */
	public String getDayIJDisp() 
	{ 
		return getReminderList()[getIndex_i()][getIndex_j()].getDisplayId(); 
	}
	
	public String getDayIJRemNmbr() 
	{ 
		return getReminderList()[getIndex_i()][getIndex_j()].getRemNmbr(); 
	}	
	
	public boolean getDayIJSpam() 
	{ 
		return getReminderList()[getIndex_i()][getIndex_j()].getSpam(); 
	}	

	/**
	 * Returns the same hasReminders value as isDayIJRem for the current cell.
	 */
	public boolean getDayIJRem()
	{
		return getReminderList()[getIndex_i()][getIndex_j()].hasReminders();
	}
	
	public boolean isDayIJRem()
	{
		return getReminderList()[getIndex_i()][getIndex_j()].hasReminders();
	}
	
	/**
	 * Formats only hour and minute in 24-hour form, such as 14:05, in the default locale.
	 */
	public String getTime(Reminder reminder)
    {
    	SimpleDateFormat formatter	= new SimpleDateFormat("HH:mm");
    	return formatter.format(reminder.getDate());  
    }
	
	// This function checks if the current user has permissions to create reminders for a user/project/community
	public boolean getHasPermissionCreateReminder() 
	{ 
		// A project takes precedence over a community; with neither set, creation is always
		// allowed.
		if(getVisit().getProject() != null) 
		{ 
			return getVisit().checkUserPermission(Permission.CREATE_PROJECT_REMINDER);
		} 
		if(getVisit().getCommunity() != null) 
		{ 
			return getVisit().checkUserPermission(Permission.CREATE_COMMUNITY_REMINDER);
		} 
		return true; 
	}
	
}
