/*
 * Declares a project task with subject, description, start and end dates, integer completion,
 * status and priority, a processing user, a read-only owner and project, an assigned flag, and
 * save, update and delete calls that can each throw WEPROMException.
 */
package com.quavera.weprom.api;

import java.util.Date;

public interface Task {

	/**
	 * Status codes 0 to 3 for getStatus and setStatus, the same numbers the Project status
	 * constants use.
	 */
	public static final int TASK_STATUS_NOTSTARTED = 0;
	public static final int TASK_STATUS_INPROCESS = 1;
	public static final int TASK_STATUS_WAITING = 2;
	public static final int TASK_STATUS_COMPLETED = 3;

	/**
	 * Priority codes rising from 0 for low to 3 for very high, so a higher number means a higher
	 * priority when tasks are compared.
	 */
	public static final int TASK_PRIORITY_LOW = 0;
	public static final int TASK_PRIORITY_MEDIUM = 1;
	public static final int TASK_PRIORITY_HIGH = 2;
	public static final int TASK_PRIORITY_VERYHIGH = 3;

	public int getID();

	public void setProcessor(User processor);
	public User getProcessor();

	public void save() throws WEPROMException;
	public void delete() throws WEPROMException;
	public void update() throws WEPROMException;

	public int getCompleted();
	public void setCompleted(int completed);

	public String getDescription();
	public void setDescription(String description);

	public Date getEndDate();
	public void setEndDate(Date date);

	public int getPriority();

	public void setPriority(int priority);
	public Date getStartDate();
	public void setStartDate(Date date);

	public int getStatus();
	public void setStatus(int status);

	public String getSubject();
	public void setSubject(String subject);

	public User getOwner();
	
	public Project getProject();

	public void setAssigned(boolean isAssigned);
	public boolean isAssigned();
}
