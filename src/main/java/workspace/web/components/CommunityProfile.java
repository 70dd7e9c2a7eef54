package workspace.web.components;

import com.quavera.weprom.api.Community;

import org.apache.tapestry.BaseComponent;

/**
 * The CommunityProfile component displays Community Profile
 */

public abstract class CommunityProfile extends BaseComponent {

  //
  // community
  //
  public abstract Community getCommunity();

}
