/*
 * Gives a workspace access to its reminders. It keeps only the workspace ID and type, and each
 * call passes the calendar itself to ReminderImpl, which creates, loads, looks up or date-filters
 * the reminders from it. The serialization hooks keep the default reading and writing of fields
 * and only add logging.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Calendar;
import com.quavera.weprom.api.Reminder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CalendarImpl implements Calendar {

	private static final Log LOG = LogFactory.getLog(CalendarImpl.class);

	/**
	 * Both are copied as ints in the constructor, so later changes to the workspace object do not
	 * reach this calendar.
	 */
	int workspace_id;
	int workspace_type;

	CalendarImpl(WorkspaceImpl workspace){
		this.workspace_id = workspace.getID();
		this.workspace_type = workspace.getType();
	}

	/* (non-Javadoc)
	 * @see com.quavera.weprom.api.Calendar#createReminder()
	 */
	public Reminder createReminder() {
		return new ReminderImpl(this);
	}

	/* (non-Javadoc)
	 * @see com.quavera.weprom.api.Calendar#getReminders()
	 */
	public List getReminders() {
		LOG.debug("getReminders()");
		return ReminderImpl.loadReminders(this);
	}

	/* (non-Javadoc)
	 * @see com.quavera.weprom.api.Calendar#getReminder(int)
	 */
	public Reminder getReminder(int remId){
		LOG.debug("getReminder( "+remId+" )");
		return ReminderImpl.getInstance(this, remId);
	}

	public int getWorkspaceID(){
		return workspace_id;
	}

	/**
	 * The dates go unchanged to ReminderImpl.loadReminders, which applies the range.
	 */
	public List getReminders(Date startDate, Date endDate){
		LOG.debug("getReminders(FROM ["+startDate+"] TO ["+endDate+"])");
		return ReminderImpl.loadReminders(this,startDate,endDate);
	}

	/**
	 * Called by Java serialization. It writes the two int fields in the default way and then logs
	 * the object.
	 */
	private void writeObject(ObjectOutputStream oos)throws IOException {
		oos.defaultWriteObject();
		LOG.debug("SERIALIZE: "+toString());
	}
	private void readObject(ObjectInputStream ois)throws ClassNotFoundException,
	IOException {
		ois.defaultReadObject();
		LOG.debug("DESERIALIZE: "+toString());
	}
}
