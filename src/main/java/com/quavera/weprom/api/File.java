/*
 * Declares a tree of folder and file entries, each with name, date, size, path and id, which can
 * list children, count them, page through filtered files, create a child of a given type and reach
 * its root folder and owning workspace.
 */
package com.quavera.weprom.api;

import java.util.Date;
import java.util.List;

public interface File {
	/**
	 * Byte values declared for the two entry kinds; they match the byte parameter that createChild
	 * takes.
	 */
	public static final byte TYPE_FOLDER = 4;
	public static final byte TYPE_FILE = 5;

	public String getName();
	public void setName(String name);
	public Date getDate();
	public void setDate(Date date);
	public long getSize();
	public void setSize(long size);
	public String getPath();
	public int getID();

	public boolean isFolder();
	public List getFiles();
	public List getFolders();

	public int getParentID();
	public File createChild(byte type);
	public void save() throws WEPROMException;

	public int getFoldersCount() throws WEPROMException;
	public int getFilesCount() throws WEPROMException;

		public List getFiles(String orderBy,boolean asc,int offset,int count);

	public File getRoot();
	public Workspace getRootWorkspace();
}
