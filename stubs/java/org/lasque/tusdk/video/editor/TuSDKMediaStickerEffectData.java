/* Stand-in for the TuSDK video SDK (not served by any registry): a live sticker group shown over a time range. */
package org.lasque.tusdk.video.editor;

import org.lasque.tusdk.modules.view.widget.sticker.StickerGroup;

public class TuSDKMediaStickerEffectData extends TuSDKMediaEffectData {
    private final StickerGroup stickerGroup;

    public TuSDKMediaStickerEffectData(StickerGroup stickerGroup) {
        this.stickerGroup = stickerGroup;
    }

    public StickerGroup getStickerGroup() {
        return stickerGroup;
    }

    @Override
    public boolean isVaild() {
        return stickerGroup != null;
    }
}
