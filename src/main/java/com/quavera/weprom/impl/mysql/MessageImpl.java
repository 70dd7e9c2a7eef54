/*
 * A message between two users, stored in the messages table. Sending writes two rows: the
 * receiver's copy (inbox) and the sender's copy (outbox), which this object then stands for, so
 * each side reads, marks and deletes its own copy. Invitations and task assignments carry the IDs
 * they refer to as "#project=ID", "#community=ID" and "#task=ID" lines at the end of the body;
 * accepting or declining one hands it to MessageProcessor by its type.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.WEPROMException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads messages with READER and writes them through Util.update; loadMessages and getInstance
 * only read copies on the workspace owner's side, told apart by the inbox flag. The new, replied
 * and forwarded flags change in memory and reach the database on update, while send writes fresh
 * rows with the current date. accept and decline dispatch on type, and the extract methods read
 * IDs back out of the body for MessageProcessor.
 */
public class MessageImpl implements Message, Serializable {

	private static final Log LOG = LogFactory.getLog(MessageImpl.class);

	/**
	 * Kind names shared by idTag and extractID; a tag written with one must be read with the same
	 * constant.
	 */
	static final String PROJECT_TAG = "project";
	static final String COMMUNITY_TAG = "community";
	static final String TASK_TAG = "task";

	private static final String SELECT_MESSAGE = "SELECT id, receiver_id, sender_id, type, subject, text, "
		+ "date, new, replied, forwarded FROM messages WHERE ";

	/**
	 * Stays UNSAVED_ID until send, which sets it to the value returned for the sender's copy.
	 */
	private int id = WEPROMSystemImpl.UNSAVED_ID;
	private int senderID;
	private int receiverID;
	private int type;
	private String subject;
	private String body;
	private Date date;
	private boolean isNew = true;
	private boolean replied;
	private boolean forwarded;

	/**
	 * A new message from the owner of the given workspace.
	 */
	MessageImpl(UserWorkspaceImpl workspace) {
		// The sender is the workspace's owner; the receiver stays 0 until setReceiver.
		this.senderID = workspace.ownerID;
	}

	private MessageImpl() {
	}

	private static final Util.RowReader READER = new Util.RowReader() {
		public Object read(ResultSet rs) throws SQLException {
			MessageImpl msg = new MessageImpl();
			msg.id = rs.getInt("id");
			msg.receiverID = rs.getInt("receiver_id");
			msg.senderID = rs.getInt("sender_id");
			msg.type = rs.getInt("type");
			msg.subject = rs.getString("subject");
			msg.body = rs.getString("text");
			msg.date = Util.getDate(rs, "date");
			msg.isNew = rs.getBoolean("new");
			msg.replied = rs.getBoolean("replied");
			msg.forwarded = rs.getBoolean("forwarded");
			return msg;
		}
	};

	/**
	 * The inbox (receiver's copies) or outbox (sender's copies) of the workspace's owner, newest
	 * first; column names the owner's side.
	 */
	static List loadMessages(UserWorkspaceImpl workspace, String column, boolean inbox)
			throws WEPROMException {
		try {
			// Example: column receiver_id with inbox true lists the owner's received copies;
			// sender_id with inbox false lists the sent copies. Messages with equal dates fall
			// back to the higher ID first.
			return Util.query(SELECT_MESSAGE + column + "=? AND inbox=? ORDER BY date DESC, id DESC",
				new Object[] {Integer.valueOf(workspace.ownerID), Boolean.valueOf(inbox)}, READER);
		} catch (SQLException e) {
			LOG.error("loadMessages() FAILED", e);
			throw new WEPROMException("Loading messages failed", e);
		}
	}

	static int countUnread(int userID) {
		List count = WorkspaceImpl.loadIDs("SELECT COUNT(*) FROM messages WHERE receiver_id=? AND inbox=? AND new=?",
			new Object[] {Integer.valueOf(userID), Boolean.TRUE, Boolean.TRUE});
		// An empty result gives 0 rather than an exception.
		return count.isEmpty() ? 0 : ((Integer) count.get(0)).intValue();
	}

	/**
	 * The message with this ID in the workspace owner's inbox or outbox, or null.
	 */
	static MessageImpl getInstance(UserWorkspaceImpl workspace, int id) {
		Integer owner = Integer.valueOf(workspace.ownerID);
		try {
			// The ID alone is not enough: the row must be the owner's received copy (inbox true)
			// or sent copy (inbox false), so an ID from another user's box gives null.
			List found = Util.query(SELECT_MESSAGE + "id=? AND ((receiver_id=? AND inbox=?) OR (sender_id=? AND inbox=?))",
				new Object[] {Integer.valueOf(id), owner, Boolean.TRUE, owner, Boolean.FALSE}, READER);
			return found.isEmpty() ? null : (MessageImpl) found.get(0);
		} catch (SQLException e) {
			LOG.error("getInstance(" + id + ") FAILED", e);
			return null;
		}
	}

	/**
	 * Example: idTag(TASK_TAG, 15) gives a newline then #task=15, which extractID(TASK_TAG) reads
	 * back as 15.
	 */
	static String idTag(String kind, int id) {
		return "\n#" + kind + "=" + id;
	}

	/**
	 * Returns the number after the first #kind= in the body. It returns INVALID_ID when the body
	 * is null or holds no such tag. With a body ending in the lines #project=3 and #task=15,
	 * PROJECT_TAG gives 3 and TASK_TAG gives 15.
	 */
	private int extractID(String kind) {
		if (body != null) {
			Matcher matcher = Pattern.compile("#" + kind + "=(\\d+)").matcher(body);
			if (matcher.find()) {
				return Integer.parseInt(matcher.group(1));
			}
		}
		return WEPROMSystemImpl.INVALID_ID;
	}

	int extractProjectID() {
		return extractID(PROJECT_TAG);
	}

	int extractCommunityID() {
		return extractID(COMMUNITY_TAG);
	}

	int extractTaskID() {
		return extractID(TASK_TAG);
	}

	int getReceiverID() {
		return receiverID;
	}

	/**
	 * Only the three answerable types reach MessageProcessor; any other type falls through the
	 * switch and does nothing.
	 */
	public void accept() throws WEPROMException {
		switch (type) {
			case MESSAGE_TYPE_PROJECT_INVITATION:
				MessageProcessor.acceptProjectInvitation(this);
				break;
			case MESSAGE_TYPE_COMMUNITY_INVITATION:
				MessageProcessor.acceptCommunityInvitation(this);
				break;
			case MESSAGE_TYPE_TASK_ASSIGNMENT:
				MessageProcessor.acceptTaskAssignment(this);
				break;
		}
	}

	/**
	 * As in accept, a message of any other type is left untouched.
	 */
	public void decline() throws WEPROMException {
		switch (type) {
			case MESSAGE_TYPE_PROJECT_INVITATION:
				MessageProcessor.declineProjectInvitation(this);
				break;
			case MESSAGE_TYPE_COMMUNITY_INVITATION:
				MessageProcessor.declineCommunityInvitation(this);
				break;
			case MESSAGE_TYPE_TASK_ASSIGNMENT:
				MessageProcessor.declineTaskAssignment(this);
				break;
		}
	}

	/**
	 * Writes this object's fields as one row with the given inbox flag and returns what
	 * Util.update returns; a receiverID of 0 is stored as NULL.
	 */
	private int insert(boolean inbox) throws SQLException {
		return Util.update("INSERT INTO messages (receiver_id, sender_id, type, subject, text, date, new, "
				+ "replied, forwarded, inbox) VALUES(?,?,?,?,?,?,?,?,?,?)",
			new Object[] {receiverID == 0 ? null : Integer.valueOf(receiverID), Integer.valueOf(senderID),
				Integer.valueOf(type), subject, body, date, Boolean.valueOf(isNew), Boolean.valueOf(replied),
				Boolean.valueOf(forwarded), Boolean.valueOf(inbox)});
	}

	/**
	 * Sets the date and the new flag first, so both copies carry the same values. The receiver's
	 * copy is written before the sender's, and only the second insert's result becomes id.
	 */
	public void send() throws WEPROMException {
		LOG.debug("send() " + this);
		date = new Date();
		isNew = true;
		try {
			insert(true);
			id = insert(false);
		} catch (SQLException e) {
			LOG.error("send() FAILED", e);
			throw new WEPROMException("Message send failed", e);
		}
	}

	/**
	 * Changes only the copy whose ID this object holds; sender, receiver and date are not
	 * rewritten.
	 */
	public void update() throws WEPROMException {
		LOG.debug("update() " + this);
		try {
			Util.update("UPDATE messages SET type=?, subject=?, text=?, new=?, replied=?, forwarded=? WHERE id=?",
				new Object[] {Integer.valueOf(type), subject, body, Boolean.valueOf(isNew),
					Boolean.valueOf(replied), Boolean.valueOf(forwarded), Integer.valueOf(id)});
		} catch (SQLException e) {
			LOG.error("update() FAILED", e);
			throw new WEPROMException("Message update failed", e);
		}
	}

	public void delete() throws WEPROMException {
		LOG.debug("delete() " + this);
		try {
			Util.update("DELETE FROM messages WHERE id=?", new Object[] {Integer.valueOf(id)});
		} catch (SQLException e) {
			LOG.error("delete() FAILED", e);
			throw new WEPROMException("Message delete failed", e);
		}
	}

	public int getID() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setReceiver(User user) {
		// null becomes 0, which insert stores as NULL and getReceiver turns back into null.
		receiverID = user == null ? 0 : user.getID();
	}

	public void setSender(User user) {
		senderID = user == null ? 0 : user.getID();
	}

	public User getSender() {
		return UserImpl.getInstance(senderID);
	}

	public User getReceiver() {
		return receiverID == 0 ? null : UserImpl.getInstance(receiverID);
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isForwarded() {
		return forwarded;
	}

	public void setForwarded(boolean forwarded) {
		this.forwarded = forwarded;
	}

	public boolean isReplied() {
		return replied;
	}

	public void setReplied(boolean replied) {
		this.replied = replied;
	}

	public String toString() {
		return "Message[" + id + "," + senderID + "->" + receiverID + "," + subject + "]";
	}
}
