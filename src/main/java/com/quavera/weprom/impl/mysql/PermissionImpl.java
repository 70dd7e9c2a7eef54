/*
 * A permission from the permissions table. A permission implies another of the same name.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Permission;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PermissionImpl extends Permission implements Serializable {

	private static final Log LOG = LogFactory.getLog(PermissionImpl.class);

	static final Util.RowReader READER = new Util.RowReader() {
		public Object read(ResultSet rs) throws SQLException {
			return new PermissionImpl(rs.getInt(1), rs.getString(2));
		}
	};

	PermissionImpl(int id, String name) {
		super(id, name);
	}

	/**
	 * Returns the permission with this name, or null when the table holds none.
	 */
	static PermissionImpl getInstance(String name) {
		try {
			List found = Util.query("SELECT id, name FROM permissions WHERE name=?",
				new Object[] {name}, READER);
			return found.isEmpty() ? null : (PermissionImpl) found.get(0);
		} catch (SQLException e) {
			LOG.error("getInstance(" + name + ") FAILED", e);
			return null;
		}
	}

	public boolean implies(Permission permission) {
		return permission != null && name.equals(permission.getName());
	}
}
