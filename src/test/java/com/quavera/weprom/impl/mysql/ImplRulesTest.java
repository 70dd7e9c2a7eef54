/*
 * Checks, against the database, how the weprom API behaves for several kinds of object: user
 * lookups, role-based permissions, projects and communities, invitation and task-assignment
 * replies, items owned by a workspace, file trees, and the request filter's cleanup after a
 * failure. Each test builds its own data with createUser and the local helpers. Between writing
 * and reading back it calls newRequest, so the assertions check what a later request sees rather
 * than the objects that did the writing. Permission checks all go through may, which resolves a
 * permission name and asks AccessRights.
 */
package com.quavera.weprom.impl.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quavera.weprom.api.AccessRights;
import com.quavera.weprom.api.Calendar;
import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Contact;
import com.quavera.weprom.api.File;
import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Reminder;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.WEPROMException;
import com.quavera.weprom.util.WepromRequestCycleUtil;
import com.quavera.weprom.util.WepromRequestFilter;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import org.apache.tapestry.engine.state.ApplicationStateManager;
import org.apache.tapestry.web.WebRequest;
import org.junit.Test;

public class ImplRulesTest extends DatabaseTestCase {

    /**
     * Sets the name before save so the stored project carries it. The tests then use the returned
     * object's ID to find it again.
     */
    private Project createProject(User owner, String name) throws Exception {
        Project project = weprom.createProject(owner);
        project.setName(name);
        project.save();
        return project;
    }

    /**
     * The workspace parameter is an Object cast to Workspace, so callers can pass a project, a
     * community or a user workspace alike. An unknown permission name resolves to null, and the
     * unknown-name check in permissionsFollowRoles shows this then answers false.
     */
    private boolean may(User user, Object workspace, String permission) {
        AccessRights ar = weprom.getAccessRights();
        return ar.checkPermission(user, (com.quavera.weprom.api.Workspace) workspace, ar.getPermission(permission));
    }

    @Test
    public void usersRoundTripAndLookups() throws Exception {
        User ann = createUser("ann");
        ann.setPhone("555");
        ann.update();
        newRequest();
        // Read back after newRequest, so phone and password come from storage and not from the
        // object that wrote them.
        User read = weprom.getUser("ann");
        assertEquals(ann.getID(), read.getID());
        assertEquals("555", read.getPhone());
        // The password createUser set matches the nick here, and any other string is refused.
        assertTrue(read.checkPassword("ann"));
        assertFalse(read.checkPassword("wrong"));
        // Looking up by ID after looking up by nick yields the very same instance within one
        // request, not just an equal one.
        assertSame(read, weprom.getUser(ann.getID()));
        // An unknown nick and an unknown ID both give null rather than throwing.
        assertNull(weprom.getUser("nobody"));
        assertNull(weprom.getUser(999));
        // Creating a second user with a taken nick must throw WEPROMException.
        try {
            createUser("ann");
            fail("a taken nick is refused");
        } catch (WEPROMException expected) {
        }
    }

    @Test
    public void permissionsFollowRoles() throws Exception {
        User owner = createUser("owner");
        User member = createUser("member");
        Project project = createProject(owner, "P");
        // The creator gets update and view rights on the project without any explicit grant.
        assertTrue(may(owner, project, Permission.UPDATE_PROJECT));
        assertTrue(may(owner, project, Permission.VIEW_PROJECT));
        // A user with no role in the project can't view it until a role is granted.
        assertFalse(may(member, project, Permission.VIEW_PROJECT));
        weprom.getAccessRights().grantUserRole(member, weprom.getAccessRights().getRole("ProjectParticipant"), project);
        assertTrue(may(member, project, Permission.VIEW_PROJECT));
        assertFalse(may(member, project, Permission.UPDATE_PROJECT));
        // Without the rights to create tasks, createTask returns null rather than throwing.
        assertNull(project.createTask(member));
        // Creating projects is allowed in one's own user workspace only, not in another user's.
        assertTrue(may(member, member.getUserWorkspace(), Permission.CREATE_PROJECT));
        assertFalse(may(member, owner.getUserWorkspace(), Permission.CREATE_PROJECT));
        assertNull(weprom.getAccessRights().getPermission("no.such.permission"));
        assertFalse(may(owner, project, "no.such.permission"));
        assertNull(weprom.getAccessRights().getRole("NoSuchRole"));
    }

    @Test
    public void projectsAndCommunitiesUpdateAndDelete() throws Exception {
        User owner = createUser("owner");
        Project project = createProject(owner, "P");
        project.setDescription("d");
        project.setStartDate(new Date());
        project.update();
        Community community = weprom.createCommunity(owner);
        community.setName("C");
        community.save();
        newRequest();
        // Read back after newRequest to check that the description update was stored.
        assertEquals("d", weprom.getProject(project.getID()).getDescription());
        assertEquals(1, owner.getProjects().size());
        assertEquals(1, owner.getCommunities().size());
        // A community's ID is not returned as a project, so getProject only finds projects.
        assertNull(weprom.getProject(community.getID()));
        weprom.getProject(project.getID()).delete();
        newRequest();
        assertNull(weprom.getProject(project.getID()));
        // Deleting the project empties both the global and the owner's project lists but leaves
        // the community in place.
        assertEquals(0, weprom.getProjects().size());
        assertEquals(0, owner.getProjects().size());
        assertEquals(1, weprom.getCommunities().size());
    }

    @Test
    public void invitationsAcceptedMakeMembersAndDeclinedDoNot() throws Exception {
        User owner = createUser("owner");
        User guest = createUser("guest");
        Project project = createProject(owner, "P");
        Community community = weprom.createCommunity(owner);
        community.setName("C");
        community.save();
        project.inviteUser(guest);
        community.inviteUser(guest);
        newRequest();
        // Each invitation lands as one unread message in the guest's inbox.
        List inbox = guest.getUserWorkspace().getInboxMessages();
        assertEquals(2, inbox.size());
        assertEquals(2, guest.getUserWorkspace().getUnreadMessageCount());
        // The inbox lists the later invitation first, so the community invitation (sent second) is
        // at index 0.
        Message communityInvitation = (Message) inbox.get(0);
        Message projectInvitation = (Message) inbox.get(1);
        assertEquals(Message.MESSAGE_TYPE_PROJECT_INVITATION, projectInvitation.getType());
        projectInvitation.accept();
        // Answering both invitations in one request covers both branches: the accepted one grants
        // membership and the declined one grants none.
        communityInvitation.decline();
        newRequest();
        assertTrue(may(guest, weprom.getProject(project.getID()), Permission.VIEW_PROJECT));
        assertFalse(may(guest, weprom.getCommunity(community.getID()), Permission.VIEW_COMMUNITY));
        // A declined invitation is still marked as replied.
        assertTrue(guest.getUserWorkspace().getMessage(communityInvitation.getID()).isReplied());
        List reports = owner.getUserWorkspace().getInboxMessages();
        // The owner gets one report per answer, newest first, and each subject is prefixed with
        // the outcome.
        assertEquals(2, reports.size());
        assertTrue(((Message) reports.get(0)).getSubject().startsWith("[Declined] Community Invitation"));
        assertTrue(((Message) reports.get(1)).getSubject().startsWith("[Accepted] Project Invitation"));
    }

    @Test
    public void taskAssignmentIsAcceptedOrDeclinedByTheProcessor() throws Exception {
        User owner = createUser("owner");
        User worker = createUser("worker");
        Project project = createProject(owner, "P");
        Task task = project.createTask(owner);
        task.setSubject("T");
        task.save();
        // Naming a processor sends an assignment message to the worker, but the task counts as
        // assigned only after the worker accepts.
        task.setProcessor(worker);
        task.update();
        newRequest();
        Message assignment = (Message) worker.getUserWorkspace().getInboxMessages().get(0);
        assertEquals(Message.MESSAGE_TYPE_TASK_ASSIGNMENT, assignment.getType());
        assertFalse(weprom.getProject(project.getID()).getTask(task.getID()).isAssigned());
        assignment.accept();
        newRequest();
        Task accepted = weprom.getProject(project.getID()).getTask(task.getID());
        assertTrue(accepted.isAssigned());
        // Once accepted, the task appears in the worker's own task list.
        assertEquals(1, worker.getUserWorkspace().getTasks().size());
        // Reassigning to the owner sends the owner a new assignment, which is declined next.
        accepted.setProcessor(owner);
        accepted.update();
        newRequest();
        ((Message) owner.getUserWorkspace().getInboxMessages().get(0)).decline();
        newRequest();
        Task declined = weprom.getProject(project.getID()).getTask(task.getID());
        // A declined assignment clears the processor back to null and leaves the task unassigned.
        assertNull(declined.getProcessor());
        assertFalse(declined.isAssigned());
        declined.delete();
        assertEquals(0, weprom.getProject(project.getID()).getTasks().size());
    }

    @Test
    public void remindersContactsAndMessagesBelongToTheirWorkspace() throws Exception {
        User ann = createUser("ann");
        User bob = createUser("bob");
        Calendar calendar = ann.getUserWorkspace().getCalendar();
        Reminder early = calendar.createReminder();
        early.setSubject("early");
        // The two dates are far apart, so the range query that follows can put one inside the
        // range and the other outside it.
        early.setDate(new Date(1000000000000L));
        early.save();
        Reminder late = calendar.createReminder();
        late.setSubject("late");
        late.setDate(new Date(2000000000000L));
        late.save();
        late.setDescription("changed");
        late.update();
        // With a null start and an end in between, only early (1000000000000) falls before the
        // bound (1500000000000); late (2000000000000) lies after it, so the count is 1.
        assertEquals(1, calendar.getReminders(null, new Date(1500000000000L)).size());
        assertEquals("changed", calendar.getReminder(late.getID()).getDescription());
        // A reminder ID from one user's calendar is not found through another user's calendar.
        assertNull(bob.getUserWorkspace().getCalendar().getReminder(late.getID()));
        early.delete();
        assertEquals(1, calendar.getReminders().size());

        Contact contact = ann.getUserWorkspace().createContact();
        contact.setFirstName("Nikola");
        contact.setName("Nikolov");
        contact.save();
        contact.setPhone("1");
        contact.update();
        assertEquals("1", ann.getUserWorkspace().getContact(contact.getID()).getPhone());
        // Contacts are likewise scoped: bob's workspace can't fetch ann's contact by its ID.
        assertNull(bob.getUserWorkspace().getContact(contact.getID()));
        contact.delete();
        assertEquals(0, ann.getUserWorkspace().getContacts().size());

        Message message = ann.getUserWorkspace().createMessage();
        message.setSubject("hi");
        try {
            // Sending without a receiver must throw WEPROMException, and the same message is then
            // sent after a receiver is set.
            message.send();
            fail("a message without a receiver is refused");
        } catch (WEPROMException expected) {
        }
        message.setReceiver(bob);
        message.send();
        Message received = (Message) bob.getUserWorkspace().getInboxMessages().get(0);
        received.setNew(false);
        received.update();
        // The receiver deletes only its own inbox copy. The sender's outbox copy stays, and the
        // receiver can't reach the sender's message by its ID.
        received.delete();
        assertEquals(0, bob.getUserWorkspace().getInboxMessages().size());
        assertEquals(1, ann.getUserWorkspace().getOutboxMessages().size());
        assertNull(bob.getUserWorkspace().getMessage(message.getID()));
    }

    @Test
    public void fileTreesAndPages() throws Exception {
        User ann = createUser("ann");
        File root = ann.getUserWorkspace().getRootFolder();
        File folder = root.createChild(File.TYPE_FOLDER);
        folder.setName("docs");
        folder.save();
        // The names are deliberately out of order, and the sizes come out as b.txt 10, a.txt 9 and
        // c.txt 8, so sorting by name and sorting by size give different orders.
        String[] names = {"b.txt", "a.txt", "c.txt"};
        for (int i = 0; i < names.length; i++) {
            File file = folder.createChild(File.TYPE_FILE);
            file.setName(names[i]);
            file.setSize(10 - i);
            file.save();
        }
        File read = weprom.getFile(folder.getID());
        // The root folder counts only the one subfolder; the three files sit inside docs.
        assertEquals(1, root.getFoldersCount());
        assertEquals(3, read.getFilesCount());
        assertEquals(0, read.getFoldersCount());
        // Sorted ascending by name gives a, b, c. An offset of 1 with a count of 2 then returns
        // b.txt and c.txt.
        List page = read.getFiles("name", true, 1, 2);
        assertEquals("b.txt", ((File) page.get(0)).getName());
        assertEquals("c.txt", ((File) page.get(1)).getName());
        // Sorted descending by size, b.txt (size 10) comes first.
        assertEquals("b.txt", ((File) read.getFiles("size", false, 0, 1).get(0)).getName());
        File file = (File) read.getFiles().get(0);
        assertFalse(file.isFolder());
        // The path is built from folder names below the root, and the root itself adds no name
        // segment.
        assertEquals("/docs/a.txt", file.getPath());
        assertEquals(root.getID(), file.getRoot().getID());
        // A file reports as its root workspace the same instance as its owner's user workspace.
        assertSame(ann.getUserWorkspace(), file.getRootWorkspace());
        assertNull(weprom.getFile(999));
    }

    /**
     * Builds a dynamic proxy of the interface whose every method returns the same answer. This
     * lets the filter run without a real Tapestry state manager or web request.
     */
    private Object answering(Class type, Object answer) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, (proxy, method, args) -> answer);
    }

    @Test
    public void requestFilterClosesTheCycleWhenTheServiceFails() throws Exception {
        User ann = createUser("ann");
        WepromRequestFilter requests = new WepromRequestFilter();
        requests.setAppStateManager((ApplicationStateManager) answering(ApplicationStateManager.class, Boolean.FALSE));
        // A one-element array, because the lambda can only capture effectively final locals and
        // still needs to hand the cycle back out.
        Object[] failed = new Object[1];
        try {
            requests.service((WebRequest) answering(WebRequest.class, null), null, (req, resp) -> {
                // The user is set before the throw, so the assertions after the call can tell
                // whether the filter cleared it on the failure path.
                WepromRequestCycleUtil.setUser(ann);
                failed[0] = WepromRequestCycleUtil.currentWepromRequestCycle();
                throw new IllegalStateException("the service failed");
            });
            fail("the failure reaches the caller");
        } catch (IllegalStateException expected) {
        }
        // After the failure no user is left in the request cycle, and the current cycle is a
        // different one from the cycle the failed service saw.
        assertNull(WepromRequestCycleUtil.currentUser());
        assertNotSame(failed[0], WepromRequestCycleUtil.currentWepromRequestCycle());
    }
}
