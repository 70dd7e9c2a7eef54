/*
 * A folder or file: a master row whose parent_id points at its folder. The master row of a
 * workspace is the root folder of that workspace's tree. A file's bytes are not stored here; the
 * documents folder holds them in a file named by the File's ID.
 */
package com.quavera.weprom.impl.mysql;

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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileImpl implements File, Serializable {

	private static final Log LOG = LogFactory.getLog(FileImpl.class);

	private static final String SELECT_FILE =
		"SELECT id, parent_id, type, name, owner_id, creation_date, size FROM master WHERE ";

	/**
	 * Sort orders the files table may ask for, by its column names.
	 */
	private static final String[][] ORDER_COLUMNS = {{"name", "name"}, {"date", "creation_date"}, {"size", "size"}};

	private int id = WEPROMSystemImpl.UNSAVED_ID;
	private int parentID;
	private int type;
	private String name;
	private int ownerID;
	private Date date;
	private long size;

	private FileImpl() {
	}

	private static final Util.RowReader READER = new Util.RowReader() {
		public Object read(ResultSet rs) throws SQLException {
			FileImpl file = new FileImpl();
			file.id = rs.getInt("id");
			file.parentID = rs.getInt("parent_id");
			file.type = rs.getInt("type");
			file.name = rs.getString("name");
			file.ownerID = rs.getInt("owner_id");
			file.date = Util.getDate(rs, "creation_date");
			file.size = rs.getLong("size");
			return file;
		}
	};

	private static List load(String where, Object[] params) {
		try {
			return Util.query(SELECT_FILE + where, params, READER);
		} catch (SQLException e) {
			LOG.error("load(" + where + ") FAILED", e);
			return new ArrayList();
		}
	}

	static FileImpl getInstance(int id) {
		List found = load("id=?", new Object[] {Integer.valueOf(id)});
		return found.isEmpty() ? null : (FileImpl) found.get(0);
	}

	private List loadChildren(int childType) {
		return load("parent_id=? AND type=? ORDER BY name",
			new Object[] {Integer.valueOf(id), Integer.valueOf(childType)});
	}

	private int countChildren(int childType) throws WEPROMException {
		List count = WorkspaceImpl.loadIDs("SELECT COUNT(*) FROM master WHERE parent_id=? AND type=?",
			new Object[] {Integer.valueOf(id), Integer.valueOf(childType)});
		if (count.isEmpty()) {
			throw new WEPROMException("Counting the children of " + this + " failed");
		}
		return ((Integer) count.get(0)).intValue();
	}

	public List getFiles() {
		return loadChildren(TYPE_FILE);
	}

	public List getFolders() {
		return loadChildren(TYPE_FOLDER);
	}

	/**
	 * One page of this folder's files, sorted by the table column orderBy ("name", "date" or
	 * "size"; by name otherwise), ascending when asc is true.
	 */
	public List getFiles(String orderBy, boolean asc, int offset, int count) {
		String column = "name";
		for (int i = 0; i < ORDER_COLUMNS.length; i++) {
			if (ORDER_COLUMNS[i][0].equals(orderBy)) {
				column = ORDER_COLUMNS[i][1];
			}
		}
		return load("parent_id=? AND type=? ORDER BY " + column + (asc ? " ASC" : " DESC") + ", id LIMIT ? OFFSET ?",
			new Object[] {Integer.valueOf(id), Integer.valueOf(TYPE_FILE), Integer.valueOf(count), Integer.valueOf(offset)});
	}

	public int getFoldersCount() throws WEPROMException {
		return countChildren(TYPE_FOLDER);
	}

	public int getFilesCount() throws WEPROMException {
		return countChildren(TYPE_FILE);
	}

	/**
	 * A new unsaved child of this folder, owned by the current user (or by this folder's owner
	 * when no user is set).
	 */
	public File createChild(byte childType) {
		FileImpl child = new FileImpl();
		child.parentID = id;
		child.type = childType;
		User user = WepromRequestCycleUtil.currentUser();
		child.ownerID = user != null ? user.getID() : ownerID;
		return child;
	}

	public void save() throws WEPROMException {
		LOG.debug("save() " + this);
		date = new Date();
		try {
			id = Util.update("INSERT INTO master (parent_id, type, name, owner_id, access_type, creation_date, size) "
					+ "VALUES(?,?,?,?,?,?,?)", new Object[] {Integer.valueOf(parentID), Integer.valueOf(type), name,
					Integer.valueOf(ownerID), Integer.valueOf(WEPROMSystemImpl.ACCESS_TYPE_INHERITED), date,
					Long.valueOf(size)});
		} catch (SQLException e) {
			LOG.error("save() FAILED", e);
			throw new WEPROMException("File save failed", e);
		}
	}

	/**
	 * The top folder of this file's tree: the master row of its workspace.
	 */
	public File getRoot() {
		FileImpl file = this;
		while (file.parentID != 0) {
			file = getInstance(file.parentID);
		}
		return file;
	}

	public Workspace getRootWorkspace() {
		return WorkspaceImpl.getInstance(getRoot().getID());
	}

	/**
	 * "/" for a root, else the folder names below the root and this name, each after a '/'.
	 */
	public String getPath() {
		if (parentID == 0) {
			return "/";
		}
		String parentPath = getInstance(parentID).getPath();
		return parentPath + (parentPath.endsWith("/") ? "" : "/") + name;
	}

	public boolean isFolder() {
		return type != TYPE_FILE;
	}

	public int getID() {
		return id;
	}

	public int getParentID() {
		return parentID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String toString() {
		return "File[" + id + "," + name + "]";
	}
}
