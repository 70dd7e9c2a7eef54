/*
 * Declares a project, a Workspace that adds a calendar, tasks created for a processing user and
 * looked up by id, editable name, dates, description and integer progress and status, persistence
 * calls that may throw WEPROMException, and invitation of users.
 */
package com.quavera.weprom.api;

import java.util.Date;
import java.util.List;

public interface Project extends Workspace {

	/**
	 * Status codes for getStatus and setStatus; interface fields are implicitly public static
	 * final, and they share the values 0 to 3 with the Task status constants without being the
	 * same fields.
	 */
	public int PROJECT_STATUS_NOTSTARTED = 0;
	public int PROJECT_STATUS_INPROCESS = 1;
	public int PROJECT_STATUS_WAITING = 2;
	public int PROJECT_STATUS_COMPLETED = 3;

	public Calendar getCalendar();

	/**
	 * Takes the user who will process the task; the returned Task exposes that user through
	 * getProcessor.
	 */
	public Task createTask(User processor);
	public List getTasks();
	public Task getTask(int id);

	public void save() throws WEPROMException;
    public void update() throws WEPROMException;
    public void delete() throws WEPROMException;

	public String getName();
	public void setName(String name);

	public Date getStartDate();
	public Date getEndDate();

	public String getDescription();

	public int getCompleted();
	public int getStatus();

	public void setStartDate(Date startDate);
	public void setEndDate(Date endDate);

	public void setDescription(String description);

	public void setCompleted(int completed);
	public void setStatus(int status);	
	
	public void inviteUser(User user) throws WEPROMException;
}
