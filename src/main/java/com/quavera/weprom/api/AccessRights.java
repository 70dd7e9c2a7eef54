/*
 * Declares workspace-scoped role management: granting or removing one or several roles for a user,
 * listing a user's roles, resolving Permission and Role objects by name, and asking whether a user
 * holds a permission.
 */
package com.quavera.weprom.api;

import java.util.List;

public interface AccessRights {

    public void grantUserRole(User user,Role myRole,Workspace workspace) throws WEPROMException;
    public void grantUserRoles(User user,List myRoles,Workspace workspace) throws WEPROMException;

    public void deleteUserRole(User user,Role myRole,Workspace workspace);
    public void deleteUserRoles(User user,List myRoles,Workspace workspace);

    public void deleteUserRoles(User user, Workspace workspace);

    public boolean checkPermission(User user, Workspace workspace, Permission permission);

    public List getUserRoles(User user, Workspace workspace);
    public Permission getPermission(String permissionName);
    public Role getRole(String roleName);

    public List getUsersWithoutRoles(Workspace workspace);

    /**
     * Overload of the workspace check that takes a plain int in place of a Workspace object.
     */
    public boolean checkPermission(User loggedUser, int workspaceID, Permission permission);
}
