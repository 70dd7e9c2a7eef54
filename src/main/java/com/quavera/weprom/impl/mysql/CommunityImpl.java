/*
 * A community workspace.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.User;
import java.util.List;

/**
 * Binds the community master type to WorkspaceImpl: new communities are created with that type,
 * and lookups return only workspaces of that type, giving null for an ID of another kind.
 */
public class CommunityImpl extends WorkspaceImpl implements Community {

	CommunityImpl(User owner) {
		super(WEPROMSystemImpl.MASTER_TYPE_COMMUNITY, owner);
	}

	static CommunityImpl getCommunity(int id) {
		WorkspaceImpl w = getInstance(id);
		return w instanceof CommunityImpl ? (CommunityImpl) w : null;
	}

	static List loadCommunities() {
		return loadWorkspaces(WEPROMSystemImpl.MASTER_TYPE_COMMUNITY);
	}
}
