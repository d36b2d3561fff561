/* Stand-in for the TuSDK video SDK (not served by any registry): the adjustable arguments of a filter. */
package org.lasque.tusdk.core.seles;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lasque.tusdk.modules.view.widget.sticker.StickerData;

public class SelesParameters {
    /** A filter whose arguments can be changed. */
    public interface FilterParameterInterface {
        void setParameter(SelesParameters parameters);

        void submitParameter();
    }

    /** A filter that draws live stickers. */
    public interface FilterStickerInterface {
        void updateStickers(List<StickerData> stickers);

        void setStickerVisibility(boolean visible);

        void setEnableAutoplayMode(boolean autoplay);

        void setBenchmarkTime(long timeMs);

        void seekStickerToFrameTime(long frameTimeMs);

        void setDisplayRect(RectF rect, float ratio);
    }

    private final Map<String, Float> args = new HashMap<String, Float>();

    public void setFilterArg(String key, float value) {
        args.put(key, value);
    }
}
