package com.evlazo.tapestry.bayeux.downloads;

import java.io.IOException;

import org.apache.tapestry.IRequestCycle;

/** Resource provider.
 * 
 * 
 */
public interface DownloadResourceSource {
  /** the extension name of the resource source - an extension of org.apache.tapestry.application. */
  public static final String DOWNLOAD_RESOURCE_SOURCE_EXTENSION_NAME = "bayeux.downloads.resourcesource";

  /** gets the download resource matching the cycle and resourceId
   * @param cycle the request cycle
   * @param resourceId the resource id (unique of the resource)
   * @return the resource to be streamed 
   * @throws IOException IOException
   */
  DownloadResource getDownloadResource(IRequestCycle cycle, String resourceId)
  throws IOException;
}
