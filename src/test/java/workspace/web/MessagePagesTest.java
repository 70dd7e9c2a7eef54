/*
 * Drives the message and contact editors: composing with receiver checks, viewing, forwarding,
 * replying and deleting, accepting or declining invitation and assignment messages, and creating,
 * listing, editing and deleting contacts. Editors are bound to pages through setters, then their
 * listeners are called with the test cycle, and the result strings and SQL row counts confirm what
 * was stored. inbox finds a received message by subject prefix. It returns null when none matches,
 * which the tests use to confirm deletion.
 */
package workspace.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Contact;
import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;
import java.util.ArrayList;
import java.util.Collections;
import org.apache.tapestry.IPage;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.valid.ValidationConstraint;
import org.junit.Test;
import workspace.MessageUtil;
import workspace.web.components.ContactEditor;
import workspace.web.components.ContactList;
import workspace.web.components.MessageEditor;
import workspace.web.components.MessageList;
import workspace.web.pages.ContactCreatorPage;
import workspace.web.pages.ContactEditorPage;
import workspace.web.pages.MessageEditorPage;

public class MessagePagesTest extends WebTestCase {

    private Message inbox(User user, String subject) throws Exception {
        for (Object message : user.getUserWorkspace().getInboxMessages())
            if (((Message) message).getSubject().startsWith(subject)) return (Message) message;
        return null;
    }

    @Test
    public void writesAMessageToTwoUsersAfterRefusingItWithNoReceiver() throws Exception {
        User anna = createUser("anna");
        User bert = createUser("bert");
        User carl = createUser("carl");
        logIn("anna");
        MessageEditor editor = (MessageEditor) component(MessageEditor.class, page("MessageCreatorPage"), "inputReceiver");
        editor.setMessage(MessageUtil.createMessage(visit.getUser(), 0));
        editor.setMode(MessageEditor.MODE_CREATE);
        // With an empty receiver list, the send is refused with a form error, the editor stays in
        // create mode and no message row is written.
        editor.setReceiverList(new ArrayList());
        editor.getMessage().setSubject("Hello");
        editor.manageMessage(cycle);
        assertEquals("You should specify at least one receiver!", delegate.getFirstError().toString());
        assertEquals(MessageEditor.MODE_CREATE, editor.getMode());
        assertEquals(0, count("SELECT COUNT(*) FROM messages"));
        // The recorded error is cleared so the next check starts from a clean delegate.
        delegate.clear();
        editor.setReceiverString(new String()); // an emptied text, equal to "" but not the literal
        editor.manageMessage(cycle);
        assertEquals("You should specify at least one receiver!", delegate.getFirstError().toString());
        assertEquals(0, count("SELECT COUNT(*) FROM messages"));
        delegate.clear();
        // Binding each user and marking it selected mimics the checkbox loop of the user list.
        // selectUsers then writes each selection into the receiver text in square brackets.
        for (User user : new User[] {bert, carl}) {
            set(editor, "user", user);
            editor.setUserSelected(true);
        }
        editor.selectUsers(cycle);
        assertTrue(editor.getReceiverString().contains("[ bert ]") && editor.getReceiverString().contains("[ carl ]"));
        editor.getMessage().setBody("Meeting at ten");
        editor.manageMessage(cycle);
        assertEquals("Your message has been sent!", editor.getResultString());
        newRequest();
        // One outbox copy is kept per receiver, so two receivers give two.
        assertEquals(2, anna.getUserWorkspace().getOutboxMessages().size());
        assertEquals("Meeting at ten", inbox(bert, "Hello").getBody());
        assertEquals("Meeting at ten", inbox(carl, "Hello").getBody());
    }

    @Test
    public void opensForwardsRepliesToAndDeletesAMessage() throws Exception {
        User anna = createUser("anna");
        User bert = createUser("bert");
        Message sent = MessageUtil.createMessage(bert, 0);
        sent.setSubject("Hello");
        MessageUtil.sendMessage(bert.getUserWorkspace(), sent, Collections.singletonList(anna));
        logIn("anna");
        Message received = inbox(anna, "Hello");
        MessageEditorPage page = (MessageEditorPage) page("MessageEditorPage");
        // A stale receiver text is planted so the test can check that opening a message clears it.
        page.setReceiverString("Old [ old ]");
        ((MessageList) component(MessageList.class, page("MessageInboxPage"))).viewMessage(link(received.getID()));
        assertSame(page, active);
        assertEquals(MessageEditor.MODE_VIEW, page.getMode());
        assertNull(page.getReceiverString());
        // Viewing a message marks it as no longer new.
        assertFalse(inbox(anna, "Hello").isNew());

        MessageEditor editor = (MessageEditor) component(MessageEditor.class, page, "inputReceiver");
        editor.setMessage(page.getMessage());
        editor.setMode(page.getMode());
        editor.forwardMessage(cycle);
        // The forwarded body quotes the original's header lines, each prefixed with "> ".
        assertTrue(editor.getMessage().getBody().contains("[ bert ]\n > Date: "));
        assertTrue(editor.getMessage().getBody().contains("> To: anna\n"));
        editor.setMessage(page.getMessage());
        editor.setMode(page.getMode());
        editor.replyMessage(cycle);
        assertEquals("Re: Hello", editor.getMessage().getSubject());
        // Sending the reply marks the original as replied and delivers the reply to bert with anna
        // as sender.
        editor.manageMessage(cycle);
        newRequest();
        assertTrue(inbox(anna, "Hello").isReplied());
        assertEquals(anna.getID(), inbox(bert, "Re: Hello").getSender().getID());

        editor.setMessage(inbox(anna, "Hello"));
        editor.setMode(MessageEditor.MODE_VIEW);
        editor.deleteMessage(cycle);
        editor.manageMessage(cycle);
        assertEquals("Your message has been deleted!", editor.getResultString());
        assertNull(inbox(anna, "Hello"));
        // Deleting anna's copy leaves bert's outbox copy untouched.
        assertEquals(1, bert.getUserWorkspace().getOutboxMessages().size());
    }

    @Test
    public void acceptingMakesAMemberOrTheAssigneeDecliningDoesNot() throws Exception {
        User anna = createUser("anna");
        User bert = createUser("bert");
        Project project = null;
        for (int i = 0; i < 2; i++) {
            Project invited = weprom.createProject(anna);
            invited.setName("P" + i);
            invited.save();
            invited.inviteUser(bert);
            Community community = weprom.createCommunity(anna);
            community.setName("C" + i);
            community.save();
            community.inviteUser(bert);
            // Both tasks go to the first project P0, so T0 and T1 are its first and second tasks.
            project = project == null ? invited : project;
            Task task = project.createTask(anna);
            task.setSubject("T" + i);
            task.save();
            task.setProcessor(bert);
            task.update();
        }
        logIn("bert");
        MessageEditor editor = (MessageEditor) component(MessageEditor.class, page("MessageEditorPage"), "inputReceiver");
        // The cases alternate: even indexes are accepted and odd ones declined, so P0, C0 and T0
        // are accepted and P1, C1 and T1 declined.
        String[][] cases = {{"Invitation to project P0", "You have been added to the project!"},
            {"Invitation to project P1", "You have not been added to the project!"},
            {"Invitation to community C0", "You have been added to the community!"},
            {"Invitation to community C1", "You have not been added to the community!"},
            {"Task assignment: T0", "The task has been successfuly assigned to you!"},
            {"Task assignment: T1", "The task has not been assigned to you!"}};
        for (int i = 0; i < cases.length; i++) {
            editor.setMessage(inbox(bert, cases[i][0]));
            editor.setMode(MessageEditor.MODE_VIEW);
            // Each of these messages offers accept and decline in view mode.
            assertTrue(editor.getAcceptDecline());
            if (i % 2 == 0) editor.accept(cycle); else editor.decline(cycle);
            assertEquals(cases[i][1], editor.getResultString());
            assertTrue(inbox(bert, cases[i][0]).isReplied());
        }
        newRequest();
        // Counts bert's access-rights rows joined to their objects. Only the two accepted
        // invitations, P0 and C0, should have added one.
        String member = "SELECT COUNT(*) FROM access_rights a JOIN master m ON m.id=a.id WHERE a.user_id=" + bert.getID();
        assertEquals(2, count(member));
        assertEquals(2, count(member + " AND m.name IN ('P0', 'C0')"));
        Task accepted = (Task) weprom.getProject(project.getID()).getTasks().get(0);
        Task declined = (Task) weprom.getProject(project.getID()).getTasks().get(1);
        assertTrue(accepted.isAssigned());
        assertEquals(bert.getID(), accepted.getProcessor().getID());
        assertFalse(declined.isAssigned());
        assertNull(declined.getProcessor());
        // anna gets one report per answer: six answers, six messages.
        assertEquals(6, anna.getUserWorkspace().getInboxMessages().size());
    }

    private ContactEditor contactEditor(IPage page, Contact contact, int mode) throws Exception {
        ContactEditor editor = (ContactEditor) component(ContactEditor.class, page, "inputName");
        editor.setContact(contact);
        editor.setMode(mode);
        return editor;
    }

    @Test
    public void createsListsEditsAndDeletesContacts() throws Exception {
        createUser("anna");
        logIn("anna");
        ContactCreatorPage creator = (ContactCreatorPage) page("ContactCreatorPage");
        // The creator page is reused, so contact and mode are cleared before each render to get a
        // new contact.
        for (String name : new String[] {"Miller", "Smith"}) {
            creator.setContact(null);
            creator.setMode(0);
            creator.pageBeginRender(new PageEvent(creator, cycle));
            ContactEditor editor = contactEditor(creator, creator.getContact(), creator.getMode());
            editor.getContact().setName(name);
            editor.getContact().setEmail(name.toLowerCase() + "@example.org");
            editor.manageContact(cycle);
            assertEquals("Your contact has been created!", editor.getResultString());
        }
        ContactList list = (ContactList) component(ContactList.class, page("ContactListPage"));
        list.pageBeginRender(null);
        assertEquals(2, list.getContactList().size());
        // The list order puts Miller first and Smith second. Smith's ID is kept for the delete
        // later on.
        int smith = ((Contact) list.getContactList().get(1)).getID();

        ContactEditorPage page = (ContactEditorPage) page("ContactEditorPage");
        // Viewing a contact makes the contact editor page active with that contact.
        list.viewContact(link(((Contact) list.getContactList().get(0)).getID()));
        assertSame(page, active);
        ContactEditor editor = contactEditor(page, page.getContact(), page.getMode());
        // updateContact switches the editor so that the next manageContact updates, as the
        // "updated" result shows.
        editor.updateContact(cycle);
        editor.getContact().setPhone("555 1234");
        editor.manageContact(cycle);
        assertEquals("Your contact has been updated!", editor.getResultString());

        list.viewContact(link(smith));
        editor = contactEditor(page, page.getContact(), page.getMode());
        // deleteContact prepares the deletion and manageContact carries it out.
        editor.deleteContact(cycle);
        editor.manageContact(cycle);
        newRequest();
        list.pageBeginRender(null);
        assertEquals(1, list.getContactList().size());
        // After the delete only Miller remains, with the phone set by the update.
        assertEquals("555 1234", ((Contact) list.getContactList().get(0)).getPhone());
    }

    @Test
    public void aContactWithInputErrorsIsNotSaved() throws Exception {
        createUser("anna");
        logIn("anna");
        ContactEditor editor = contactEditor(page("ContactCreatorPage"), visit.getUserWorkspace().createContact(),
            ContactEditor.MODE_CREATE);
        // An error is recorded as a failed required-name check would leave it. The editor then
        // stays in create mode and no contact row is written.
        delegate.record("Name is required", ValidationConstraint.REQUIRED);
        editor.manageContact(cycle);
        assertEquals(ContactEditor.MODE_CREATE, editor.getMode());
        assertEquals(0, count("SELECT COUNT(*) FROM contacts"));
    }
}
