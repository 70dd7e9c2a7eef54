package com.quavera.weprom.util;

/**
 * A factory for WepromRequestCycle objects.
 *
 *
 */
public interface WepromRequestCycleFactory {
  /**
   * Operation to obtain a new WepromRequestCycle.
   * @return a new WepromRequestCycle for Weprom
   */
  WepromRequestCycle createWepromRequestCycle();
}
