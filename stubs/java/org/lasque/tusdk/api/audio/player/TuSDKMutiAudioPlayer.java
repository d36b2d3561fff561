/* Stand-in for the TuSDK video SDK (not served by any registry): plays several audio entries mixed together; the mixer is part of the missing engine, so it plays nothing: preparing ends in PrePared (on the main thread) and starting in Playing, so the preview runs without sound. */
package org.lasque.tusdk.api.audio.player;

import java.util.List;

import org.lasque.tusdk.api.audio.preproc.mixer.TuSDKAudioEntry;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;

public class TuSDKMutiAudioPlayer {
    public enum State {
        Idle, PreParing, PrePared, Playing
    }

    public interface TuSDKMutiAudioPlayerDelegate {
        void onStateChanged(State state);
    }

    private State state = State.Idle;
    private TuSDKMutiAudioPlayerDelegate delegate;

    public void setDelegate(TuSDKMutiAudioPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public State getState() {
        return state;
    }

    public void setLooping(boolean looping) {
    }

    /** Reports PrePared on the main thread; the entries are not played. */
    public void asyncPrepare(List<TuSDKAudioEntry> entries) {
        TLog.w("%s: the TuSDK audio mixer is not available, the preview is silent.", "TuSDKMutiAudioPlayer");
        state = State.PreParing;
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                setState(State.PrePared);
            }
        });
    }

    public void start() {
        if (state == State.PrePared) setState(State.Playing);
    }

    public void stop() {
        if (state == State.Playing) state = State.PrePared;
    }

    private void setState(State state) {
        this.state = state;
        if (delegate != null) delegate.onStateChanged(state);
    }
}
