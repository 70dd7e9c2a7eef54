/*
 * Holds per-thread request state in three ThreadLocals (the user, a request cycle object and
 * shared session data), plus one factory that all threads share. A request begins with open, which
 * clears the user and shared data. currentWepromRequestCycle creates the cycle on first use
 * through a factory class loaded by name, and beginRender forwards only to a cycle that already
 * exists. close removes and closes the cycle, then clears the user and shared data. open and close
 * must be paired on the same thread, because setUser refuses to replace a user that was never
 * cleared.
 */
package com.quavera.weprom.util;

import com.quavera.weprom.api.User;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves to obtain some services thread specific.
 * It allso manage the open-close of the sessions of a thread.
 *
 */
public class WepromRequestCycleUtil {

  /**
   * A quick reference to the logging service.
   */
  private static final Log LOG = LogFactory.getLog(WepromRequestCycleUtil.class);

  /**
   * This String is a literal for the default name of the class to obtain
   * WepromRequestCycle.
   */
  private static String SESSION_FACTORY =
          "com.quavera.weprom.impl.mysql.SessionFactory";
  /**
   * Factory to get the WepromRequestCycle object.
   *
   */
  private static WepromRequestCycleFactory wrcFactory = null;

  /**
   * ThreadLocal object containing the User of the thread.
   */
  private static final ThreadLocal threadLocalUser = new ThreadLocal();

  /** Set the user for this thread.
   * @param user the user to associate with the thread 
   */
  public static void setUser(User user) {
    LOG.debug("Caller set to : " + user);
    // A user may be set only while the slot is empty, that is after open or close or on a fresh
    // thread; a second call throws, even with the same user.
    if (threadLocalUser.get() != null) {
      throw new IllegalStateException("Caller already set!");
    }

    threadLocalUser.set(user);
  }

  /** Gets the current user for this thread.
   * @return the current user
   */
  public static User currentUser() {
    // Returns null when no user has been set since the last open or close on this thread.
    final User user = (User) threadLocalUser.get();

    return user;
  }

  /**
   * Clears the current user.
   */
  private static void clearUser() {
    threadLocalUser.set(null);
  }
  
  
  /**
   * ThreadLocal containing the WepromRequestCycle object. It persists
   * from the creation to the close of the request.
   */
  private static final ThreadLocal threadLocalWepromRequestCycle
          = new ThreadLocal();

  /**
   * Retrieves the WepromRequestCycle object from the threadLocal if
   * it has been already created, or creates it if null and
   * stores in threadLocal.
   * @return the WepromRequestCycle object
   */
  public static WepromRequestCycle currentWepromRequestCycle() {
    WepromRequestCycle session = (WepromRequestCycle) threadLocalWepromRequestCycle.get();
    // The first call on a thread creates the cycle; later calls up to close return that same
    // object.
    if (session == null) {
      session = createWepromRequestCycle();
      threadLocalWepromRequestCycle.set(session);
    }
    return session;
  }
 
  /**
   * Closes the session.
   */
  private static void closeWepromRequestCycle() {
    final WepromRequestCycle wrc =
            (WepromRequestCycle) threadLocalWepromRequestCycle.get();
    // The slot is emptied before close is called, so even if close throws, the thread does not
    // carry the old cycle into its next request.
    threadLocalWepromRequestCycle.set(null);

    if (wrc != null) {
      wrc.close();
    }
  }
  
  
  /**
   * ThreadLocal containing the WepromSharedSessionData object. It persists
   * from the creation to the close of the request.
   */
  private static final ThreadLocal threadLocalSharedSessionData
          = new ThreadLocal();

  /**
   * Sets the WepromSharedSessionData object.
   */
  public static void setSharedSessionData(Object ssData) {
    LOG.debug("SharedSessionData set to : " + ssData);
    // Unlike setUser, this replaces any existing value without a check.
    threadLocalSharedSessionData.set(ssData);
  }  

  /**
   * Gets the current WepromSharedSessionData object.
   * @return the WepromSharedSessionData object
   */
  public static Object currentSharedSessionData() {
    final Object ssData = threadLocalSharedSessionData.get();
    return ssData;
  }


  /**
   * Clear the WepromSharedSessionData object.
   */
  private static void clearSharedSessionData() {
    threadLocalSharedSessionData.set(null);
  }

  
  
  
  
  /**
   * It either returns the WepromRequestCycle factory or creates and stores it
   * if null.
   * @return a valid WepromRequestCycleFactory.
   */
  private static synchronized WepromRequestCycleFactory getWepromRequestCycleFactory() {

    // Loaded once by reflection from the class named in SESSION_FACTORY, which must implement
    // WepromRequestCycleFactory and have a public no-argument constructor.
    if (wrcFactory == null) {
      try {
        LOG.info("getWepromRequestCycleFactory() instantiate factory: " + SESSION_FACTORY);
        Class factoryClass = Class.forName(SESSION_FACTORY);
        wrcFactory = (WepromRequestCycleFactory) factoryClass.newInstance();
      } catch (Exception e) {
        // A failure is only logged and leaves wrcFactory null, so the next call tries the load
        // again and createWepromRequestCycle throws its Error.
        LOG.error(
                "getWepromRequestCycleFactory() FAILED to instantiate factory: " + SESSION_FACTORY,
                e);
      }
    }

    return wrcFactory;
  }

  /**
   * Creates a WepromRequestCycle.
   * @return a valid WepromRequestCycle.
   */
  private static WepromRequestCycle createWepromRequestCycle() {
    LOG.debug("createWepromRequestCycle()");
    WepromRequestCycleFactory factory = getWepromRequestCycleFactory();

    if (factory != null) {
      return factory.createWepromRequestCycle();
    }


    // Reached only when the factory could not be loaded; an Error is not caught by ordinary catch
    // (Exception) blocks.
    throw new Error("no WepromRequestCycleFactory available");
  }

  /**
   * Op called to close a session. It should be called by the
   * filter when a request completes.
   */
  public static void close() {
    LOG.debug("close()");
    closeWepromRequestCycle();
    // Clearing after the cycle is closed leaves a reused thread with no user or shared data for
    // its next request.
    clear();
  }

  /**
   * called at the beginning of a session; given the fact
   * that beginning of a session is not a tapestry concept,
   * it is called from the filter.
   */
  public static void open() {
    LOG.debug("open()");
    // Removes leftovers from an earlier request on this thread, which would otherwise make setUser
    // throw; the cycle slot is not touched here.
    clear();
  }

  /**
   * Op called to begin rendering on the current WepromRequestCycle,
   * if one exists.
   */
  public static void beginRender() {
    LOG.debug("beginRender()");
    // The slot is read directly rather than through currentWepromRequestCycle, so no cycle is
    // created just to begin rendering.
    WepromRequestCycle wrc = (WepromRequestCycle) threadLocalWepromRequestCycle.get();
    if (wrc != null) {
      wrc.beginRender();
    }
  }

  /**
   * Clears the user and shared session data of this thread.
   */
  private static void clear() {
    clearUser();
    clearSharedSessionData();
  }
}
