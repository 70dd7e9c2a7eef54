/*
 * Sorts date-time strings and gives static helpers for day-level date checks used by the calendar
 * classes. compare takes fixed character positions out of each string and compares the pieces as
 * text from year down to minutes. The static helpers first rebuild each Date as a
 * GregorianCalendar at midnight of its day. areDatesEqual, isDateInPeriod and setTimeToDate all
 * build on that conversion.
 */
package workspace.web;

import com.quavera.weprom.api.Task;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateComparator implements Comparator, Serializable {

    public int compare(Object o1, Object o2) {
        String day1 = "01";
        String month1 = "01";
        String year1 = "1900";
        String hour1 = "01";
        String minutes1 = "01";
        // Expects the day at positions 0-1, the month at 3-4, a four-digit year at 6-9, the hour
        // at 11-12 and the minutes at 14-15. A string shorter than 16 characters throws
        // StringIndexOutOfBoundsException. Non-string arguments keep the defaults.
        if (o1 instanceof String) {
            String messageDate1 = (String) o1;
            day1 = messageDate1.substring(0, 2);
            month1 = messageDate1.substring(3, 5);
            year1 = messageDate1.substring(6, 10);
            hour1 = messageDate1.substring(11, 13);
            minutes1 = messageDate1.substring(14, 16);
        }
        String day2 = "01";
        String month2 = "01";
        String year2 = "1900";
        String hour2 = "01";
        String minutes2 = "01";
        if (o2 instanceof String) {
            String messageDate2 = (String) o2;
            day2 = messageDate2.substring(0, 2);
            month2 = messageDate2.substring(3, 5);
            year2 = messageDate2.substring(6, 10);
            hour2 = messageDate2.substring(11, 13);
            minutes2 = messageDate2.substring(14, 16);
        }

        // Text comparison matches numeric order only because each field has a fixed width with
        // zero padding. Two strings with the same date and hours "09" and "10" give a negative
        // result.
        int yearCompare = year1.compareTo(year2);
        if (yearCompare != 0) {
            return yearCompare;
        } else {
            int monthCompare = month1.compareTo(month2);
            if (monthCompare != 0) {
                return monthCompare;
            } else {
                int dayCompare = day1.compareTo(day2);
                if (dayCompare != 0) {
                    return dayCompare;
                } else {
                    int hourCompare = hour1.compareTo(hour2);
                    if (hourCompare != 0) {
                        return hourCompare;
                    } else {
                        return minutes1.compareTo(minutes2);
                    }
                }
            }
        }
    }

    public static final boolean isDateInPeriod(Date dateToCheck, Date startDate, Date endDate) {
        GregorianCalendar dt = createGregCalendarForDate(dateToCheck);
        GregorianCalendar strtDt = createGregCalendarForDate(startDate);
        GregorianCalendar endDt = createGregCalendarForDate(endDate);
        // Both bounds are cut to midnight, so the period is inclusive by whole days. A date on the
        // same day as endDate counts as inside, whatever its time.
        if (!dt.before(strtDt) & !dt.after(endDt)) {
            // the date lies within the period
            return true;
        } else {
            return false;
        }
    }

    /**
     * The tasks of the list (none for a null list) whose start and end dates hold the date.
     */
    public static final List tasksInPeriod(List tasks, Date date) {
        List found = new ArrayList();
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            Task task = (Task) tasks.get(i);
            if (task.getStartDate() != null && task.getEndDate() != null
                    && isDateInPeriod(date, task.getStartDate(), task.getEndDate()))
                found.add(task);
        }
        return found;
    }

    public static final boolean areDatesEqual(Date date1, Date date2) {
        GregorianCalendar dt1 = createGregCalendarForDate(date1);
        GregorianCalendar dt2 = createGregCalendarForDate(date2);
        // Compares year and day of year only, so two times on the same calendar day are equal.
        if (dt1.get(Calendar.YEAR) == dt2.get(Calendar.YEAR) & dt1.get(Calendar.DAY_OF_YEAR) == dt2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    public static final GregorianCalendar createGregCalendarForDate(Date date) {
        SimpleDateFormat formatterDay = new SimpleDateFormat("dd");
        SimpleDateFormat formatterMonth = new SimpleDateFormat("MM");
        SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy");

        // The month is reduced by one because Calendar months are zero-based. The resulting
        // calendar has no time of day, and fields are read in the default time zone.
        return new GregorianCalendar(
                Integer.parseInt(formatterYear.format(date)),
                Integer.parseInt(formatterMonth.format(date)) - 1,
                Integer.parseInt(formatterDay.format(date)));
    }

    public static final Date setTimeToDate(String time, Date date) {
        // The time must be "hours:minutes", for example "14:30" giving hour 14 and minute 30.
        // Without a colon, indexing hourMin[1] throws, and seconds stay at zero. No time (an empty
        // field) leaves the date as it is, on its day without a time of day.
        if (time == null) return date;
        String[] hourMin = time.split(":");
        int hour = Integer.parseInt(hourMin[0]);
        int min = Integer.parseInt(hourMin[1]);
        GregorianCalendar dt = createGregCalendarForDate(date);
        dt.set(Calendar.HOUR_OF_DAY, hour);
        dt.set(Calendar.MINUTE, min);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy hh:mm");
        System.out.println(" Time is set to" + formatter.format(dt.getTime()));
        return dt.getTime();
    }
}
