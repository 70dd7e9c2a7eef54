/*
 * Hands out the WEPROM system; the MySQL implementation is the only one.
 */
package com.quavera.weprom.api;

import com.quavera.weprom.impl.mysql.WEPROMSystemImpl;

public class WEPROMFactory {

	private static final WEPROMSystem SYSTEM = new WEPROMSystemImpl();

	public static WEPROMSystem getWEPROMSystem() {
		return SYSTEM;
	}
}
