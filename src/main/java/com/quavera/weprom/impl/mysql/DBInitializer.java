/*
 * Builds the MySQL schema for the application and fills its role and permission tables, run as a
 * standalone program through main. main opens one JDBC connection and creates eleven tables,
 * recreating any table whose CREATE fails. It then inserts every permission name and every role
 * name, collecting each generated id into a name-to-id map. Both maps are passed to
 * loadRolePermissions, which turns the ROLE_PERMISSIONS name pairs into id rows. SQL errors are
 * printed and the remaining steps still run, so a partial failure can leave a partly filled
 * database.
 */
package com.quavera.weprom.impl.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only static SQL text, seed data and static methods, and keeps no state between calls other
 * than the constants.
 */
public class DBInitializer{

	/**
	 * Used only when a role's permission has no id; all other progress and errors go to standard
	 * output or printStackTrace.
	 */
	private static final Log LOG = LogFactory.getLog(DBInitializer.class);

	/**
	 * createTable prints the text before the first '(' as a progress label, so every CREATE
	 * statement here must contain a '('.
	 */
	static final String CREATE_TABLE_MASTER = "CREATE TABLE master " +
												"(id INTEGER NOT NULL AUTO_INCREMENT, " +
												"parent_id INTEGER, " +
												"type TINYINT NOT NULL, " +
												"name VARCHAR(255), " +
												"owner_id INTEGER, " +
												"access_type TINYINT, " +
												"creation_date DATETIME," +
												"size BIGINT, " +
												"PRIMARY KEY(id))";
	static final String DROP_TABLE_MASTER = "DROP TABLE master";

	/**
	 * nick is UNIQUE, so inserting the same nick twice into one table fails, as a second loadUsers
	 * call would.
	 */
	static final String CREATE_TABLE_USERS = "CREATE TABLE users (" +
												"id INTEGER NOT NULL AUTO_INCREMENT, " +
												"nick VARCHAR(10) NOT NULL UNIQUE, " +
												"password VARCHAR(10) NOT NULL, " +
												"name VARCHAR(30), " +
												"lastname VARCHAR(30), " +
												"email VARCHAR(20), " +
												"phone VARCHAR(25), " +
												"info VARCHAR(256), " +
												"PRIMARY KEY(id))";
	static final String DROP_TABLE_USERS = "DROP TABLE users";

	static final String CREATE_TABLE_MESSAGES = "CREATE TABLE messages (" +
														"id INTEGER NOT NULL AUTO_INCREMENT, " +
														"receiver_id INTEGER NOT NULL, " +
														"sender_id INTEGER NOT NULL, " +
														"type TINYINT NOT NULL, " +
														"subject VARCHAR(128), " +
														"text VARCHAR(768), " +
														"date DATETIME, " +
														"new BOOL, " +
														"replied BOOL, " +
														"forwarded BOOL, " +
														"inbox BOOL, " +
														"PRIMARY KEY(id))";
	static final String DROP_TABLE_MESSAGES = "DROP TABLE messages";

	static final String CREATE_TABLE_TASKS = "CREATE TABLE tasks (" +
												"id INTEGER NOT NULL AUTO_INCREMENT, " +
												"project_id INTEGER NOT NULL, " +
												"owner_id INTEGER NOT NULL, " +
												"processor_id INTEGER, " +
												"assigned BOOL, " +
												"subject VARCHAR(128) NOT NULL, " +
												"description VARCHAR(768), " +
												"priority TINYINT, " +
												"status TINYINT, " +
												"completed TINYINT, " +
												"start_date DATE, " +
												"end_date DATE," +
												"PRIMARY KEY(id))";
	static final String DROP_TABLE_TASKS = "DROP TABLE tasks";


	/**
	 * Has no primary key and no AUTO_INCREMENT, so id values must be supplied by whoever inserts
	 * rows.
	 */
	static final String CREATE_TABLE_ACCESS_RIGHTS = "CREATE TABLE access_rights (id INTEGER NOT NULL, user_id INTEGER NOT NULL, role_id INTEGER NOT NULL)";
	static final String DROP_TABLE_ACCESS_RIGHTS = "DROP TABLE access_rights";

	static final String CREATE_TABLE_ROLE_PERMISSIONS = "CREATE TABLE role_permissions (role_id INTEGER NOT NULL, permission_id INTEGER NOT NULL)";
	static final String DROP_TABLE_ROLE_PERMISSIONS = "DROP TABLE role_permissions";

	/**
	 * Role and permission names are UNIQUE, and their AUTO_INCREMENT ids are what loadRoles and
	 * loadPermissions read back.
	 */
	static final String CREATE_TABLE_ROLES = "CREATE TABLE roles (id INTEGER NOT NULL AUTO_INCREMENT, name VARCHAR(30) NOT NULL UNIQUE, PRIMARY KEY(id))";
	static final String DROP_TABLE_ROLES = "DROP TABLE roles";

	static final String CREATE_TABLE_PERMISSIONS = "CREATE TABLE permissions (id INTEGER NOT NULL AUTO_INCREMENT, name VARCHAR(30) NOT NULL UNIQUE, PRIMARY KEY(id))";
	static final String DROP_TABLE_PERMISSIONS = "DROP TABLE permissions";

	static final String CREATE_TABLE_REMINDERS = "CREATE TABLE reminders (" +
													"id INTEGER NOT NULL AUTO_INCREMENT, " +
													"workspace_id INTEGER NOT NULL, " +
													"date DATETIME," +
													"subject VARCHAR(40) NOT NULL, " +
													"description VARCHAR(254), " +
													"status TINYINT, " +
													"PRIMARY KEY(id))";
	static final String DROP_TABLE_REMINDERS = "DROP TABLE reminders";

	/**
	 * Like access_rights, id here is neither generated nor a primary key.
	 */
	static final String CREATE_TABLE_WORKSPACES = "CREATE TABLE workspaces (" +
													"id INTEGER NOT NULL, " +
													"description VARCHAR(254), " +
													"status TINYINT, " +
													"completed TINYINT, " +
													"start_date DATE, " +
													"end_date DATE)";
	static final String DROP_TABLE_WORKSPACES = "DROP TABLE workspaces";


	static final String CREATE_TABLE_CONTACTS = "CREATE TABLE contacts (" +
												"id INTEGER NOT NULL AUTO_INCREMENT, " +
												"workspace_id INTEGER NOT NULL, " +
												"name VARCHAR(30), " +
												"lastname VARCHAR(30), " +
												"email VARCHAR(64), " +
												"phone VARCHAR(25), " +
												"info VARCHAR(256), " +
												"PRIMARY KEY(id))";
	static final String DROP_TABLE_CONTACTS = "DROP TABLE contacts";

	/**
	 * The DDL shown declares no foreign keys, so these calls do not depend on their order. Each
	 * table is handled on its own, and a failure on one does not stop the rest.
	 */
	private static void createTables(Connection connection){

		createTable( connection, CREATE_TABLE_MASTER, DROP_TABLE_MASTER);
		createTable( connection, CREATE_TABLE_USERS, DROP_TABLE_USERS);
		createTable( connection, CREATE_TABLE_MESSAGES, DROP_TABLE_MESSAGES);
		createTable( connection, CREATE_TABLE_TASKS, DROP_TABLE_TASKS);
		createTable( connection, CREATE_TABLE_ACCESS_RIGHTS, DROP_TABLE_ACCESS_RIGHTS);
		createTable( connection, CREATE_TABLE_ROLE_PERMISSIONS, DROP_TABLE_ROLE_PERMISSIONS);
		createTable( connection, CREATE_TABLE_ROLES, DROP_TABLE_ROLES);
		createTable( connection, CREATE_TABLE_PERMISSIONS, DROP_TABLE_PERMISSIONS);
		createTable( connection, CREATE_TABLE_REMINDERS, DROP_TABLE_REMINDERS);
		createTable( connection, CREATE_TABLE_WORKSPACES, DROP_TABLE_WORKSPACES);
		createTable( connection, CREATE_TABLE_CONTACTS, DROP_TABLE_CONTACTS);
	}


	/////////////////////////////////////////////////////////////////////
	// PERMISSIONS
	static final String[] PERMISSIONS = {"reminder.create",
											"reminder.delete",
											"folder.create",
											"document.create",
											"folder.delete",
											"document.delete",
											"message.create",
											"contact.create",
											"contact.update",
											"reminder.update",
											"project.folder.create",
											"project.document.create",
											"project.folder.delete",
											"project.document.delete",
											"project.task.update",
											"project.view",
											"user.workspace.view",
											"calendar.view",
											"reminder.view",
											"document.view",
											"folder.view",
											"project.calendar.view",
											"project.tasks.view",
											"project.reminder.view",
											"project.task.view",
											"project.document.view",
											"project.folder.view",
											"contact.view",
											"contact.list.view",
											"project.create",
											"project.delete",
											"project.user.roles.edit",
											"project.reminder.create",
											"project.task.create",
											"project.reminder.delete",
											"project.task.delete",
											"project.reminder.update",
											"project.update",
											"project.task.assign",
											"community.read",
											"community.create",
											"community.folder.create",
											"community.folder.delete",
											"community.folder.read",
											"community.doc.create",
											"community.doc.delete",
											"community.doc.read",
											"community.calendar.read",
											"community.reminder.read",
											"community.update",
											"community.delete",
											"community.user.roles.edit",
											"community.reminder.create",
											"community.reminder.update",
											"community.reminder.delete"};


	/**
	 * Administrator and Guest get ids from loadRoles but have no group in ROLE_PERMISSIONS, so no
	 * role_permissions rows are written for them.
	 */
	static final String[] ROLES = {"Administrator",
									"ProjectCoordinator",
									"ProjectParticipant",
									"CommunityCoordinator",
									"CommunityParticipant",
									"User",
									"Guest"
									};

	// Pairs of rows: a role name followed by the permissions granted to it
	static final String[][] ROLE_PERMISSIONS = {
			{"User"},
			{"calendar.view",
			"reminder.view",
			"reminder.create",
			"reminder.delete",
			"reminder.update",
			"folder.create",
			"folder.delete",
			"folder.view",
			"document.create",
			"document.delete",
			"document.view",
			"contact.create",
			"contact.update",
			"contact.view",
			"contact.list.view",
			"message.create",
			"user.workspace.view",
			"project.create",
			"community.create"
			},
			{"ProjectParticipant"},
			{"project.view",
			"project.folder.view",
			"project.folder.create",
			"project.folder.delete",
			"project.document.create",
			"project.document.delete",
			"project.document.view",
			"project.task.update",
			"project.task.view",
			"project.tasks.view",
			"project.reminder.view",
			"project.calendar.view",
			},
			{"CommunityParticipant"},
			{"community.read",
			"community.folder.create",
			"community.folder.delete",
			"community.folder.read",
			"community.doc.create",
			"community.doc.delete",
			"community.doc.read",
			"community.calendar.read",
			"community.reminder.read"

			},
			{"ProjectCoordinator"},
			{"project.delete",
			"project.user.roles.edit",
			"project.reminder.create",
			"project.task.create",
			"project.reminder.delete",
			"project.task.delete",
			"project.reminder.update",
			"project.update",
			"project.task.assign"
			},
			{"CommunityCoordinator"},
			{"community.update",
			"community.delete",
			"community.user.roles.edit",
			"community.reminder.create",
			"community.reminder.update",
			"community.reminder.delete"


			}
	};

	static final String[] ADMINISTRATOR_PERMISSIONS = new String[0];
	static final String[] PROJECT_COORDINATOR = new String[0];
	static final String[] USER = new String[0];
	static final String[] GUEST = new String[0];

	/**
	 * Inserts one fixed demo row with a single Statement; on any SQLException, such as a duplicate
	 * nick, it prints the trace and returns normally.
	 */
	private static void loadUsers( Connection connection){
		try{
			Statement stmt = connection.createStatement();
			String sql = "insert into users (nick, password, name, lastname, email) VALUES('demo', 'demo', 'demo', 'demo', 'demo@demo.example')";
			stmt.executeUpdate(sql);
		}
		catch (SQLException e){
			e.printStackTrace();
		}
	}

	/**
	 * Tries the CREATE first, and only if that throws does it DROP and CREATE again, so an
	 * existing table loses all its rows.
	 */
	private static void createTable( Connection connection, final String createSQL, final String dropSQL){
		try{
			// For CREATE_TABLE_ROLES this prints "CREATE TABLE roles  ... ". A string without '('
			// would make indexOf return -1, and substring would then throw an unchecked exception
			// that the SQLException handler does not catch.
			System.out.print(  createSQL.substring(0, createSQL.indexOf('(')) + " ... ");
			Statement stmt = connection.createStatement();

			try{
				stmt.executeUpdate(createSQL);
				System.out.println("OK");
			}
			catch(SQLException e){
				// If the DROP or the second CREATE fails, control jumps to the outer catch, the
				// trace is printed and the table is left as the failed step left it.
				stmt.executeUpdate(dropSQL);
				stmt.executeUpdate(createSQL);
				System.out.println("OK (dropped first) ");
			}
		}
		catch ( SQLException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns a map from each permission name to its generated id, inserting in PERMISSIONS order.
	 * On an SQLException the loop stops, and the map holds only the names inserted before it.
	 */
	private static Map loadPermissions ( Connection connection){
		Map map = new HashMap();
		try{
			System.out.print("load Permissions ... ");
			String sql = "INSERT INTO permissions (name) VALUES(?)";

			// RETURN_GENERATED_KEYS lets getGeneratedKeys return the AUTO_INCREMENT id of each
			// insert.
			PreparedStatement pstmt = connection.prepareStatement( sql, Statement.RETURN_GENERATED_KEYS);

			int size = PERMISSIONS.length;
			for (int i = 0; i < size; ++i){
				pstmt.setString(1, PERMISSIONS[i]);
				pstmt.executeUpdate();
				ResultSet rs = pstmt.getGeneratedKeys();
				// If the driver returns no key, the name is simply left out of the map, and
				// loadRolePermissions later logs and skips it.
				if (rs.next()) {
					int id = rs.getInt(1);
					map.put( PERMISSIONS[i], new Integer(id));
				}
			}
			System.out.println("OK");
		}
		catch (SQLException e){
			System.out.println("Error loading Permissions");
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Works the same way as loadPermissions but over ROLES, returning a role-name-to-id map that
	 * may be partial if an insert fails.
	 */
	private static Map loadRoles( Connection connection){
		Map map = new HashMap();
		try{
			System.out.print("load Roles ... ");
			String sql = "INSERT INTO roles (name) VALUES(?)";

			PreparedStatement pstmt = connection.prepareStatement( sql, Statement.RETURN_GENERATED_KEYS);

			int size = ROLES.length;

			for (int i = 0; i < size; ++i){
				pstmt.setString(1, ROLES[i]);
				pstmt.executeUpdate();
				ResultSet rs = pstmt.getGeneratedKeys();
				if (rs.next()) {
					int id = rs.getInt(1);
					map.put( ROLES[i], new Integer(id));
				}
			}
			System.out.println("OK");
		}
		catch (SQLException e){
			System.out.println("Error loading Roles");
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Reads ROLE_PERMISSIONS two rows at a time: row i holds one role name, and row i+1 holds that
	 * role's permission names. Both maps must already come from loadRoles and loadPermissions on
	 * this database.
	 */
	private static void loadRolePermissions( Connection connection, Map roles, Map permissions){
		try{
			System.out.print("load RolePermissions ... ");
			String sql = "INSERT INTO role_permissions (role_id, permission_id) VALUES(?,?)";
			PreparedStatement pstmt = connection.prepareStatement( sql);
			int size = ROLE_PERMISSIONS.length;
			// With the ten rows shown, i takes the values 0, 2, 4, 6 and 8, so row 0 "User" is
			// paired with row 1, and so on for five roles. An odd row count would make i+1 index
			// past the end.
			for( int i = 0; i < size; i = i + 2) {
				String roleName = ROLE_PERMISSIONS[ i][ 0];
				// A role name missing from roles gives a null roleID, and toString then throws a
				// NullPointerException that the SQLException handler does not catch.
				Integer roleID = (Integer) roles.get( roleName );
				// JDBC keeps a bound parameter until it is set again, so the role id is bound once
				// per role and reused for every inner execute. The ids are bound as strings for
				// the INTEGER columns.
				pstmt.setString( 1, roleID.toString());
				String [] rolePermissions = ROLE_PERMISSIONS[i + 1];
				for( int j = 0; j < rolePermissions.length; ++j) {
					String permissionName = rolePermissions[j];
					Integer permissionID = (Integer) permissions.get( permissionName);
					// Covers a name in ROLE_PERMISSIONS that is not in PERMISSIONS, or one whose
					// insert failed or returned no key. The pair is logged and skipped instead of
					// aborting the role.
					if ( null == permissionID) {
						LOG.error(
								"Error loading permission \"" + permissionName
								+ "\" for role \"" + roleName
								+ "\" : no permission id found" );
						continue;
					}
					pstmt.setString( 2, permissionID.toString());
					pstmt.executeUpdate();
				}
			}

			System.out.println("OK");
		}
		catch (SQLException e){
			System.out.println("Error loading RolePermissions");
			e.printStackTrace();
		}
	}

	/**
	 * Runs the steps in a fixed order: tables first, then permissions and roles, whose id maps
	 * loadRolePermissions needs. loadUsers is not called here.
	 */
	public static void main( String[ ] arg) {
		Connection connection = null;
		long startTime = 0;
		long endTime = 0;
		try{
			// Loading the class registers the MySQL driver with DriverManager so that
			// getConnection can resolve the jdbc:mysql URL.
			Class.forName("com.mysql.jdbc.Driver");
			System.out.println( "MySQL Driver loaded successfuly.");

			//Create a connection to the database
			startTime = System.currentTimeMillis();
			// Targets the weprom database on a local server at port 3306 as user weprom, with the
			// password that Session.getDBPassword reads.
			String url = "jdbc:mysql://localhost:3306/weprom";
			String user = "weprom";
			String password = Session.getDBPassword();
			System.out.print("Connecting to [" + url +  "]... ");
			connection = DriverManager.getConnection( url, user, password);
			System.out.println("OK.\n");

			// createTables and the three load methods catch their own SQLExceptions, so this try
			// block mainly catches driver-loading and connection failures.
			createTables( connection);
			Map permissions = loadPermissions( connection);
			Map roles = loadRoles( connection);
			loadRolePermissions( connection, roles, permissions);

		}
		catch ( ClassNotFoundException e){
			e.printStackTrace();
		}
		catch (SQLException e){
			e.printStackTrace();
		}
		finally{
			try{
				// endTime is set only after a successful close. If the driver fails to load, both
				// times stay 0 and 0 ms is printed. If the connection fails after startTime is
				// set, the printed value is negative.
				if (connection != null) {
					connection.close();
					endTime = System.currentTimeMillis();
				}
			}
			catch ( SQLException e) {}
		}
		// Prints the elapsed time from just before connecting until the connection is closed.
		System.out.println("[" + (endTime - startTime) + " ms]");
	}
}
