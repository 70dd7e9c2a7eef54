/*
 * Declares an abstract page with no behaviour beyond what WEPROMBasePage provides.
 */
package workspace.web.pages;

public abstract class CommunitiesPage extends WEPROMBasePage
{

}
