/* Stand-in for the TuSDK video SDK (not served by any registry): told when a video editor has switched its filter. */
package org.lasque.tusdk.core.seles.sources;

import org.lasque.tusdk.core.seles.tusdk.FilterWrap;

public interface VideoFilterDelegate {
    void onFilterChanged(FilterWrap wrap);
}
