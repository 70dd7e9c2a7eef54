/*
 * Shows the members of the workspace held in the session's Visit in a sortable table, and opens a
 * chosen member in UserEditorPage. pageBeginRender refreshes the member list from the Visit before
 * rendering. The column model and the nick-based primary-key convertor both work on that list.
 * Each decision checks the Visit's project first and falls back to its community. viewUser takes
 * the user id from the service parameters and needs no permission check.
 */
package workspace.web.components;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.User;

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
import workspace.web.pages.UserEditorPage;

public abstract class UserList extends BaseComponent implements PageRenderListener
{
	/**
	 * Mode value that viewUser passes to UserEditorPage.setMode.
	 */
	public static final int MODE_VIEW	= 3;
	
    /**
     * Tapestry supplies these accessors; the convertor searches whatever list was last stored
     * here.
     */
    public abstract List getUserList();
	public abstract void setUserList(List userList);
	
	public IPrimaryKeyConvertor getUserConvertor()
	{
		return m_userConvertor;
	}
	
	public ITableColumnModel getColumnModel()
	{
		// Built anew on every call, so the block components are looked up again each time.
		return new ColumnModel();
	}
	
	//Columns
	class ColumnModel implements ITableColumnModel
	{
		private LinkedHashMap columns = new LinkedHashMap();
		
		public ColumnModel()
		{	
			// Here the card value is the user's role string, taken from the project when one is
			// set, else from the community, else empty. The cardColumnValue block draws it, and
			// false keeps the column unsortable.
			SimpleTableColumn columnCard  = new SimpleTableColumn("card", "",
				new ITableColumnEvaluator()
				{
					public Object getColumnValue(ITableColumn objColumn, Object objRow)
					{ 
						if(getProject()!=null)
						{
							return getVisit().getUserRoleInProjectStr((User)objRow);
						}
						else if(getCommunity() != null)
						{
							return getVisit().getUserRoleInCommunityStr((User)objRow);
						}
						else
						{
							return "";
						}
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

			
			// Carries the same role string as the card column, but it is sortable and has no
			// renderer source of its own.
			ITableColumn columnRole  = new SimpleTableColumn("role", "Role",
				new ITableColumnEvaluator()
				{
					public Object getColumnValue(ITableColumn objColumn, Object objRow)
					{
						if(getProject()!=null)
						{
							return getVisit().getUserRoleInProjectStr((User)objRow);
						}
						else if(getCommunity() != null)
						{
							return getVisit().getUserRoleInCommunityStr((User)objRow);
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
			
			// Display order follows insertion into the LinkedHashMap: card, username, role, name,
			// firstName, email.
			columns.put(columnCard.getColumnName(), columnCard);
			columns.put(columnUsername.getColumnName(), columnUsername);
			columns.put(columnRole.getColumnName(), columnRole);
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
	 * <code>pageBeginRender</code> is called before any components on the
	 * page are rendered.
	 * @param event
	 */
	public void pageBeginRender(PageEvent event)
	{
		// Starts from the list already held, so with neither project nor community in the Visit
		// the previous rows are kept rather than cleared.
		List userList = getUserList() != null ? getUserList() : getVisit().getUserList();
	    System.out.println("User List: pageBeginRender: --->");
	    
		if (getProject() != null)
			userList = getVisit().getProjectUserList();
		else if(getCommunity() != null)
			userList = getVisit().getCommunityUserList();
		setUserList(userList);
		
	    System.out.println("User List: pageBeginRender: --->");
	}
	
	/**
	 * Listener for a user link. The first service parameter must be the user's Integer id. If
	 * Weprom finds that user, UserEditorPage receives the user and MODE_VIEW and becomes the
	 * active page; otherwise only a message is printed.
	 */
	public void viewUser(IRequestCycle cycle)
	{
		Object parameters[] = cycle.getServiceParameters();
		if (parameters != null && parameters.length > 0)
		{
			int userID = ((Integer)parameters[0]).intValue();
			User user = getVisit().getWeprom().getUser(userID);
			if(user != null)
			{
				// The page must be set up before activate, which makes it the page for this
				// request.
				UserEditorPage userEditorPage = (UserEditorPage) cycle.getPage("UserEditorPage");
				userEditorPage.setUser(user);
				userEditorPage.setMode(MODE_VIEW);
				cycle.activate(userEditorPage);
			}
			else
			{
				System.out.println("UserEditorPage()" +
					"cannot be activated: " + "user= " + user
				);
			}
		}
		else
		{
			System.out.println("UserEditorPage()" +
				"cannot be activated: " + "parameters= " + parameters
			);
		}
	}
	

	
	public void formSubmit(IRequestCycle cycle)
	{
		
	}
	
	public Visit getVisit()
	{
		// Casts the page's visit to this application's Visit, the source of the current workspace
		// and member lists.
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
	 * Returns "coordinator" if any entry of the ", "-separated role string is ProjectCoordinator
	 * or CommunityCoordinator, otherwise "user"; "Member, CommunityCoordinator" gives
	 * "coordinator".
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
	 * Rows are keyed by nick, so nicks are expected to be unique within the list; the first match
	 * wins.
	 */
	private IPrimaryKeyConvertor m_userConvertor = new IPrimaryKeyConvertor()
	{

		public Object getPrimaryKey(Object objValue)
		{
			User user = (User)objValue;
			System.out.println("IPrimaryKeyConvertor: " + user.getName() + "->" + user.getNick());
			return user.getNick();
		}
	
		public Object getValue(Object objPrimaryKey)
		{
			// Linear search over the list set by pageBeginRender. A nick not found there yields a
			// fresh user from createUser("user") instead of null.
			String prKey = (String)objPrimaryKey;
			List userList = getUserList();
			int count = userList.size();
			for (int i = 0; i < count; i++)
			{
				User user = (User)userList.get(i);
				if (user.getNick().equals(prKey))
				{
					System.out.println("IPrimaryKeyConvertor: " + prKey + "->" + user.getName());
					return user;
				}
			}
			return getVisit().getWeprom().createUser("user");
		}
	};
}
