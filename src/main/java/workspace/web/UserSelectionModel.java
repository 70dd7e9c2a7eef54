/*
 * Offers a list of User objects in a Tapestry drop-down, labelled by nick. A "Not Specified" entry
 * comes first, so the option count is one more than the list size.
 */
package workspace.web;

import com.quavera.weprom.api.User;

import java.io.Serializable;
import java.util.List;

import org.apache.tapestry.form.IPropertySelectionModel;

public class UserSelectionModel implements Serializable, IPropertySelectionModel 
{

    private List userList;

    public UserSelectionModel(List userList)
    {
	this.userList = userList;
    }
    
    public int getOptionCount()
    {
	return userList.size() + 1;
    }

    public Object getOption(int index)
    {
		// Index 0 is the empty choice and maps to null. Indexes from 1 shift down by one, so with
		// two users the value "2" resolves to the second user.
		if (index == 0) {
			return null;
		}
		else {
			return userList.get(index - 1);
		}
    }

    public String getLabel(int index)
    {
		if (index == 0) {
			return "Not Specified";
		} else {
			return ((User)userList.get(index - 1)).getNick();
		}
    }

    public String getValue(int index)
    {
	return ""+index;
    }

    public Object translateValue(String value)
    {
	return getOption(Integer.parseInt(value));
    }
    
}
