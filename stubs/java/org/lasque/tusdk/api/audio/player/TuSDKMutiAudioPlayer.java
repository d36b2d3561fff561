/* Stand-in for the TuSDK video SDK (not served by any registry): plays several audio entries mixed together; the mixer is part of the missing engine, so preparing ends in Idle and nothing plays. */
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

    /** Reports Idle on the main thread: the entries can not be mixed here. */
    public void asyncPrepare(List<TuSDKAudioEntry> entries) {
        TLog.w("%s: the TuSDK audio mixer is not available.", "TuSDKMutiAudioPlayer");
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                setState(State.Idle);
            }
        });
    }

    public void start() {
    }

    public void stop() {
        state = State.Idle;
    }

    private void setState(State state) {
        this.state = state;
        if (delegate != null) delegate.onStateChanged(state);
    }
}
