/*
 * Drives the community pages and components directly within the test's request cycle: creating,
 * entering, editing, deleting, inviting, role-based rights and name validation. The helpers bind a
 * CommunityEditor to a page through set, submit it through manageCommunity, and enter a community
 * the way CommunityList does. Pages from page are the same instance for the same name, and active
 * holds whichever page a listener made active. visit carries the logged-in user and current
 * community between steps.
 */
package workspace.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.User;
import java.util.Collections;
import org.apache.tapestry.IPage;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.valid.ValidationConstraint;
import org.junit.Test;
import workspace.web.components.CommunityEditor;
import workspace.web.components.CommunityList;
import workspace.web.components.LeftMenu;
import workspace.web.components.UserInviteList;
import workspace.web.pages.CommunityCreatorPage;
import workspace.web.pages.CommunityEditorPage;
import workspace.web.pages.CommunityProfilePage;
import workspace.web.pages.CommunityWorkspacePage;

public class CommunityPagesTest extends WebTestCase {

    /** The editor component of the page, bound to this community and mode. */
    private CommunityEditor editor(IPage page, Community community, int mode) throws Exception {
        CommunityEditor editor = (CommunityEditor) component(CommunityEditor.class, page);
        set(editor, "community", community);
        set(editor, "mode", Integer.valueOf(mode));
        return editor;
    }

    /** The editor's form submitted with this name (null: as shown). */
    private CommunityEditor submit(CommunityEditor editor, String name) {
        // A null name leaves the community as shown, which the delete path uses. manageCommunity
        // then acts according to the editor's mode.
        if (name != null) editor.getCommunity().setName(name);
        editor.manageCommunity(cycle);
        return editor;
    }

    private Community create(String name) throws Exception {
        // The page instance is reused, so community and mode are cleared before rendering.
        // pageBeginRender then supplies the community the editor will create, and the returned
        // community is that one.
        CommunityCreatorPage creator = (CommunityCreatorPage) page("CommunityCreatorPage");
        set(creator, "community", null);
        set(creator, "mode", Integer.valueOf(0));
        creator.pageBeginRender(new PageEvent(creator, cycle));
        Community community = creator.getCommunity();
        assertEquals("Your community has been created!", submit(editor(creator, community, creator.getMode()), name).getResultString());
        return community;
    }

    private void enter(Community community) {
        CommunityList list = (CommunityList) component(CommunityList.class, page("CommunityListPage"));
        // The list is rendered first so it has its communities loaded. The community's ID is then
        // passed through link as a list link would pass it.
        list.pageBeginRender(null);
        list.enterCommunity(link(Integer.valueOf(community.getID())));
    }

    @Test
    public void createsEditsDeletesListsAndInvites() throws Exception {
        createUser("anna");
        User bert = createUser("bert");
        logIn("anna");
        Community chess = create("Chess club");
        Community books = create("Book club");
        assertEquals(2, visit.getUserCommunityList().size());

        enter(chess);
        assertSame(page("CommunityWorkspacePage"), active);
        // The creator of a community holds both roles, reported joined by a comma.
        assertEquals("CommunityCoordinator, CommunityParticipant", ((CommunityWorkspacePage) active).getRole());
        assertEquals(chess.getID(), visit.getCommunity().getID());

        ((LeftMenu) component(LeftMenu.class, (IPage) active)).updateCommunity(cycle);
        CommunityEditorPage editorPage = (CommunityEditorPage) active;
        CommunityEditor editor = editor(editorPage, editorPage.getCommunity(), editorPage.getMode());
        // updateCommunity switches the editor so that the next submit updates rather than creates,
        // as the "updated" result shows.
        editor.updateCommunity(cycle);
        assertEquals("Your community has been updated!", submit(editor, "Chess and go").getResultString());

        newRequest();
        CommunityProfilePage profile = (CommunityProfilePage) page("CommunityProfilePage");
        profile.pageBeginRender(new PageEvent(profile, cycle));
        assertEquals("Chess and go", profile.getCommunity().getName());
        CommunityWorkspacePage workspace = (CommunityWorkspacePage) page("CommunityWorkspacePage");
        set(workspace, "community", null);
        workspace.pageBeginRender(new PageEvent(workspace, cycle));
        assertEquals("Chess and go", workspace.getProperty("title"));

        UserInviteList invite = (UserInviteList) component(UserInviteList.class, page("UserInvitePage"));
        invite.pageBeginRender(null);
        // Only bert is offered for invitation, since anna is already a member.
        assertEquals(Collections.singletonList(bert), invite.getUserList());
        invite.inviteUser(link(Integer.valueOf(bert.getID())));
        Message invitation = (Message) bert.getUserWorkspace().getInboxMessages().get(0);
        assertEquals(Message.MESSAGE_TYPE_COMMUNITY_INVITATION, invitation.getType());

        enter(books);
        // The editor page is reused for books in view mode. deleteCommunity prepares the deletion
        // and the submit with a null name carries it out.
        editor = editor(editorPage, books, CommunityEditor.MODE_VIEW);
        editor.deleteCommunity(cycle);
        assertEquals("Your community has been deleted!", submit(editor, null).getResultString());
        newRequest();
        assertNull(weprom.getCommunity(books.getID()));
        assertEquals(1, weprom.getCommunities().size());
        // Only the renamed community remains in the user's list.
        assertEquals("Chess and go", ((Community) visit.getUserCommunityList().get(0)).getName());
    }

    @Test
    public void whatAMemberMayDoFollowsItsRole() throws Exception {
        createUser("anna");
        User bert = createUser("bert");
        createUser("carl");
        logIn("anna");
        Community chess = create("Chess club");
        enter(chess);
        chess.inviteUser(bert);
        newRequest();
        ((Message) weprom.getUser("bert").getUserWorkspace().getInboxMessages().get(0)).accept();

        logIn("bert");
        enter(chess);
        // Accepting the invitation gave bert the participant role only.
        assertEquals("CommunityParticipant", visit.getUserRoleInCommunity());
        assertTrue(visit.checkUserPermission("community.read"));
        assertFalse(visit.checkUserPermission("community.update"));
        CommunityEditor editor = editor(page("CommunityEditorPage"), visit.getCommunity(), CommunityEditor.MODE_VIEW);
        // Without update and delete rights, both toolbar buttons are disabled, and the visit also
        // refuses the delete and the role assignment.
        assertTrue(editor.getCommunityToolbarButtonUpdateDsbl());
        assertTrue(editor.getCommunityToolbarButtonDeleteDsbl());
        assertFalse(visit.communityDelete(visit.getCommunity()));
        assertFalse(visit.assignUserRolesInCommunity(bert, chess, visit.getRoles()));

        logIn("carl");
        // carl is not a member, so even with the community set in his visit he can't read it.
        visit.setCommunity(chess);
        assertFalse(visit.checkUserPermission("community.read"));

        logIn("anna");
        visit.setCommunity(chess);
        // The coordinator can grant roles. After the coordinator role is assigned, bert gains
        // update and delete rights.
        assertTrue(visit.assignUserRolesInCommunity(bert, chess,
            Collections.singletonList(visit.getAccessRights().getRole("CommunityCoordinator"))));
        logIn("bert");
        visit.setCommunity(chess);
        assertTrue(visit.checkUserPermission("community.update"));
        assertTrue(visit.communityDelete(visit.getCommunity()));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        createUser("anna");
        logIn("anna");
        CommunityCreatorPage creator = (CommunityCreatorPage) page("CommunityCreatorPage");
        creator.pageBeginRender(new PageEvent(creator, cycle));
        // Registers the name field so the error recorded next is tied to it, as a failed
        // validation would leave it.
        fields(creator, "inputName");
        delegate.setFormComponent((IFormComponent) creator.getComponent("inputName"));
        delegate.record("You must enter a value for Name.", ValidationConstraint.REQUIRED); // the field's required validator
        CommunityEditor editor = submit(editor(creator, creator.getCommunity(), creator.getMode()), "");
        // With the error recorded, the submit saves nothing and the editor stays in create mode.
        assertEquals(CommunityEditor.MODE_CREATE, editor.getMode());
        assertTrue(weprom.getCommunities().isEmpty());
    }
}
