/* Stand-in for the TuSDK video SDK (not served by any registry): the image adjust component; its settings stay at their neutral values (no screen here), so the image comes back as given. */
package org.lasque.tusdk.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditAdjustFragment extends TuFilterResultFragment {
}
