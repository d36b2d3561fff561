/* Stand-in for the TuSDK video SDK (not served by any registry): a frame drawing hook; the stand-in render chain calls nothing on it. */
package org.lasque.tusdk.core.api.extend;

public interface TuSdkSurfaceDraw {
}
