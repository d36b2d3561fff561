/* Stand-in for the TuSDK video SDK (not served by any registry): builds the image adjust editing component. */
package org.lasque.tusdk.impl.components.filter;

public class TuEditAdjustOption {
    public TuEditAdjustFragment fragment() {
        return new TuEditAdjustFragment();
    }
}
