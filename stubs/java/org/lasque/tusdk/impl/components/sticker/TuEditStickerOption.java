/* Stand-in for the TuSDK video SDK (not served by any registry): builds the image sticker component. */
package org.lasque.tusdk.impl.components.sticker;

public class TuEditStickerOption {
    public TuEditStickerFragment fragment() {
        return new TuEditStickerFragment();
    }
}
