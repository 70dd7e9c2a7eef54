/*
 * A reminder in a workspace's calendar, stored in the reminders table.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Reminder;
import com.quavera.weprom.api.WEPROMException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the reminders of one calendar's workspace and writes them back through Util.update. Every
 * read goes through load, which puts the workspace ID first among the parameters and appends the
 * extra WHERE conditions. Results therefore stay within one workspace and come sorted by date,
 * then ID. A reminder holds UNSAVED_ID until save stores the ID returned by Util.update.
 */
public class ReminderImpl implements Reminder, Serializable {

	private static final Log LOG = LogFactory.getLog(ReminderImpl.class);

	private static final String SELECT_REMINDER =
		"SELECT id, date, subject, description, status FROM reminders WHERE workspace_id=?";

	private int id = WEPROMSystemImpl.UNSAVED_ID;
	private int workspaceID;
	private Date date;
	private String subject;
	private String description;
	private int status;

	/**
	 * The workspace comes from the calendar here and in load's reader, since SELECT_REMINDER does
	 * not read workspace_id.
	 */
	ReminderImpl(CalendarImpl calendar) {
		this.workspaceID = calendar.getWorkspaceID();
	}

	private static List load(final CalendarImpl calendar, String where, List params) {
		// Inserted at index 0 to match the workspace_id=? placeholder that precedes the conditions
		// in where; this also changes the caller's list.
		params.add(0, Integer.valueOf(calendar.getWorkspaceID()));
		try {
			return Util.query(SELECT_REMINDER + where + " ORDER BY date, id", params.toArray(), new Util.RowReader() {
				public Object read(ResultSet rs) throws SQLException {
					ReminderImpl reminder = new ReminderImpl(calendar);
					reminder.id = rs.getInt(1);
					// Read by name, while the other columns go by index in SELECT_REMINDER order.
					reminder.date = Util.getDate(rs, "date");
					reminder.subject = rs.getString(3);
					reminder.description = rs.getString(4);
					reminder.status = rs.getInt(5);
					return reminder;
				}
			});
		} catch (SQLException e) {
			// A failed query is logged and gives an empty list, which getInstance turns into null.
			LOG.error("load(" + where + ") FAILED", e);
			return new ArrayList();
		}
	}

	static List loadReminders(CalendarImpl calendar) {
		return load(calendar, "", new ArrayList());
	}

	/**
	 * The reminders from startDate to endDate, both included; a null bound leaves that side open.
	 */
	static List loadReminders(CalendarImpl calendar, Date startDate, Date endDate) {
		// Example: with only startDate set, where becomes AND date>=? and params holds
		// [startDate], which load makes [workspaceID, startDate]; with both bounds null, every
		// reminder is listed.
		StringBuilder where = new StringBuilder();
		List params = new ArrayList();
		if (startDate != null) {
			where.append(" AND date>=?");
			params.add(startDate);
		}
		if (endDate != null) {
			where.append(" AND date<=?");
			params.add(endDate);
		}
		return load(calendar, where.toString(), params);
	}

	static ReminderImpl getInstance(CalendarImpl calendar, int id) {
		List params = new ArrayList();
		params.add(Integer.valueOf(id));
		// An ID belonging to another workspace's calendar gives null.
		List found = load(calendar, " AND id=?", params);
		return found.isEmpty() ? null : (ReminderImpl) found.get(0);
	}

	/**
	 * Each call inserts a new row; update and delete then address it by id alone.
	 */
	public void save() throws WEPROMException {
		try {
			id = Util.update("INSERT INTO reminders (workspace_id, date, subject, description, status) VALUES(?,?,?,?,?)",
				new Object[] {Integer.valueOf(workspaceID), date, subject, description, Integer.valueOf(status)});
		} catch (SQLException e) {
			LOG.error("save() FAILED", e);
			throw new WEPROMException("Reminder save failed", e);
		}
	}

	public void update() throws WEPROMException {
		try {
			Util.update("UPDATE reminders SET date=?, subject=?, description=?, status=? WHERE id=?",
				new Object[] {date, subject, description, Integer.valueOf(status), Integer.valueOf(id)});
		} catch (SQLException e) {
			LOG.error("update() FAILED", e);
			throw new WEPROMException("Reminder update failed", e);
		}
	}

	public void delete() throws WEPROMException {
		try {
			Util.update("DELETE FROM reminders WHERE id=?", new Object[] {Integer.valueOf(id)});
		} catch (SQLException e) {
			LOG.error("delete() FAILED", e);
			throw new WEPROMException("Reminder delete failed", e);
		}
	}

	public int getID() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String toString() {
		return "Reminder[" + id + "," + date + "," + subject + "]";
	}
}
