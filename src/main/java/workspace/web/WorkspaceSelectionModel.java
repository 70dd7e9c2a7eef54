/*
 * Offers a list of projects or communities in a Tapestry drop-down, labelled by name. A "Not
 * Specified" entry comes first, so the option count is one more than the list size. The type
 * (2 for projects, 3 for communities) tells how to read a workspace's name.
 */
package workspace.web;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Project;
import java.io.Serializable;
import java.util.List;
import org.apache.tapestry.form.IPropertySelectionModel;

public class WorkspaceSelectionModel implements Serializable, IPropertySelectionModel
{
    private List workspaceList;
    private int type;

    public WorkspaceSelectionModel(List workspaceList)
    {
	this(workspaceList, 2);
    }

    public WorkspaceSelectionModel(List workspaceList, int type)
    {
	this.workspaceList = workspaceList;
	this.type = type;
    }

    public void setWorkspaceList(List workspaceList)
    {
	this.workspaceList = workspaceList;
    }

    public int getOptionCount()
    {
	return workspaceList.size() + 1;
    }

    public Object getOption(int index)
    {
		if (index == 0) {
			return null;
		}
		return workspaceList.get(index - 1);
    }

    public String getLabel(int index)
    {
		if (index == 0) {
			return "Not Specified";
		}
		Object workspace = workspaceList.get(index - 1);
		if (type == 3) {
			return ((Community)workspace).getName();
		}
		return ((Project)workspace).getName();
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
