/*
 * Declares a message between two users, with subject, body, integer type, date, read, forwarded
 * and replied flags, plus send, accept, decline, update and delete calls that can each throw
 * WEPROMException.
 */
package com.quavera.weprom.api;

import java.util.Date;

public interface Message {

	/**
	 * Type codes for getType and setType, numbered 0 to 3; setType takes any int, so only these
	 * four constants carry a meaning declared here.
	 */
	public static final int MESSAGE_TYPE_TEXT = 0;
	public static final int MESSAGE_TYPE_PROJECT_INVITATION = 1;
	public static final int MESSAGE_TYPE_COMMUNITY_INVITATION = 2;
	public static final int MESSAGE_TYPE_TASK_ASSIGNMENT = 3;

	public int getID();

	public void accept() throws WEPROMException;
	public void decline() throws WEPROMException;

	public void send() throws WEPROMException;
	public void delete() throws WEPROMException;
	public void update() throws WEPROMException;

	public String getSubject();
	public void setSubject(String subject);

	public String getBody();
	public void setBody(String body);

	public int getType();

	public void setType(int type);

	public Date getDate();

	public void setReceiver(User user);
	public void setSender(User user);

	public User getSender();
	public User getReceiver();

	public boolean isNew();
	public void setNew(boolean isNew);

	public boolean isForwarded();
	public void setForwarded(boolean forwarded);

	public boolean isReplied();
	public void setReplied(boolean replied);	
}
