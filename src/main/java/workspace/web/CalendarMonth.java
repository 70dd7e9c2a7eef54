/*
 * Builds and caches a month view as a grid of CalendarDay cells indexed [dayOfWeek][week], where
 * every week runs from Sunday to Saturday. All reminders for the visible span come from one query
 * against the owner passed in, which can be a UserWorkspace, a Project or a Community; any other
 * owner leaves every day empty. The reminders are then shared out to the cells by day.
 * getCalendarDayList rebuilds the grid only when the year or month changes, and updateDay queries
 * a single day again and swaps its cell. getDay, updateDay and print need the grid to be built
 * first; after the no-argument constructor it stays null until getCalendarDayList with arguments
 * runs.
 */
package workspace.web;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Reminder;
import com.quavera.weprom.api.UserWorkspace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarMonth implements Serializable {

	private int day, month, year;

	// the matrix with the days in the month
	CalendarDay[][] calendarDayList;

	/**
	 * Index 0 is Sunday and index 6 is Saturday. These fix the first and last columns of every
	 * grid week.
	 */
	final static int[] daysOfWeek =
		{ Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };

	public CalendarMonth() {
	}

	public CalendarMonth(Object currUserWorkspace, int year, int month, int date) {
		this.day = date;
		this.month = month;
		this.year = year;
		calendarDayList = buildCalendarDayList(currUserWorkspace, year, month, date);
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public CalendarDay updateDay(Object curr, CalendarDay day) {
		if (day != null) {
			System.out.println("Update Calendar Day : " + day.getDate());
			// The first index is the day of week, so the length of a column is the number of
			// weeks.
			int nmbrWeeks = calendarDayList[0].length;
			for (int j = 0; j < nmbrWeeks; j++) {
				for (int i = 0; i < 7; i++) {
					// Matches on year and day of year, ignoring time, and uses the first matching
					// cell. A date outside the grid falls through to return null.
					if (DateComparator.areDatesEqual(calendarDayList[i][j].getDate(), day.getDate())) {
						List reminders = new ArrayList();
						System.out.println("Dates are equal!: " + day.getDate());
						GregorianCalendar dt = DateComparator.createGregCalendarForDate(day.getDate());
						// Sets hours , minutes and seconds to the beginning of the day
						dt.set(Calendar.HOUR_OF_DAY, 0);
						dt.set(Calendar.MINUTE, 0);
						dt.set(Calendar.SECOND, 0);
						// Gets start Date with the time set to 00:00:00 hours for the initial day
						Date startDate = dt.getTime();
						dt.set(Calendar.HOUR_OF_DAY, 23);
						dt.set(Calendar.MINUTE, 59);
						dt.set(Calendar.SECOND, 59);
						// The query window runs from 00:00:00 to 23:59:59 of the matched day.
						Date endDate = dt.getTime();

						if (curr instanceof UserWorkspace) {
							reminders = ((UserWorkspace) curr).getCalendar().getReminders(startDate, endDate);
							System.out.println("Reminders number : " + reminders.size());
                            for (int k = 0; k < reminders.size(); k++) {
                                System.out.println("Reminder : " + reminders.get(k));
                            }
						} else if (curr instanceof Project) {
							reminders = ((Project) curr).getCalendar().getReminders(startDate, endDate);
						} else if (curr instanceof Community) {
							reminders = ((Community) curr).getCalendar().getReminders(startDate, endDate);
						}
						// The passed object replaces the grid cell, with its reminders overwritten
						// and its spam flag left as it was.
						day.setReminders(reminders);
						calendarDayList[i][j] = day;
						return day;
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Does the same lookup and day-window query as the overload above, but builds a fresh cell.
	 * That new cell keeps the spam flag of the cell it replaces.
	 */
	public CalendarDay updateDay(Object curr, Date date) {
		int nmbrWeeks = calendarDayList[0].length;
		for (int j = 0; j < nmbrWeeks; j++) {
			for (int i = 0; i < 7; i++) {
				if (DateComparator.areDatesEqual(calendarDayList[i][j].getDate(), date)) {
					List reminders = new ArrayList();
					GregorianCalendar dt = DateComparator.createGregCalendarForDate(date);
					// Sets hours , minutes and seconds to the beginning of the day
					dt.set(Calendar.HOUR_OF_DAY, 0);
					dt.set(Calendar.MINUTE, 0);
					dt.set(Calendar.SECOND, 0);
					// Gets start Date with the time set to 00:00:00 hours for the initial day
					Date startDate = dt.getTime();
					dt.set(Calendar.HOUR_OF_DAY, 23);
					dt.set(Calendar.MINUTE, 59);
					dt.set(Calendar.SECOND, 59);
					Date endDate = dt.getTime();

					if (curr instanceof UserWorkspace) {
						reminders = ((UserWorkspace) curr).getCalendar().getReminders(startDate, endDate);
					} else if (curr instanceof Project) {
						reminders = ((Project) curr).getCalendar().getReminders(startDate, endDate);
					} else if (curr instanceof Community) {
						reminders = ((Community) curr).getCalendar().getReminders(startDate, endDate);
					}
					CalendarDay day = new CalendarDay(date, reminders, calendarDayList[i][j].getSpam());
					calendarDayList[i][j] = day;
					return day;
				}
			}
		}
		return null;
	}

	/**
	 * Dumps every cell to standard output week by week, and always returns null.
	 */
	public CalendarDay print() {
		int nmbrWeeks = calendarDayList[0].length;
		for (int j = 0; j < nmbrWeeks; j++) {
			for (int i = 0; i < 7; i++) {
				System.out.println(
					"day: "
						+ calendarDayList[i][j].getDate()
						+ " spam: "
						+ calendarDayList[i][j].getSpam()
						+ " nmbrRem: "
						+ calendarDayList[i][j].getRemNmbr());
			}
		}
		return null;
	}

	public CalendarDay getDay(Date date) {
		int nmbrWeeks = calendarDayList[0].length;
		for (int j = 0; j < nmbrWeeks; j++) {
			for (int i = 0; i < 7; i++) {
				if (DateComparator.areDatesEqual(calendarDayList[i][j].getDate(), date)) {
					return calendarDayList[i][j];
				}
			}
		}
		return null;
	}

	public CalendarDay[][] getCalendarDayList() {
		return calendarDayList;
	}

	/**
	 * The date argument alone never triggers a rebuild. A different owner in the same year and
	 * month also gets the cached grid back.
	 */
	public CalendarDay[][] getCalendarDayList(Object currUserWorkspace, int year, int month, int date) {
		if (year != this.year || month != this.month || calendarDayList == null) {
			this.day = date;
			this.month = month;
			this.year = year;
			calendarDayList = buildCalendarDayList(currUserWorkspace, year, month, date);
		}
		return calendarDayList;
	}

	/**
	 * The month is zero-based, as java.util.Calendar expects. The grid is filled at full size
	 * (7x6) and then cut down to the weeks that are actually needed.
	 */
	private CalendarDay[][] buildCalendarDayList(Object currUserWorkspace, int year, int month, int date) {
		java.util.List reminders = new ArrayList();
		CalendarDay[][] calendarByWeeks = new CalendarDay[7][6];
		CalendarDay[][] visibleWeeks = new CalendarDay[1][1];

		java.util.Calendar init = new java.util.GregorianCalendar(year, month, date);

		// the variable cursor will be used to navigate through the actually displayed intervals
		java.util.Calendar cursor = new java.util.GregorianCalendar(year, month, date);
		// Leniency lets the steps below roll over month and year boundaries. For example, adding
		// one month to day 1 of month 11 moves to January of the next year.
		cursor.setLenient(true);
		// Weeks run from Sunday and week one holds the 1st, whatever the default locale says.
		cursor.setFirstDayOfWeek(Calendar.SUNDAY);
		cursor.setMinimalDaysInFirstWeek(1);
		int firstYearToDisplay = cursor.get(Calendar.YEAR);
		int firstMonthToDisplay = cursor.get(Calendar.MONTH);
		int firstDayToDisplay = 1;

		// setting the end of the actually displayed interval 
		cursor.set(Calendar.DATE, firstDayToDisplay);
		cursor.add(GregorianCalendar.MONTH, 1);
		cursor.add(GregorianCalendar.DATE, -1);
		cursor.set(Calendar.DAY_OF_WEEK, daysOfWeek[6]);

		// initializing the factor variables for the end of the actually displayed interval
		int lastYearToDisplay = cursor.get(Calendar.YEAR);
		int lastMonthToDisplay = cursor.get(Calendar.MONTH);
		int lastDayToDisplay = cursor.get(Calendar.DATE);

		// The end is set to 23:59:59 so that reminders during the last displayed day are included
		// in the query.
		java.util.Calendar end = new java.util.GregorianCalendar(lastYearToDisplay, lastMonthToDisplay, lastDayToDisplay, 23, 59, 59);

		// setting the cursor to the beginning of the actually displayed interval
		cursor.set(firstYearToDisplay, firstMonthToDisplay, firstDayToDisplay);
		// Moves to week one of the month and then to its Sunday, which is the first grid cell and
		// the start of the query.
		cursor.set(Calendar.WEEK_OF_MONTH, 1);
		cursor.set(Calendar.DAY_OF_WEEK, daysOfWeek[0]);

		System.out
			.println(
				"Start Period : "
					+ cursor.get(Calendar.DATE)
					+ "/"
					+ (cursor.get(Calendar.MONTH) + 1)
					+ "/"
					+ cursor.get(Calendar.YEAR));
		System.out
			.println("End Period : " + end.get(Calendar.DATE) + "/" + (end.get(Calendar.MONTH) + 1) + "/" + end.get(Calendar.YEAR));
		if (currUserWorkspace instanceof UserWorkspace) {
			reminders = ((UserWorkspace) currUserWorkspace).getCalendar().getReminders(cursor.getTime(), end.getTime());
		} else if (currUserWorkspace instanceof Project) {
			reminders = ((Project) currUserWorkspace).getCalendar().getReminders(cursor.getTime(), end.getTime());
		} else if (currUserWorkspace instanceof Community) {
			reminders = ((Community) currUserWorkspace).getCalendar().getReminders(cursor.getTime(), end.getTime());
		}

		for (int weekOnPage = 0; weekOnPage < 6; weekOnPage++) {
			for (int dayInWeek = 0; dayInWeek < 7; dayInWeek++) {
				java.util.List dayReminders = new ArrayList();
				// Each cell scans the full reminder list and keeps those on the same year and day
				// of year as the cursor.
				for (int k = 0; k < reminders.size(); k++) {
					Reminder reminder = (Reminder) reminders.get(k);
					Calendar reminderDate = GregorianCalendar.getInstance();
					reminderDate.setTime(reminder.getDate());
					if (reminderDate.get(Calendar.YEAR) == cursor.get(Calendar.YEAR)
						& reminderDate.get(Calendar.DAY_OF_YEAR) == cursor.get(Calendar.DAY_OF_YEAR)) {
						dayReminders.add(reminder);
					}
				}
				CalendarDay day = new CalendarDay(cursor.getTime(), dayReminders, false);
				// Cells outside the requested month are flagged so that CalendarDay leaves their
				// labels empty.
				if (init.get(Calendar.MONTH) != cursor.get(Calendar.MONTH)) {
					day.setSpam(true);
				}
				calendarByWeeks[dayInWeek][weekOnPage] = day;
				cursor.add(Calendar.DAY_OF_YEAR, 1);
			}
			// After each week, the cursor sits on the next Sunday. Once that Sunday is day 1 to 7
			// of a month (skipping the first week), the month's last week has been filled. For
			// example, in a 30-day month starting on a Sunday, the cursor reaches day 36, which is
			// day 6 of the next month, after week index 4, so 5 weeks are kept. A 28-day month
			// starting on a Sunday keeps 4.
			int dayOfMonth = cursor.get(Calendar.DAY_OF_MONTH);
			if (dayOfMonth >= 1 & dayOfMonth <= 7 & weekOnPage != 0) {
				visibleWeeks = new CalendarDay[7][weekOnPage + 1];
				for (int weekIndex = 0; weekIndex < weekOnPage + 1; weekIndex++) {
					for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
						visibleWeeks[dayIndex][weekIndex] = calendarByWeeks[dayIndex][weekIndex];
					}
				}
				break;
			}
		}
		return visibleWeeks;
	}
}
