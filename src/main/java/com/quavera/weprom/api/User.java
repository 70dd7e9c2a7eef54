/*
 * Declares a registered user: login data, personal details, the user's own workspace and the
 * projects and communities the user takes part in.
 */
package com.quavera.weprom.api;

import java.util.List;

public interface User {

	public int getID();

	public String getNick();

	public void setPassword(String password);

	public boolean checkPassword(String password);

	public String getName();

	public void setName(String name);

	public String getLastName();

	public void setLastName(String lastName);

	public String getEmail();

	public void setEmail(String email);

	public String getPhone();

	public void setPhone(String phone);

	public String getInformation();

	public void setInformation(String information);

	public void save() throws WEPROMException;

	public void update() throws WEPROMException;

	public UserWorkspace getUserWorkspace();

	public List getProjects();

	public List getCommunities();
}
