/*
 * Renders a Tapestry table of tasks. Before each render the task list is copied from the Visit. A
 * fresh column model turns each Task row into display strings through evaluators that call the
 * helper getters below. The primary-key convertor maps rows to and from their ID strings by
 * scanning that same list. The viewTask listener reads a task and project ID from the service
 * parameters and opens that task in TaskEditorPage in view mode.
 */
package workspace.web.components;

import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.contrib.table.model.IPrimaryKeyConvertor;
import org.apache.tapestry.contrib.table.model.ITableColumn;
import org.apache.tapestry.contrib.table.model.ITableColumnModel;
import org.apache.tapestry.contrib.table.model.common.BlockTableRendererSource;
import org.apache.tapestry.contrib.table.model.simple.ITableColumnEvaluator;
import org.apache.tapestry.contrib.table.model.simple.SimpleTableColumn;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.util.ComponentAddress;

import workspace.Visit;
import workspace.web.PrioritySelectionModel;
import workspace.web.StatusSelectionModel;
import workspace.web.pages.TaskEditorPage;

/**
 * A component for showing tasks table
 */
public abstract class TaskList extends BaseComponent
                                    implements PageRenderListener {

	/**
	 * Mode value passed to TaskEditorPage.setMode by viewTask when a task is opened for viewing.
	 */
	public static final int MODE_VIEW = 3;
	/**
	 * Built once per component instance in the constructor; its getValue reads getTaskList, so it
	 * depends on pageBeginRender having set the list.
	 */
	private IPrimaryKeyConvertor m_taskConvertor;
	private StatusSelectionModel statusModel;
	private PrioritySelectionModel priorityModel;
	/**
	 * Stays null until getDateFormat first runs, then that one instance is reused for every date
	 * cell.
	 */
	public SimpleDateFormat dateFormat = null;

	public TaskList() {
		m_taskConvertor = new IPrimaryKeyConvertor() {
			public Object getPrimaryKey(Object objValue) {
				Task objTask = (Task) objValue;
				// The key is the task ID as a string, e.g. ID 42 becomes "42"; getValue compares
				// against the same string form.
				return objTask.getID() + "";
			}

			public Object getValue(Object objPrimaryKey) {
				String strPrimaryKey = (String) objPrimaryKey;
				List tasks = getTaskList();
				int count = tasks.size();
				// Linear scan over the current list; the first task whose ID string matches the
				// key is returned.
				for (int i = 0; i < count; i++) {
					Task task = (Task) tasks.get(i);
					if (strPrimaryKey.equals(task.getID() + ""))
						return task;
				}
				// no task with this key in the list: hand out a new one
				return getVisit().getProject().createTask(getVisit().getUser());
			}
		};
	}

	public IPrimaryKeyConvertor getTaskConvertor() {
		return m_taskConvertor;
	}

	public abstract List getTaskList();
	public abstract void setTaskList(List taskList);

	public ITableColumnModel getColumnModel() {
		// A new model is built on every call, so the choice between processor and project column
		// follows the visit's project at that moment.
		return new ColumnModel();
	}

	class ColumnModel implements ITableColumnModel {

		/**
		 * LinkedHashMap keeps insertion order, which becomes the left-to-right column order
		 * returned by getColumns.
		 */
		private LinkedHashMap columns = new LinkedHashMap();

		public ColumnModel() {
			// Status icon column: empty header, not sortable, cell drawn by the
			// statusDispColumnValue block from the code returned by getStatDisp.
			SimpleTableColumn columnStatusDisp = new SimpleTableColumn(
			    "statusDisp", "", new ITableColumnEvaluator() {
				    public Object getColumnValue(ITableColumn objColumn,
				    		Object objRow) {
					  		return getStatDisp((Task)objRow);
				    }
			    }, false );
			columnStatusDisp.setValueRendererSource(
				new BlockTableRendererSource(new ComponentAddress(
				 		getComponent("statusDispColumnValue"))));
			// Sortable subject column whose cell is drawn by the subjectColumnValue block rather
			// than as plain text.
			SimpleTableColumn columnSubject = new SimpleTableColumn(
		    "taskSubject", "Subject", new ITableColumnEvaluator() {
		    public Object getColumnValue(ITableColumn objColumn,
		    		Object objRow) {
			  		return ((Task)objRow).getSubject();
		    }
		    }, true );
			columnSubject.setValueRendererSource(
			  new BlockTableRendererSource(new ComponentAddress(
				 		getComponent("subjectColumnValue"))));
			SimpleTableColumn columnPriority = new SimpleTableColumn(
			    "priority", "Priority", new ITableColumnEvaluator() {
				    public Object getColumnValue(ITableColumn objColumn,
				    		Object objRow) {
				      return getPriorityDisplay((Task)objRow);
				    }
			    }, true );
			SimpleTableColumn columnProject = new SimpleTableColumn(
			    "taskProject", "Project", new ITableColumnEvaluator() {
				    public Object getColumnValue(ITableColumn objColumn,
				    		Object objRow) {
					  		return getTaskProject((Task)objRow);
				    }
			    }, true );
			SimpleTableColumn columnProcessor = new SimpleTableColumn(
			    "taskProcessor", "Processor", new ITableColumnEvaluator() {
				    public Object getColumnValue(ITableColumn objColumn,
				    		Object objRow) {
				    	return getTaskProcessor((Task)objRow);
				    }
			    }, true );
			SimpleTableColumn columnStatus = new SimpleTableColumn(
			    "taskStatus", "Status", new ITableColumnEvaluator() {
				    public Object getColumnValue(ITableColumn objColumn,
				    		Object objRow) {
				    	return getStatusDisplay((Task)objRow);
				    }
			    }, true );
			SimpleTableColumn columnProgress = new SimpleTableColumn(
			    "progress", "%", new ITableColumnEvaluator() {
				    public Object getColumnValue(ITableColumn objColumn,
				    		Object objRow) {
					  	// The value is a string such as "40 %" for 40 completed, so ordering is
					  	// delegated to Visit.prcntgComparator.
					  	return ((Task)objRow).getCompleted()+" %";
				    }
			    }, true );
			columnProgress.setColumnComparator(Visit.prcntgComparator);
			
			columns.put(columnStatusDisp.getColumnName(), columnStatusDisp);
			columns.put(columnSubject.getColumnName(), columnSubject);
			columns.put(getStartDateColumn().getColumnName(),
				  getStartDateColumn());
			columns.put(getEndDateColumn().getColumnName(), 
				  getEndDateColumn()); 
			columns.put(columnPriority.getColumnName(), columnPriority);
			// Exactly one of these two columns is added: processor when the visit has a current
			// project, project otherwise.
			if(getProject() != null)
				columns.put(columnProcessor.getColumnName(), columnProcessor);
			else 
				columns.put(columnProject.getColumnName(), columnProject);
			columns.put(columnStatus.getColumnName(), columnStatus);
		  columns.put(columnProgress.getColumnName(), columnProgress);
		}

		public int getColumnCount() {
			return columns.size();
		}

		public ITableColumn getColumn(String strName) {
			// Returns null for a name that is not in the map.
			return (ITableColumn) columns.get(strName);
		}

		public Iterator getColumns() {
			return columns.values().iterator();
		}

	}
	
	/**
	 * Builds a new sortable column on each call; cells show getTaskDate output and ordering uses
	 * Visit.dtComparatorEEEddMMyyyy.
	 */
	public ITableColumn getStartDateColumn() {
		ITableColumn startDateColumn = new SimpleTableColumn("startDate", 
				  "Start date",
			new ITableColumnEvaluator() {
		  public Object getColumnValue(ITableColumn objColumn, Object objRow) {
		  	return getTaskDate(((Task)objRow).getStartDate());
	      }
      }, true);
		((SimpleTableColumn)startDateColumn).setColumnComparator(
			  Visit.dtComparatorEEEddMMyyyy); 
		return startDateColumn;
	}

	public ITableColumn getEndDateColumn() {
		ITableColumn endDateColumn = new SimpleTableColumn("endDate", 
			  "End date", new ITableColumnEvaluator() {
		  public Object getColumnValue(ITableColumn objColumn, Object objRow) {
		  	return getTaskDate(((Task)objRow).getEndDate());
	      }
      }, true);
		((SimpleTableColumn)endDateColumn).setColumnComparator(
		    Visit.dtComparatorEEEddMMyyyy);
		return endDateColumn;
	}
	
	public StatusSelectionModel getStatusModel() {
		// Created on first use and cached for the rest of this instance's life.
		if(statusModel == null) {
			statusModel = new StatusSelectionModel(StatusSelectionModel.TASK);
		}
		return statusModel;
	} 
	
	public PrioritySelectionModel getPriorityModel() {
		if(priorityModel == null) {
			priorityModel = new PrioritySelectionModel();
		}
		return priorityModel;
	}  
	
	public String getStatDisp(Task tsk){
  	int status = tsk.getStatus();
  	System.out.println("status: " + status);
  	// Any status outside the four cases below keeps this default, so it shows the same code as
  	// completed.
  	String res = "3";
  	switch (status) {	
		  case Task.TASK_STATUS_NOTSTARTED: res = "0"; break;
		  case Task.TASK_STATUS_INPROCESS: res = "1"; break;
		  case Task.TASK_STATUS_WAITING: res = "2"; break;
		  case Task.TASK_STATUS_COMPLETED: res = "3"; break; 			 
		}
  	System.out.println("resDisp: " + res);
		return res; 
  }
	
	/**
	 * Looks the task up through the project fetched by ID, then delegates to the Task overload.
	 */
	public String getStatDisp(int taskID, int projectId){
		Project prjObj = getVisit().getWeprom().getProject(projectId);
		Task tsk = prjObj.getTask(taskID);
	  return getStatDisp(tsk);
  }
	
	public String getStatusDisplay(Task tsk){
  	return getStatusModel().getStatDisplay(tsk.getStatus());
  }
	
	public String getPriorityDisplay(Task tsk){
		return getPriorityModel().getPriorityDisplay(tsk.getPriority());	
  }
	
	/** 
	 * We check the "null" case, because we don't want the table to show
	 * "null" every time a task date is not specified. 
	 * If there is a specified date it is returned in format "EEE dd.MM.yy"
	 */
	public String getTaskDate(Date taskDate){
		if (taskDate != null)
			return getDateFormat().format(taskDate);
  	return "";
  }
	
	public String getTaskProject(Task tsk){
		Project prjObj = tsk.getProject();
		System.out.println("Task projectId: " + prjObj.getID());
		String prjName = prjObj.getName();
		// Names longer than 18 characters are cut to 16 plus "...", e.g. a 20-character name
		// becomes 19 characters; 18 or fewer pass unchanged.
		if(prjName.length() > 18){
			prjName = prjName.substring(0, 16);
			return prjName + "...";
  	}
  	return prjName;
  }
	
	/**
	 * We return that, because we don't want the table to show
	 * "null" every time a task processor is not specified. 
	 * If there is a specified processor its nick is returned.
	 */
	public String getTaskProcessor(Task tsk){
		// Returns null when the task, its processor or the nick is null; nicks longer than 15 are
		// cut to 13 plus "...", so a 16-character nick stays 16 long.
		if (tsk != null){
			User prcssr = tsk.getProcessor();
			if (prcssr != null){
				String prcssrId = tsk.getProcessor().getNick();
				if (prcssrId != null){
					if(prcssrId.length() > 15){
						prcssrId = prcssrId.substring(0, 13);
						return prcssrId + "...";
		  	  }
		  	  return prcssrId;
				}
			}  
		}
  	return null;
  }
	
	/**
	 * Returns the date format, creating it on first use
	 */
	public DateFormat getDateFormat(){
		if (dateFormat == null){
			// Locale.US keeps the abbreviated day name in English whatever the server locale is.
			dateFormat= new SimpleDateFormat("EEE dd.MM.yy", Locale.US);
		}	
		return dateFormat;
	  }
	
	public void pageBeginRender(PageEvent event) {
		// Runs before each render so both the table and the key convertor read the Visit's current
		// list.
		List tasks = getVisit().getTaskList();
		setTaskList(tasks);
	}

	public void viewTask(IRequestCycle cycle) {
		Object objParameters[] = cycle.getServiceParameters();
		// Expects at least two Integer parameters, task ID first and project ID second; with fewer
		// or none it only logs.
		if(objParameters != null && objParameters.length > 1){
			int taskId = ((Integer)objParameters[0]).intValue();
			int projectId = ((Integer)objParameters[1]).intValue(); 					
			Project prjObj = getVisit().getWeprom().getProject(projectId);
			Task tsk = prjObj.getTask(taskId);
		    // A task that is not found is only logged, and the current page stays active.
		    if (tsk != null) {
				TaskEditorPage ptask = (TaskEditorPage) cycle.getPage(
				      "TaskEditorPage");			
				ptask.setTask(tsk);
				ptask.setMode(MODE_VIEW);
				cycle.activate(ptask);
			}
		    else
		      System.out.println("TaskEditorPage()cannot be activated: " +
		      "task= " + tsk);			    
		} else 
			System.out.println("TaskEditorPage()cannot be activated: " +
			"parameters= " + objParameters);	    		      
	}

	public void formSubmit(IRequestCycle cycle) {
	}

	public Visit getVisit() {
		// Casts the page's visit object to the application Visit that every lookup in this class
		// goes through.
		return (Visit)getPage().getVisit();
	}
	
	public Project getProject() {
	  // Current project of the visit; a null here makes ColumnModel add the project column.
	  return getVisit().getProject();
  }
}
