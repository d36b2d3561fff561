/* Stand-in for the TuSDK video SDK (not served by any registry): background music added to a video. */
package org.lasque.tusdk.video.editor;

import org.lasque.tusdk.api.audio.preproc.mixer.TuSDKAudioEntry;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;

public class TuSDKMediaAudioEffectData extends TuSDKMediaEffectData {
    private final TuSDKAudioEntry audioEntry;

    public TuSDKMediaAudioEffectData(TuSDKMediaDataSource source) {
        audioEntry = new TuSDKAudioEntry(source);
    }

    public TuSDKAudioEntry getAudioEntry() {
        return audioEntry;
    }

    @Override
    public boolean isVaild() {
        return audioEntry.getDataSource() != null && audioEntry.getDataSource().isValid();
    }
}
