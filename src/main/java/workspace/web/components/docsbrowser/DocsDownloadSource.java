/*
 * The download source of the docs browser: the resource id is a File's ID, and its bytes are the
 * file named by that ID inside the documents folder (system property weprom.documents, "documents"
 * when not given), where Test stored them.
 */
package workspace.web.components.docsbrowser;

import com.evlazo.tapestry.bayeux.downloads.DownloadResource;
import com.evlazo.tapestry.bayeux.downloads.DownloadResourceSource;
import com.quavera.weprom.api.File;
import com.quavera.weprom.api.WEPROMFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import org.apache.tapestry.IRequestCycle;

public class DocsDownloadSource implements DownloadResourceSource
{
	/**
	 * The resource of the File with that ID, or null when there is no such File.
	 */
	public DownloadResource getDownloadResource(IRequestCycle cycle, String resourceId) throws IOException
	{
		final File file;
		try
		{
			file = WEPROMFactory.getWEPROMSystem().getFile(Integer.parseInt(resourceId));
		} catch (NumberFormatException e)
		{
			return null;
		}
		if (file == null)
			return null;
		final java.io.File stored = new java.io.File(System.getProperty("weprom.documents", "documents"),
			String.valueOf(file.getID()));
		return new DownloadResource()
		{
			public InputStream getInputStream() throws IOException
			{
				return new FileInputStream(stored);
			}

			public String getContentType()
			{
				String type = URLConnection.guessContentTypeFromName(file.getName());
				return type != null ? type : "application/octet-stream";
			}

			public String getContentDisposition()
			{
				return file.getName();
			}
		};
	}
}
