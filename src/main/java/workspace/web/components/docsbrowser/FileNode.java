/*
 * Wraps one folder ID as a tree node and reads its name, children and files from the File fetched
 * through DocsTreeDataModel on each call. Child nodes come from the model's node cache, and each
 * is given this node as its parent; getParent later returns that link. Equality and hash code use
 * only the ID, so two instances for the same folder compare equal.
 */
package workspace.web.components.docsbrowser;

import com.quavera.weprom.api.File;
import com.quavera.weprom.api.WEPROMException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.contrib.tree.model.ITreeNode;

/**
 * A filenode that operates in a tree of directories with files
 *
 */
public class FileNode implements ITreeNode
{
	private static final Log LOG = LogFactory.getLog(FileNode.class);

	private DocsTreeDataModel dataModel;
	private int id;
	private transient String toString = null;
	/**
	 * Stays null until a parent's getChildren links this node, so a root, or a node reached only
	 * through getObject, keeps null.
	 */
	FileNode parent = null;	// refers to FileNode of parent folder
    

    FileNode(int id, DocsTreeDataModel dataModel)
	{
        this.id = id;
        this.dataModel = dataModel;
		LOG.debug(
			new StringBuilder(" >>>>>>>>>>>>>>> NEW : ")
				.append(id)
				.toString());
    }
    
     public List getFiles()
    {
        return dataModel.getFile(id).getFiles();
    }
	
    public Collection getChildren()
    {
        LOG.debug("getChildren() ");        
		List folders = dataModel.getFile(id).getFolders();
        List result = null;
        if (folders != null)
        {
            int size = folders.size();
            result = new ArrayList(size);
            // Walks the folders from last to first, so the result is reversed: folders [A, B, C]
            // come back as [C, B, A].
            for (int i = size; --i >= 0;)
            {
                File file = (File) folders.get(i);
                FileNode node = dataModel.getFileNode(file.getID());
                // The child may be a shared cached instance, so this sets its parent for every
                // holder of that instance.
                node.setParent(this);
                result.add(node);
            }
        }
        LOG.debug("getChildren() : " + result);
        return result;
    }
    
    private void setParent(FileNode node)
	{
		parent = node;
	}

	public int getChildCount() 
	{
		LOG.debug("getChildCount()");
		List folders =  dataModel.getFile(id).getFolders();
		if(folders != null)
			return folders.size();
        return 0;
    }
    
     public int getFilesCount()
    {
        try
        {
            return dataModel.getFile(id).getFilesCount();
        } catch (WEPROMException e)
        {
            LOG.error("getFilesCount()", e);
            return 0;
        }
    }


    /**
     * Counts folders without building the folder list. A WEPROMException is logged and reported as
     * 0 children.
     */
    int _getChildCount() 
	{
		LOG.debug("_getChildCount()");
		File file =  dataModel.getFile(id);
        try
        {
            return file.getFoldersCount();
        } catch (WEPROMException e)
        {
            LOG.error("_getChildCount FAILED", e);
            return 0;
        }
	}

	public ITreeNode getParent() {
		LOG.debug("getParent()");
		return parent;
	}

	public boolean containsChild(ITreeNode node) {
		LOG.debug("containsChild(" + node + ")");
		return false;
	}

	public boolean getAllowsChildren() {
		LOG.debug("getAllowsChildren()");
		return false;
	}

    public boolean isLeaf() {
		LOG.debug("isLeaf()");
		return false;
    }

	public Object getID()
	{	
		return Integer.valueOf(id);
	}
	
	public String getName()
	{
        return dataModel.getFile(id).getName();
	}
	
	public String toString() 
	{
	    // Built from the File's string form on first use and kept afterwards. Being transient, it
	    // is rebuilt after deserialization.
	    if (toString == null)
	    {
	        StringBuffer sb = new StringBuffer();
	    	sb.append("[").append(dataModel.getFile(id)).append(']');
	    	toString = sb.toString();
        }
        return toString;
	}

    public int hashCode() 
	{
        return id;
    }

    public boolean equals(Object objTarget) 
    {
        if (objTarget == this)
            return true;

        if (! (objTarget instanceof FileNode))
            return false;

        FileNode objTargetNode = (FileNode)objTarget;
        if(id == objTargetNode.id)
        	return true;
        else
        	return false;
    }

    public List getFiles(String orderBy, boolean asc, int offset, int length)
    {
        return dataModel.getFile(id).getFiles(orderBy, asc, offset, length);
    }
}
