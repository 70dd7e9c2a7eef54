/*
 * Sorts strings whose date starts after a four-character prefix. It compares the year, month and
 * day as text, taking two characters each from positions 10-11, 7-8 and 4-5. For a value such as
 * "Mon 05/03/04", the day is "05", the month "03" and the year "04". Non-string arguments keep the
 * defaults set below.
 */
package workspace.web;

public class DateComparatorEEEddMMyyyy extends DateComparator {

	public int compare(Object o1, Object o2) {
		// empty dates come first, and two of them are equal
		if ("".equals(o1) && "".equals(o2))
			return 0;
		if (o1 instanceof String && (o1.equals("") || o1 == null))
			return -1;
		if (o2 instanceof String && (o2.equals("") || o2 == null))
			return 1;

		String day1 = "01";
		String month1 = "01";
		String year1 = "1900";
		if (o1 instanceof String) {
			String messageDate1 = (String) o1;
			day1 = messageDate1.substring(4, 6);
			month1 = messageDate1.substring(7, 9);
			year1 = messageDate1.substring(10, 12);
		}
		String day2 = "01";
		String month2 = "01";
		String year2 = "1900";
		if (o2 instanceof String) {
			String messageDate2 = (String) o2;
			day2 = messageDate2.substring(4, 6);
			month2 = messageDate2.substring(7, 9);
			year2 = messageDate2.substring(10, 12);
		}

		int yearCompare = year1.compareTo(year2);
		if (yearCompare != 0) {
			return yearCompare;
		} else {
			int monthCompare = month1.compareTo(month2);
			if (monthCompare != 0) {
				return monthCompare;
			} else {
				return day1.compareTo(day2);
			}
		}
	}
}
