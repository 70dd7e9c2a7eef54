/*
 * Covers registration, login, logout and the guard on the personal workspace, calling page
 * listeners directly with the base class's cycle and reading errors from the shared validation
 * delegate. The register helper fills the one cached RegisterPage with properties and proxy fields
 * and submits it, so each call overwrites what the last one left. One test reads the register
 * template from disk and checks its maxLength attributes against the column sizes in the
 * database's information schema.
 */
package workspace.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.tapestry.IPage;
import org.apache.tapestry.PageRedirectException;
import org.apache.tapestry.event.PageEvent;
import org.junit.Test;
import workspace.web.components.TabMenu;
import workspace.web.pages.LoginPage;
import workspace.web.pages.MyWorkspacePage;
import workspace.web.pages.RegisterPage;

public class UserPagesTest extends WebTestCase {

    private RegisterPage register(String nick, String password, String retype, String email) {
        RegisterPage page = (RegisterPage) page("RegisterPage");
        // Only these ids get proxy fields, the ones that validation errors are recorded against.
        fields(page, "inputUsername", "retypePassword", "inputEmail");
        set(page, "username", nick);
        set(page, "password", password);
        set(page, "retypePassword", retype);
        set(page, "email", email);
        set(page, "phone", "555 1234");
        page.register(cycle);
        return page;
    }

    @Test
    public void registersANewUser() {
        // Registration succeeds, and the new account logs in with the chosen password.
        assertTrue(register("anna", "secret", "secret", "anna@example.org").isResult());
        assertFalse(delegate.getHasErrors());
        assertEquals("555 1234", weprom.getUser("anna").getPhone());
        assertTrue(visit.login("anna", "secret"));
    }

    @Test
    public void registerRefusesATakenNickAMismatchAndAMissingEmail() throws Exception {
        createUser("anna");
        // The nick is already taken by the account created above.
        register("anna", "pw", "pw", "anna@example.org");
        assertEquals("Username anna is taken. Please, try another username.", delegate.getFirstError().toString());

        delegate.clear();
        RegisterPage page = register("bert", "pw", "px", "bert@example.org");
        assertTrue(delegate.getFirstError().toString().startsWith("Password mismatch!"));
        // A mismatch clears the password the user typed.
        assertEquals("", page.getPassword());

        delegate.clear();
        register("bert", "pw", "pw", null);
        assertEquals("Please, enter your email!", delegate.getFirstError().toString());
        // page is the same cached instance as in every register call, so isResult here reflects
        // the last, refused submission.
        assertFalse(page.isResult());
        assertNull(weprom.getUser("bert"));
    }

    /** A longer value would fail the insert and be reported as a taken name, not as the field's error. */
    @Test
    public void registerFieldsAreNoLongerThanTheirColumns() throws Exception {
        // The template path is resolved against the working directory, so the test must run from
        // the project root.
        String template = new String(Files.readAllBytes(Paths.get("src/main/webapp/RegisterPage.html")), "UTF-8");
        String[][] fields = {{"inputUsername", "nick"}, {"inputPassword", "password"}, {"inputEmail", "email"}};
        for (String[] field : fields) {
            // Finds the TextField with this jwcid and the first maxLength inside its tag,
            // capturing the digits; a template maxLength of 32 must meet a column size of 32.
            Matcher matcher = Pattern.compile("jwcid=\"" + field[0] + "@TextField\"[^>]*maxLength=(\\d+)").matcher(template);
            assertTrue(field[0], matcher.find());
            // The failure message names the field; the query asks the information schema for the
            // column's declared size.
            assertEquals(field[0], count("SELECT CHARACTER_MAXIMUM_LENGTH FROM information_schema.columns WHERE table_schema='weprom'"
                + " AND table_name='users' AND column_name='" + field[1] + "'"), Integer.parseInt(matcher.group(1)));
        }
    }

    @Test
    public void logsInAndOutAndSendsAStrangerToLogin() throws Exception {
        createUser("anna");
        LoginPage login = (LoginPage) page("LoginPage");
        set(login, "userName", "anna");
        set(login, "password", "wrong");
        login.login(cycle);
        assertEquals("Invalid user name or password.", login.getProperty("message"));
        assertFalse(visit.isUserLoggedIn());

        set(login, "password", "anna");
        login.login(cycle);
        // A successful login activates the workspace page.
        assertSame(page("MyWorkspacePage"), active);

        ((TabMenu) component(TabMenu.class, (IPage) active)).logout(cycle);
        assertSame(page("Home"), active);
        // After logout, a new request meets the workspace page with no user logged in.
        newRequest();
        try {
            ((MyWorkspacePage) page("MyWorkspacePage")).pageValidate(null);
            // Reached only if pageValidate returns; AssertionError is not a PageRedirectException,
            // so it passes through the catch and fails the test.
            throw new AssertionError("a stranger reached my workspace");
        } catch (PageRedirectException e) {
            assertEquals(login.getPageName(), e.getTargetPageName());
        }
    }

    @Test
    public void showsMyWorkspace() throws Exception {
        createUser("anna");
        logIn("anna");
        newRequest();
        MyWorkspacePage page = (MyWorkspacePage) page("MyWorkspacePage");
        // Validation passes for a logged-in user, and rendering then sets the page title.
        page.pageValidate(null);
        page.pageBeginRender(new PageEvent(page, cycle));
        assertEquals("anna's workspace", page.getProperty("title"));
    }
}
