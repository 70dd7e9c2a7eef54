/*
 * A task of a project, stored in the tasks table. Giving a task a new processor sends that user a
 * task assignment message when the task is saved or updated; the task counts as assigned once the
 * processor accepts it (MessageProcessor).
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.WEPROMException;
import com.quavera.weprom.util.WepromRequestCycleUtil;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads tasks with READER and writes them through Util.update; save and update share the parameter
 * array from values. After either write, sendAssignment checks processorChanged, which only
 * setProcessor sets, and sends one message to the new processor. That flag lives only in memory,
 * so a task read from the database starts with it false. Only a processor set on this object
 * triggers a message.
 */
public class TaskImpl implements Task, Serializable {

	private static final Log LOG = LogFactory.getLog(TaskImpl.class);

	private static final String SELECT_TASK = "SELECT id, project_id, owner_id, processor_id, assigned, "
		+ "subject, description, priority, status, completed, start_date, end_date FROM tasks WHERE ";

	private int id = WEPROMSystemImpl.UNSAVED_ID;
	private int projectID;
	private int ownerID;
	private int processorID;
	/**
	 * Not a column; sendAssignment clears it once the message is under way, so a later save or
	 * update does not send again.
	 */
	private boolean processorChanged;
	private boolean assigned;
	private String subject;
	private String description;
	private int priority;
	private int status;
	private int completed;
	private Date startDate;
	private Date endDate;

	/**
	 * Owner and project come from the arguments; every other field keeps its default until set.
	 */
	TaskImpl(ProjectImpl project, User owner) {
		this.projectID = project.getID();
		this.ownerID = owner.getID();
	}

	private static final Util.RowReader READER = new Util.RowReader() {
		public Object read(ResultSet rs) throws SQLException {
			TaskImpl task = new TaskImpl();
			task.id = rs.getInt("id");
			task.projectID = rs.getInt("project_id");
			task.ownerID = rs.getInt("owner_id");
			task.processorID = rs.getInt("processor_id");
			task.assigned = rs.getBoolean("assigned");
			task.subject = rs.getString("subject");
			task.description = rs.getString("description");
			task.priority = rs.getInt("priority");
			task.status = rs.getInt("status");
			task.completed = rs.getInt("completed");
			task.startDate = Util.getDate(rs, "start_date");
			task.endDate = Util.getDate(rs, "end_date");
			return task;
		}
	};

	/**
	 * Used only by READER, which fills every field from the row.
	 */
	private TaskImpl() {
	}

	private static List load(String where, Object[] params) {
		try {
			return Util.query(SELECT_TASK + where, params, READER);
		} catch (SQLException e) {
			// A failed query is logged and yields an empty list, so getInstance returns null and
			// the list methods return an empty list.
			LOG.error("load(" + where + ") FAILED", e);
			return new ArrayList();
		}
	}

	static TaskImpl getInstance(int id) {
		List found = load("id=?", new Object[] {Integer.valueOf(id)});
		return found.isEmpty() ? null : (TaskImpl) found.get(0);
	}

	/**
	 * column is concatenated into the SQL; ProjectImpl passes project_id.
	 */
	static List loadTasks(String column, int value) {
		return load(column + "=? ORDER BY id", new Object[] {Integer.valueOf(value)});
	}

	static List loadUserTasks(int userID) {
		Integer user = Integer.valueOf(userID);
		// Both placeholders take the same user ID; a task the user both owns and processes is one
		// row and appears once.
		return load("owner_id=? OR processor_id=? ORDER BY id", new Object[] {user, user});
	}

	/**
	 * The column values in INSERT order, then the ID for an UPDATE's WHERE clause.
	 */
	private Object[] values(int count) {
		// The order must match the INSERT column list, with id last for the WHERE id=? of the
		// UPDATE; a processorID of 0 is written as NULL.
		Object[] all = new Object[] {Integer.valueOf(projectID), Integer.valueOf(ownerID),
			processorID == 0 ? null : Integer.valueOf(processorID), Boolean.valueOf(assigned), subject,
			description, Integer.valueOf(priority), Integer.valueOf(status), Integer.valueOf(completed),
			startDate, endDate, Integer.valueOf(id)};
		// Example: values(11) drops the trailing id for the INSERT, while values(12) keeps all
		// twelve for the UPDATE.
		Object[] result = new Object[count];
		System.arraycopy(all, 0, result, 0, count);
		return result;
	}

	public void save() throws WEPROMException {
		LOG.debug("save() " + this);
		try {
			id = Util.update("INSERT INTO tasks (project_id, owner_id, processor_id, assigned, subject, "
				+ "description, priority, status, completed, start_date, end_date) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?)", values(11));
		} catch (SQLException e) {
			LOG.error("save() FAILED", e);
			throw new WEPROMException("Task save failed", e);
		}
		// Runs after id is set so the message's task tag carries the new ID; a failed insert
		// throws first and sends nothing.
		sendAssignment();
	}

	public void update() throws WEPROMException {
		LOG.debug("update() " + this);
		try {
			Util.update("UPDATE tasks SET project_id=?, owner_id=?, processor_id=?, assigned=?, subject=?, "
				+ "description=?, priority=?, status=?, completed=?, start_date=?, end_date=? WHERE id=?",
				values(12));
		} catch (SQLException e) {
			LOG.error("update() FAILED", e);
			throw new WEPROMException("Task update failed", e);
		}
		sendAssignment();
	}

	/**
	 * Sends the new processor, if any, a task assignment message from the current user (or the
	 * owner when no user is set); its body carries the project's and the task's IDs.
	 */
	private void sendAssignment() throws WEPROMException {
		// Nothing is sent when the processor is unchanged or was cleared to none.
		if (!processorChanged || processorID == 0) {
			return;
		}
		processorChanged = false;
		User sender = WepromRequestCycleUtil.currentUser();
		if (sender == null) {
			sender = getOwner();
		}
		// The message's sender comes from the workspace's owner, so the workspace must belong to
		// the sender.
		MessageImpl msg = new MessageImpl((UserWorkspaceImpl) sender.getUserWorkspace());
		msg.setType(Message.MESSAGE_TYPE_TASK_ASSIGNMENT);
		msg.setReceiver(getProcessor());
		msg.setSubject("Task assignment: " + subject);
		// Example: projectID 3 and id 15 end the body with the lines #project=3 and #task=15,
		// which MessageImpl.extractProjectID and extractTaskID read back as 3 and 15.
		msg.setBody(sender.getNick() + " assigns you the task \"" + subject + "\" in project \""
			+ getProject().getName() + "\"\nYou can accept or decline the assignment!"
			+ MessageImpl.idTag(MessageImpl.PROJECT_TAG, projectID)
			+ MessageImpl.idTag(MessageImpl.TASK_TAG, id));
		msg.send();
	}

	public void delete() throws WEPROMException {
		LOG.debug("delete() " + this);
		try {
			Util.update("DELETE FROM tasks WHERE id=?", new Object[] {Integer.valueOf(id)});
		} catch (SQLException e) {
			LOG.error("delete() FAILED", e);
			throw new WEPROMException("Task delete failed", e);
		}
	}

	/**
	 * A different processor waits for the new processor's answer, so the task is no longer
	 * assigned.
	 */
	public void setProcessor(User processor) {
		// null maps to 0, which getProcessor returns as null and values writes as NULL.
		int newID = processor == null ? 0 : processor.getID();
		// Setting the same processor again changes nothing: no second message goes out and
		// assigned stays as it was.
		if (newID != processorID) {
			processorID = newID;
			processorChanged = true;
			assigned = false;
		}
	}

	public User getProcessor() {
		return processorID == 0 ? null : UserImpl.getInstance(processorID);
	}

	public User getOwner() {
		return UserImpl.getInstance(ownerID);
	}

	public Project getProject() {
		return ProjectImpl.getProject(projectID);
	}

	int getProjectID() {
		return projectID;
	}

	public int getID() {
		return id;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date date) {
		this.endDate = date;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date date) {
		this.startDate = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setAssigned(boolean isAssigned) {
		this.assigned = isAssigned;
	}

	public boolean isAssigned() {
		return assigned;
	}

	/**
	 * Tasks with the same ID compare equal however they were loaded, so two reads of one row are
	 * equal.
	 */
	public boolean equals(Object obj) {
		return obj instanceof TaskImpl && ((TaskImpl) obj).id == id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return "Task[" + id + "," + subject + "]";
	}
}
