/*
 * The entry point of the MySQL implementation of the system API: lookups and listings delegate to
 * static loaders on the entity classes, and create methods build new entity objects for a given
 * owner or nick. It also holds the constants shared by the classes in this package: table names,
 * sentinel ids, master type codes that tell workspace kinds apart, and access type codes. The
 * instance is serializable but keeps its AccessRightsImpl transient, so after deserialization that
 * object is rebuilt on the first getAccessRights call.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.WEPROMSystem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WEPROMSystemImpl implements WEPROMSystem, Serializable {
    private static final Log LOG = LogFactory.getLog(WEPROMSystemImpl.class);
    
    /**
     * Negative sentinel ids; MessageProcessor compares each extracted id against INVALID_ID to
     * detect a message without a usable id.
     */
    static final int UNSAVED_ID     = -1;
    static final int INVALID_ID     = -2;

    static final String USERS_TABLE            = "users";
    static final String MASTER_TABLE           = "master";
    static final String TASKS_TABLE            = "tasks";
    static final String ACCESS_RIGHTS_TABLE    = "access_rights";
    static final String ROLES_TABLE            = "roles";
    static final String PERMISSIONS_TABLE      = "permissions";
    static final String ROLE_PERMISSIONS_TABLE = "role_permissions";
    static final String REMINDERS_TABLE        = "reminders";
    static final String WORKSPACES_TABLE       = "workspaces";
    static final String MESSAGES_TABLE         = "messages";
    static final String CONTACTS_TABLE         = "contacts";

    /**
     * Master type codes; MessageProcessor maps PROJECT and COMMUNITY to report wording and treats
     * every other code as unknown.
     */
    static final int MASTER_TYPE_USERWORKSPACE = 1;
    static final int MASTER_TYPE_PROJECT       = 2;
    static final int MASTER_TYPE_COMMUNITY     = 3;
    static final int MASTER_TYPE_FOLDER        = 4;

    static final int ACCESS_TYPE_INHERITED = 0;
    static final int ACCESS_TYPE_PUBLIC    = 1;
    static final int ACCESS_TYPE_PRIVATE   = 2;
    static final int ACCESS_TYPE_SHARED    = 3;
    
    private transient AccessRightsImpl accessRights;
    
    public WEPROMSystemImpl() {
    }
    
    public User getUser(int id) {
        return UserImpl.getInstance(id);
    }

    public User getUser(String nick) {
        return UserImpl.getInstance(nick);
    }
    
    public List getUsers() {
        return UserImpl.getUsers();
    }

    public User createUser(String nick) {
        LOG.debug("createUser(" + nick + ")");
        return new UserImpl(this, nick);
    }

    
    /**
     * The owner's nick is read for the log line, so a null user fails with a NullPointerException
     * before anything is created.
     */
    public Community createCommunity(User user) {
        LOG.debug("createCommunity(owner=" + user.getNick() + ")");
        return new CommunityImpl(user);
    }

    public Community getCommunity(int id) {
        return CommunityImpl.getCommunity(id);
    }

    public List getCommunities() {
        return CommunityImpl.loadCommunities();
    }
    public Project createProject(User user) {
        LOG.debug("createProject(owner=" + user.getNick() + ")");
        return new ProjectImpl(user);
    }
    
    public List getProjects() {
        return ProjectImpl.loadProjects();
    }

    public Project getProject(int id) {
        return ProjectImpl.getProject(id);
    }
    /**
     * Synchronized so that concurrent first calls create only one AccessRightsImpl per instance.
     */
    public synchronized AccessRightsImpl getAccessRights() {
        if (accessRights == null) {
            accessRights = new AccessRightsImpl();
        }
        return accessRights;
    }
    
    /**
     * Default serialization plus a debug line; accessRights is skipped because it is transient.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        LOG.debug("SERIALIZE: " + toString());
    }

    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        
        LOG.debug("DESERIALIZE: " + toString());
    }

    public FileImpl getFile(int id) {
        return FileImpl.getInstance(id);
    }
}
