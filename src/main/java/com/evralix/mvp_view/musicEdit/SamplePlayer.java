package com.evralix.mvp_view.musicEdit;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.evralix.mvp_view.musicEdit.soundfile.SoundFile;

import java.nio.ShortBuffer;

/**
 * Plays the decoded samples of a SoundFile through an AudioTrack, from a position set with seekTo
 * to the end, on its own thread. getCurrentPosition follows the track's playback head.
 */
public class SamplePlayer {

    public interface OnCompletionListener {
        void onCompletion();
    }

    private final ShortBuffer mSamples;
    private final int mSampleRate;
    private final int mChannels;
    private final int mNumSamples;
    private final AudioTrack mAudioTrack;
    private final short[] mBuffer;
    /** First sample (per channel) of the current run. */
    private int mPlaybackStart;
    private volatile boolean mKeepPlaying;
    private Thread mPlayThread;
    private OnCompletionListener mListener;

    public SamplePlayer(SoundFile sf) {
        mSamples = sf.getSamples();
        mSampleRate = sf.getSampleRate();
        mChannels = sf.getChannels();
        mNumSamples = sf.getNumSamples();
        int channelConfig = mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBuffer = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // At least half a second of sound per write.
        int bufferSize = Math.max(minBuffer, mSampleRate * mChannels);
        mBuffer = new short[bufferSize / 2];
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, mBuffer.length * 2, AudioTrack.MODE_STREAM);
        mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
                stop();
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
            }
        });
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mListener = listener;
    }

    public boolean isPlaying() {
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public void start() {
        if (isPlaying()) {
            return;
        }
        mKeepPlaying = true;
        // flush() also sets the playback head back to 0, so positions count from mPlaybackStart.
        mAudioTrack.flush();
        // The marker counts frames from the start of this run and fires at the last sample.
        mAudioTrack.setNotificationMarkerPosition(Math.max(1, mNumSamples - 1 - mPlaybackStart));
        mAudioTrack.play();
        final int startSample = mPlaybackStart;
        mPlayThread = new Thread() {
            @Override
            public void run() {
                int position = startSample * mChannels;
                int end = mNumSamples * mChannels;
                while (mKeepPlaying && position < end) {
                    int count = Math.min(mBuffer.length, end - position);
                    for (int i = 0; i < count; i++) {
                        mBuffer[i] = mSamples.get(position + i);
                    }
                    mAudioTrack.write(mBuffer, 0, count);
                    position += count;
                }
            }
        };
        mPlayThread.start();
    }

    public void pause() {
        if (isPlaying()) {
            mPlaybackStart = currentSample();
            mAudioTrack.pause();
        }
        stopThread();
    }

    public void stop() {
        if (isPlaying() || isPaused()) {
            mAudioTrack.stop();
        }
        stopThread();
    }

    public void release() {
        stop();
        mAudioTrack.release();
    }

    /** Moves to msec; takes effect at the next start. */
    public void seekTo(int msec) {
        boolean wasPlaying = isPlaying();
        stop();
        mPlaybackStart = (int) Math.min(mNumSamples, (long) msec * mSampleRate / 1000);
        if (wasPlaying) {
            start();
        }
    }

    public int getCurrentPosition() {
        return (int) ((long) currentSample() * 1000 / mSampleRate);
    }

    private int currentSample() {
        return mPlaybackStart + mAudioTrack.getPlaybackHeadPosition();
    }

    private void stopThread() {
        mKeepPlaying = false;
        if (mPlayThread != null && mPlayThread != Thread.currentThread()) {
            // Unblocks a pending write so the thread can end.
            mAudioTrack.flush();
            try {
                mPlayThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mPlayThread = null;
    }
}
