/*
 * Creates a fresh Session for each request cycle the framework asks for; Util.currentSession later
 * casts that cycle back to Session.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.util.WepromRequestCycle;
import com.quavera.weprom.util.WepromRequestCycleFactory;

public class SessionFactory implements WepromRequestCycleFactory {

    public WepromRequestCycle createWepromRequestCycle() {
        return new Session();
    }

}
