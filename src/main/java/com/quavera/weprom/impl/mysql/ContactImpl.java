/*
 * A contact in a user's workspace, stored in the contacts table: the first name in its name
 * column, the (last) name in lastname and the comment in info.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Contact;
import com.quavera.weprom.api.WEPROMException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maps contacts rows to objects and back. READER builds instances from SELECT_CONTACT rows, and
 * load filters them by workspace. save, update and delete write the fields through Util.update. A
 * new contact holds UNSAVED_ID until save stores the ID that Util.update returns.
 */
public class ContactImpl implements Contact, Serializable {

	private static final Log LOG = LogFactory.getLog(ContactImpl.class);

	private static final String SELECT_CONTACT =
		"SELECT id, workspace_id, name, lastname, email, phone, info FROM contacts WHERE workspace_id=?";

	private int id = WEPROMSystemImpl.UNSAVED_ID;
	private int workspaceID;
	private String firstName;
	private String name;
	private String email;
	private String phone;
	private String comment;

	ContactImpl(int workspaceID) {
		this.workspaceID = workspaceID;
	}

	/**
	 * Column indexes follow SELECT_CONTACT's select list (1 id, 2 workspace_id, 3 name and so on),
	 * so the list and these indexes must change together.
	 */
	private static final Util.RowReader READER = new Util.RowReader() {
		public Object read(ResultSet rs) throws SQLException {
			ContactImpl contact = new ContactImpl(rs.getInt(2));
			contact.id = rs.getInt(1);
			contact.firstName = rs.getString(3);
			contact.name = rs.getString(4);
			contact.email = rs.getString(5);
			contact.phone = rs.getString(6);
			contact.comment = rs.getString(7);
			return contact;
		}
	};

	/**
	 * where is appended right after workspace_id=?, so it must start with AND or ORDER BY; params
	 * fill the placeholders in order, workspace ID first. A failed query is logged and yields an
	 * empty list, so callers see no contacts rather than an error.
	 */
	private static List load(String where, Object[] params) {
		try {
			return Util.query(SELECT_CONTACT + where, params, READER);
		} catch (SQLException e) {
			LOG.error("load() FAILED", e);
			return new ArrayList();
		}
	}

	static List loadContacts(int workspaceID) {
		return load(" ORDER BY id", new Object[] {Integer.valueOf(workspaceID)});
	}

	static ContactImpl getInstance(int workspaceID, int id) {
		// The ID only matches inside the given workspace: a contact ID from another workspace
		// gives null, as does a failed query.
		List found = load(" AND id=?", new Object[] {Integer.valueOf(workspaceID), Integer.valueOf(id)});
		return found.isEmpty() ? null : (ContactImpl) found.get(0);
	}

	/**
	 * Each call inserts a new row and replaces id, so saving the same object twice writes two
	 * contacts.
	 */
	public void save() throws WEPROMException {
		try {
			id = Util.update("INSERT INTO contacts (workspace_id, name, lastname, email, phone, info) VALUES(?,?,?,?,?,?)",
				new Object[] {Integer.valueOf(workspaceID), firstName, name, email, phone, comment});
		} catch (SQLException e) {
			LOG.error("save() FAILED", e);
			throw new WEPROMException("Contact save failed", e);
		}
	}

	/**
	 * Keyed by id alone; workspaceID is not written, so a contact stays in the workspace it was
	 * saved in.
	 */
	public void update() throws WEPROMException {
		try {
			Util.update("UPDATE contacts SET name=?, lastname=?, email=?, phone=?, info=? WHERE id=?",
				new Object[] {firstName, name, email, phone, comment, Integer.valueOf(id)});
		} catch (SQLException e) {
			LOG.error("update() FAILED", e);
			throw new WEPROMException("Contact update failed", e);
		}
	}

	public void delete() throws WEPROMException {
		try {
			Util.update("DELETE FROM contacts WHERE id=?", new Object[] {Integer.valueOf(id)});
		} catch (SQLException e) {
			LOG.error("delete() FAILED", e);
			throw new WEPROMException("Contact delete failed", e);
		}
	}

	public int getID() {
		return id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String toString() {
		return "Contact[" + id + "," + firstName + " " + name + "]";
	}
}
