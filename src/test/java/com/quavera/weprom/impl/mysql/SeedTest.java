/*
 * Runs the demo-data seeder into a documents folder and then reads the seeded data back through
 * the weprom API, checking user, project, reminder, message, contact and community counts plus a
 * few stored values. The expected numbers and list positions mirror what the seeder writes.
 * newRequest runs before the reads so they come from storage.
 */
package com.quavera.weprom.impl.mysql;

import static org.junit.Assert.assertEquals;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.User;
import java.io.File;
import org.junit.Test;

public class SeedTest extends DatabaseTestCase {

    @Test
    public void seedsDemoDataThatTheApiReadsBack() throws Exception {
        // The documents folder comes from the weprom.documents system property, falling back to
        // target/test-documents, and is created first so the seeder has somewhere to write.
        File docs = new File(System.getProperty("weprom.documents", "target/test-documents"));
        docs.mkdirs();
        // The seeder class is fully qualified because its simple name Test collides with the
        // imported JUnit annotation.
        com.quavera.weprom.impl.mysql.Test.main(new String[] {docs.getPath()});
        newRequest();
        assertEquals(6, weprom.getUsers().size());
        User admin = weprom.getUser("admin");
        assertEquals("123", admin.getPhone());
        assertEquals(4, weprom.getProjects().size());
        // The project list order is relied on: index 0 is the first seeded project and index 3 the
        // one with the reminders.
        Project project = (Project) weprom.getProjects().get(0);
        assertEquals("Weprom", project.getName());
        assertEquals(1, project.getTasks().size());
        Project learn = (Project) weprom.getProjects().get(3);
        assertEquals("learn ORM +++", learn.getDescription());
        assertEquals(23, learn.getCalendar().getReminders().size());
        assertEquals(1, learn.getTasks().size());
        assertEquals(2, admin.getUserWorkspace().getCalendar().getReminders().size());
        User pinko = weprom.getUser("pinko");
        assertEquals(7, pinko.getUserWorkspace().getInboxMessages().size());
        assertEquals(2, pinko.getUserWorkspace().getOutboxMessages().size());
        assertEquals(1, weprom.getUser("alex").getUserWorkspace().getContacts().size());
        Community fmi = (Community) weprom.getCommunities().get(0);
        assertEquals("FMI Community", fmi.getName());
        // The seeded status value must read back exactly as it was stored.
        assertEquals(77, fmi.getStatus());
        assertEquals(2, weprom.getUser("ptice").getProjects().size());
    }
}
