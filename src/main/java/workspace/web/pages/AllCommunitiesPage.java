/*
 * Declares an abstract Tapestry page with no behaviour beyond what BasePage provides.
 */
package workspace.web.pages;

import org.apache.tapestry.html.BasePage;

public abstract class AllCommunitiesPage extends BasePage
{
}
