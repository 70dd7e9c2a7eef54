/*
 * Returns the current request cycle cast to Session, which works only when SessionFactory produced
 * that cycle.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.util.WepromRequestCycleUtil;

public class Util {
    public static Session currentSession() {
        return (Session)WepromRequestCycleUtil.currentWepromRequestCycle();
    }
}
