/* Stand-in for the TuSDK video SDK (not served by any registry): the image adjust editing component; the image engine is not available, so it is never shown. */
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditAdjustFragment extends TuFilterResultFragment {
}
