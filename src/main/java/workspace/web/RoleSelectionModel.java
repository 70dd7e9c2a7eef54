/*
 * Adapts a list of Role objects for a Tapestry drop-down, labelled by role name and keyed by list
 * index. translateValue looks up the index in whatever list is held at that moment, so a list
 * replaced or reordered between rendering and submitting maps the value to a different role.
 */
package workspace.web;

import com.quavera.weprom.api.Role;

import java.io.Serializable;
import java.util.List;

import org.apache.tapestry.form.IPropertySelectionModel;

public class RoleSelectionModel implements Serializable, IPropertySelectionModel 
{

    private List roleList;

    public RoleSelectionModel(List roleList)
    {
	this.roleList = roleList;
    }
    
    public int getOptionCount()
    {
	return roleList.size();
    }

    public Object getOption(int index)
    {
	return roleList.get(index);
    }

    public String getLabel(int index)
    {
	// Logs on every label lookup, and like the return line it needs a Role at that index.
	System.out.println("Role model : " + ((Role)roleList.get(index)).getName());
	return ((Role)roleList.get(index)).getName();
    }

    public String getValue(int index)
    {
	return ""+index;
    }

    public Object translateValue(String value)
    {
	return getOption(Integer.parseInt(value));
    }

    public void setRoleList(List roleList) 
	{
		this.roleList = roleList;
    }

	public List getRoleList() 
	{
		return this.roleList;
    }
    
}
