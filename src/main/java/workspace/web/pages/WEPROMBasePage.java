/*
 * Makes pages that extend it require a logged-in user. Before validation it ensures the request
 * cycle holds a user, copying the user and shared session data from the visit when the cycle has
 * none, or else redirecting to the login page. On a render pass that is not a rewind, it also
 * tells the request-cycle utility that rendering begins.
 */
package workspace.web.pages;

import com.quavera.weprom.api.User;
import com.quavera.weprom.util.WepromRequestCycleUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.PageRedirectException;
import org.apache.tapestry.annotations.InjectStateFlag;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.apache.tapestry.html.BasePage;

import workspace.Visit;

public abstract class WEPROMBasePage extends BasePage implements
		PageValidateListener, PageBeginRenderListener {

	private static final Log LOG = LogFactory.getLog(WEPROMBasePage.class);

	/**
	 * Tapestry sets this flag when the visit state object already exists, without creating it.
	 */
	@InjectStateFlag("visit")
	public abstract boolean getVisitExists();

	public void pageValidate(PageEvent e) {
		User user = WepromRequestCycleUtil.currentUser();

		// A user already set on the request cycle lets the page through unchanged.
		if (user == null) {
			// get user from visit obj
			Visit visit = (Visit) getPage().getVisit();
			if (visit.isUserLoggedIn()) {
				user = visit.getUser();
				WepromRequestCycleUtil.setUser(user);
				WepromRequestCycleUtil.setSharedSessionData(visit
						.getSharedSessionData());
				return;
			}
			LoginPage login = (LoginPage) getRequestCycle().getPage(
					"LoginPage");
			// Throwing aborts the current page, and Tapestry renders the login page instead.
			throw new PageRedirectException(login);
		}
	}

	public void pageBeginRender(PageEvent e) {
		// Skipping the rewind phase means beginRender runs only on the actual render pass.
		if (!e.getRequestCycle().isRewinding())
			WepromRequestCycleUtil.beginRender();
	}
}
