/* Stand-in for the TuSDK video SDK (not served by any registry): a thin wrapper of android.media.AudioTrack playing 16-bit PCM. */
package org.lasque.tusdk.core.media.codec.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

public class TuSdkAudioTrackImpl implements TuSdkAudioTrack {
    private final AudioTrack track;

    public TuSdkAudioTrackImpl(TuSdkAudioInfo info) {
        int channels = info.channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(info.sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, info.sampleRate, channels,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
    }

    @Override
    public void play() {
        track.play();
    }

    @Override
    public void write(ByteBuffer buffer) {
        track.write(buffer, buffer.remaining(), AudioTrack.WRITE_BLOCKING);
    }

    @Override
    public void release() {
        track.release();
    }
}
