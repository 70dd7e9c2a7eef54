/*
 * A role from the roles table with the permissions that role_permissions grants it. Roles are
 * cached by ID and by name in the request's session.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Role;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Looks up roles by ID or name through the session's caches, and on a miss loads the role and its
 * permissions from the database. Both lookups share one loader, which stores each loaded role in
 * both caches. A later lookup by either key then finds the same object.
 */
public class RoleImpl implements Role, Serializable {

	private static final Log LOG = LogFactory.getLog(RoleImpl.class);

	private static final String ROLE_CACHE = "RoleCache";
	private static final String ROLE_ID_CACHE = "RoleIDCache";

	private int id;
	private String name;
	private List permissions;

	private RoleImpl(int id, String name) {
		this.id = id;
		this.name = name;
	}

	private static final Util.RowReader READER = new Util.RowReader() {
		public Object read(ResultSet rs) throws SQLException {
			return new RoleImpl(rs.getInt(1), rs.getString(2));
		}
	};

	/**
	 * Looks the role up in the cache named cacheName under key, else loads it by column; null when
	 * no such role exists.
	 */
	private static RoleImpl getInstance(String cacheName, Object key, String column) {
		// On a miss, a role is cached only after both queries succeed; a missing role or a failed
		// query returns null and caches nothing, so the next lookup queries again.
		Map cache = Util.currentSession().getCache(cacheName);
		RoleImpl role = (RoleImpl) cache.get(key);
		if (role == null) {
			try {
				// column is concatenated into the SQL; the two callers pass only id and name.
				List roles = Util.query("SELECT id, name FROM roles WHERE " + column + "=?",
					new Object[] {key}, READER);
				if (roles.isEmpty()) {
					return null;
				}
				role = (RoleImpl) roles.get(0);
				role.permissions = Util.query("SELECT p.id, p.name FROM permissions p, role_permissions r "
						+ "WHERE p.id=r.permission_id AND r.role_id=? ORDER BY p.id",
					new Object[] {Integer.valueOf(role.id)}, PermissionImpl.READER);
			} catch (SQLException e) {
				LOG.error("getInstance(" + key + ") FAILED", e);
				return null;
			}
			// Filling both caches keeps getInstance(id) and getInstance(name) returning the same
			// instance for one role.
			Util.currentSession().getCache(ROLE_ID_CACHE).put(Integer.valueOf(role.id), role);
			Util.currentSession().getCache(ROLE_CACHE).put(role.name, role);
		}
		return role;
	}

	static RoleImpl getInstance(int id) {
		return getInstance(ROLE_ID_CACHE, Integer.valueOf(id), "id");
	}

	static RoleImpl getInstance(String name) {
		return getInstance(ROLE_CACHE, name, "name");
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List getPermissions() {
		return permissions;
	}

	/**
	 * Equality and hash use the ID only, matching the ID cache's key.
	 */
	public boolean equals(Object obj) {
		return obj instanceof RoleImpl && ((RoleImpl) obj).id == id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return "Role[" + id + "," + name + "]";
	}
}
