/* Stand-in for the TuSDK video SDK (not served by any registry): the image skin editing component; the image engine is not available, so it is never shown. */
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditSkinFragment extends TuFilterResultFragment {
}
