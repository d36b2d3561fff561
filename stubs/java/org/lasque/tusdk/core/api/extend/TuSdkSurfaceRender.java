/* Stand-in for the TuSDK video SDK (not served by any registry): a frame rendering hook; the stand-in encoder calls nothing on it. */
package org.lasque.tusdk.core.api.extend;

public interface TuSdkSurfaceRender {
}
