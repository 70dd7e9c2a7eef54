/*
 * Sets the page type on every render and, outside rewinds, chooses which reminders the calendar
 * list shows.
 */
package workspace.web.pages;

import java.util.List;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;
import workspace.web.CalendarDay;

public abstract class CalendarDayListPage extends WEPROMBasePage implements PageRenderListener
{
	public abstract CalendarDay getDay(); 
	public abstract void setDay(CalendarDay day); 
	public abstract void setCalendarDayList(List calendarDayList);
	public abstract boolean getIsAnotherDay();
	public abstract void setIsAnotherDay(boolean state);
	public abstract void setPageType(String type);
	
	public void pageBeginRender(PageEvent event)
	{
		  super.pageBeginRender(event);
		  System.out.println("CalendarDayListPage: pageBeginRender: >--->");
		setPageType(determinPageType());
		if(!event.getRequestCycle().isRewinding())
		{
			// With no day chosen, the Visit's reminders are shown. With a day and the flag set,
			// that day's reminders are loaded and the flag is cleared, so later renders keep the
			// list.
			CalendarDay day = getDay();
			if(day == null){
				setCalendarDayList(((Visit)getPage().getVisit()).getReminders());
			}
			else if(getIsAnotherDay())
			{
				setCalendarDayList(getDay().getReminders());
				System.out.println("CalendarDayListPage: " + getIsAnotherDay());
				setIsAnotherDay(false);
			}
		}
	}
	
	/**
	 * A project outranks a community, so a Visit holding both yields Projects. With neither, the
	 * type is MyWorkspace.
	 */
	private String determinPageType()
	{
		if( ((Visit)getPage().getVisit()).getProject() != null)	
			return "Projects";	
			
		if( ((Visit)getPage().getVisit()).getCommunity() != null)	
			return "Communities";	
			
		return "MyWorkspace";	
	}
}
