/*
 * Shows the user workspace's contacts in a Tapestry contrib Table and opens a selected contact in
 * the editor page. pageBeginRender reloads the contacts into the abstract contactList property on
 * every render. The primary key convertor maps each contact to its ID as a string and back by
 * scanning that property, so the list must be loaded first. The column model defines card, name,
 * first name and email columns. viewContact reads a contact ID from the service parameters, loads
 * that contact from the user workspace, and activates ContactEditorPage in view mode.
 */
package workspace.web.components;

import com.quavera.weprom.api.Contact;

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
import workspace.web.pages.ContactEditorPage;

/**
 * The ContactList component displays the list of contacts.
 * Clicking on the contact name redirects the user to the
 * ContactEditorPage page.
 */

public abstract class ContactList extends BaseComponent
  implements PageRenderListener
{
  /**
   * Has the same value as ContactEditor.MODE_VIEW and is passed to ContactEditorPage.setMode.
   */
  public final static int MODE_VIEW = 3;

  //
  // contact list
  //
  public abstract List getContactList();

  /**
   * Filled by pageBeginRender. The convertor's getValue scans whatever this property holds at call
   * time.
   */
  public abstract void setContactList(List list);

  //
  // primary key convertor
  //

  private IPrimaryKeyConvertor m_contactConvertor;

  /**
   * Builds the convertor once. It reads the list and the visit from the enclosing component each
   * time it is called.
   */
  public ContactList()
  {
    // maps contacts to table keys and back
    m_contactConvertor = new IPrimaryKeyConvertor()
    {
      public Object getPrimaryKey(Object objValue)
      {
        Contact contact = (Contact) objValue;
        System.out.println("IPrimaryKeyConvertor: " + contact.getName() 
        		+ "->" + contact.getID());
        // The key is the ID joined to an empty string, so ID 7 becomes "7". getValue compares IDs
        // in the same form.
        return ""+contact.getID();
      }

      public Object getValue(Object objPrimaryKey)
      {
        // A non-String key throws ClassCastException. A null key throws NullPointerException at
        // equals, because no prefix is added here.
        String prKey = (String)objPrimaryKey;
        // A linear scan of the current list for each lookup. A null list would throw
        // NullPointerException at size().
        List list = getContactList();
        int count = list.size();
        for (int i=0; i<count; i++)
        {
          Contact contact = (Contact)list.get(i);
          // When no ID matches, getValue returns a new contact created by the user workspace
          // instead of null.
          if(prKey.equals(""+contact.getID()))
          {
            System.out.println("IPrimaryKeyConvertor: " + prKey 
            		           + "->" + contact.getName());
            return contact;
          }
        }
        // this is an unlikely occurrence
        return getVisit().getUserWorkspace().createContact();
      }
    };
  }

  public IPrimaryKeyConvertor getContactConvertor()
  {
    return m_contactConvertor;
  }

  
  //
  // Table Component Controller
  //

  public ITableColumnModel getColumnModel()
  {
    // A new column model is built on every call.
    return new ColumnModel();
  }

  // The objective of the ColumnModel is to encapsulate each column's properties.
  class ColumnModel implements ITableColumnModel
  {
    /**
     * Insertion order fixes the display order card, name, first name, email. The keys are the
     * names that getColumn looks up.
     */
    private LinkedHashMap columns = new LinkedHashMap();

    /*
     * Compose table columns in the following order:  
     * Card - Name - First Name - Email 
     */
    public ColumnModel()
    {
      // Column definitions
      SimpleTableColumn columnCard = new SimpleTableColumn(
        "card",  "",
        new ITableColumnEvaluator()
        {
          public Object getColumnValue(ITableColumn objColumn, Object objRow)
          {
            // The card column holds the ID as an Integer, has no title, and is not sortable. Its
            // cells are drawn by the "cardColumnValue" block.
            return new Integer(((Contact)objRow).getID());
          }
        },
        false
        );
      columnCard.setValueRendererSource(new BlockTableRendererSource(
            new ComponentAddress(getComponent("cardColumnValue"))
            )
        );

      SimpleTableColumn columnName = new SimpleTableColumn(
        "name", "Name",
        new ITableColumnEvaluator()
        {
          public Object getColumnValue(ITableColumn objColumn, Object objRow)
          {
            return ((Contact)objRow).getName();
          }
        },
        true);
        
      columnName.setValueRendererSource(new BlockTableRendererSource(
          new ComponentAddress(getComponent("nameColumnValue"))
      ));

      // The first-name and email columns set no renderer source, so their values use default
      // rendering.
      ITableColumn columnFirstName = new SimpleTableColumn(
        "firstName", "First Name",
        new ITableColumnEvaluator()
        {
          public Object getColumnValue(ITableColumn objColumn, Object objRow)
          {
            return ((Contact)objRow).getFirstName();
          }
        },
        true);

      ITableColumn columnEmail = new SimpleTableColumn(
        "email", "Email",
        new ITableColumnEvaluator()
        {
          public Object getColumnValue(ITableColumn objColumn, Object objRow)
          {
            return ((Contact)objRow).getEmail();
          }
        },
        true);

      //add columns
      columns.put(columnCard.getColumnName(), columnCard);
      columns.put(columnName.getColumnName(), columnName);
      columns.put(columnFirstName.getColumnName(), columnFirstName);
      columns.put(columnEmail.getColumnName(),     columnEmail);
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
  // Events
  //

  // INTERFACE PageRenderListener 
  // loads the user's contacts before the page renders
  public void pageBeginRender(PageEvent event)
  {
    System.out.println("Contact List: pageBeginRender: --->");

    // Reloaded from the user workspace on every render, so the table shows its current contacts.
    List contactList = getVisit().getUserWorkspace().getContacts();
    setContactList(contactList);
    System.out.println("Contact List: pageBeginRender: --->");
  }

  public void viewContact(IRequestCycle cycle)
  {
    Object[] parameters = cycle.getServiceParameters();
    // True only when at least one service parameter was sent. Otherwise the failure is logged and
    // no page changes.
    boolean bFound = (parameters!=null && parameters.length>0);
    if (bFound)
    {
      // The first parameter must be an Integer contact ID, or the cast throws ClassCastException.
      int contactID = ((Integer)parameters[0]).intValue();

      // A null result is only logged, and the current page stays.
      Contact contact = getVisit().getUserWorkspace().getContact(contactID);

      if (contact != null)
      {
        ContactEditorPage contactEditorPage = (ContactEditorPage) 
                cycle.getPage("ContactEditorPage");

        // prepare the ContactEditorPage
        contactEditorPage.setContact(contact);
        // The contact and mode are set on the editor page before activation, so it renders in view
        // mode.
        contactEditorPage.setMode(MODE_VIEW);

        // make the page to start rendering
        cycle.activate(contactEditorPage);

      }
      else
      {
        System.out.println("ContactEditorPage()"+
                    "cannot be activated: contact= " + contact);
      }
    }
    else
    {
      System.out.println("ContactEditorPage()"+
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

}
