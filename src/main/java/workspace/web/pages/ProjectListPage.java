/*
 * Page class that adds no behaviour to the shared base page.
 */
package workspace.web.pages;

public abstract class ProjectListPage extends WEPROMBasePage {

}
