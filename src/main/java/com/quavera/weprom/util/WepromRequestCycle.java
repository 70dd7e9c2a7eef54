package com.quavera.weprom.util;

/**
 * Class defining operations to be called at the begining ({@link #beginRender()}) 
 * and at the end ({@link #close()}) of the request life cycle.
 *    
 *
 */
public interface WepromRequestCycle {

  /**
   * Operation called whenever a require-cycle is started.
   */
  void beginRender();

  /**
   * Operation called whenever a require-cycle is to be finished.
   */
  void close();

}
