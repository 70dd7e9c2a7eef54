/*
 * The per-request session object of the MySQL layer. It lazily opens one JDBC connection and one
 * request-scoped cache manager, hands both out for the rest of the cycle, and releases them in
 * close. A second cache manager is shared across cycles through WepromRequestCycleUtil's shared
 * session data. The static block registers the MySQL JDBC driver once when the class loads; a
 * missing driver is only logged, so the failure shows up later in getConnection.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.util.CacheManager;
import com.quavera.weprom.util.WepromRequestCycle;
import com.quavera.weprom.util.WepromRequestCycleUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Session implements WepromRequestCycle {
    private static final Log LOG = LogFactory.getLog(Session.class);

    static {
        // Loading MySQL Driver
        try {
            Class.forName("com.mysql.jdbc.Driver"); 
            LOG.info("MySQL Driver loaded successfuly.");
        } catch (ClassNotFoundException e) {
            LOG.error("MySQL Driver loading FAILED:", e);
        }        
    }

    private Connection conn = null;
    
    private CacheManager cacheManager;

    private CacheManager applicationSessionScopeCacheManager;
    
        
    public Session() {
	}

    public Connection getConnection() throws SQLException {
        LOG.debug("getConnection()");
        // The connection is opened once and then reused, so every caller in this session shares it
        // and its transaction state; an autocommit change made by one caller holds for all of them
        // until restored.
        if (conn == null) {
            LOG.debug("getConnection() create");
            //Connection to MySQL
            String url = "jdbc:mysql://localhost:3306/weprom";
            String user = "weprom";
            String password = getDBPassword();
        
            conn = DriverManager.getConnection(url, user, password);
        }
        return conn;
    }

    /**
     * The database password: the system property weprom.db.password, "weprom" when it is not set.
     */
    static String getDBPassword() {
        return System.getProperty("weprom.db.password", "weprom");
    }

    private CacheManager getCacheManager() {
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }
    
    Map getCache(String cacheName) {
        return getCacheManager().getCache(cacheName);
    }

    public void close() {
        LOG.debug("close()");
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                // ignore
            }
            // Nulling the field lets a later getConnection open a fresh connection instead of
            // returning the closed one.
            conn = null;
        }
        if (cacheManager != null) {
            cacheManager.clearCaches();
            cacheManager = null;
        }
    }

    public void beginRender() {
        LOG.debug("beginRender()");
    }

    private CacheManager getAppSessionCacheManager() {
        if (applicationSessionScopeCacheManager == null) {
            // Adopts the cache manager already stored in the shared session data if there is one;
            // otherwise it creates one and stores it there so later sessions find it.
            Object ssData = WepromRequestCycleUtil.currentSharedSessionData();
            if (ssData != null) {
                LOG.debug("getAppSessionCacheManager() exists");
                applicationSessionScopeCacheManager = (CacheManager)ssData;
            } else {
                LOG.debug("getAppSessionCacheManager() create");
                applicationSessionScopeCacheManager = new CacheManager();
                WepromRequestCycleUtil.setSharedSessionData(applicationSessionScopeCacheManager);
            }
        }
        return applicationSessionScopeCacheManager;
    }
}
