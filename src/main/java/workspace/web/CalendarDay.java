/*
 * Holds one cell of a month grid: a date, the reminders that fall on it, and a flag marking cells
 * from the previous or next month that fill out whole weeks. CalendarMonth creates these cells and
 * replaces them when a day is refreshed. The display getters turn the date and the reminder count
 * into strings, and a flagged cell gets an empty day label.
 */
package workspace.web;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDay implements Serializable, Cloneable {

	private Date date;

	// a list used for the reminders display
	private java.util.List reminders;

	// spam determines whether a day is not from this month - ex: for days from
	// the previous-last and next-first months which are displayed in the month
	// matrix (for completing the calendar matrix)
	private boolean spam;

	/**
	 *		Builds a Calendar day with the given date, reminders and spam status
	 */
	public CalendarDay(Date dateVal, java.util.List remindersVal, boolean spamVal) {
		// The list is kept by reference, so later changes the caller makes to it show up here. A
		// null list makes hasReminders, addReminder and the count methods throw
		// NullPointerException.
		reminders = remindersVal;
		spam = spamVal;
		date = dateVal;
	}

	/**
	 *		Builds an empty Calendar day for the given date
	 */
	public CalendarDay(Date dateVal) {
		// Starts with an empty reminder list so that the count methods work at once; spam keeps
		// its default of false.
		reminders = new java.util.ArrayList();
		date = dateVal;
	}

	public Object clone() {
		try {
			// Object.clone makes a shallow copy, so the clone shares the same Date and reminder
			// list objects as the original.
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError("But we are Cloneable!!!");
		}
	}

	/**
	 *		Gets the date for the calendar day
	 */
	public Date getDate() {
		return date;
	}

	/**
	 *		Sets the date for the calendar day
	 */
	public void setDate(Date dateVal) {
		date = dateVal;
	}

	/**
	 *		Gets the spam status for the calendar day
	 */
	public boolean getSpam() {
		return spam;
	}

	/**
	 *		Sets the spam status for the calendar day
	 */
	public void setSpam(boolean spamVal) {
		spam = spamVal;
	}

	/**
	 *		Gets the reminders for the calendar day
	 */
	public java.util.List getReminders() {
		return reminders;
	}

	/**
	 *		Sets the reminders for the calendar day
	 */
	public void setReminders(java.util.List remindersVal) {
		reminders = remindersVal;
	}

	/**
	 *		Checks whether the calendar day has reminders
	 */
	public boolean hasReminders() {
		if (reminders.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 *		Adds a reminder to the calendar day
	 */
	public void addReminder(com.quavera.weprom.api.Reminder reminder) {
		reminders.add(reminder);
	}

	/**
	 *		Gets the display id (gets the day from a date) for the calendar day
	 */
	public String getDisplayId() {
		String day = "";
		SimpleDateFormat formatter;
		// Gives the two-digit day of month, for example "05" for the fifth. A null date or a
		// neighbouring-month cell gets an empty string, so filler cells show no number.
		if (date != null & !spam) {
			formatter = new SimpleDateFormat("dd");
			day = formatter.format(date);
		}
		return day;
	}

	/**
	 *		Gets the reminders number for the calendar day
	 */
	public String getRemNmbr() {
		// The count as a decimal string, "0" for an empty list.
		return reminders.size() + "";
	}

	/**
	 *		Gets the long display id (the date and the reminders number) for the calendar day
	 */
	public String[] getDisplayIdLong() {
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat("dd/MM/yy");
		// Unlike getDisplayId, there is no null or spam check here, so the date must be set. Day 5
		// of month 3 with two reminders gives "05/03/" plus the last two year digits, then "2".
		String day = formatter.format(date);

		String[] longDispId = { day, reminders.size() + "" };

		return longDispId;
	}
}
