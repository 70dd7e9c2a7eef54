/*
 * The contrib Table model of the files of one folder, read a page at a time in the order of the
 * table's sort column.
 */
package workspace.web.components.docsbrowser;

import java.util.Collections;
import java.util.Iterator;
import org.apache.tapestry.contrib.table.model.IBasicTableModel;
import org.apache.tapestry.contrib.table.model.ITableColumn;

public class DocsTableModel implements IBasicTableModel
{
	private FileNode selectedFolder;
	private FileNode root;

	/**
	 * root: the folder whose files show while no folder is selected.
	 */
	public DocsTableModel(FileNode root)
	{
		this.root = root;
	}

	public void setSelectedFolder(FileNode folder)
	{
		selectedFolder = folder != null ? folder : root;
	}

	public int getRowCount()
	{
		return selectedFolder == null ? 0 : selectedFolder.getFilesCount();
	}

	/**
	 * sortOrder is true for a descending sort.
	 */
	public Iterator getCurrentPageRows(int first, int pageSize, ITableColumn sortColumn, boolean sortOrder)
	{
		if (selectedFolder == null)
			return Collections.EMPTY_LIST.iterator();
		String orderBy = sortColumn == null ? null : sortColumn.getColumnName();
		return selectedFolder.getFiles(orderBy, !sortOrder, first, pageSize).iterator();
	}
}
