/*
 * Supplies the Tapestry contrib tree with the folder hierarchy of the document store. Keys are
 * Integer file IDs and tree objects are FileNode instances, and each lookup asks the WEPROMSystem
 * for the current File. Nodes are reused through a cache held by the DocsBrowser component, and
 * expansion state comes from that component's tree state model. setDocsBrowser must therefore be
 * called before getRoot, getChildCount, getObject or getStateModel.
 */
package workspace.web.components.docsbrowser;

import com.quavera.weprom.api.File;
import com.quavera.weprom.api.WEPROMSystem;

import java.io.Serializable;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.contrib.tree.model.ITreeDataModel;
import org.apache.tapestry.contrib.tree.model.ITreeStateModel;

public class DocsTreeDataModel implements ITreeDataModel, Serializable
{
    private static final Log LOG = LogFactory.getLog(DocsTreeDataModel.class);
          
    private WEPROMSystem weprom;
    /**
     * Transient, so after the model is deserialized this stays null until setDocsBrowser is called
     * again.
     */
    private transient DocsBrowser component;   // set via setDocsBrowser

    public DocsTreeDataModel(WEPROMSystem weprom)
    {
        this.weprom = weprom;
    }

    /**
     * @see ITreeDataModel#getRoot()
     */
    public Object getRoot()
    {
        LOG.debug("getRoot()");
        
        // The root ID comes from the component's current root File, so the tree starts wherever
        // the browser's root points.
        int rootID = component.getRoot().getID();
        return getFileNode(rootID);
    }

    /**
     * @see ITreeDataModel#getChildCount(Object)
     */
    public int getChildCount(Object parent)
    {
        String _method = new StringBuilder()
        	.append("getChildCount(").append(parent).append(") ")
        	.toString();
        LOG.debug(_method);

        FileNode node = (FileNode) parent;
        int count = 0;
        // Expanded nodes are counted from their loaded folder list. Collapsed ones ask the File
        // for a folder count, which gives 0 if that call fails.
        if (getStateModel().isUniqueKeyExpanded(node.getID()))
            count = node.getChildCount();
        else
            count = node._getChildCount();
        LOG.debug(new StringBuilder(_method).append(": ").append(count).toString());
        return count;
    }

    /**
     * Returns an iterator over the child folder nodes of <code>parent</code>.
     *
     * @see ITreeDataModel#getChildren(java.lang.Object)
     */
    public Iterator getChildren(Object parent)
    {
        LOG.debug(new StringBuilder()
        	.append("getChildren(").append(parent).append(")")
        	.toString());
        FileNode node = (FileNode)parent;
        return node.getChildren().iterator();	
    }

   /**
     * @see ITreeDataModel#getObject(Object)
     */
    public Object getObject(Object objKey)
    {
        String _method = new StringBuilder()
        	.append("getObject(").append(objKey).append(") ")
        	.toString();
        LOG.debug(_method);
        
        Integer id = (Integer)objKey;
        FileNode fileNode = getFileNode(id);
        LOG.debug(new StringBuilder(_method).append(": ").append(fileNode).toString());
        return fileNode;
    }

    /**
     * @see ITreeDataModel#getUniqueKey(Object, Object)
     */
    public Object getUniqueKey(Object target, Object parentPath)
    {
        FileNode node = (FileNode)target;

		// The key is the node's boxed ID, and parentPath is ignored. getObject and
		// getParentUniqueKey cast keys back to this Integer form.
		return node.getID();
    }

    /**
     * Returns an ID of the parent of the resource having ID of <code>objKey</code>.
     */
    public Object getParentUniqueKey(Object objKey)
    {
        LOG.debug(new StringBuilder()
        	.append("getParentUniqueKey(").append(objKey).append(")")
        	.toString());
        Integer id = (Integer)objKey;

		File file = weprom.getFile(id);
        return file.getParentID();
    }

    /**
     * Returns true if the resource with ID objParentKey is the parent, or a
     * parent's parent and so on, of the resource with ID objChildKey.
     *
     * @see ITreeDataModel#isAncestorOf(java.lang.Object, java.lang.Object)
     */
    public boolean isAncestorOf(Object objChildKey, Object objParentKey)
    {
        LOG.debug(new StringBuilder()
        	.append("isAncestorOf(").append(objChildKey).append(", ").append(objParentKey).append(")")
        	.toString());
        Integer childID = (Integer)objChildKey;
        Integer parentID = (Integer)objParentKey;
        
        // Walks up the parents. If folder 7 sits in 3, which sits in 1, this returns true for
        // (7, 3) and (7, 1).
        for (int id = childID.intValue(); id != 0; )
        {
        	id = weprom.getFile(id).getParentID();
        	if(id == parentID.intValue())
        		return true;
        }
         
        return false;
    }

	File getFile(int id)
	{
		LOG.debug(new StringBuilder()
      		.append("getFile(")
      		.append(id)
      		.append(")")
      		.toString());
          
		return weprom.getFile(id);
	}

    ITreeStateModel getStateModel()
    {
        return component.getTreeModel().getTreeStateModel();
    }

	/**
	 * Returns the cached node for the given ID, creating and caching it if absent.
	 */
	FileNode getFileNode(int id) 
	{
		// Going through the component's cache keeps one FileNode per ID, so the parent link set in
		// FileNode.getChildren stays on the instance the tree later receives.
		FileNode result = component.getCachedFileNode(id);
		if(result == null)
		{
			result = new FileNode(id, this);
			component.cacheFileNode(result);
		}
		return result;
	}


	public void setDocsBrowser(DocsBrowser browser) 
	{
		component = browser;		
	}

}
