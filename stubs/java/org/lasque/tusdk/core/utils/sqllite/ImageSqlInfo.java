/* Stand-in for the TuSDK video SDK (not served by any registry): a media-store entry of a saved file. */
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {
    public String path;
}
