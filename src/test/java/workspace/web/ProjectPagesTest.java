/*
 * Drives the project and member pages through their listeners, called directly with the base
 * class's request cycle or with a link cycle that carries service parameters. Pages come from a
 * per-name cache, so one instance persists through a test and helpers reset its properties before
 * reuse. Components are built onto those pages with proxy form fields and bound by hand, as their
 * templates would bind them. Results are checked through the Visit, the API objects, the
 * validation delegate's errors and row counts in the database.
 */
package workspace.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.User;
import java.util.Date;
import java.util.HashSet;
import org.apache.tapestry.IPage;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.ValidationConstraint;
import org.junit.Test;
import workspace.web.components.LeftMenu;
import workspace.web.components.ProjectEditor;
import workspace.web.components.ProjectList;
import workspace.web.components.UserEditor;
import workspace.web.components.UserInviteList;
import workspace.web.components.UserList;
import workspace.web.pages.ProjectCreatorPage;
import workspace.web.pages.ProjectProfilePage;
import workspace.web.pages.ProjectWorkspacePage;
import workspace.web.pages.UserEditorPage;

public class ProjectPagesTest extends WebTestCase {

    /**
     * Builds a ProjectEditor on the page and binds project and mode, because no template is
     * rendered to bind them before manageProject runs.
     */
    private ProjectEditor editor(IPage page, Project project, int mode) throws Exception {
        // These ids give the editor the form fields its template declares, so lookups such as
        // getComponent("inputName") in the validation test find a component to record errors
        // against.
        ProjectEditor editor = (ProjectEditor) component(ProjectEditor.class, page, "inputName", "inputStartDate", "inputEndDate");
        set(editor, "project", project);
        set(editor, "mode", Integer.valueOf(mode));
        return editor;
    }

    /** The creator page's new project, its form submitted with this name and start date. */
    private ProjectEditor create(String name, Date start) throws Exception {
        // The creator page is cached, so a project left from an earlier call must be cleared, or
        // that project would be edited again instead of a new one.
        ProjectCreatorPage creator = (ProjectCreatorPage) page("ProjectCreatorPage");
        set(creator, "project", null);
        set(creator, "mode", Integer.valueOf(0));
        // Rendering gives the creator page its new project; the editor is then bound to whatever
        // project and mode the page holds afterwards.
        creator.pageBeginRender(new PageEvent(creator, cycle));
        ProjectEditor editor = editor(creator, creator.getProject(), creator.getMode());
        editor.getProject().setName(name);
        // A null start is passed through unchanged, which the validation test uses to provoke the
        // required-date error.
        editor.getProject().setStartDate(start);
        // A refused form does not throw: its errors go to the test's delegate and the project is
        // not stored, so callers check the delegate or look the project up.
        editor.manageProject(cycle);
        return editor;
    }

    private Project project(String name) {
        // A linear scan on exact name; null when no project matches, which the validation test
        // uses to show that nothing was saved.
        for (Object p : weprom.getProjects()) if (((Project) p).getName().equals(name)) return (Project) p;
        return null;
    }

    private void enter(Project project) {
        ProjectList list = (ProjectList) component(ProjectList.class, page("ProjectListPage"));
        // The project id goes in as an Integer, the only service parameter, as the list's
        // DirectLink would send it; the listener's activate call is recorded in active.
        list.enterProject(link(Integer.valueOf(project.getID())));
    }

    @Test
    public void createsEntersEditsDeletesAndListsProjects() throws Exception {
        // logIn passes the nick as the password.
        createUser("anna");
        logIn("anna");
        assertEquals("Your project has been created!", create("Alpha", new Date()).getResultString());
        create("Beta", new Date());
        // Both projects created above, and no others, appear in anna's list.
        assertEquals(2, visit.getUserProjectList().size());
        Project alpha = project("Alpha");
        assertEquals("anna", alpha.getOwner().getNick());

        enter(alpha);
        // Entering activates the workspace page, which the cycle proxy has stored in active.
        ProjectWorkspacePage workspace = (ProjectWorkspacePage) active;
        assertEquals(alpha.getID(), visit.getProjectID());
        // The creator of a project holds both roles, listed coordinator first.
        assertEquals("ProjectCoordinator, ProjectParticipant", workspace.getRole());
        // The title is read only after rendering, which is what sets it.
        workspace.pageBeginRender(new PageEvent(workspace, cycle));
        assertEquals("Alpha", workspace.getProperty("title"));
        ProjectProfilePage profile = (ProjectProfilePage) page("ProjectProfilePage");
        profile.pageBeginRender(new PageEvent(profile, cycle));
        assertEquals(alpha.getID(), profile.getProject().getID());

        ProjectEditor editor = editor(page("ProjectEditorPage"), alpha, ProjectEditor.MODE_UPDATE);
        // The editor holds this same Project object, so renaming it here is what manageProject
        // saves.
        alpha.setName("Alpha One");
        editor.manageProject(cycle);
        assertEquals("Your project has been updated!", editor.getResultString());
        // Exactly one row in master carries the new name, so the update did not add a second one.
        assertEquals(1, count("SELECT COUNT(*) FROM master WHERE name='Alpha One'"));

        Project beta = project("Beta");
        // The Visit's current project is switched to Beta before deleting it.
        visit.setProject(beta);
        editor = editor(page("ProjectEditorPage"), beta, ProjectEditor.MODE_DELETE);
        editor.manageProject(cycle);
        assertEquals("Your project has been deleted!", editor.getResultString());
        // In the next request Beta can no longer be fetched by id, and anna's list drops from two
        // projects to one.
        newRequest();
        assertNull(weprom.getProject(beta.getID()));
        assertEquals(1, visit.getUserProjectList().size());
    }

    @Test
    public void editorRefusesANameErrorAMissingStartDateAndAnEarlyEnd() throws Exception {
        createUser("anna");
        logIn("anna");
        // Gamma has a name but no start date, so the editor records an error and stores nothing.
        create("Gamma", null);
        assertEquals("Start Date is required.", delegate.getFirstError().toString());
        assertNull(project("Gamma"));
        delegate.clear();
        Project project = weprom.createProject(visit.getUser());
        project.setName("Delta");
        // The end is a trillion milliseconds before the start, so the date-order check fails.
        project.setStartDate(new Date(2000000000000L));
        project.setEndDate(new Date(1000000000000L));
        editor(page("ProjectCreatorPage"), project, ProjectEditor.MODE_CREATE).manageProject(cycle);
        assertEquals("End Date must be after Start Date.", delegate.getFirstError().toString());
        delegate.clear();
        // An empty name: the template's required validator records it, and the editor saves nothing.
        ProjectEditor editor = editor(page("ProjectCreatorPage"), weprom.createProject(visit.getUser()), ProjectEditor.MODE_CREATE);
        delegate.setFormComponent((IFormComponent) editor.getComponent("inputName"));
        delegate.record("You must enter a value for Name.", ValidationConstraint.REQUIRED);
        editor.getProject().setStartDate(new Date());
        editor.manageProject(cycle);
        // Zero rows remain in workspaces after all three refused submissions.
        assertEquals(0, count("SELECT COUNT(*) FROM workspaces"));
    }

    @Test
    public void invitesMembersAndRolesGovernWhatTheyMayDo() throws Exception {
        createUser("anna");
        User bert = createUser("bert");
        logIn("anna");
        create("Alpha", new Date());
        Project alpha = project("Alpha");
        enter(alpha);
        UserInviteList invite = (UserInviteList) component(UserInviteList.class, page("UserInvitePage"));
        // bert's id is the invite listener's only service parameter.
        invite.inviteUser(link(Integer.valueOf(bert.getID())));
        assertEquals("Invitation to Alpha project was successfuly sent to bert!", invite.getProperty("resultString"));
        // The invitation arrives as one message in bert's inbox.
        assertEquals(1, count("SELECT COUNT(*) FROM messages WHERE receiver_id=" + bert.getID() + " AND inbox"));
        // Accepting (the messages' job) makes bert a participant.
        weprom.getAccessRights().grantUserRole(bert, weprom.getAccessRights().getRole("ProjectParticipant"), alpha);

        UserList members = (UserList) component(UserList.class, page("UserListPage"));
        // Rendering loads the project's members: anna and, after the grant, bert.
        members.pageBeginRender(null);
        assertEquals(2, members.getUserList().size());
        // Viewing a member activates the user editor page in view mode.
        members.viewUser(link(Integer.valueOf(bert.getID())));
        UserEditorPage userPage = (UserEditorPage) active;
        assertEquals(UserEditor.MODE_VIEW, userPage.getMode());
        UserEditor roles = (UserEditor) component(UserEditor.class, userPage, "inputRole");
        set(roles, "user", bert);
        set(roles, "mode", Integer.valueOf(UserEditor.MODE_VIEW));
        // anna, as coordinator, may switch bert's profile to update.
        assertFalse(roles.getUserToolbarButtonUpdateDsbl());
        set(roles, "mode", Integer.valueOf(UserEditor.MODE_UPDATE));
        set(roles, "selectedRoles", new HashSet(visit.getRoles()));
        roles.manageUser(cycle);
        assertEquals("The user's role has been updated!", roles.getResultString());
        // bert now holds both roles, listed participant first.
        assertEquals("ProjectParticipant, ProjectCoordinator", visit.getUserRoleInProjectStr(bert));

        set(roles, "user", bert);
        set(roles, "mode", Integer.valueOf(UserEditor.MODE_UPDATE));
        set(roles, "selectedRoles", new HashSet());
        // An empty role set is refused with an error naming the user rather than leaving bert
        // without a role.
        roles.manageUser(cycle);
        assertEquals("You should specify at least one role for bert or you may delete bert from the workspace!",
            delegate.getFirstError().toString());
        delegate.clear();
        set(roles, "selectedRoles", new HashSet(visit.getRoles().subList(1, 2)));
        roles.manageUser(cycle);
        assertEquals("ProjectParticipant", visit.getUserRoleInProjectStr(bert));

        // The same Visit now belongs to bert, so every permission check below is made as a plain
        // participant.
        logIn("bert");
        visit.setProject(alpha);
        LeftMenu menu = (LeftMenu) component(LeftMenu.class, page("ProjectWorkspacePage"));
        assertFalse(menu.getHasPermissionUpdateProject());
        assertFalse(menu.getHasPermissionInviteUserToProj());
        ProjectEditor editor = editor(page("ProjectEditorPage"), alpha, ProjectEditor.MODE_VIEW);
        // In view mode, both the update and delete buttons are disabled for a participant.
        assertTrue(editor.getProjectToolbarButtonUpdateDsbl());
        assertTrue(editor.getProjectToolbarButtonDeleteDsbl());
        assertFalse(visit.projectDelete(alpha));
        assertFalse(visit.projectUpdate(alpha));
        invite = (UserInviteList) component(UserInviteList.class, page("UserInvitePage"));
        // bert tries to invite himself; resultString staying null shows that the listener produced
        // no result.
        invite.inviteUser(link(Integer.valueOf(visit.getUser().getID())));
        assertNull(invite.getProperty("resultString"));
    }

    @Test
    public void listsAllUsersAndOpensAProfile() throws Exception {
        createUser("anna");
        User bert = createUser("bert");
        logIn("anna");
        UserList users = (UserList) component(UserList.class, page("AllUsersPage"));
        users.pageBeginRender(null);
        // Only bert is listed: the logged-in anna is left out of the list of all users.
        assertEquals(1, users.getUserList().size());
        assertEquals(bert.getID(), ((User) users.getUserList().get(0)).getID());
        users.viewUser(link(Integer.valueOf(bert.getID())));
        UserEditorPage profile = (UserEditorPage) active;
        assertEquals("bert", profile.getUser().getNick());
        UserEditor editor = (UserEditor) component(UserEditor.class, profile);
        set(editor, "user", profile.getUser());
        set(editor, "mode", Integer.valueOf(profile.getMode()));
        assertEquals("View User", editor.getTitle());
        // Outside a project, anna may not switch another user's profile to update.
        assertTrue(editor.getUserToolbarButtonUpdateDsbl());
        // Submitting in view mode just returns to the user list page.
        editor.manageUser(cycle);
        assertSame(page("UserListPage"), active);
    }
}
