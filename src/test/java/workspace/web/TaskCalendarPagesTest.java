/*
 * Tests tasks, reminders and the month calendar through their pages and components, using the base
 * class's cached pages, recorded activations and proxy form fields. The helpers follow the
 * program's navigation: enterProject saves a project and selects it in the Visit; the create
 * helpers reset a cached page, render it, bind an editor and submit; the view helpers call a
 * list's DirectLink listener and bind an editor to the page it activates. Most dates fall in the
 * current month and year. The CalendarMonth test uses fixed dates and switches the default locale
 * for part of its run.
 */
package workspace.web;

import static org.junit.Assert.*;

import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Reminder;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.function.IntFunction;
import org.apache.tapestry.IPage;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.junit.Test;
import workspace.web.components.*;
import workspace.web.pages.CalendarDayListPage;
import workspace.web.pages.TaskCreatorPage;

public class TaskCalendarPagesTest extends WebTestCase {

    /**
     * Read when the test instance is made; both fields feed day(), so every helper date lies in
     * the current month.
     */
    private final int year = new GregorianCalendar().get(GregorianCalendar.YEAR);
    /**
     * Zero-based, as GregorianCalendar counts months: January is 0.
     */
    private final int month = new GregorianCalendar().get(GregorianCalendar.MONTH);

    /** The component on the page, with the test's delegate and its template's date fields. */
    private Object part(Class type, IPage page) {
        // The union of the date fields the task and reminder templates declare, so one helper
        // serves every component here.
        return component(type, page, "inputStartDate", "inputEndDate", "inputDate", "inputTime");
    }

    private IPage render(Object page) {
        ((PageBeginRenderListener) page).pageBeginRender(new PageEvent((IPage) page, cycle));
        return (IPage) page;
    }

    private Date day(int dayOfMonth) {
        // Midnight local time on that day of the current month.
        return new GregorianCalendar(year, month, dayOfMonth).getTime();
    }

    /** A new user's project, entered as its workspace page does. */
    private Project enterProject(String nick) throws Exception {
        // The project is made and saved through the API rather than the creator page, owned by a
        // freshly created user.
        Project project = weprom.createProject(createUser(nick));
        project.setName("Book");
        project.save();
        logIn(nick);
        // Selecting the project in the Visit does what entering it from the workspace page would.
        visit.setProject(project);
        return project;
    }

    /** The editor, bound as the page's template binds it. */
    private Object editor(Class type, IPage page) throws Exception {
        Object editor = part(type, page);
        // Task editors take task and mode; any other type is bound as a reminder editor with
        // reminder, mode, time and calendarDay, read from the page, so the page must already be
        // rendered.
        for (String property : type == TaskEditor.class ? new String[] {"task", "mode"} : new String[] {"reminder", "mode", "time", "calendarDay"}) {
            set(editor, property, page.getProperty(property));
        }
        return editor;
    }

    /** Through the page of the "New task" link. */
    private Task createTask(String subject, Date start, Date end) throws Exception {
        TaskCreatorPage page = (TaskCreatorPage) page("TaskCreatorPage");
        // The cached page may still hold a previous task; clearing it lets rendering create a new
        // one in mode 0.
        page.setTask(null);
        page.setMode(0);
        TaskEditor editor = (TaskEditor) editor(TaskEditor.class, render(page));
        Task task = editor.getTask();
        task.setSubject(subject);
        task.setStartDate(start);
        task.setEndDate(end);
        task.setPriority(Task.TASK_PRIORITY_HIGH);
        task.setCompleted(20);
        // A refused task records its errors in the delegate and is not stored.
        editor.manageTask(cycle);
        return task;
    }

    private TaskEditor viewTask(Task task) throws Exception {
        ((TaskList) part(TaskList.class, page("TaskListPage"))).viewTask(link(task.getID(), task.getProject().getID()));
        return (TaskEditor) editor(TaskEditor.class, (IPage) active);
    }

    @Test
    public void createsListsEditsAssignsAndDeletesTasks() throws Exception {
        Project project = enterProject("ann");
        User bob = createUser("bob");
        // As a participant, bob appears among the users a task can be assigned to.
        weprom.getAccessRights().grantUserRole(bob, weprom.getAccessRights().getRole("ProjectParticipant"), project);
        Task task = createTask("Write chapter", day(2), day(5));
        createTask("Review", day(3), day(4));
        TaskList list = (TaskList) part(TaskList.class, page("TaskListPage"));
        // Rendering with a null event loads the project's tasks.
        list.pageBeginRender(null);
        assertEquals(2, list.getTaskList().size());

        TaskEditor editor = viewTask(task);
        // updateTask switches the editor to update before the edits, as the page's update button
        // does.
        editor.updateTask(cycle);
        editor.getTask().setSubject("Write chapter one");
        UserSelectionModel users = editor.getUserModel();
        // The options are scanned from index 1, and the one labelled bob becomes the processor.
        for (int i = 1; i < users.getOptionCount(); i++) if (users.getLabel(i).equals("bob")) editor.getTask().setProcessor((User) users.getOption(i));
        editor.manageTask(cycle);
        newRequest();
        assertEquals("Write chapter one", project.getTask(task.getID()).getSubject());
        assertEquals(bob, project.getTask(task.getID()).getProcessor());
        // Assigning the task puts exactly one task-assignment message in an inbox.
        assertEquals(1, count("SELECT COUNT(*) FROM messages WHERE inbox AND type=" + Message.MESSAGE_TYPE_TASK_ASSIGNMENT));

        editor = viewTask(task);
        // deleteTask sets the mode and manageTask carries out the deletion.
        editor.deleteTask(cycle);
        editor.manageTask(cycle);
        assertEquals("Your task has been deleted!", editor.getResultString());
        // Only the review task is left.
        assertEquals(1, count("SELECT COUNT(*) FROM tasks"));
    }

    @Test
    public void taskEditorWantsStartAndEndDates() throws Exception {
        enterProject("ann");
        // Each missing date is refused on its own; neither task reaches the table.
        createTask("No start", null, day(5));
        assertEquals("Start Date is required.", delegate.getFirstError().toString());
        delegate.clear();
        createTask("No end", day(2), null);
        assertEquals("End Date is required.", delegate.getFirstError().toString());
        assertEquals(0, count("SELECT COUNT(*) FROM tasks"));
    }

    /** Through the page of the "New reminder" link. */
    private ReminderEditor createReminder(String subject, Date date, String time) throws Exception {
        ((LeftMenu) part(LeftMenu.class, page("CalendarPage"))).createReminder(cycle);
        set(active, "reminder", null);
        ReminderEditor editor = (ReminderEditor) editor(ReminderEditor.class, render(active));
        editor.getReminder().setSubject(subject);
        editor.getReminder().setDate(date);
        // The time travels as an hh:mm string apart from the date, which carries only the day.
        editor.setTime(time);
        editor.manageReminder(cycle);
        return editor;
    }

    private ReminderEditor viewReminder(Reminder reminder) throws Exception {
        ((CalendarDayList) part(CalendarDayList.class, page("CalendarDayListPage"))).viewReminder(link(reminder.getID()));
        return (ReminderEditor) editor(ReminderEditor.class, (IPage) active);
    }

    /** Month and year as the component itself last set them: equal strings, not the models' own. */
    private void submit(Calendar calendar, int deltaMonth) {
        // The delta is relative to the month the component currently shows; formSubmit applies it.
        calendar.setDeltaMonth(deltaMonth);
        calendar.formSubmit(cycle);
    }

    @Test
    public void showsMonthsAndDaysAndCreatesEditsAndDeletesReminders() throws Exception {
        createUser("ann");
        logIn("ann");
        createReminder("Dentist", day(15), "09:30");
        assertEquals("Your reminder has been created!", createReminder("Lunch", day(16), "12:00").getResultString());
        Calendar calendar = (Calendar) part(Calendar.class, page("CalendarPage"));
        calendar.pageBeginRender(new PageEvent(page("CalendarPage"), cycle));
        // A step forward, then back: the month names come from MONTH_MODEL_ARR, so (month + 1) %
        // 12 turns December, 11, into January, 0.
        submit(calendar, 1);
        assertEquals(Calendar.MONTH_MODEL_ARR[(month + 1) % 12], calendar.getMonth());
        submit(calendar, -1);
        // Stepping back restores both the current month and the current year.
        assertEquals(Calendar.MONTH_MODEL_ARR[month] + " " + year, calendar.getMonth() + " " + calendar.getYear());
        CalendarDay[][] grid = calendar.getReminderList();
        // Seven rows and as many columns as the first row has; the cell showing 15 is opened by
        // passing its row and column as the link's parameters.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < grid[0].length; j++) if (grid[i][j].getDisplayId().equals("15")) calendar.viewCalendarDay(link(i, j));
        }
        CalendarDayList list = (CalendarDayList) part(CalendarDayList.class, render(active));
        set(list, "day", ((CalendarDayListPage) active).getDay());
        list.pageBeginRender(null);
        // Only the dentist reminder falls on the 15th; lunch is on the 16th.
        assertTrue(list.getTitle().endsWith("you have 1 reminder(s)"));

        Reminder dentist = (Reminder) list.getCalendarDayList().get(0);
        ReminderEditor editor = viewReminder(dentist);
        // The editor splits the stored date back into an hh:mm time.
        assertEquals("09:30", editor.getTime());
        editor.updateReminder(cycle);
        editor.getReminder().setSubject("Dentist moved");
        editor.setTime("10:45");
        editor.manageReminder(cycle);
        newRequest();
        // The new time is merged into the stored date, keeping the day: the 15th at 10:45.
        assertEquals("15 10:45", new SimpleDateFormat("d HH:mm").format(visit.getCalendar().getReminder(dentist.getID()).getDate()));

        // Index 1 is the second of the two reminders, leaving one after the delete.
        editor = viewReminder((Reminder) visit.getReminders().get(1));
        editor.deleteReminder(cycle);
        editor.manageReminder(cycle);
        assertEquals("Your reminder has been deleted!", editor.getResultString());
        assertEquals(1, visit.getReminders().size());
    }

    @Test
    public void reminderEditorRefusesAMalformedTimeAndSavesAnEmptyOne() throws Exception {
        createUser("ann");
        logIn("ann");
        // An hour of 24 and a minute of 60 are refused; the editor stays in create mode and stores
        // nothing.
        assertEquals(ReminderEditor.MODE_CREATE, createReminder("Dentist", day(15), "24:60").getMode());
        assertEquals("You should specify the time of the reminder in format hh:mm of 24-hour day!", delegate.getFirstError().toString());
        assertEquals(0, count("SELECT COUNT(*) FROM reminders"));

        delegate.clear();
        // A null time is accepted, and the saved date stays at midnight, equal to day(15).
        assertEquals("Your reminder has been created!", createReminder("Dentist", day(15), null).getResultString());
        newRequest();
        assertEquals(day(15), ((Reminder) visit.getReminders().get(0)).getDate());
    }

    @Test
    public void calendarMonthPlacesAReminderOnItsDay() throws Exception {
        User ann = createUser("ann");
        Reminder late = ann.getUserWorkspace().getCalendar().createReminder();
        late.setSubject("Late");
        // One minute before midnight still counts as the 31st, not the next day.
        late.setDate(new GregorianCalendar(2026, 0, 31, 23, 59).getTime());
        late.save();
        CalendarMonth january = new CalendarMonth(ann.getUserWorkspace(), 2026, 0, 1);
        // GregorianCalendar is lenient here: day 32 becomes 1 February and day -3 becomes 28
        // December of the year before.
        IntFunction<CalendarDay> day = d -> january.getDay(new GregorianCalendar(2026, 0, d).getTime());
        assertEquals(1, day.apply(31).getReminders().size());
        assertEquals(0, day.apply(30).getReminders().size());
        // 1 February lies outside January's grid, so getDay answers null.
        assertNull(day.apply(32));
        // 28 December is a cell of January's grid, but it shows no number.
        assertEquals("", day.apply(-3).getDisplayId());

        Reminder last = ann.getUserWorkspace().getCalendar().createReminder();
        last.setSubject("Last");
        last.setDate(new GregorianCalendar(2026, 4, 31, 10, 0).getTime());
        last.save();
        Locale locale = Locale.getDefault();
        // The UK locale starts its week on Monday, and the default is restored in finally so other
        // tests keep their own locale.
        Locale.setDefault(Locale.UK);
        try {
            CalendarMonth may = new CalendarMonth(ann.getUserWorkspace(), 2026, 4, 1);
            // 26 April 2026 is a Sunday, so May's grid still begins on a Sunday under the UK
            // locale.
            assertEquals(new GregorianCalendar(2026, 3, 26).getTime(), may.getCalendarDayList()[0][0].getDate());
            // The reminder on 31 May, the month's last day, is found on that day.
            assertEquals(1, may.getDay(new GregorianCalendar(2026, 4, 31).getTime()).getReminders().size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void reminderPermissionsFollowTheWorkspace() throws Exception {
        User bob = createUser("bob");
        createUser("carl");
        logIn("bob");
        // Both components are built while bob is logged in, and their checks below follow
        // whichever user the shared Visit holds at the time of the call.
        ReminderEditor editor = (ReminderEditor) part(ReminderEditor.class, page("ReminderEditorPage"));
        CalendarDayList list = (CalendarDayList) part(CalendarDayList.class, page("CalendarDayListPage"));
        // With no project selected, bob may update reminders in his own workspace.
        assertTrue(editor.checkPermission("project.reminder.update", null));
        // enterProject logs ann in and selects her project; as owner she may delete its reminders.
        Project project = enterProject("ann");
        assertTrue(editor.checkPermission("project.reminder.delete", null));
        weprom.getAccessRights().grantUserRole(bob, weprom.getAccessRights().getRole("ProjectParticipant"), project);
        logIn("bob");
        visit.setProject(project);
        // As a participant, bob may see the project's calendar days but may not update its
        // reminders.
        assertTrue(list.checkPermission());
        assertFalse(editor.checkPermission("project.reminder.update", null));
        logIn("carl");
        visit.setProject(project);
        // carl holds no role in the project, so even the list is refused.
        assertFalse(list.checkPermission());
    }
}
