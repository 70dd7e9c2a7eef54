/*
 * Declares a dated reminder with subject, description and an on or off status, plus save, update
 * and delete calls that can each throw WEPROMException.
 */
package com.quavera.weprom.api;

import java.util.Date;

public interface Reminder {

	/**
	 * Status starts at 1, so 0 matches neither constant; setStatus takes any int.
	 */
	public static final int STATUS_ON = 1;
	public static final int STATUS_OFF = 2;

	public int getID();

	public Date getDate();
	public void setDate(Date date);

	public String getSubject();
	public void setSubject(String subject);

	public String getDescription();
	public void setDescription(String description);

	public int getStatus();
	public void setStatus(int status);	
	
	public void save() throws WEPROMException;
	public void delete() throws WEPROMException;
	public void update() throws WEPROMException;
}
