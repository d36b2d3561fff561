/* Stand-in for the TuSDK video SDK (not served by any registry): the sticker categories. */
package org.lasque.tusdk.modules.view.widget.sticker;

public class StickerCategory {
    public enum StickerCategoryType {
        /** Live (animated) stickers. */
        StickerCategorySmart(1);

        private final int value;

        StickerCategoryType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
