/*
 * Renders a tree node's label as its folder name, wrapped in a B element when the node's key
 * equals the tree state model's selected node.
 */
package workspace.web.components.docsbrowser;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRender;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.contrib.tree.model.ITreeModelSource;

public class NodeRender implements IRender 
{
  FileNode node;
  ITreeModelSource treeModelSource;
  Object nodeKey;

  public NodeRender(FileNode node, Object nodeKey, ITreeModelSource treeModelSource) 
  {
	  this.node = node;
      this.nodeKey = nodeKey;
      this.treeModelSource = treeModelSource;
  }

 
   public void render(IMarkupWriter writer, IRequestCycle cycle)
  {
    if(isSelected())
    {
      writer.begin("B");
      writer.print(node.getName());
      writer.end();
    }
    else 
    {
      writer.print(node.getName());
    }
  }

  boolean isOpen() 
  {
    return treeModelSource.getTreeModel().getTreeStateModel().isUniqueKeyExpanded(nodeKey);
  }

  boolean isSelected() 
  {
    // nodeKey is the Integer from getUniqueKey, so selection is matched by folder ID. With no
    // selection, equals receives null and gives false.
    return nodeKey.equals(treeModelSource.getTreeModel().getTreeStateModel().getSelectedNode());
  }
}
