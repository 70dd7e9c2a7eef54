/*
 * Stores and queries a user's roles per workspace in the access_rights table, whose id column
 * holds the workspace ID, and answers permission checks from those roles. The public interface
 * methods delegate to static underscore variants, so other classes in the package can call them
 * without an instance, and the overloads reduce User and Workspace to integer IDs. Each method
 * that touches the database takes its JDBC connection from Util.currentSession() and closes only
 * its own statements and result sets. Grant methods rethrow SQL errors as WEPROMException, while
 * reads and deletes only log them.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.AccessRights;
import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Role;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.UserWorkspace;
import com.quavera.weprom.api.WEPROMException;
import com.quavera.weprom.api.Workspace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccessRightsImpl implements AccessRights {

	private static final Log LOG = LogFactory.getLog(AccessRightsImpl.class);
	private static final String ROLE_CACHE = "RoleCache";
	private static final String ROLE_ID_CACHE = "RoleIDCache";

	/**
	 * Дава роля на потребител в рамки на работно място
	 *
	 * @param u
	 * @param role
	 * @param w
	 */
	public void grantUserRole(User u, Role role, Workspace w)throws WEPROMException {
		_grantUserRole(u, role, w);
	}

	static void _grantUserRole(User u, Role role, Workspace w)throws WEPROMException {
		LOG.debug("grantUserRole: "+u+"; "+role+"; "+w);
		_grantUserRole(u.getID(), role, w);
	}

	/**
	 * Inserts one row with the workspace ID in id. Any SQL error is logged and kept in exc, then
	 * rethrown from finally as WEPROMException after the statement has been closed.
	 */
	static void _grantUserRole(int user_id, Role role, Workspace w)throws WEPROMException {
		LOG.debug("grantUserRole: user:"+user_id+"; "+role+"; "+w);
		Connection conn = null;
		Statement stmt = null;
		SQLException exc = null;
		try {
			conn = Util.currentSession().getConnection();
			stmt = conn.createStatement();

			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO access_rights (id,user_id,role_id) VALUES(");
			sb.append(w.getID()).append(',');
			sb.append(user_id).append(',');
			sb.append(role.getID());
			sb.append(')');
			String sql = sb.toString();
			stmt.executeUpdate(sql);
		} catch (SQLException e) {
			LOG.error("grantUserRole() FAILED", e);
			exc = e;
		}finally{
			if (stmt != null)
				try {	stmt.close(); } catch (SQLException e2) {}
			if(exc!=null)
				throw new WEPROMException("grantUserRole failed", exc);
		}

	}

	public void grantUserRoles(User user, List roles, Workspace w) throws WEPROMException{
		_grantUserRoles(user, roles, w);
	}

	/**
	 * Inserts all roles in one transaction: auto-commit is turned off, each role is a separate
	 * execution of the same prepared statement, and the commit comes only after every insert has
	 * succeeded. An empty list commits nothing and returns normally.
	 */
	public static void _grantUserRoles(User user, List roles, Workspace w) throws WEPROMException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		SQLException exc = null;
		boolean transactionOK = false;
		try {
			conn = Util.currentSession().getConnection();
			String sql = "INSERT INTO access_rights (id,user_id,role_id) VALUES(?,?,?)";
			pstmt = conn.prepareStatement(sql);
			LOG.debug("grantUserRoles() BEGIN TRANSACTION: GRANT_USER_ROLES");
			conn.setAutoCommit(false);//BEGIN TRANSACTION ---------------------------------
			int user_id= user.getID();
			int id= w.getID();
			int count= roles.size();
			for (int i = 0; i < roles.size(); i++) {
				Role role = (Role) roles.get(i);
				pstmt.setInt(1, id);
				pstmt.setInt(2, user_id);
				pstmt.setInt(3, role.getID());
				pstmt.executeUpdate();
				LOG.debug("grantUserRoles() user:"+user+" role:"+role+" workspace:"+w);
			}
			conn.commit();//END TRANSACTION ---------------------------------
			// Set only after the commit, so finally can tell a completed transaction from one that
			// must be rolled back.
			transactionOK = true;
			LOG.debug("grantUserRoles() END TRANSACTION: GRANT_USER_ROLES");
			conn.setAutoCommit(true);
			return;//------------------------------------------------------------SUCCESS!-----
		} catch (SQLException e) {
			LOG.error("grantUserRoles() FAILED", e);
			exc = e;
		}finally{
			// Only the rollback is guarded by transactionOK. Restoring auto-commit, closing the
			// statement and rethrowing run on every exit, including the successful return, so
			// auto-commit is restored after success as well as after failure.
			if (!transactionOK)
				try {	LOG.debug("save() ROLLBACK TRANSACTION: GRANT_USER_ROLES");
					conn.rollback();
				} catch (SQLException e2) {}
				try {
					conn.setAutoCommit(true);
				} catch (SQLException e2) {}
				if (pstmt != null)
					try {	pstmt.close(); } catch (SQLException e2) {}
					if(exc!=null)
						throw new WEPROMException("grantUserRole failed", exc);
		}
	}

	/**
	 * Disallows the user the access rights that he/she has on 'w':
	 * deletes from DB all rows that match 'u' and 'w'
	 *
	 * @param u
	 * @param w
	 */
	public void deleteUserRoles(User u, Workspace w){
		// Removes every role the user has in the workspace. Failures are only logged, so the
		// caller cannot tell whether anything was deleted.
		LOG.debug("deleteUserRoles("+u.getNick()+","+w.getID()+")");
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = Util.currentSession().getConnection();
			String sql = "DELETE FROM access_rights WHERE id=? AND user_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, w.getID());
			pstmt.setInt(2, u.getID());
			pstmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error("deleteUserRoles() FAILED", e);
		} finally {
			// clean up after ourselves ------------------------------------------
			if (pstmt != null)
				try {	pstmt.close(); } catch (SQLException e2) {}
		}
	}


	/**
	 * Проверка за достъп в рамки работно място
	 *
	 * @param user
	 * @param w
	 * @param p
	 * @return
	 */
	public boolean checkPermission(User user, Workspace w, Permission p){
		return _checkPermission(user, w, p);
	}

	static boolean _checkPermission(User user, Workspace w, Permission p){
		return _checkPermission(user, w.getID(), p);
	}

	/**
	 * Returns true as soon as any permission of any role from _getUserRoles implies p, so the
	 * order of the roles only changes the log output. If there are no roles, the result is false.
	 * Each permission is cast to PermissionImpl, so the permission lists of the roles must hold
	 * that class.
	 */
	static boolean _checkPermission(User user, int workspaceID, Permission p){
		String _method = "checkPermission("+user.getNick()+","+workspaceID+","+p+") ";
		LOG.debug(_method);
		List roles = _getUserRoles(user, workspaceID);
		int size = roles.size();
		for (int i = 0; i < size; i++) {
			Role role = (Role) roles.get(i);
			List permissions = role.getPermissions();
			int p_size = permissions.size();
			for (int j = 0; j < p_size; j++) {
				PermissionImpl permission = (PermissionImpl) permissions.get(j);
				boolean implies = permission.implies(p);
				LOG.debug(permission+" implies "+p+" : "+implies);
				if(implies){
					LOG.debug(_method+": true");
					return true;
				}
			}
		}
		LOG.debug(_method+": false");
		return false;
	}


	/**
	 * Изважда множеството от роли, които даден потребител има в рамки работно
	 * място
	 *
	 * @param user
	 * @param w
	 * @return
	 */
	public List getUserRoles(User user, Workspace w) {
		return _getUserRoles(user, w);
	}

	static List _getUserRoles(User user, Workspace w) {
		return _getUserRoles(user, w.getID());
	}

	/**
	 * Reads the role IDs for the user and workspace and resolves each one through
	 * RoleImpl.getInstance. The owner check below compares the workspace with
	 * user.getUserWorkspace() by identity (==), not by equals. On SQLException the error is logged
	 * and the roles collected so far are returned.
	 */
	static List _getUserRoles(User user, int workspaceID) {
		// get from database
		LOG.debug("getUserRoles("+user+", "+workspaceID+")");
		List result = new ArrayList();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = Util.currentSession().getConnection();
			stmt = conn.createStatement();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT role_id FROM ").append(WEPROMSystemImpl.ACCESS_RIGHTS_TABLE).append(" WHERE ");
			sb.append("user_id='").append(user.getID()).append('\'');
			sb.append(" AND ");
			sb.append("id='").append(workspaceID).append('\'');
			String sql = sb.toString();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				int roleID = rs.getInt(1);
				Role role = RoleImpl.getInstance(roleID);
				LOG.debug("getUserRoles() next role="+role);
				result.add(role);
			}//while(rs)
			WorkspaceImpl workspace = WorkspaceImpl.getInstance(workspaceID);
			// the owner of a user workspace also gets the "User" role there
			if(workspace instanceof UserWorkspace && workspace==user.getUserWorkspace()){
				Role role = RoleImpl.getInstance("User");
				LOG.debug("getUserRoles() next role="+role);
				result.add(role);
			}

		} catch (SQLException e) {
			LOG.error("getUserRoles("+user.getNick()+") FAILED", e);
		}finally{// clean up after ourselves -------------------------------------
			if (rs != null)
				try {	rs.close(); } catch (SQLException e1) { }
				if (stmt != null)
					try {	stmt.close(); } catch (SQLException e2) {}
		}
		return result;
	}


	/**
	 * Връща Permission по неговото име
	 *
	 * @param name
	 * @return
	 */
	public Permission getPermission(String name){
		return PermissionImpl.getInstance(name);
	}

	/**
	 * Изважда една role по нейното име
	 *
	 * @return
	 */
	public Role getRole(String name){
		return RoleImpl.getInstance(name);
	}

	/**
	 * Изважда всички users, които не са свързани с role в access_rights за work_space
	 *
	 * @param w - work_space
	 * @return лист от users
	 */
	public List getUsersWithoutRoles(Workspace w) {
		LOG.debug("getUsersWithoutRoles()");
		List result = new ArrayList();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = Util.currentSession().getConnection();
			// Selects users that have no access_rights row of any role for this workspace. Each
			// row is turned into a user through UserImpl.getInstance, with the columns in the
			// order of the SELECT.
			String sql = "SELECT id, nick, password, name, lastname, " +
					"email, info FROM users WHERE id NOT IN (SELECT DISTINCT user_id FROM " +
							"access_rights WHERE id = ?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, w.getID());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				int id = rs.getInt(1);
				String nick = rs.getString(2);
				String password = rs.getString(3);
				String name = rs.getString(4);
				String lastName = rs.getString(5);
				String email = rs.getString(6);
				String info = rs.getString(7);
				UserImpl user = UserImpl.getInstance(id, nick, password, name,
						lastName, email, info);
				result.add(user);
			}
		} catch (SQLException e) {
			LOG.error("getUsersWithoutRoles() FAILED", e);
		}finally{
			if (rs != null)
				try {	rs.close(); } catch (SQLException e1) { }
				if (pstmt != null)
					try {	pstmt.close(); } catch (SQLException e2) {}
		}
		return result;
	}

	/**
	 * Премахва Role от User и Workspace
	 *
	 * @param user
	 * @param r
	 * @param w
	 */
	public void deleteUserRole(User user, Role r, Workspace w) {
		// Deletes the single row that matches workspace, user and role. i numbers the placeholders
		// 1 to 3 in the order they appear in the SQL.
		String _method = "deleteUserRole("+user+","+r+","+w+") ";
		LOG.debug(_method);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = Util.currentSession().getConnection();
			String sql = "DELETE FROM access_rights WHERE id=? AND user_id=? AND role_id=?";
			pstmt = conn.prepareStatement(sql);
			int i = 0;
			i++; pstmt.setInt(i, w.getID());
			i++; pstmt.setInt(i, user.getID());
			i++; pstmt.setInt(i, r.getID());
			pstmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(_method+"FAILED", e);
		} finally {
			// clean up after ourselves ------------------------------------------
			if (pstmt != null)
				try {	pstmt.close(); } catch (SQLException e2) {}
		}
	}

	public void deleteUserRoles(User user, List roles, Workspace w) {
		String _method = "deleteUserRoles("+user+","+w+","+roles+") ";
		int rolesCount = roles.size();
		LOG.debug(_method);
		// nothing to delete
		if (rolesCount == 0)
			return;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = Util.currentSession().getConnection();
			// The IN list gets one placeholder per role. For two roles the SQL ends in role_id IN
			// (?,?): parameters 1 and 2 are the workspace and the user, and 3 and 4 are the role
			// IDs.
			String sql = "DELETE FROM access_rights WHERE id=? AND user_id=? AND role_id IN ("+qmarks(rolesCount)+")";
			pstmt = conn.prepareStatement(sql);
			int i = 0;
			i++; pstmt.setInt(i, w.getID());
			i++; pstmt.setInt(i, user.getID());
			for (int j = 0; j < rolesCount; j++) {
				Role r = (Role) roles.get(j);
				i++; pstmt.setInt(i, r.getID());
			}
			pstmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(_method+"FAILED", e);
		} finally {
			// clean up after ourselves ------------------------------------------
			if (pstmt != null)
				try {	pstmt.close(); } catch (SQLException e2) {}
		}
	}

	/**
	 * Builds count question marks separated by commas. For example, 3 gives "?,?,?", whose length
	 * is 2*3-1 = 5, matching the initial capacity. count must be at least 1, because 0 gives a
	 * capacity of -1 and StringBuffer then throws.
	 */
	private static String qmarks(int count){
		StringBuffer sb = new StringBuffer(2*count-1);
		for (int i = 1; i < count; i++) {
			sb.append('?').append(',');
		}
		sb.append('?');
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.quavera.weprom.api.AccessRights#checkPermission(com.quavera.weprom.api.User, int, com.quavera.weprom.api.Permission)
	 */
	public boolean checkPermission(User user, int workspaceID, Permission p) {
		return _checkPermission(user, workspaceID, p);
	}


}
