/* Stand-in for the TuSDK video SDK (not served by any registry): builds the image filter editing component. */
package org.lasque.tusdk.impl.components.filter;

public class TuEditFilterOption {
    public TuEditFilterFragment fragment() {
        return new TuEditFilterFragment();
    }
}
