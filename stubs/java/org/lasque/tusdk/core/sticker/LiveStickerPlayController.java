/* Stand-in for the TuSDK video SDK (not served by any registry): the live sticker engine; without it no sticker is shown. */
package org.lasque.tusdk.core.sticker;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.modules.view.widget.sticker.StickerData;
import org.lasque.tusdk.modules.view.widget.sticker.StickerGroup;

public class LiveStickerPlayController {
    public LiveStickerPlayController(EGLContext eglContext) {
    }

    public void showGroupSticker(StickerGroup group) {
        TLog.w("%s: the TuSDK sticker engine is not available.", "LiveStickerPlayController");
    }

    public boolean isGroupStickerUsed(StickerGroup group) {
        return false;
    }

    /** The stickers on show: none. */
    public List<StickerData> getStickers() {
        return new ArrayList<StickerData>();
    }

    public void removeAllStickers() {
    }

    public void destroy() {
    }
}
