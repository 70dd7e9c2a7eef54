/*
 * Declares the entry point of the API, which finds and creates users, creates projects and
 * communities for an owner, lists or fetches them by id, and hands out the access-rights service
 * and files by id.
 */
package com.quavera.weprom.api;

import java.util.List;

public interface WEPROMSystem {

	public User getUser(String login);
	public User getUser(int id);
	public List getUsers();

	public User createUser(String myLogin);

	public Community createCommunity(User owner);
	public Project createProject(User owner);

	public List getProjects();
	public Project getProject(int id);

	public Community getCommunity(int id);
	public List getCommunities();

	public AccessRights getAccessRights();
	public File getFile(int id);
}
