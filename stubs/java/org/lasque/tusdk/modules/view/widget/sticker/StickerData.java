/* Stand-in for the TuSDK video SDK (not served by any registry): one sticker of a group; the stand-in has no sticker art. */
package org.lasque.tusdk.modules.view.widget.sticker;

public class StickerData {
}
