/* Stand-in for the TuSDK video SDK (not served by any registry): builds the image skin editing component. */
package org.lasque.tusdk.impl.components.filter;

public class TuEditSkinOption {
    public TuEditSkinFragment fragment() {
        return new TuEditSkinFragment();
    }
}
