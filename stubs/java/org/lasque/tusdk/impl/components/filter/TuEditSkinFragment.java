/* Stand-in for the TuSDK video SDK (not served by any registry): the image skin component; its settings stay at zero (no screen here), so the image comes back as given. */
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditSkinFragment extends TuFilterResultFragment {
}
