/*
 * Names each permission in the system as a dotted string and defines an abstract permission
 * holding an integer id and one of those names. Subclasses decide through implies whether holding
 * one permission grants another, so the rule for how permissions cover each other lives in the
 * concrete class, not here. AccessRights.getPermission resolves a name string into an instance of
 * this type, so the string constants are the keys callers pass to obtain permission objects.
 */
package com.quavera.weprom.api;

public abstract class Permission {

	// Public constants for every permission
	public static final String VIEW_CALENDAR = "calendar.view";
	/**
	 * Names are built as area, object and action joined by dots, such as reminder.view, but the
	 * scheme is not uniform, so always use the constants instead of assembling a name by hand.
	 */
	public static final String VIEW_REMINDER = "reminder.view";
	public static final String  CREATE_REMINDER = "reminder.create";
	public static final String  DELETE_REMINDER = "reminder.delete";
	public static final String  UPDATE_REMINDER = "reminder.update";

	public static final String CREATE_FOLDER = "folder.create";
	public static final String DELETE_FOLDER = "folder.delete";
	public static final String VIEW_FOLDER = "folder.view";

    public static final String CREATE_DOC = "document.create";
    public static final String DELETE_DOC = "document.delete";
    public static final String VIEW_DOC = "document.view";

    public static final String CREATE_CONTACT = "contact.create";
    public static final String UPDATE_CONTACT = "contact.update";
    public static final String VIEW_CONTACT = "contact.view";
    /**
     * The list permission is contact.list.view, not a plural of contact.view as the tasks
     * permission is.
     */
    public static final String VIEW_CONTACTS = "contact.list.view";

	public static final String CREATE_MESSAGE = "message.create";

	public static final String VIEW_MY_WORKSPACE = "user.workspace.view";
	public static final String VIEW_PROJECT = "project.view";
	public static final String CREATE_PROJECT = "project.create";

    public static final String VIEW_PROJECT_FOLDER = "project.folder.view";
    public static final String CREATE_PROJECT_FOLDER = "project.folder.create";
    public static final String DELETE_PROJECT_FOLDER = "project.folder.delete";

	public static final String CREATE_PROJECT_DOC = "project.document.create";
    public static final String DELETE_PROJECT_DOC = "project.document.delete";
    public static final String VIEW_PROJECT_DOC = "project.document.view";

    public static final String UPDATE_PROJECT_TASK = "project.task.update";
    public static final String VIEW_PROJECT_TASK = "project.task.view";
    /**
     * Differs from VIEW_PROJECT_TASK only in the plural tasks, so a typo switches between the
     * single-task and task-list permission.
     */
    public static final String VIEW_PROJECT_TASKS = "project.tasks.view";

    public static final String VIEW_PROJECT_REMINDER = "project.reminder.view";
    public static final String VIEW_PROJECT_CALENDAR = "project.calendar.view";

	/**
	 * Community names use read where the other areas use view, and doc where projects use
	 * document, so VIEW_COMMUNITY is community.read.
	 */
	public static final String VIEW_COMMUNITY = "community.read";
	public static final String CREATE_COMMUNITY = "community.create";

	public static final String CREATE_COMMUNITY_FOLDER = "community.folder.create";
    public static final String DELETE_COMMUNITY_FOLDER = "community.folder.delete";
    public static final String VIEW_COMMUNITY_FOLDER = "community.folder.read";

	public static final String CREATE_COMMUNITY_DOC = "community.doc.create";
    public static final String DELETE_COMMUNITY_DOC = "community.doc.delete";
    public static final String VIEW_COMMUNITY_DOC = "community.doc.read";

    public static final String VIEW_COMMUNITY_CALENDAR = "community.calendar.read";
    public static final String VIEW_COMMUNITY_REMINDER = "community.reminder.read";


    /**
     * The project, community and reminder management names below follow the same area.action
     * pattern as those above, with update and delete as actions.
     */
    public static final String DELETE_PROJECT = "project.delete";
    public static final String UPDATE_PROJECT = "project.update";
    public static final String PROJECT_USER_EDIT_ROLES = "project.user.roles.edit";

    public static final String CREATE_PROJECT_REMINDER = "project.reminder.create";
    public static final String DELETE_PROJECT_REMINDER = "project.reminder.delete";
    public static final String UPDATE_PROJECT_REMINDER = "project.reminder.update";

    public static final String CREATE_PROJECT_TASK = "project.task.create";
    public static final String DELETE_PROJECT_TASK = "project.task.delete";

    public static final String ASSIGN_TASKS = "project.task.assign";
	
	public static final String UPDATE_COMMUNITY = "community.update";
	public static final String DELETE_COMMUNITY = "community.delete";
	public static final String COMMUNITY_USER_EDIT_ROLES = "community.user.roles.edit";	

	public static final String CREATE_COMMUNITY_REMINDER = "community.reminder.create";
	public static final String UPDATE_COMMUNITY_REMINDER = "community.reminder.update";
	public static final String DELETE_COMMUNITY_REMINDER = "community.reminder.delete";
	

	/**
	 * Protected so that subclasses implementing implies can compare ids or names directly without
	 * the getters.
	 */
	protected String name;
	protected int id;


	/**
	 * Stores both values as given, with no check, so a null name or a duplicate id is accepted
	 * here and only shows up later in getName, toString or implies.
	 */
	public Permission(int id,String name){
		this.id = id;
		this.name = name;
	}

	/**
	 * Get the current permission's name
	 * @return permission's name
	 */
	public String getName(){
		return name;
	}

	/**
	 * Get the current permission's id
	 * @return permission's id
	 */
	public int getID(){
		return id;
	}

	/**
	 * Formats the id and name in brackets; an id of 7 with name folder.view gives
	 * Permission[7,folder.view], and a null name prints as null.
	 */
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb.append("Permission[");
		sb.append(id).append(',').append(name).append(']');
		return sb.toString();
	}
	
	/**
	 * Tells whether this permission implies the specified permission
	 * @param permission - permission object to check for
	 * @return true if the object passed as argument is implied by this permission
	 * and false otherwise
	 */
	public abstract boolean implies(Permission permission);

}
