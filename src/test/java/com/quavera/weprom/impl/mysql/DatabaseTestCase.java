/*
 * Base of the tests that use the database: each test starts from a schema freshly made by
 * DBInitializer, inside its own request cycle.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.User;
import com.quavera.weprom.api.WEPROMFactory;
import com.quavera.weprom.api.WEPROMSystem;
import com.quavera.weprom.util.WepromRequestCycleUtil;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Before;

public abstract class DatabaseTestCase {

    protected WEPROMSystem weprom = WEPROMFactory.getWEPROMSystem();

    @Before
    public void createSchema() {
        DBInitializer.main(new String[0]);
        WepromRequestCycleUtil.open();
    }

    @After
    public void closeCycle() {
        WepromRequestCycleUtil.close();
    }

    /** Ends the request cycle and starts another, so nothing is served from the last one's caches. */
    protected void newRequest() {
        WepromRequestCycleUtil.close();
        WepromRequestCycleUtil.open();
    }

    protected int count(String sql) throws Exception {
        Statement stmt = Util.currentSession().getConnection().createStatement();
        try {
            ResultSet rs = stmt.executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            stmt.close();
        }
    }

    protected User createUser(String nick) throws Exception {
        User user = weprom.createUser(nick);
        user.setPassword(nick);
        user.setName("Name of " + nick);
        user.save();
        return user;
    }
}
