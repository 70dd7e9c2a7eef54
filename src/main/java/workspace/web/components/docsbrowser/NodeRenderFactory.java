/*
 * Builds a NodeRender for a tree row from either a key or a node, so each render holds both the
 * FileNode and its Integer key.
 */
package workspace.web.components.docsbrowser;

import org.apache.tapestry.IRender;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.contrib.tree.components.INodeRenderFactory;
import org.apache.tapestry.contrib.tree.model.ITreeDataModel;
import org.apache.tapestry.contrib.tree.model.ITreeModelSource;

public class NodeRenderFactory implements INodeRenderFactory 
{
	
	/**
	 * @see org.apache.tapestry.contrib.tree.components.INodeRenderFactory#getRenderByID(java.lang.Object, org.apache.tapestry.contrib.tree.model.ITreeModelSource, org.apache.tapestry.IRequestCycle)
	 */
	public IRender getRenderByID(Object uniqueKey, ITreeModelSource treeModelSource, IRequestCycle cycle)
	{
		// The key is turned back into a node through the data model, which for DocsTreeDataModel
		// reuses or fills the component's node cache.
		FileNode node = (FileNode)treeModelSource.getTreeModel().getTreeDataModel().getObject(uniqueKey);
		return new NodeRender(node, uniqueKey, treeModelSource);
	}

	public IRender getRender(Object target, ITreeModelSource treeModelSource, IRequestCycle cycle) 
	{
      FileNode node = (FileNode)target;
      ITreeDataModel dataModel = treeModelSource.getTreeModel().getTreeDataModel();
      // A null parent path suffices because DocsTreeDataModel derives the key from the node's ID
      // alone.
      Object nodeKey = dataModel.getUniqueKey(target, null);
      return new NodeRender(node, nodeKey, treeModelSource);
    }

}
