/* Stand-in for the TuSDK video SDK (not served by any registry): mixes audio entries into an mp4; the mixer is part of the missing engine, so a mix reports that it is not available. */
package org.lasque.tusdk.api.movie.preproc.mixer;

import java.util.List;

import org.lasque.tusdk.api.audio.preproc.mixer.TuSDKAudioEntry;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.core.video.TuSDKVideoResult;

public class TuSDKMP4MovieMixer {
    public enum State {
        Failed
    }

    public enum ErrorCode {
        NotAvailable
    }

    public interface OnMP4MovieMixerDelegate {
        void onStateChanged(State state);

        void onErrrCode(ErrorCode code);

        void onMixerComplete(TuSDKVideoResult result);
    }

    private OnMP4MovieMixerDelegate delegate;

    public void setDelegate(OnMP4MovieMixerDelegate delegate) {
        this.delegate = delegate;
    }

    public void setOutputFilePath(String path) {
    }

    public void setIgnoreTrunkAudioTimeRange(boolean ignore) {
    }

    public void setClearAudioDecodeCacheInfoOnCompleted(boolean clear) {
    }

    /** Reports the failure on the main thread, to the delegate set by then. */
    public void mix(TuSDKMediaDataSource video, List<TuSDKAudioEntry> audioEntries, boolean clearVideoAudio) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) return;
                delegate.onStateChanged(State.Failed);
                delegate.onErrrCode(ErrorCode.NotAvailable);
            }
        });
    }

    public void cancle() {
    }
}
