package workspace.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Reminder;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.GregorianCalendar;
import org.apache.tapestry.AbstractComponent;
import org.apache.tapestry.IBeanProvider;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.form.IFormComponent;
import org.junit.Test;
import workspace.web.components.Calendar;
import workspace.web.components.CalendarDayList;
import workspace.web.components.LeftMenu;
import workspace.web.components.ReminderEditor;
import workspace.web.components.TaskEditor;
import workspace.web.components.TaskList;
import workspace.web.pages.CalendarDayListPage;
import workspace.web.pages.ReminderCreatorPage;
import workspace.web.pages.ReminderEditorPage;
import workspace.web.pages.TaskCreatorPage;
import workspace.web.pages.TaskEditorPage;

public class TaskCalendarPagesTest extends WebTestCase {

    private final java.util.Calendar now = java.util.Calendar.getInstance();

    /** The component on the page, with the test's delegate and the form fields its template declares. */
    private Object component(Class type, IPage page, String... fieldIds) throws Exception {
        AbstractComponent c = (AbstractComponent) component(type, page);
        Field beans = AbstractComponent.class.getDeclaredField("_beans");
        beans.setAccessible(true);
        beans.set(c, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IBeanProvider.class},
            (proxy, method, args) -> delegate));
        for (String id : fieldIds) {
            c.addComponent((IComponent) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IFormComponent.class},
                (proxy, method, args) -> method.getName().equals("getId") || method.getName().equals("getName") ? id : null));
        }
        return c;
    }

    /** The request cycle of a link carrying these service parameters. */
    private IRequestCycle link(Object... parameters) {
        return (IRequestCycle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IRequestCycle.class},
            (proxy, method, args) -> method.getName().equals("getServiceParameters") ? parameters : method.invoke(cycle, args));
    }

    private void render(IPage page) {
        ((org.apache.tapestry.event.PageBeginRenderListener) page).pageBeginRender(new PageEvent(page, cycle));
    }

    private Date day(int dayOfMonth, int hour, int minute) {
        return new GregorianCalendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH), dayOfMonth, hour, minute).getTime();
    }

    private Project project(User owner) throws Exception {
        Project project = weprom.createProject(owner);
        project.setName("Book");
        project.save();
        return project;
    }

    /** A project of the user's, entered as its workspace page does. */
    private Project enterProject(String nick) throws Exception {
        Project project = project(createUser(nick));
        logIn(nick);
        visit.setProject(project);
        return project;
    }

    private TaskEditor taskEditor(IPage page) throws Exception {
        TaskEditor editor = (TaskEditor) component(TaskEditor.class, page, "inputStartDate", "inputEndDate");
        editor.setTask((Task) page.getProperty("task"));
        editor.setMode(((Integer) page.getProperty("mode")).intValue());
        return editor;
    }

    private ReminderEditor reminderEditor(IPage page) throws Exception {
        ReminderEditor editor = (ReminderEditor) component(ReminderEditor.class, page, "inputDate", "inputTime");
        for (String property : new String[] {"reminder", "mode", "time", "calendarDay"}) set(editor, property, page.getProperty(property));
        return editor;
    }

    /** A task made through the creator page and its editor, as the "New task" link leads. */
    private Task createTask(String subject, Date start, Date end) throws Exception {
        TaskCreatorPage page = (TaskCreatorPage) page("TaskCreatorPage");
        page.setTask(null);
        page.setMode(0);
        render(page);
        TaskEditor editor = taskEditor(page);
        Task task = editor.getTask();
        task.setSubject(subject);
        task.setStartDate(start);
        task.setEndDate(end);
        task.setStatus(Task.TASK_STATUS_INPROCESS);
        task.setPriority(Task.TASK_PRIORITY_HIGH);
        task.setCompleted(20);
        editor.manageTask(cycle);
        if (!delegate.getHasErrors()) assertEquals("Your task has been created!", editor.getResultString());
        return task;
    }

    /** The task list's link to a task opens it in the editor page, in view mode. */
    private TaskEditor viewTask(Task task) throws Exception {
        TaskList list = (TaskList) component(TaskList.class, page("TaskListPage"));
        list.viewTask(link(Integer.valueOf(task.getID()), Integer.valueOf(task.getProject().getID())));
        assertSame(page("TaskEditorPage"), active);
        assertEquals(TaskEditor.MODE_VIEW, ((TaskEditorPage) active).getMode());
        return taskEditor((IPage) active);
    }

    @Test
    public void createsAndListsTasksInAProject() throws Exception {
        Project project = enterProject("ann");
        createTask("Write chapter", day(2, 0, 0), day(5, 0, 0));
        createTask("Review", day(3, 0, 0), day(4, 0, 0));
        TaskList list = (TaskList) component(TaskList.class, page("TaskListPage"));
        list.pageBeginRender(null);
        assertEquals(2, list.getTaskList().size());
        Task first = (Task) list.getTaskList().get(0);
        assertEquals("Write chapter", first.getSubject());
        assertEquals("High", list.getPriorityDisplay(first));
        assertEquals("In process", list.getStatusDisplay(first));
        assertEquals(20, project.getTask(first.getID()).getCompleted());
    }

    @Test
    public void editsAndDeletesATask() throws Exception {
        Project project = enterProject("ann");
        Task task = createTask("Write chapter", day(2, 0, 0), day(5, 0, 0));
        TaskEditor editor = viewTask(task);
        editor.updateTask(cycle);
        editor.getTask().setSubject("Write chapter one");
        editor.getTask().setCompleted(50);
        editor.manageTask(cycle);
        assertEquals("Your task has been updated!", editor.getResultString());
        newRequest();
        assertEquals("Write chapter one", project.getTask(task.getID()).getSubject());

        editor = viewTask(task);
        assertFalse(editor.getTaskToolbarButtonDeleteDsbl());
        editor.deleteTask(cycle);
        editor.manageTask(cycle);
        assertEquals("Your task has been deleted!", editor.getResultString());
        assertEquals(0, count("SELECT COUNT(*) FROM tasks"));
    }

    @Test
    public void assigningATaskSendsTheMemberAMessage() throws Exception {
        Project project = enterProject("ann");
        User bob = createUser("bob");
        weprom.getAccessRights().grantUserRole(bob, weprom.getAccessRights().getRole("ProjectParticipant"), project);
        Task task = createTask("Write chapter", day(2, 0, 0), day(5, 0, 0));
        TaskEditor editor = viewTask(task);
        editor.updateTask(cycle);
        UserSelectionModel users = editor.getUserModel();
        for (int i = 1; i < users.getOptionCount(); i++) {
            if (users.getLabel(i).equals("bob")) editor.getTask().setProcessor((User) users.translateValue(users.getValue(i)));
        }
        String toBob = "SELECT COUNT(*) FROM messages WHERE subject='Task assignment: Write chapter' AND inbox AND receiver_id=" + bob.getID();
        assertEquals(0, count(toBob));
        editor.manageTask(cycle);
        assertEquals("Your task has been updated!", editor.getResultString());
        assertEquals(1, count(toBob));
        assertEquals(bob, project.getTask(task.getID()).getProcessor());
    }

    @Test
    public void taskEditorWantsStartAndEndDates() throws Exception {
        enterProject("ann");
        createTask("No start", null, day(5, 0, 0));
        assertEquals("Start Date is required.", delegate.getFirstError().toString());
        delegate.clear();
        createTask("No end", day(2, 0, 0), null);
        assertEquals("End Date is required.", delegate.getFirstError().toString());
        delegate.clear();
        createTask("Backwards", day(5, 0, 0), day(2, 0, 0));
        assertEquals("End Date must be after Start Date.", delegate.getFirstError().toString());
        assertEquals(0, count("SELECT COUNT(*) FROM tasks"));
    }

    /** A reminder made through the creator page that the menu's "New reminder" opens. */
    private ReminderEditor createReminder(String subject, Date date, String time) throws Exception {
        ((LeftMenu) component(LeftMenu.class, page("CalendarPage"))).createReminder(cycle);
        ReminderCreatorPage page = (ReminderCreatorPage) active;
        page.setReminder(null);
        render(page);
        ReminderEditor editor = reminderEditor(page);
        editor.getReminder().setSubject(subject);
        editor.getReminder().setDate(date);
        editor.setTime(time);
        editor.manageReminder(cycle);
        return editor;
    }

    @Test
    public void createsEditsAndDeletesAReminder() throws Exception {
        createUser("ann");
        logIn("ann");
        assertEquals("Your reminder has been created!", createReminder("Dentist", day(15, 0, 0), "09:30").getResultString());
        assertEquals("Your reminder has been created!", createReminder("Lunch", day(16, 0, 0), "12:00").getResultString());
        CalendarDayListPage dayPage = (CalendarDayListPage) page("CalendarDayListPage");
        assertEquals("16", dayPage.getDay().getDisplayId());

        CalendarDayList list = (CalendarDayList) component(CalendarDayList.class, dayPage);
        Reminder dentist = (Reminder) visit.getReminders().get(0);
        list.viewReminder(link(Integer.valueOf(dentist.getID())));
        ReminderEditorPage editorPage = (ReminderEditorPage) active;
        assertEquals("09:30", editorPage.getTime());
        ReminderEditor editor = reminderEditor(editorPage);
        editor.updateReminder(cycle);
        editor.getReminder().setSubject("Dentist moved");
        editor.setTime("10:45");
        editor.manageReminder(cycle);
        assertEquals("Your reminder has been updated!", editor.getResultString());
        newRequest();
        Reminder read = visit.getCalendar().getReminder(dentist.getID());
        assertEquals("Dentist moved", read.getSubject());
        assertEquals(day(15, 10, 45), read.getDate());

        list.viewReminder(link(Integer.valueOf(dentist.getID())));
        editor = reminderEditor((IPage) active);
        editor.deleteReminder(cycle);
        editor.manageReminder(cycle);
        assertEquals("Your reminder has been deleted!", editor.getResultString());
        assertEquals(1, visit.getReminders().size());
    }

    @Test
    public void reminderEditorRefusesAMalformedTime() throws Exception {
        createUser("ann");
        logIn("ann");
        for (String time : new String[] {"25:99", "9:30", "ab:cd"}) {
            delegate.clear();
            ReminderEditor editor = createReminder("Dentist", day(15, 0, 0), time);
            assertEquals("You should specify the time of the reminder in format hh:mm of 24-hour day!",
                delegate.getFirstError().toString());
            assertEquals(ReminderEditor.MODE_CREATE, editor.getMode());
        }
        assertEquals(0, count("SELECT COUNT(*) FROM reminders"));
    }

    /** The month form's submit: the selections give back the models' own option strings, as a browser's does. */
    private void submit(Calendar calendar, int deltaMonth) {
        int month = 0;
        while (!Calendar.MONTH_MODEL_ARR[month].equals(calendar.getMonth())) month++;
        calendar.setMonth((String) Calendar.MONTH_MODEL.translateValue(String.valueOf(month)));
        calendar.setYear((String) Calendar.YEAR_MODEL.translateValue(String.valueOf(Integer.parseInt(calendar.getYear()) - 2000)));
        calendar.setDeltaMonth(deltaMonth);
        calendar.formSubmit(cycle);
    }

    @Test
    public void monthViewMovesBetweenMonthsAndOpensADay() throws Exception {
        createUser("ann");
        logIn("ann");
        createReminder("Dentist", day(15, 0, 0), "09:30");
        Calendar calendar = (Calendar) component(Calendar.class, page("CalendarPage"));
        calendar.pageBeginRender(new PageEvent(page("CalendarPage"), cycle));
        int month = now.get(java.util.Calendar.MONTH);
        assertEquals(Calendar.MONTH_MODEL_ARR[month], calendar.getMonth());

        submit(calendar, 1);
        assertEquals(Calendar.MONTH_MODEL_ARR[(month + 1) % 12], calendar.getMonth());
        submit(calendar, -1);
        assertEquals(Calendar.MONTH_MODEL_ARR[month], calendar.getMonth());
        assertEquals(String.valueOf(now.get(java.util.Calendar.YEAR)), calendar.getYear());

        CalendarDay[][] grid = calendar.getReminderList();
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < grid[0].length; j++) {
                if (grid[i][j].getDisplayId().equals("15")) calendar.viewCalendarDay(link(Integer.valueOf(i), Integer.valueOf(j)));
            }
        }
        CalendarDayListPage dayPage = (CalendarDayListPage) active;
        render(dayPage);
        CalendarDayList list = (CalendarDayList) component(CalendarDayList.class, dayPage);
        set(list, "day", dayPage.getDay());
        list.pageBeginRender(null);
        assertTrue(list.getTitle().endsWith("you have 1 reminder(s)"));
        assertEquals("Dentist", ((Reminder) list.getCalendarDayList().get(0)).getSubject());
    }

    @Test
    public void calendarMonthPlacesAReminderOnItsDay() throws Exception {
        User ann = createUser("ann");
        Reminder late = ann.getUserWorkspace().getCalendar().createReminder();
        late.setSubject("Late");
        late.setDate(new GregorianCalendar(2026, 0, 31, 23, 30).getTime());
        late.save();
        CalendarMonth month = new CalendarMonth(ann.getUserWorkspace(), 2026, 0, 1);
        assertEquals(1, month.getDay(new GregorianCalendar(2026, 0, 31).getTime()).getReminders().size());
        assertEquals(0, month.getDay(new GregorianCalendar(2026, 0, 30).getTime()).getReminders().size());
        assertNull(month.getDay(new GregorianCalendar(2026, 1, 1).getTime()));
        assertEquals("", month.getDay(new GregorianCalendar(2025, 11, 28).getTime()).getDisplayId());
    }

    @Test
    public void reminderPermissionsFollowTheWorkspace() throws Exception {
        User ann = createUser("ann");
        User bob = createUser("bob");
        createUser("carl");
        logIn("bob");
        ReminderEditor editor = (ReminderEditor) component(ReminderEditor.class, page("ReminderEditorPage"));
        CalendarDayList list = (CalendarDayList) component(CalendarDayList.class, page("CalendarDayListPage"));
        assertTrue(editor.checkPermission("project.reminder.update", "community.reminder.update"));

        Project project = project(ann);
        weprom.getAccessRights().grantUserRole(bob, weprom.getAccessRights().getRole("ProjectParticipant"), project);
        logIn("bob");
        visit.setProject(project);
        assertTrue(list.checkPermission());
        assertFalse(editor.checkPermission("project.reminder.update", "community.reminder.update"));
        assertFalse(((Calendar) component(Calendar.class, page("CalendarPage"))).getHasPermissionCreateReminder());

        logIn("ann");
        visit.setProject(project);
        assertTrue(editor.checkPermission("project.reminder.delete", "community.reminder.delete"));

        logIn("carl");
        visit.setProject(project);
        assertFalse(list.checkPermission());
    }
}
