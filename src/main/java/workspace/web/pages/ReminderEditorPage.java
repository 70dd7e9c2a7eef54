/*
 * Prepares the reminder editing page before each normal render. It sets the page type from the
 * visit. When no reminder is held and the mode is nonzero, it takes a new reminder from the
 * session calendar and dates it now. It then sets the mode to MODE_CREATE, fills the time text,
 * and wraps the reminder in a CalendarDay whose day argument is null. If the calendar returns null
 * nothing is stored. A reminder that is already held is left as it is.
 */
package workspace.web.pages;

import com.quavera.weprom.api.Reminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;

import workspace.Visit;
import workspace.web.CalendarDay;

public abstract class ReminderEditorPage extends WEPROMBasePage implements PageRenderListener {

    public static final int MODE_CREATE = 2;

    public abstract Reminder getReminder();

    public abstract void setReminder(Reminder reminder);

    public abstract int getMode();

    public abstract void setMode(int mode);
    
    public abstract String getTime();

    public abstract void setTime(String time);
    
    public abstract void setCalendarDay(CalendarDay calendarDay);
    
    public abstract void setPageType(String type);


    public void pageBeginRender(PageEvent event)
    {
    	super.pageBeginRender(event);
    	System.out.println("ReminderEditorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
        setPageType(determinPageType());
        if (!event.getRequestCycle().isRewinding())
        {
	        Reminder reminder = getReminder();
	        // Mode 0 blocks creation, so with no reminder the page renders without one.
	        if (reminder == null & getMode()!=0)
	        {
	        	reminder = ((Visit) getPage().getVisit()).getCalendar().createReminder();
	        	if (reminder!=null) {
	        		List reminders = new ArrayList();
					reminders.add(reminder);
					setReminder(reminder);
					reminder.setDate(new Date());
	        		setMode(MODE_CREATE);
	        		setTime(getTime(reminder));
	        		// Passes null as the day, where the creator page passes today's date.
	        		setCalendarDay(new CalendarDay(null, reminders, false));
	        	}
	        }
        }
    }
    
    /**
     * Formats the reminder's date as 24-hour "HH:mm", e.g. 09:30, or returns "00:00" when it has
     * no date; the reminder must not be null.
     */
    public String getTime(Reminder reminder) 
    {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		if (reminder.getDate()!=null) return formatter.format(reminder.getDate());
		return "00:00";
	}
    
    /**
     * Project takes precedence over community, so with both set the type is "Projects".
     */
    private String determinPageType() {
		String workspacetype = "";
		if (((Visit)getPage().getVisit()).getProject() != null) workspacetype = "Projects";
		else if (((Visit)getPage().getVisit()).getCommunity() != null) workspacetype = "Communities";
		else workspacetype = "MyWorkspace";
		return workspacetype;
	}

}
