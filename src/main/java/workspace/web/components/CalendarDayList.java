/*
 * Shows a table of reminders: those of one CalendarDay when a day is bound, or else the whole list
 * the Visit returns. A selected reminder can be opened in the editor. At each render
 * pageBeginRender stores that list, and the primary-key convertor later searches it to map a row's
 * ID string back to its Reminder. The column model builds status, time, subject and description
 * columns whose evaluators call the formatting methods below; the time format and sort order
 * depend on whether a day is bound. Viewing a reminder and the update button both go through
 * checks against the Visit's project and community.
 */
package workspace.web.components;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Reminder;
import com.quavera.weprom.api.User;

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

import workspace.Visit;
import workspace.web.CalendarDay;
import workspace.web.pages.ReminderEditorPage;

public abstract class CalendarDayList extends BaseComponent implements PageRenderListener
{

	public static final int MODE_VIEW = 3;	
		
	/**
	 * Created once in the constructor; it closes over this component so getValue can read the
	 * current list and Visit.
	 */
	private IPrimaryKeyConvertor m_calendarDayConvertor;
	
	public abstract CalendarDay getDay();
	
	public abstract List getCalendarDayList();
	
	public abstract void setCalendarDayList(List s);
	
	/**
	 * Replaced on every getDateFormat call, so it holds whichever pattern was chosen last.
	 */
	public SimpleDateFormat dateFormat = null;	
	
	public CalendarDayList()
	{
		m_calendarDayConvertor = new IPrimaryKeyConvertor()
	    {
	        public Object getPrimaryKey(Object objValue)
	        {
	        	Reminder reminder = (Reminder)objValue;
	        	// The primary key is the reminder ID as a string, so the table can round-trip rows
	        	// through the form.
	        	return reminder.getID() + "";
	        }
	
			public Object getValue(Object objPrimaryKey)
	        {	
	            String prKey = (String)objPrimaryKey;	
	            // Linear search of the list stored at render: key "12" returns the stored reminder
	            // whose getID() is 12.
	            List list = getCalendarDayList();
	            int count = list.size();
	            for(int i = 0;i < count;i++)
	            {
	                Reminder reminder = (Reminder)list.get(i);	               
	                if(prKey.equals(reminder.getID() + ""))
	                    return reminder;
	            }	           
	            // An ID not in the list yields a new reminder from the session's calendar, dated
	            // now and titled New Reminder, instead of null.
	            Reminder reminder = getVisit().getCalendar().createReminder();
	            reminder.setDate(new Date());
	            reminder.setSubject("New Reminder");
	            return reminder;
	        }        
	    };
	}

	public IPrimaryKeyConvertor getCalendarDayConvertor() 
	{
		return m_calendarDayConvertor;
	}
	
	public ITableColumnModel getColumnModel()
    {
        // A new model is built on each call, so the columns and their block lookups are recreated
        // every time.
        return new ColumnModel();
    }

    /**
     * Columns sit in a LinkedHashMap, so iteration follows insertion order: status, time, subject,
     * description.
     */
    class ColumnModel
        implements ITableColumnModel
    {

        public ITableColumn getColumn(String strName)
        {
            return (ITableColumn)columns.get(strName);
        }

        public int getColumnCount()
        {
            return columns.size();
        }

        public Iterator getColumns()
        {
            return columns.values().iterator();
        }

        private LinkedHashMap columns;

        public ColumnModel()
        {
            columns = new LinkedHashMap();

            // Status is created with sortable false, while the other three pass true; its value
            // comes from a fresh lookup of the reminder by ID and renders through the
            // statusColumnValue block.
            SimpleTableColumn columnStatus = new SimpleTableColumn("status", "", new ITableColumnEvaluator() {

                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
                	return CalendarDayList.this.getStatusDisp(((Reminder)objRow).getID());
                }

                
          	}, false);
           
            columnStatus.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("statusColumnValue"))));
            
            // Subjects are shortened by getReminderSubject before display and rendered through the
            // subjectColumnValue block.
            SimpleTableColumn columnSubject = new SimpleTableColumn("remSubject", "Subject", new ITableColumnEvaluator() {

                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
                	return CalendarDayList.this.getReminderSubject(((Reminder)objRow));
                }

                
          	}, true);
           
            columnSubject.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("subjectColumnValue"))));
   
            // No renderer source is set here, so the shortened text from getCommentDisplayId is
            // shown by the table's default renderer.
            SimpleTableColumn columnComment = new SimpleTableColumn("comment", "Description", new ITableColumnEvaluator() {

                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
          
                	return CalendarDayList.this.getCommentDisplayId(((Reminder)objRow).getDescription());
                }

                
          	}, true);
                                  
			columns.put(columnStatus.getColumnName(), columnStatus);
			columns.put(getTimeDateColumn().getColumnName(), getTimeDateColumn());		         
            columns.put(columnSubject.getColumnName(), columnSubject);           
            columns.put(columnComment.getColumnName(), columnComment);
            
        }
    }   
    
  public ITableColumn  getTimeDateColumn()
   {
	   SimpleTableColumn columnDate = new SimpleTableColumn("time", "Time", new ITableColumnEvaluator() {

           public Object getColumnValue(ITableColumn objColumn, Object objRow)
           {
        	   return CalendarDayList.this.getTimeDate(((Reminder)objRow));
                
           }          	
           
       }, true);
	   
	   	// Without a bound day the rows span dates, so Visit.dtComparator replaces the default
	   	// ordering of the formatted strings; with a day, the HH:mm values already sort by time.
	   	if(getDay() == null)
	   		columnDate.setColumnComparator(Visit.dtComparator);
	   	
	    return columnDate;

  }
 
  /**
   * Looks the reminder up again through the Visit's calendar by ID; any status other than
   * STATUS_ON shows as Off.
   */
  public String getStatusDisp(int remId) 
  { 
	  Reminder reminder = getVisit().getCalendar().getReminder(remId);
	  System.out.println("reminder status : "+ reminder.getStatus());	   	   
	  return reminder.getStatus() == Reminder.STATUS_ON?"On":"Off"; 
  }
    
  /**
   * A reminder without a date gives an empty string instead of reaching the formatter.
   */
  public String getTimeDate(Reminder reminder)
  {    	  
	  Date remDate = reminder.getDate(); 
	        
	  if(remDate != null)        
	        return getDateFormat().format(remDate);
      return "" ;
  }
    
  public DateFormat getDateFormat()
  {
	   
	   // A bound day shows only the time, such as 14:30; the full list also needs day, month and
	   // year, all in 24-hour form with the US locale.
	   if(getDay() != null)
		   dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
	   else
		   dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US); // 24 hours format
	   return dateFormat;
   }
    
  public String getCommentDisplayId(String comment)
  {
        if(comment != null)
        {
            // Over 40 characters, the first 36 are kept and ... appended, giving 39; 40 or fewer
            // pass unchanged, and null becomes empty.
            if(comment.length() > 40)
                return comment.substring(0, 36) + "...";
            else
                return comment;
        } else
        {
            return "";
        }
  }
  
  public String getReminderSubject( Reminder reminder )
    {    	  
       	String  subject = reminder.getSubject();
       	// Over 26 characters, the first 23 plus ... make exactly 26, so shortened subjects never
       	// exceed the limit; the subject must not be null.
       	if(subject.length() > 26)
       		return subject.substring(0, 23) + "...";       		
       	else
       		return subject;       		     	
    }
  
	/**
	 * Runs on every render, so the convertor always searches the list current for this request.
	 */
	public void pageBeginRender(PageEvent event)
    {
        System.out.println("CalendarDay List: pageBeginRender: >--->");
                
        if(getDay() != null)
            setCalendarDayList(getDay().getReminders());
        else
        	setCalendarDayList(getVisit().getReminders());
        System.out.println("CalendarDay List: pageBeginRender: <---<");
    }
        
	public void viewReminder(IRequestCycle cycle) 
	{
		Object[] parameters = cycle.getServiceParameters();
		
		// Nothing opens unless there is a parameter and checkPermission passes; the first
		// parameter is the reminder ID as an Integer.
		if ((parameters != null) && (parameters.length > 0) && checkPermission()) 
		{	
			int remId = ((Integer)parameters[0]).intValue();		
			Reminder reminder = getVisit().getCalendar().getReminder(remId);
			
			if (reminder != null)
			{							
				ReminderEditorPage reminderEditorPage = (ReminderEditorPage)cycle.getPage("ReminderEditorPage");	
				reminderEditorPage.setReminder(reminder);			
				
				// Shown as a full list no day is bound, so the day is derived from the reminder's
				// date through the Visit.
				CalendarDay calDay =   getDay(); // after opening the page from a day
				/* if reminder list is opened as part of cal. day list */
				if(calDay == null)
				{
					calDay = getVisit().getWebCalendarDay(reminder.getDate()	);
				}
				
				reminderEditorPage.setCalendarDay(calDay);
				reminderEditorPage.setMode(MODE_VIEW);		   
				reminderEditorPage.setTime(getTime(reminder));			
					       
				cycle.activate(reminderEditorPage);		
			} else {
				System.out.println("ReminderEditorPage()cannot be activated: calendarDay= " + reminder);
			}
		} else {
			System.out.println("ReminderEditorPage()cannot be activated: parameters= "+ parameters);
		}
	}
		
	public void formSubmit(IRequestCycle cycle)
	{
	}

    /**
     * Rules in order: no project or community but a user allows viewing; a project alone needs
     * VIEW_PROJECT_REMINDER; any community needs VIEW_COMMUNITY_REMINDER even when a project is
     * also set; no project, community or user denies.
     */
    public boolean checkPermission()
    {        
        Community c = getCommunity();
        Project p = getProject();
        User u = getUser();

        if(p == null & c == null & u != null)
        {
            return true;
        }
        if(c == null & p != null)
        {        
        	return getVisit().checkUserPermission(Permission.VIEW_PROJECT_REMINDER);
        }
        if(c != null) 
        {
        	return getVisit().checkUserPermission(Permission.VIEW_COMMUNITY_REMINDER);
        }
            
        return false;
    }

    public Visit getVisit()
    {
        return (Visit) getPage().getVisit();
    }   
       
    public User getUser()
    {
        return getVisit().getUser();
    }

    public Project getProject()
    {
        return getVisit().getProject();
    }

    public Community getCommunity()
    {
        return getVisit().getCommunity();
    }

    /**
     * With a day, getDisplayIdLong supplies the day label at index 0 and the reminder count at
     * index 1; otherwise the count is the size of the stored list.
     */
    public String getTitle()
    {    	
        CalendarDay day = getDay();
		String title = null;
			
        if(day != null)
        {
             String[] longDisp = day.getDisplayIdLong();

             title = "On "+ longDisp[0] +" you have " + longDisp[1] + " reminder(s)";
            
             return title;
        } else {

            title = "You have "+ getCalendarDayList().size() + " reminder(s)";           
            return title;
        }
    }

    /**
     * Same HH:mm pattern as the single-day date format, but in the default locale.
     */
    public String getTime(Reminder reminder)
    {
    	SimpleDateFormat formatter	= new SimpleDateFormat("HH:mm");
    	return formatter.format(reminder.getDate());
  
    }
    
  /**
   * Here the project is checked before the community, whereas checkPermission checks the community
   * first; with neither set, updating is allowed.
   */
  public boolean getHasPermissionUpdateReminder() 
  { 
	if(getVisit().getProject() != null) 
	{ 
		return getVisit().checkUserPermission(Permission.UPDATE_PROJECT_REMINDER);
	} 
	if(getVisit().getCommunity() != null) 
	{ 
		return getVisit().checkUserPermission(Permission.UPDATE_COMMUNITY_REMINDER);
	} 
	return true; 
  }
}
