/*
 * Page class that adds no behaviour to the shared base page.
 */
package workspace.web.pages;

public abstract class ProjectsPage extends WEPROMBasePage {

}
