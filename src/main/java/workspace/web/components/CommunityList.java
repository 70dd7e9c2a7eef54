/*
 * Shows the logged-in user's communities in a Tapestry contrib Table and opens a chosen
 * community's workspace page. Before each render, pageBeginRender copies the visit's community
 * list into the abstract communityList property. The primary key convertor and the column model
 * both read rows from that property, so it must be loaded before keys are resolved. Each row is
 * keyed by its ID as a string, and the name and description cells are shortened. enterCommunity
 * takes a community ID from the service parameters, stores that community in the visit, and
 * activates CommunityWorkspacePage with the community, user and role.
 */
package workspace.web.components;

import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.Workspace;

import java.text.SimpleDateFormat;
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
import workspace.web.pages.CommunityWorkspacePage;

/**
 * The CommunityList uses the Tapestry Table Component to display the user's
 * community list.
 * Community values will be displayed in the cells of the table according to their
 * respective column.
 * Clicking on the communityName redirects the user to the
 * CommunityWorkspacePage(community) page.
 */
public abstract class CommunityList extends BaseComponent implements PageRenderListener {

  public final static int MODE_VIEW = 3;

  public SimpleDateFormat dateFormat = null;

  //
  // Community list
  //
  public abstract List getCommunityList();
  /**
   * Filled by pageBeginRender on every render. The convertor's getValue scans whatever list this
   * property holds when it is called.
   */
  public abstract void setCommunityList(List list);

  //
  // primary key convertor
  //

  private IPrimaryKeyConvertor m_communityConvertor;

  /**
   * Builds the convertor once per component instance. The anonymous class calls getCommunityList
   * and getVisit on the enclosing component, so it always sees the current list rather than a
   * copy.
   */
  public CommunityList()
  {
    // maps communities to table keys and back
    m_communityConvertor = new IPrimaryKeyConvertor()
    {
      public Object getPrimaryKey(Object objValue)
      {
        Community community = (Community) objValue;
        // The key is the ID joined to an empty string, so ID 42 becomes "42". getValue compares
        // IDs in the same string form, so both directions must keep this format.
        return "" + community.getID();
      }

      public Object getValue(Object objPrimaryKey)
      {
        // A key that is not a String throws ClassCastException. A null key becomes "null", which
        // matches no ID and so falls through to the fallback.
        String idStr = "" + (String)objPrimaryKey;
        // A linear scan of the current list, costing one pass per key lookup. A null list would
        // throw NullPointerException at size().
        List list = getCommunityList();
        int count = list.size();
        for (int i = 0; i < count; i++)
        {
          Community community = (Community)list.get(i);
          // When no ID matches, the loop ends and getValue returns a new community created for the
          // current user instead of null.
          if(idStr.equals("" + community.getID()))
          {
            return community;
          }
        }
        // this is an unlikely occurrence
        return getVisit().getWeprom().createCommunity(getUser());
      }
    };
  }

  /**
   * Returns the same convertor instance on every call.
   */
  public IPrimaryKeyConvertor getCommunityConvertor()
  {
    return m_communityConvertor;
  }

  
  //
  // Table Component Controller
  //

  public ITableColumnModel getColumnModel()
  { 
    // A fresh column model is built on every call, so the renderer block components are looked up
    // again each time.
    return new ColumnModel();
  }

  /**
   * Declared as an inner class because its constructor calls getComponent and the cell getters of
   * the enclosing component.
   */
  class ColumnModel implements ITableColumnModel
  {
    /**
     * LinkedHashMap keeps insertion order, so getColumns yields id, name and description in that
     * order. Its keys are the column names that getColumn looks up.
     */
    private LinkedHashMap columns = new LinkedHashMap();

    /*
     * Compose table columns in the following order:  
     * ID - name - description 
     */
    public ColumnModel()
    {
      // The id column has an empty title, and its trailing flag, the sortable setting, is false.
      // The name and description columns pass true.
      SimpleTableColumn columnId = new SimpleTableColumn("id", "",
            new ITableColumnEvaluator()
            {
              public Object getColumnValue(ITableColumn objColumn, Object objRow)
              {
                return ((Community)objRow).getID();
              }
            },
      false);
      // Cell values are drawn by the template's "idColumnValue" block, and the name column uses
      // "nameColumnValue" in the same way.
      columnId.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("idColumnValue"))));

      SimpleTableColumn columnName = new SimpleTableColumn("name", "Name",
            new ITableColumnEvaluator()
            {
              public Object getColumnValue(ITableColumn objColumn, Object objRow)
              {
                return getCommunityName((Community)objRow);
              }
            },
      true);
      columnName.setValueRendererSource(new BlockTableRendererSource(new ComponentAddress(getComponent("nameColumnValue"))));

      // The description column sets no renderer source, so its value is rendered by default.
      // getColumn lookups must use this exact key spelling.
      SimpleTableColumn columnDescript = new SimpleTableColumn("desciption", "Description",
            new ITableColumnEvaluator()
            {
              public Object getColumnValue(ITableColumn objColumn, Object objRow)
              {
                return getCommunityDescription((Community) objRow);
              }
            },
      true);

      columns.put(columnId.getColumnName(), columnId);
      columns.put(columnName.getColumnName(), columnName);
      columns.put(columnDescript.getColumnName(), columnDescript);
    }

    public int getColumnCount()
    {
      return columns.size();
    }

    public ITableColumn getColumn(String strName)
    {
      return (ITableColumn) columns.get(strName);
    }

    public Iterator getColumns()
    {
      return columns.values().iterator();
    }
  }

  //
  // property access
  //

  public String getCommunityName(Community community)
  {
    // Names longer than 38 characters are cut to their first 36 characters plus "...". A
    // 40-character name becomes 39 characters, a 38-character name is returned whole, and null
    // gives "".
    String name = community.getName();
    if (name != null) {
      // shorten long names
      if (name.length()>38) {
        String shortString = name.substring(0, 36) + "...";
        return shortString;
      } else
      { return name;
      }
    } else {
      return "";
    }
  }

  public String getCommunityDescription(Community community)
  {
    // Descriptions longer than 62 characters become their first 60 characters plus "...", 63
    // characters in all. Exactly 62 characters is returned unchanged, and null gives "".
    String description = community.getDescription();
    if (description != null) {
      // shorten long descriptions
      if (description.length()>62)
      { String shortString = description.substring(0, 60) + "...";
        return shortString;
      } else
      { return description;
      }
    } else
    { return "";
    }
  }

  //
  // Events
  //

  // INTERFACE PageRenderListener 
  // loads the user's communities before the page renders
  public void pageBeginRender(PageEvent event)
  {
    System.out.println("Community List: pageBeginRender: --->");

    // Reloaded from the visit on each render, so the table reflects the visit's current list.
    List communityList = getVisit().getUserCommunityList();
    setCommunityList(communityList);
    System.out.println("Community List: pageBeginRender: --->");
  }

  public void enterCommunity(IRequestCycle cycle)
  {
    Object[] parameters = cycle.getServiceParameters();
    // Only a non-empty parameter array proceeds. Otherwise the failure is logged and the current
    // page stays.
    if (parameters!=null && parameters.length>0)
    {
      // The first service parameter must be an Integer community ID, or the cast throws
      // ClassCastException.
      int communityID = ((Integer)parameters[0]).intValue();
      // get the community from the web model
      Community community = getVisit().getWeprom().getCommunity(communityID);

      // The community is looked up by ID through the visit. A null result is only logged and no
      // page is activated.
      if (community != null)
      {// store the selected community in the visit
      	// Stores the selection in the per-session visit before the role is read and the target
      	// page is prepared.
      	getVisit().setCommunity(community);

        // Open the CommunityWorkspacePage for the selected Community
        String userRole = getVisit().getUserRoleInCommunity();
      	CommunityWorkspacePage communityWorkspacePage = 
      			(CommunityWorkspacePage) cycle.getPage("CommunityWorkspacePage");
		// invoke the page method
		communityWorkspacePage.setCommunity(community);
		communityWorkspacePage.setUser(getUser());
		communityWorkspacePage.setRole(userRole);
        // Makes the request render the workspace page instead of the current one.
        cycle.activate(communityWorkspacePage);
      }
      else
      {
        System.out.println("CommunityWorkspacePage()"+
                           "cannot be activated: community= " + community);
      }
    }
    else
    {
      System.out.println("CommunityWorkspacePage()"+
                         "cannot be activated: parameters= " + parameters);
    }
  }

  public void formSubmit(IRequestCycle cycle)
  {
  }

  public Visit getVisit() 
  {
    return (Visit)getPage().getVisit();
  }

  // the logged in user
  public User getUser() 
  {
    return getVisit().getUser();
  }

  // the current community held by the visit
  public Workspace getCommunity() 
  {
    return getVisit().getCommunity();
  }

}
