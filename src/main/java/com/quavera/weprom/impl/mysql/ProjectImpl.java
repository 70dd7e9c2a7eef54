/*
 * A project workspace with its tasks. A task is created only for a user who may create tasks in
 * the project.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;
import java.util.List;

public class ProjectImpl extends WorkspaceImpl implements Project {

	ProjectImpl(User owner) {
		super(WEPROMSystemImpl.MASTER_TYPE_PROJECT, owner);
	}

	static ProjectImpl getProject(int id) {
		WorkspaceImpl w = getInstance(id);
		return w instanceof ProjectImpl ? (ProjectImpl) w : null;
	}

	static List loadProjects() {
		return loadWorkspaces(WEPROMSystemImpl.MASTER_TYPE_PROJECT);
	}

	/**
	 * Returns a new unsaved task owned by the user, or null when the user may not create tasks in
	 * this project.
	 */
	public Task createTask(User user) {
		if (!AccessRightsImpl._checkPermission(user, this,
				PermissionImpl.getInstance(Permission.CREATE_PROJECT_TASK))) {
			return null;
		}
		return new TaskImpl(this, user);
	}

	public List getTasks() {
		return TaskImpl.loadTasks("project_id", id);
	}

	public Task getTask(int taskID) {
		TaskImpl task = TaskImpl.getInstance(taskID);
		return task != null && task.getProjectID() == id ? task : null;
	}
}
