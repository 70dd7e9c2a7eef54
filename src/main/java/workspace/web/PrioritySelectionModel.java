/*
 * Serves a four-level priority drop-down through Tapestry's IPropertySelectionModel. The options
 * are Integer 0 to 3 and the labels run from Low to Very high. priorityList and displayList are
 * parallel lists that stay aligned by index, so an option and its label share a position.
 */
package workspace.web;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry.form.IPropertySelectionModel;

import com.quavera.weprom.api.Task;

public class PrioritySelectionModel implements Serializable, IPropertySelectionModel
{
    public static final String PRIORITY_LOW = "Low";
    public static final String PRIORITY_MEDIUM = "Medium";
    public static final String PRIORITY_HIGH = "High";
    public static final String PRIORITY_VERYHIGH = "Very high";
    
    private List priorityList;
    private List displayList;

    public PrioritySelectionModel()
    {
	priorityList = new ArrayList();
	displayList = new ArrayList();
	
	priorityList.add(0, Integer.valueOf(Task.TASK_PRIORITY_LOW));
	priorityList.add(1, Integer.valueOf(Task.TASK_PRIORITY_MEDIUM));
	priorityList.add(2, Integer.valueOf(Task.TASK_PRIORITY_HIGH));
	priorityList.add(3, Integer.valueOf(Task.TASK_PRIORITY_VERYHIGH));

	displayList.add(0, PRIORITY_LOW);
	displayList.add(1, PRIORITY_MEDIUM);
	displayList.add(2, PRIORITY_HIGH);
	displayList.add(3, PRIORITY_VERYHIGH);
    }

    public int getOptionCount()
    {
	return priorityList.size();
    }

    public Object getOption(int index)
    {
	return priorityList.get(index);
    }

    public String getLabel(int index)
    {
	return (String)displayList.get(index);
    }

    public String getValue(int index)
    {
	// The submitted value is the index, not the option, and translateValue parses it back, so "2"
	// resolves to Integer 2. A value outside 0 to 3 throws IndexOutOfBoundsException.
	return ""+index;
    }

    public Object translateValue(String value)
    {
	return getOption(Integer.parseInt(value));
    }
    
    /**
     * Searches for the option equal to priority and returns its label. An unknown number such as 7
     * gives an empty string.
     */
    public String getPriorityDisplay(int priority) {
	for (int i = 0; i < priorityList.size(); i++) {
	    if (((Integer)priorityList.get(i)).intValue() == priority) {
		return (String)displayList.get(i);
	    }
	}
	return "";
    }
}
