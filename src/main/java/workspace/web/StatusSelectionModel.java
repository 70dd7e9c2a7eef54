/*
 * Serves a four-entry status drop-down through Tapestry's IPropertySelectionModel, with Integer
 * options 0 to 3 and labels from Not started to Completed. The submitted value is the option's
 * index as a string. statusList and displayList are parallel lists aligned by index.
 */
package workspace.web;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry.form.IPropertySelectionModel;

import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Task;

public class StatusSelectionModel implements Serializable, IPropertySelectionModel 
{
	public static final int PROJECT = 1;
	public static final int TASK = 2;
	
    public static final String STATUS_NOTSTARTED = "Not started";
    public static final String STATUS_INPROCESS = "In process";
    public static final String STATUS_WAITING = "Waiting";
    public static final String STATUS_COMPLETED = "Completed";
    
    private List statusList;
	private List displayList;
    int type;

    public StatusSelectionModel(int type)
    {
		this.type = type;
		statusList = new ArrayList();
		displayList = new ArrayList();

		// Both branches add the same four options, so PROJECT, TASK and any other type value all
		// give the same list.
		if (type == StatusSelectionModel.PROJECT) 
		{
			statusList.add(0, Integer.valueOf(Project.PROJECT_STATUS_NOTSTARTED));
			statusList.add(1, Integer.valueOf(Project.PROJECT_STATUS_INPROCESS));
			statusList.add(2, Integer.valueOf(Project.PROJECT_STATUS_WAITING));
			statusList.add(3, Integer.valueOf(Project.PROJECT_STATUS_COMPLETED));	
		} 
		else 
		{
			statusList.add(0, Integer.valueOf(Task.TASK_STATUS_NOTSTARTED));
			statusList.add(1, Integer.valueOf(Task.TASK_STATUS_INPROCESS));
			statusList.add(2, Integer.valueOf(Task.TASK_STATUS_WAITING));
			statusList.add(3, Integer.valueOf(Task.TASK_STATUS_COMPLETED));
		}
		
		displayList.add(0, STATUS_NOTSTARTED);
		displayList.add(1, STATUS_INPROCESS);
		displayList.add(2, STATUS_WAITING);
		displayList.add(3, STATUS_COMPLETED);
	}

    public int getOptionCount()
    {
	return statusList.size();
    }

    public Object getOption(int index)
    {
	return statusList.get(index);
    }

    public String getLabel(int index)
    {
	return (String)displayList.get(index);
    }

    public String getValue(int index)
    {
	// translateValue parses this index back, so "3" resolves to Integer 3, and a value outside 0
	// to 3 throws IndexOutOfBoundsException.
	return ""+index;
    }

    public Object translateValue(String value)
    {
	return getOption(Integer.parseInt(value));
    }
    
    /**
     * Searches for the option equal to status and returns its label. An unknown status gives an
     * empty string.
     */
    public String getStatDisplay(int status) {
	for (int i = 0; i < statusList.size(); i++) {
	    if (((Integer)statusList.get(i)).intValue() == status) {
		return (String)displayList.get(i);
	    }
	}
	return "";
    }

}
