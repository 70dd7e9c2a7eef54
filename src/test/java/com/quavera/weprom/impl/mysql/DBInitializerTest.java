/*
 * Checks the schema that DatabaseTestCase rebuilds before each test: eleven tables in the weprom
 * schema, one permissions row per DBInitializer.PERMISSIONS entry, seven roles, and a
 * ProjectCoordinator role holding nine permissions, the fourth of which implies
 * CREATE_PROJECT_TASK.
 */
package com.quavera.weprom.impl.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Role;
import org.junit.Test;

public class DBInitializerTest extends DatabaseTestCase {

    @Test
    public void createsTablesPermissionsAndRoles() throws Exception {
        assertEquals(11, count("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='weprom'"));
        assertEquals(DBInitializer.PERMISSIONS.length, count("SELECT COUNT(*) FROM permissions"));
        assertEquals(7, count("SELECT COUNT(*) FROM roles"));
        Role coordinator = weprom.getAccessRights().getRole("ProjectCoordinator");
        assertEquals(9, coordinator.getPermissions().size());
        assertTrue(((Permission) coordinator.getPermissions().get(3)).implies(
            weprom.getAccessRights().getPermission(Permission.CREATE_PROJECT_TASK)));
    }
}
