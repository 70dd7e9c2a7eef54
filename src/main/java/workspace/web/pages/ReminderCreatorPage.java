/*
 * Prepares the reminder creation page before each normal render. The page type checks project
 * first, then community, else personal workspace. When no reminder is held and the mode is
 * nonzero, it asks the session calendar for a new reminder and dates it now. It then switches to
 * MODE_CREATE, fills the time text from that date, and wraps the reminder in a CalendarDay for
 * today. If the calendar returns null nothing is stored, so the next render tries again.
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

public abstract class ReminderCreatorPage extends WEPROMBasePage implements PageRenderListener {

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
    	System.out.println("ReminderCreatorPage() ... isRewinding="+event.getRequestCycle().isRewinding());
        setPageType(determinPageType());
        if (!event.getRequestCycle().isRewinding())
        {
	        Reminder reminder = getReminder();
	        int mode = getMode();
	        if (reminder == null & mode!=0)
	        {
	        	reminder = ((Visit) getPage().getVisit()).getCalendar().createReminder();
	        	if (reminder!=null) {
	        		List reminders = new ArrayList();
					reminders.add(reminder);
					setReminder(reminder);
					// The reminder is stored before it is dated, but the page holds the same
					// object, so the date set here is what getTime reads next.
					reminder.setDate(new Date());
	        		setMode(MODE_CREATE);
	        		setTime(getTime(reminder));
	        		setCalendarDay(new CalendarDay(new Date(), reminders, false));
	        		
	        	}
	        }
        }
    }
    
    /**
     * Formats the reminder's date as 24-hour "HH:mm", e.g. 14:05 for five past two in the
     * afternoon, or returns "00:00" when the reminder has no date. The reminder must not be null.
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
