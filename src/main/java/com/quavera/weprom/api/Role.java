/*
 * Declares a named role and the permissions it grants.
 */
package com.quavera.weprom.api;

import java.util.List;

public interface Role {

	public int getID();

	public String getName();

	public List getPermissions();
}
