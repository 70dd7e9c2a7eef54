package workspace.web.components;

import com.quavera.weprom.api.Project;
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
import workspace.web.StatusSelectionModel;
import workspace.web.pages.ProjectWorkspacePage;

/**
 * A table with all the project in which a User is working
 * 
 */
public abstract class ProjectList extends BaseComponent implements PageRenderListener {
    public static final int MODE_VIEW = 3;
    private IPrimaryKeyConvertor m_projectConvertor;
	private StatusSelectionModel statusModel;

    public abstract List getProjectList();
    public abstract void setProjectList(List projectList);
    
    //date format for the Date column in the table
    public SimpleDateFormat dateFormat = null;

    /**
     * Create a new ProjectList.
     * 
     * Initialize the convertor between a project id and a project.
     */
    public ProjectList()
    {
        // A project object is looked up from the value of the id
        m_projectConvertor = new IPrimaryKeyConvertor()
        {
            public Object getPrimaryKey(Object objValue)
            {
                Project project = (Project) objValue;
                System.out.println("IPrimaryKeyConvertor: " + project.getName() + "->" + project.getID());
                return project.getID() + "";
            }

            public Object getValue(Object objPrimaryKey)
            {
                String prKeyId = (String) objPrimaryKey + "";
                List list = getProjectList();
                int count = list.size();

                for (int i = 0; i < count; i++)
                {
                    Project project = (Project) list.get(i);
                    if (prKeyId.equals(project.getID() + "")) 
                    {
                    	System.out.println("IPrimaryKeyConvertor: " + prKeyId + "->" + project.getName());
                        return project;
                    }
                }
                return getVisit().getWeprom().createProject(getUser());
            }
        };
    }

    /**
     * @return Returns the ProjectConvertor.
     */
    public IPrimaryKeyConvertor getProjectConvertor()
    {
        return m_projectConvertor;
    }

    /**
     * get the table model with format information for
     * each column 
     * 
     * @return	
     */
    public ITableColumnModel getColumnModel()
    {
        return new ColumnModel();
    }
    
    /**
     * get a column model instance representing the columns
     * of the table as well as the presentation info. 
     * The model can also contain a comparator for the column 
     */
    class ColumnModel implements ITableColumnModel
    {
        private LinkedHashMap columns = new LinkedHashMap();

        public ColumnModel()
        {
            // First column : status display
        	SimpleTableColumn columnStatusDisp = new SimpleTableColumn("statusDisp", "", new ITableColumnEvaluator()
            {
                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
                    return getStatDisp((Project)objRow);
                }
            }, false);
            columnStatusDisp.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("statusDispColumnValue"))));

            // Second column : name as a link
            SimpleTableColumn columnName = new SimpleTableColumn("name", "Name", new ITableColumnEvaluator()
            {
                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
                    return getProjectName((Project)objRow);
                }
            }, true);
            columnName.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("nameColumnValue"))));
            
            //Third column : status
            SimpleTableColumn columnStatus = new SimpleTableColumn("projStatus", "Status", new ITableColumnEvaluator()
            {
                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
                    Project project = (Project) objRow;
                    return getStatusDisplay(project);
                }
            }, true);
            
            //Fourth column : progress column
            SimpleTableColumn columnProgress = new SimpleTableColumn("progress", "Progress", new ITableColumnEvaluator()
            {
	                public Object getColumnValue(ITableColumn objColumn, Object objRow)
	                {
	                    Project project = (Project) objRow;
	                    return project.getCompleted() + " %";
	                }
            }, true);
            
            columnProgress.setColumnComparator(Visit.prcntgComparator);

            columns.put(columnStatusDisp.getColumnName(), columnStatusDisp);
            columns.put(columnName.getColumnName(), columnName);
            columns.put(getStartDateColumn().getColumnName(), getStartDateColumn());
            columns.put(getEndDateColumn().getColumnName(), getEndDateColumn());
            columns.put(columnStatus.getColumnName(), columnStatus);
            columns.put(columnProgress.getColumnName(), columnProgress);
        }

        /**
         * @see org.apache.tapestry.contrib.table.model.ITableColumnModel#getColumnCount()
         */
        public int getColumnCount()
        {
            return columns.size();
        }

        /**
         * @see org.apache.tapestry.contrib.table.model.ITableColumnModel#getColumn(java.lang.String)
         */
        public ITableColumn getColumn(String strName)
        {
            return (ITableColumn) columns.get(strName);
        }

        /**
         * @see org.apache.tapestry.contrib.table.model.ITableColumnModel#getColumns()
         */
        public Iterator getColumns()
        {
            return columns.values().iterator();
        }
    }
    
    /**
     * @return an ITableColumn for the Start Date column
     */
    public ITableColumn getStartDateColumn()
    {
    	SimpleTableColumn columnStartDate = new SimpleTableColumn("startDate", "Start date", new ITableColumnEvaluator()
            {
                public Object getColumnValue(ITableColumn objColumn, Object objRow)
                {
                    Project project = (Project) objRow;
                    return getProjectDate(project.getStartDate());
                }
            }, true);
    	columnStartDate.setColumnComparator(Visit.dtComparatorEEEddMMyyyy);
    
    	return columnStartDate;
    }
   
    /**
     * @return an ITableColumn for the End Date column
     */
    public ITableColumn getEndDateColumn()
    {
    	SimpleTableColumn columnEndDate = new SimpleTableColumn("endDate", "End date", new ITableColumnEvaluator()
    		{
    			public Object getColumnValue(ITableColumn objColumn, Object objRow)
    			{
    				Project project = (Project) objRow;
    				return getProjectDate(project.getEndDate());
    			}
    		}, true);
    	columnEndDate.setColumnComparator(Visit.dtComparatorEEEddMMyyyy);
    
    	return columnEndDate;
    }
    
	/**
	 * Computes the the string image of the status for the
	 * different views of the project status   
	 * @param project
	 * @return status code string    
	 */
	public String getStatDisp(Project project)
    {
    	//get the status of the project
    	int status = project.getStatus();
    	String res = "3";
    	switch (status){
    		case Project.PROJECT_STATUS_NOTSTARTED:
    				res = "0";
    				break;
    		case Project.PROJECT_STATUS_INPROCESS:
		        	res = "1";
		        	break;
    		case Project.PROJECT_STATUS_WAITING:
		        	res = "3";
		        	break;
	        case Project.PROJECT_STATUS_COMPLETED:
		        	res = "2";
		        	break;
		    default: 
	        	break;
    		} 
            return res;
       }

    /**
     * @param projectID
     * @return statDisp
     */
    public String getStatDisp(int projectID){
    	Project project = getVisit().getWeprom().getProject(projectID);
    	return getStatDisp(project);
    }
    
    /**
     * Retrieves the project status as String
     * @param project
     * @return status
     */
    public String getStatusDisplay(Project project)
    {
    	return getStatusModel().getStatDisplay(project.getStatus());
    }
    
    /**
     * Converts the project date to a string
     * @param projDate
     * @return project start/end date
     */
    public String getProjectDate(Date projDate)
    {
    	if(projDate != null)
        	return getDateFormat().format(projDate);
        else
        	return "";    	
    }
    
    /**
     * Retrieves a project name as a string, shortened for the table
     * @param project
     * @return project name
     */
    public String getProjectName(Project project)
    {
        String name = project.getName();
        if (name.length() > 38) {
            return name.substring(0, 36) + "...";
        } else {
            return name;
        }
    }
    
    /**
     * retrieves the date format for the project in table
     * @return date format
     */
    public DateFormat getDateFormat(){
		if (dateFormat == null){
				dateFormat = new SimpleDateFormat("EEE dd.MM.yy", Locale.US); //better to do it once
		}
		return dateFormat;
	}
    
    public void pageBeginRender(PageEvent event){
    	System.out.println("Project List: pageBeginRender: --->");	
		List projectList = getVisit().getUserProjectList();
		setProjectList(projectList);
		System.out.println("Project List: pageBeginRender: --->");	
    }
    
    /**
     * Navigates to the project work place component if the user
     * click on project link to view work assigned for him. 
     */
    public void enterProject(IRequestCycle cycle) {
    	System.out.println("enterProject");
    	//get the project id from the click link
        Object[] parameters = cycle.getServiceParameters();
        if (parameters != null && parameters.length > 0) {
        	int projectID = ((Integer)parameters[0]).intValue();
        	//get the project with the retrieved id from the user's projects
        	Project project = findUserProject(projectID);
        	//check if the project is not null, so to avoid exception nullpointer
        	if(project != null){
        		System.out.println("project:" + project.getName());
        		//set the project to the visit object
        		getVisit().setProject(project);
        		String role = getVisit().getUserRoleInProject();
        		ProjectWorkspacePage projectWorkspacePage = (ProjectWorkspacePage)cycle.getPage("ProjectWorkspacePage");
        		//if ok - set the selected project
        		projectWorkspacePage.setProject(project);
        		projectWorkspacePage.setUser(getUser());
        		projectWorkspacePage.setRole(role);
        		//activate this page
        		cycle.activate(projectWorkspacePage);
        	}else{
        		System.out.println("ProjectWorkspacePage()" + "cannot be activated" + ": project= " + project);
        	}
        }else {
            System.out.println("ProjectWorkspacePage()" + "cannot be activated" + ": parameters= " + parameters);
        }
    }
    
    
    /**
     * Looks up a project with the given id among the projects of the logged user
     * @param projectID
     * @return the project, or null if the user has no such project
     */
    private Project findUserProject(int projectID)
    {
        List list = getVisit().getUserProjectList();
        if (list != null) {
            String key = projectID + "";
            for (int i = 0; i < list.size(); i++) {
                Project project = (Project) list.get(i);
                if (project != null && key.equals(project.getID() + "")) {
                    return project;
                }
            }
        }
        return null;
    }
    
    /**
     * @param cycle
     */
    public void formSubmit(IRequestCycle cycle)
    {
    }
    
    /**
     * @return the logged user session object
     */
    public Visit getVisit()
    {
        return (Visit) getPage().getVisit();
    }
    
    /**
     * @return logged user
     */
    public User getUser()
    {
        return getVisit().getUser();
    }
    
	public StatusSelectionModel getStatusModel() {
		if (statusModel == null)
			statusModel = new StatusSelectionModel(StatusSelectionModel.PROJECT);
		return statusModel;
	}
}
