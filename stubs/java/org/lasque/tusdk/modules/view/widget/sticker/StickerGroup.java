/* Stand-in for the TuSDK video SDK (not served by any registry): a group of stickers of one category. */
package org.lasque.tusdk.modules.view.widget.sticker;

import java.util.ArrayList;
import java.util.List;

public class StickerGroup {
    public long categoryId;
    public List<StickerData> stickers = new ArrayList<StickerData>();

    /** Whether the group needs face tracking; the stand-in stickers never do. */
    public boolean requireFaceFeature() {
        return false;
    }
}
