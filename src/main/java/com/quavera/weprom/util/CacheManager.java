/*
 * Keeps named caches as maps inside one map keyed by name: getCache creates an empty HashMap the
 * first time a name is asked for, and clearCaches empties every cache and then drops all names.
 */
package com.quavera.weprom.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * Wrapper of Caches.
 *
 * All objects that may save data to memory cache, will do it throw this 
 * manager. 
 *
 *
 */
public class CacheManager extends HashMap {

  /** A quick reference to the logging service. */
  private static final Log LOG = LogFactory.getLog(CacheManager.class);

  
    
  /**
   * looks up the cache given by cacheName
   *
   * @param cacheName the name if the cache to lookup
   * @return the cache
   */
  public Map getCache(String cacheName) {
    Map cache = (Map )this.get(cacheName);
    // A new map is stored under the name, so every later call with that name returns the same
    // instance until clearCaches runs.
    if (cache==null) {
      cache = new HashMap();
      this.put(cacheName, cache);
    }
    return cache;  
  }
  
  
  /**
   * empty all caches acually managed by this CacheManager
   */
  public void clearCaches() {
    for (Iterator iterator = keySet().iterator(); iterator.hasNext();) {
      // Keys are cast to String here, so every name passed to getCache must be a String.
      String key = (String)iterator.next();
      Map cache = (Map) get(key);
      LOG.debug("clear cache \"" + key + "\":");
      LOG.debug(cache);
      cache.clear();
    }  
    // The inner maps are emptied first, so code still holding a cache reference sees it empty;
    // then the names are removed.
    super.clear();
  }  
}
