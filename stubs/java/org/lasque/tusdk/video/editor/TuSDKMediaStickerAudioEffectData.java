/* Stand-in for the TuSDK video SDK (not served by any registry): a sticker group with its music, over one time range. */
package org.lasque.tusdk.video.editor;

public class TuSDKMediaStickerAudioEffectData extends TuSDKMediaEffectData {
    private final TuSDKMediaAudioEffectData audioEffectData;
    private final TuSDKMediaStickerEffectData stickerEffectData;

    public TuSDKMediaStickerAudioEffectData(TuSDKMediaAudioEffectData audioEffectData, TuSDKMediaStickerEffectData stickerEffectData) {
        this.audioEffectData = audioEffectData;
        this.stickerEffectData = stickerEffectData;
    }

    public TuSDKMediaAudioEffectData getAudioEffectData() {
        return audioEffectData;
    }

    public TuSDKMediaStickerEffectData getStickerEffectData() {
        return stickerEffectData;
    }

    /** The range applies to both the music and the stickers. */
    @Override
    public void setAtTimeRange(TuSDKTimeRange atTimeRange) {
        super.setAtTimeRange(atTimeRange);
        if (audioEffectData != null) audioEffectData.setAtTimeRange(atTimeRange);
        if (stickerEffectData != null) stickerEffectData.setAtTimeRange(atTimeRange);
    }

    @Override
    public boolean isVaild() {
        return audioEffectData != null && audioEffectData.isVaild() && stickerEffectData != null && stickerEffectData.isVaild();
    }
}
