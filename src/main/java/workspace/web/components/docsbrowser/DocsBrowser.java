/*
 * The document browser: a contrib Tree of the folders under the root folder it is given, and a
 * contrib Table of the files of the folder selected in that tree. The tree's expansion and
 * selection state is kept in the session; the tree model, the table model and the FileNode cache
 * live for one request.
 */
package workspace.web.components.docsbrowser;

import com.quavera.weprom.api.File;
import java.util.HashMap;
import java.util.Map;
import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.contrib.table.model.IBasicTableModel;
import org.apache.tapestry.contrib.tree.model.ITreeModel;
import org.apache.tapestry.contrib.tree.model.ITreeStateModel;
import org.apache.tapestry.contrib.tree.simple.SimpleTreeModel;
import org.apache.tapestry.contrib.tree.simple.SimpleTreeStateModel;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageDetachListener;
import org.apache.tapestry.event.PageEvent;
import workspace.Visit;

public abstract class DocsBrowser extends BaseComponent
	implements PageBeginRenderListener, PageDetachListener
{
	/**
	 * The root folder of the tree.
	 */
	@Parameter(required = true)
	public abstract File getRoot();

	@Persist
	public abstract ITreeStateModel getTreeState();
	public abstract void setTreeState(ITreeStateModel state);

	private ITreeModel treeModel;
	private DocsTableModel tableModel;
	private Map nodeCache = new HashMap();

	public void pageBeginRender(PageEvent event)
	{
		getDocsTreeModel();
	}

	public void pageDetached(PageEvent event)
	{
		treeModel = null;
		tableModel = null;
		nodeCache.clear();
	}

	/**
	 * The tree model over the folders of the root, with the session's tree state.
	 */
	public ITreeModel getDocsTreeModel()
	{
		if (treeModel == null)
		{
			if (getTreeState() == null)
				setTreeState(new SimpleTreeStateModel());
			DocsTreeDataModel dataModel = new DocsTreeDataModel(((Visit) getPage().getVisit()).getWeprom());
			dataModel.setDocsBrowser(this);
			treeModel = new SimpleTreeModel(dataModel, getTreeState());
		}
		return treeModel;
	}

	public ITreeModel getTreeModel()
	{
		return getDocsTreeModel();
	}

	/**
	 * The files of the folder selected in the tree, or of the root while none is selected.
	 */
	public IBasicTableModel getTableModel()
	{
		if (tableModel == null)
		{
			tableModel = new DocsTableModel((FileNode) getDocsTreeModel().getTreeDataModel().getRoot());
			Object selected = getDocsTreeModel().getTreeStateModel().getSelectedNode();
			tableModel.setSelectedFolder(selected != null
				? (FileNode) getDocsTreeModel().getTreeDataModel().getObject(selected) : null);
		}
		return tableModel;
	}

	FileNode getCachedFileNode(int id)
	{
		return (FileNode) nodeCache.get(Integer.valueOf(id));
	}

	void cacheFileNode(FileNode node)
	{
		nodeCache.put(node.getID(), node);
	}
}
