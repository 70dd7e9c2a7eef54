/*
 * A user stored in the users table. Instances are cached by ID in the request's session, so one
 * request sees one object per user. Saving a new user also creates the user's own workspace, a
 * master row of type MASTER_TYPE_USERWORKSPACE owned by the user, whose row is also the root
 * folder of the user's documents.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.User;
import com.quavera.weprom.api.UserWorkspace;
import com.quavera.weprom.api.WEPROMException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserImpl implements User, Serializable {

	private static final Log LOG = LogFactory.getLog(UserImpl.class);

	/**
	 * Name of the session cache that maps Integer user IDs to UserImpl objects.
	 */
	private static final String USER_CACHE = "UserCache";

	/**
	 * The column order here matches the indexes READER reads, 1 for id through 8 for phone;
	 * callers append a clause that starts with a space.
	 */
	private static final String SELECT_USER =
		"SELECT id, nick, password, name, lastname, email, info, phone FROM users";

	/**
	 * Stays UNSAVED_ID until save() replaces it; equals and hashCode use only this value, so every
	 * unsaved user equals every other unsaved user.
	 */
	private int id = WEPROMSystemImpl.UNSAVED_ID;
	private String nick;
	private String password;
	private String name;
	private String lastName;
	private String email;
	private String phone;
	private String information;

	/**
	 * Only the nick is kept; the other fields stay null until set.
	 */
	UserImpl(WEPROMSystemImpl weprom, String nick) {
		this.nick = nick;
	}

	private static Map getCache() {
		return Util.currentSession().getCache(USER_CACHE);
	}

	/**
	 * Returns the cached user with this ID, or a new one built from the given values and cached.
	 */
	static UserImpl getInstance(int id, String nick, String password, String name,
			String lastName, String email, String info) {
		// When a user with this ID is already cached, it is returned as is and the given values
		// are dropped, so reading the row again in the same session does not overwrite edits made
		// to the cached object.
		Integer key = Integer.valueOf(id);
		UserImpl user = (UserImpl) getCache().get(key);
		if (user == null) {
			user = new UserImpl(null, nick);
			user.id = id;
			user.password = password;
			user.name = name;
			user.lastName = lastName;
			user.email = email;
			user.information = info;
			// Phone is not a parameter here; READER sets it after this call.
			getCache().put(key, user);
		}
		return user;
	}

	private static final Util.RowReader READER = new Util.RowReader() {
		public Object read(ResultSet rs) throws SQLException {
			UserImpl user = getInstance(rs.getInt(1), rs.getString(2), rs.getString(3),
				rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7));
			// Set after getInstance, so phone is refreshed from the row even when a cached object
			// was returned, unlike the other fields.
			user.phone = rs.getString(8);
			return user;
		}
	};

	private static List load(String where, Object[] params) {
		try {
			return Util.query(SELECT_USER + where, params, READER);
		} catch (SQLException e) {
			// A failed query is logged and yields an empty list, so callers see it the same as no
			// matching row.
			LOG.error("load(" + where + ") FAILED", e);
			return new ArrayList();
		}
	}

	private static UserImpl loadOne(String where, Object param) {
		List users = load(where, new Object[] {param});
		// Yields the first matching row, or null when none matched, for example for a nick with no
		// row.
		return users.isEmpty() ? null : (UserImpl) users.get(0);
	}

	static UserImpl getInstance(int id) {
		// On a cache miss, READER caches the loaded user through getInstance, so the next lookup
		// of this ID skips the query.
		UserImpl user = (UserImpl) getCache().get(Integer.valueOf(id));
		if (user != null) {
			return user;
		}
		return loadOne(" WHERE id=?", Integer.valueOf(id));
	}

	static UserImpl getInstance(String nick) {
		// Always queries, but READER hands back the cached object when the row's ID is already
		// cached.
		return loadOne(" WHERE nick=?", nick);
	}

	static List getUsers() {
		return load(" ORDER BY id", new Object[0]);
	}

	/**
	 * Inserts the user row and then the user's workspace row.
	 */
	public void save() throws WEPROMException {
		LOG.debug("save() " + this);
		try {
			// The value Util.update returns is taken as the new row's ID.
			id = Util.update("INSERT INTO users (nick, password, name, lastname, email, phone, info) "
					+ "VALUES(?,?,?,?,?,?,?)",
				new Object[] {nick, password, name, lastName, email, phone, information});
			// Cached before the workspace insert, so the user stays cached even when that second
			// insert fails.
			getCache().put(Integer.valueOf(id), this);
			// The workspace row is named after the nick, owned by this user and private;
			// getUserWorkspace finds it again by type and owner_id.
			Util.update("INSERT INTO master (type, name, owner_id, access_type, creation_date) VALUES(?,?,?,?,?)",
				new Object[] {Integer.valueOf(WEPROMSystemImpl.MASTER_TYPE_USERWORKSPACE), nick,
					Integer.valueOf(id), Integer.valueOf(WEPROMSystemImpl.ACCESS_TYPE_PRIVATE), new Date()});
		} catch (SQLException e) {
			LOG.error("save() FAILED", e);
			throw new WEPROMException("User save failed", e);
		}
	}

	public void update() throws WEPROMException {
		LOG.debug("update() " + this);
		try {
			// The nick is not in the SET list, so it keeps its saved value.
			Util.update("UPDATE users SET password=?, name=?, lastname=?, email=?, phone=?, info=? WHERE id=?",
				new Object[] {password, name, lastName, email, phone, information, Integer.valueOf(id)});
		} catch (SQLException e) {
			LOG.error("update() FAILED", e);
			throw new WEPROMException("User update failed", e);
		}
	}

	public UserWorkspace getUserWorkspace() {
		List ids = WorkspaceImpl.loadIDs("SELECT id FROM master WHERE type=? AND owner_id=?",
			new Object[] {Integer.valueOf(WEPROMSystemImpl.MASTER_TYPE_USERWORKSPACE), Integer.valueOf(id)});
		// Null when no workspace row exists for this user, for example after the workspace insert
		// in save() failed.
		if (ids.isEmpty()) {
			return null;
		}
		// Only the first matching ID is used, and the lookup goes through WorkspaceImpl's session
		// cache.
		return (UserWorkspace) WorkspaceImpl.getInstance(((Integer) ids.get(0)).intValue());
	}

	/**
	 * The projects in which the user holds at least one role.
	 */
	public List getProjects() {
		return WorkspaceImpl.loadMemberWorkspaces(this, WEPROMSystemImpl.MASTER_TYPE_PROJECT);
	}

	public List getCommunities() {
		return WorkspaceImpl.loadMemberWorkspaces(this, WEPROMSystemImpl.MASTER_TYPE_COMMUNITY);
	}

	public boolean checkPassword(String password) {
		// A null stored password never matches, and a null argument never matches a stored one.
		return this.password != null && this.password.equals(password);
	}

	public int getID() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public boolean equals(Object obj) {
		return obj instanceof UserImpl && ((UserImpl) obj).id == id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return "User[" + id + "," + nick + "]";
	}
}
