/*
 * Shows, in a sortable table, the users who are not yet members of the workspace held in the
 * session's Visit, and lets a user holding the matching roles-edit permission invite one of them.
 * pageBeginRender fills the user list before rendering. The column model and the primary-key
 * convertor both read rows from that list, and the convertor matches rows by nick. Each decision
 * checks the Visit's project first and falls back to its community, so a set project always wins.
 * inviteUser takes the user id from the request's service parameters and reports the outcome
 * through setResult and setResultString.
 */
package workspace.web.components;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Permission;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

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

public abstract class UserInviteList extends BaseComponent implements PageRenderListener
{
	public static final int MODE_CREATE	= 2;
	
	/**
	 * Tapestry supplies the implementations of these abstract accessors; the list stored through
	 * setUserList is the one the convertor later searches.
	 */
	public abstract void setResult(boolean success);
	public abstract void setResultString(String string);
    public abstract List getUserList();
	public abstract void setUserList(List userList);

    /**
     * Lets the table store each row as a nick and rebuild it later from the current user list.
     */
    public IPrimaryKeyConvertor getUserConvertor()
	{
		return m_userConvertor;
	}
	
	public ITableColumnModel getColumnModel()
	{
		// A fresh model is built on every call, so the block components named in its constructor
		// are looked up again each time.
		return new ColumnModel();
	}
	
	//Columns
	class ColumnModel implements ITableColumnModel
	{
		/**
		 * LinkedHashMap keeps insertion order, so the columns appear in the order they are put at
		 * the end of the constructor.
		 */
		private LinkedHashMap columns = new LinkedHashMap();
		
		public ColumnModel()
		{	
			// The card value is always the constant "User", and the last argument false makes the
			// column unsortable; its cell is drawn by the cardColumnValue block.
			SimpleTableColumn columnCard  = new SimpleTableColumn("card", "",
				new ITableColumnEvaluator()
				{
					public Object getColumnValue(ITableColumn objColumn, Object objRow)
					{ 
						return "User";
					}
				}, false);
			columnCard.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("cardColumnValue"))));
			
			SimpleTableColumn columnUsername  = new SimpleTableColumn("username", "Nick",
				new ITableColumnEvaluator()
				{
					public Object getColumnValue(ITableColumn objColumn, Object objRow)
					{ 
						return ((User)objRow).getNick();
					}
				}, true);
			columnUsername.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("usernameColumnValue"))));

			ITableColumn columnProjects  = new SimpleTableColumn("projects", "Projects",
				new ITableColumnEvaluator()
				{
					public Object getColumnValue(ITableColumn objColumn, Object objRow)
					{ 
						// Lists the row user's projects when a project is in the Visit, otherwise
						// their communities; with neither, the cell is empty.
						if (getProject() != null)
						{
							return getUserWorkspaceNames(((User) objRow).getProjects());
						}
						else if (getCommunity() != null)
						{ 
							return getUserWorkspaceNames(((User) objRow).getCommunities());
						}
						else
						{
							return "";
						}
					}
				}, true);

			ITableColumn columnName  = new SimpleTableColumn("name", "Name",
				new ITableColumnEvaluator()
				{
					public Object getColumnValue(ITableColumn objColumn, Object objRow)
					{ 
						return ((User)objRow).getLastName();
					}
				}, true);
			
			ITableColumn columnFirstName  = new SimpleTableColumn("firstName", "First Name",
				new ITableColumnEvaluator()
				{
					public Object getColumnValue(ITableColumn objColumn, Object objRow)
					{ 
						return ((User)objRow).getName();
					}
				}, true);
			
			ITableColumn columnEmail  = new SimpleTableColumn("email", "Email",
				new ITableColumnEvaluator()
				{
					public Object getColumnValue(ITableColumn objColumn, Object objRow)
					{ 
						return ((User)objRow).getEmail();
					}
				}, true);
			
			// Display order is card, username, projects, name, firstName, email.
			columns.put(columnCard.getColumnName(), columnCard);
			columns.put(columnUsername.getColumnName(), columnUsername);
			columns.put(columnProjects.getColumnName(), columnProjects);
			columns.put(columnName.getColumnName(), columnName);
			columns.put(columnFirstName.getColumnName(), columnFirstName);
			columns.put(columnEmail.getColumnName(), columnEmail);
		}
		@Override
		public int getColumnCount() 
		{
			return columns.size();
		}
		@Override
		public ITableColumn getColumn(String strName) 
		{
			return (ITableColumn) columns.get(strName);
		}
		@Override
		public Iterator getColumns() 
		{
			return columns.values().iterator();
		}
	};
	
	/**
	 * Joins the names of the given workspaces with ", ", casting each element to Project or
	 * Community according to which one the Visit holds. For projects named Alpha and Beta it
	 * returns "Alpha, Beta", and an empty list gives an empty string. The list must not be null,
	 * since size() is called on it first.
	 */
	public String getUserWorkspaceNames(List workspaces)
	{
		int count = workspaces.size();
		if (count>0)
		{
			int i = 0;
			StringBuffer strBuff = new StringBuffer();
			Iterator it = workspaces.iterator();
			while(it.hasNext())
			{
				i++;
				// A separator goes before each element after the first, so the result has no
				// trailing comma.
				if (i>1) 
				{
					if (i>count)
					{
						strBuff.append("");
					}
					else
					{
						strBuff.append(", ");
					}
				}
				if(getProject() != null)
				{
					Project tempProj = (Project)it.next();
					strBuff.append(tempProj.getName());
				}
				else if(getCommunity() != null)
				{
					Community tempComm = (Community)it.next();
					strBuff.append(tempComm.getName());
				}
				else
				{
					strBuff.append("");
				}
			}
			return strBuff.toString();
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * <code>pageBeginRender</code> is called before any components on the
	 * page are rendered.
	 * @param event
	 */
	public void pageBeginRender(PageEvent event)
	{
		// Starts from an empty list, so with neither a project nor a community in the Visit the
		// table shows no rows.
		List userList = new ArrayList();
		System.out.println("User List: pageBeginRender: --->");
	    
		if (getProject() != null)
			userList = getVisit().getUserNotInProjectList();
		else if(getCommunity() != null)
			userList = getVisit().getUserNotInCommunityList();
		setUserList(userList);
		
	    System.out.println("User List: pageBeginRender: --->");
	}
	
	/**
	 * Listener for the invite link. The first service parameter must be the user's Integer id, and
	 * nothing is done unless checkPermission passes. The user is invited into the Visit's project
	 * if one is set, otherwise into its community.
	 */
	public void inviteUser(IRequestCycle cycle)
	{
		Object parameters[] = cycle.getServiceParameters();
		if (parameters != null && parameters.length > 0 && checkPermission())
		{
			// A parameter that is not an Integer makes this cast throw ClassCastException.
			int userID = ((Integer)parameters[0]).intValue();
			User user = getVisit().getWeprom().getUser(userID);
			if(user != null)
			{
				try
				{
					if (getProject() != null)
						getProject().inviteUser(user);
					else if(getCommunity() != null)
						getCommunity().inviteUser(user);
					setResult(true); 
					// For project Alpha and nick jdoe this reads "Invitation to Alpha project was
					// successfuly sent to jdoe!".
					setResultString("Invitation to " + getResString() + " was successfuly sent to " + user.getNick() + "!");
				}
				catch (Exception e)
				{
					// An exception from the invite call does not propagate; it turns into the
					// could-not-send message.
					setResult(false); 
					setResultString("Invitation to " + getResString() + " could not be send to " + user.getNick() + "!");
				}
	
			}
			else
			{
				System.out.println("MessageEditorPage()" +
					"cannot be activated: " + "user= " + user
				);
			}
		}
		else
		{
			System.out.println("MessageEditorPage()" +
				"cannot be activated: " + "parameters= " + parameters
			);
		}
	}
	
	public void formSubmit(IRequestCycle cycle)
	{
		
	}
	
	/**
	 * Casts the page's visit to this application's Visit, which holds the current project, the
	 * current community and the user lists.
	 */
	public Visit getVisit()
	{
		return (Visit)getPage().getVisit(); 
	}
	
	public Project getProject()
	{
		return getVisit().getProject();
		
	}
	
	public Community getCommunity()
	{
		return getVisit().getCommunity();
	}
	
	/**
	 * Maps a role string separated by ", " to an image key. "Member, ProjectCoordinator" gives
	 * "coordinator" because either coordinator role anywhere in the list wins, and a string with
	 * neither gives "user". A null argument throws NullPointerException at split.
	 */
	public String imgRole(String roles)
	{
		System.out.println(roles);
		String[] splitRoles = roles.split(", ");
		for(int i=0; i<splitRoles.length; i++)
		{
			if(splitRoles[i].equals("ProjectCoordinator"))
			{
				return "coordinator";
			}
			else if(splitRoles[i].equals("CommunityCoordinator"))
			{
				return "coordinator";
			}
		}
		return "user";
	}
	
	/**
	 * Converts table rows to and from nicks, so nicks are expected to be unique: getValue returns
	 * the first user in the current list whose nick matches.
	 */
	private IPrimaryKeyConvertor m_userConvertor = new IPrimaryKeyConvertor()
	{

		public Object getPrimaryKey(Object objValue)
		{
			User user = (User)objValue;
			System.out.println("IPrimaryKeyConvertor: " + user.getLastName() + "->" + user.getNick());
			return user.getNick();
		}
	
		public Object getValue(Object objPrimaryKey)
		{
			// Linear search over the list set by pageBeginRender. An unknown nick yields a new
			// user from createUser("user") rather than null.
			String prKey = (String)objPrimaryKey;
			List userList = getUserList();
			int count = userList.size();
			for (int i = 0; i < count; i++)
			{
				User user = (User)userList.get(i);
				if (user.getNick().equals(prKey))
				{
					System.out.println("IPrimaryKeyConvertor: " + prKey + "->" + user.getLastName());
					return user;
				}
			}
			return getVisit().getWeprom().createUser("user");
		}
	};
	
	private boolean checkPermission()
	{
		
		// Inviting needs project.user.roles.edit for a project or community.user.roles.edit for a
		// community; with no workspace in the Visit it is refused.
		if (getProject() != null)
			return getVisit().checkUserPermission(Permission.PROJECT_USER_EDIT_ROLES);
		else if(getCommunity() != null)
			return getVisit().checkUserPermission(Permission.COMMUNITY_USER_EDIT_ROLES);
		else
			return false;
	}
	
	private String getResString()
	{
		// Builds the workspace phrase used in result messages; project Alpha gives "Alpha
		// project", and it is empty when neither workspace is set.
		String workspaceName = "";
		if (getProject() != null)
			workspaceName = getProject().getName() +" project";
		else if(getCommunity() != null)
			workspaceName = getCommunity().getName() +" community";
		return workspaceName;
	}
	
}
