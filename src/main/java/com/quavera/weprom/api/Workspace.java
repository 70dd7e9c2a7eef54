/*
 * Declares what every workspace offers: an id, an owner, its users and a root folder.
 */
package com.quavera.weprom.api;

import java.util.List;

public interface Workspace {
	public int getID();
	public User getOwner();
	public List getUsers();
	public File getRootFolder();
}
