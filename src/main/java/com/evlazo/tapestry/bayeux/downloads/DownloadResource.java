package com.evlazo.tapestry.bayeux.downloads;

import java.io.IOException;
import java.io.InputStream;

/** Resource to be downloaded.
 * 
 *
 */
public interface DownloadResource {
  
  /** provides the input stream of the resource (to stream to user)
   * @return the InputStream
   * @throws IOException IOException
   */
  InputStream getInputStream()
  throws IOException;
  

  /** provides the content type of the resource (to stream to user)
   * @return the content type
   */
  public String getContentType();

  /** provides the content disposition of the resource (to stream to user)
   * @return the content disposition
   */
  public String getContentDisposition();

}
