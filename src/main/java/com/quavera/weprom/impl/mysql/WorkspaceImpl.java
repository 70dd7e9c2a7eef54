/*
 * A workspace: a master row of type user workspace, project or community. The row also serves as
 * the root folder of the workspace's documents, and a project's or community's details live in the
 * workspaces row with the same ID. Instances are cached by ID in the request's session, so a lookup
 * returns the same object that the owner's getUserWorkspace returns (AccessRightsImpl compares the
 * two by identity). Saving a project or community grants its owner the coordinator and participant
 * roles of that kind of workspace.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Calendar;
import com.quavera.weprom.api.File;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.WEPROMException;
import com.quavera.weprom.api.Workspace;
import com.quavera.weprom.util.WepromRequestCycleUtil;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkspaceImpl implements Workspace, Serializable {

	private static final Log LOG = LogFactory.getLog(WorkspaceImpl.class);

	private static final String WORKSPACE_CACHE = "WorkspaceCache";

	protected int id = WEPROMSystemImpl.UNSAVED_ID;
	protected int type;
	protected int ownerID;
	protected String name;
	protected String description;
	protected int status;
	protected int completed;
	protected Date startDate;
	protected Date endDate;

	WorkspaceImpl(int type, User owner) {
		this.type = type;
		if (owner != null) {
			this.ownerID = owner.getID();
		}
	}

	private static Map getCache() {
		return Util.currentSession().getCache(WORKSPACE_CACHE);
	}

	private static final Util.RowReader READER = new Util.RowReader() {
		public Object read(ResultSet rs) throws SQLException {
			WorkspaceImpl w;
			switch (rs.getInt("type")) {
				case WEPROMSystemImpl.MASTER_TYPE_USERWORKSPACE:
					w = new UserWorkspaceImpl();
					break;
				case WEPROMSystemImpl.MASTER_TYPE_PROJECT:
					w = new ProjectImpl(null);
					break;
				default:
					w = new CommunityImpl(null);
			}
			w.id = rs.getInt("id");
			w.ownerID = rs.getInt("owner_id");
			w.name = rs.getString("name");
			w.description = rs.getString("description");
			w.status = rs.getInt("status");
			w.completed = rs.getInt("completed");
			w.startDate = Util.getDate(rs, "start_date");
			w.endDate = Util.getDate(rs, "end_date");
			return w;
		}
	};

	/**
	 * Returns the workspace with this ID, or null when there is no user workspace, project or
	 * community with it.
	 */
	static WorkspaceImpl getInstance(int id) {
		Integer key = Integer.valueOf(id);
		WorkspaceImpl w = (WorkspaceImpl) getCache().get(key);
		if (w == null) {
			try {
				List found = Util.query("SELECT m.id, m.type, m.owner_id, m.name, w.description, w.status, "
						+ "w.completed, w.start_date, w.end_date FROM master m LEFT JOIN workspaces w ON w.id=m.id "
						+ "WHERE m.id=? AND m.type IN (?,?,?)",
					new Object[] {key, Integer.valueOf(WEPROMSystemImpl.MASTER_TYPE_USERWORKSPACE),
						Integer.valueOf(WEPROMSystemImpl.MASTER_TYPE_PROJECT),
						Integer.valueOf(WEPROMSystemImpl.MASTER_TYPE_COMMUNITY)}, READER);
				if (found.isEmpty()) {
					return null;
				}
				w = (WorkspaceImpl) found.get(0);
				getCache().put(key, w);
			} catch (SQLException e) {
				LOG.error("getInstance(" + id + ") FAILED", e);
				return null;
			}
		}
		return w;
	}

	static List loadIDs(String sql, Object[] params) {
		try {
			return Util.query(sql, params, new Util.RowReader() {
				public Object read(ResultSet rs) throws SQLException {
					return Integer.valueOf(rs.getInt(1));
				}
			});
		} catch (SQLException e) {
			LOG.error("loadIDs(" + sql + ") FAILED", e);
			return new ArrayList();
		}
	}

	private static List getInstances(List ids) {
		List result = new ArrayList();
		for (int i = 0; i < ids.size(); i++) {
			result.add(getInstance(((Integer) ids.get(i)).intValue()));
		}
		return result;
	}

	/**
	 * All workspaces of the given master type, oldest first.
	 */
	static List loadWorkspaces(int type) {
		return getInstances(loadIDs("SELECT id FROM master WHERE type=? ORDER BY id",
			new Object[] {Integer.valueOf(type)}));
	}

	/**
	 * The workspaces of the given master type in which the user holds a role.
	 */
	static List loadMemberWorkspaces(User user, int type) {
		return getInstances(loadIDs("SELECT DISTINCT m.id FROM master m, access_rights a "
				+ "WHERE a.id=m.id AND m.type=? AND a.user_id=? ORDER BY m.id",
			new Object[] {Integer.valueOf(type), Integer.valueOf(user.getID())}));
	}

	/**
	 * "Project" or "Community": the prefix of this workspace's role names.
	 */
	private String getKind() {
		return type == WEPROMSystemImpl.MASTER_TYPE_PROJECT ? "Project" : "Community";
	}

	public void save() throws WEPROMException {
		LOG.debug("save() " + this);
		try {
			id = Util.update("INSERT INTO master (type, name, owner_id, access_type, creation_date) VALUES(?,?,?,?,?)",
				new Object[] {Integer.valueOf(type), name, Integer.valueOf(ownerID),
					Integer.valueOf(WEPROMSystemImpl.ACCESS_TYPE_SHARED), new Date()});
			Util.update("INSERT INTO workspaces (id, description, status, completed, start_date, end_date) "
					+ "VALUES(?,?,?,?,?,?)", new Object[] {Integer.valueOf(id), description,
					Integer.valueOf(status), Integer.valueOf(completed), startDate, endDate});
		} catch (SQLException e) {
			LOG.error("save() FAILED", e);
			throw new WEPROMException(getKind() + " save failed", e);
		}
		getCache().put(Integer.valueOf(id), this);
		List roles = new ArrayList();
		roles.add(RoleImpl.getInstance(getKind() + "Coordinator"));
		roles.add(RoleImpl.getInstance(getKind() + "Participant"));
		AccessRightsImpl._grantUserRoles(getOwner(), roles, this);
	}

	public void update() throws WEPROMException {
		LOG.debug("update() " + this);
		try {
			Util.update("UPDATE master SET name=? WHERE id=?", new Object[] {name, Integer.valueOf(id)});
			Util.update("UPDATE workspaces SET description=?, status=?, completed=?, start_date=?, end_date=? "
					+ "WHERE id=?", new Object[] {description, Integer.valueOf(status),
					Integer.valueOf(completed), startDate, endDate, Integer.valueOf(id)});
		} catch (SQLException e) {
			LOG.error("update() FAILED", e);
			throw new WEPROMException(getKind() + " update failed", e);
		}
	}

	/**
	 * Deletes the workspace with its members' roles, reminders and tasks.
	 */
	public void delete() throws WEPROMException {
		LOG.debug("delete() " + this);
		Object[] params = new Object[] {Integer.valueOf(id)};
		try {
			Util.update("DELETE FROM access_rights WHERE id=?", params);
			Util.update("DELETE FROM reminders WHERE workspace_id=?", params);
			Util.update("DELETE FROM tasks WHERE project_id=?", params);
			Util.update("DELETE FROM workspaces WHERE id=?", params);
			Util.update("DELETE FROM master WHERE id=?", params);
		} catch (SQLException e) {
			LOG.error("delete() FAILED", e);
			throw new WEPROMException(getKind() + " delete failed", e);
		}
		getCache().remove(params[0]);
	}

	/**
	 * Sends the user an invitation message from the current user (or the owner when no user is
	 * set); its body carries this workspace's ID for MessageProcessor.
	 */
	public void inviteUser(User user) throws WEPROMException {
		User sender = WepromRequestCycleUtil.currentUser();
		if (sender == null) {
			sender = getOwner();
		}
		MessageImpl msg = new MessageImpl((UserWorkspaceImpl) sender.getUserWorkspace());
		boolean project = type == WEPROMSystemImpl.MASTER_TYPE_PROJECT;
		msg.setType(project ? MessageImpl.MESSAGE_TYPE_PROJECT_INVITATION
			: MessageImpl.MESSAGE_TYPE_COMMUNITY_INVITATION);
		msg.setReceiver(user);
		msg.setSubject("Invitation to " + getKind().toLowerCase() + " " + name);
		msg.setBody(sender.getNick() + " sends you an invitation to " + getKind().toLowerCase() + ": "
			+ name + "\nYou can accept or decline the invitation!"
			+ MessageImpl.idTag(project ? MessageImpl.PROJECT_TAG : MessageImpl.COMMUNITY_TAG, id));
		msg.send();
	}

	public int getID() {
		return id;
	}

	int getType() {
		return type;
	}

	public User getOwner() {
		return UserImpl.getInstance(ownerID);
	}

	/**
	 * The users that hold a role in this workspace.
	 */
	public List getUsers() {
		List ids = loadIDs("SELECT DISTINCT user_id FROM access_rights WHERE id=? ORDER BY user_id",
			new Object[] {Integer.valueOf(id)});
		List result = new ArrayList();
		for (int i = 0; i < ids.size(); i++) {
			result.add(UserImpl.getInstance(((Integer) ids.get(i)).intValue()));
		}
		return result;
	}

	public File getRootFolder() {
		return FileImpl.getInstance(id);
	}

	public Calendar getCalendar() {
		return new CalendarImpl(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + id + "," + name + "]";
	}
}
