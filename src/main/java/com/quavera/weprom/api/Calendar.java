/*
 * Declares a reminder store that creates reminders and fetches them all, by date range, or by
 * integer id.
 */
package com.quavera.weprom.api;

import java.util.Date;
import java.util.List;

public interface Calendar {

	public Reminder createReminder();
	public List getReminders();
	public List getReminders(Date startDate,Date endDate);
	public Reminder getReminder(int id);
}
