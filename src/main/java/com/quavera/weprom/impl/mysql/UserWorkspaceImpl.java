/*
 * A user's own workspace: the user's inbox and outbox, contacts, tasks and calendar.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Contact;
import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.UserWorkspace;
import com.quavera.weprom.api.WEPROMException;
import java.util.List;

public class UserWorkspaceImpl extends WorkspaceImpl implements UserWorkspace {

	UserWorkspaceImpl() {
		// The owner is passed as null; WorkspaceImpl's row reader fills id and ownerID after
		// construction.
		super(WEPROMSystemImpl.MASTER_TYPE_USERWORKSPACE, null);
	}

	public List getInboxMessages() throws WEPROMException {
		// The inbox selects by receiver_id and the outbox by sender_id.
		return MessageImpl.loadMessages(this, "receiver_id", true);
	}

	public List getOutboxMessages() throws WEPROMException {
		return MessageImpl.loadMessages(this, "sender_id", false);
	}

	public int getUnreadMessageCount() throws WEPROMException {
		// Unread messages and tasks are keyed by the owner's user ID, while contacts are keyed by
		// this workspace's ID.
		return MessageImpl.countUnread(ownerID);
	}

	public Message createMessage() {
		return new MessageImpl(this);
	}

	public Message getMessage(int messageID) {
		return MessageImpl.getInstance(this, messageID);
	}

	public List getContacts() {
		return ContactImpl.loadContacts(id);
	}

	public Contact createContact() {
		return new ContactImpl(id);
	}

	public Contact getContact(int contactID) {
		return ContactImpl.getInstance(id, contactID);
	}

	/**
	 * The tasks that the user owns or processes.
	 */
	public List getTasks() {
		return TaskImpl.loadUserTasks(ownerID);
	}
}
