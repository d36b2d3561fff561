/* Replacement for librestreaming's microphone client (RTMP push library, not served by any registry): it records the
 * phone's microphone with AudioRecord and hands the sound on as FLV audio tags of 16-bit mono PCM (no AAC encoder). */
package me.lake.librestreaming.client;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import me.lake.librestreaming.model.RESConfig;
import me.lake.librestreaming.model.RESCoreParameters;
import me.lake.librestreaming.rtmp.RESFlvData;
import me.lake.librestreaming.rtmp.RESFlvDataCollecter;

/** Microphone client: while started it reads the microphone, reports its volume and hands each buffer on. */
public class RESAudioClient {

    /** FLV sound format byte: linear PCM little endian (3), 44 kHz, 16-bit, mono. */
    private static final byte PCM_44K_16BIT_MONO = 0x3E;
    public static final int FLV_RTMP_PACKET_TYPE_AUDIO = 8;

    public interface OnAudioListener {
        void onVolume(double volume);
    }

    private final RESCoreParameters coreParameters;
    private volatile OnAudioListener listener;
    private volatile Thread recording;

    public RESAudioClient(RESCoreParameters coreParameters) {
        this.coreParameters = coreParameters;
    }

    public boolean prepare(RESConfig config) {
        coreParameters.audioSampleRate = config.audioSampleRate;
        coreParameters.audioBitrate = config.audioBitrate;
        return true;
    }

    public void setOnAudioListener(OnAudioListener listener) {
        this.listener = listener;
    }

    public synchronized boolean start(final RESFlvDataCollecter collecter) {
        stop();
        final int rate = coreParameters.audioSampleRate;
        final int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (RuntimeException e) {
            return false;
        }
        recording = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread self = Thread.currentThread();
                byte[] pcm = new byte[size];
                long start = System.currentTimeMillis();
                long samples = 0;
                while (recording == self) {
                    int read = record.read(pcm, 0, pcm.length);
                    if (read <= 0) {
                        break;
                    }
                    long sum = 0;
                    for (int i = 0; i + 1 < read; i += 2) {
                        int sample = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
                        sum += (long) sample * sample;
                    }
                    OnAudioListener l = listener;
                    if (l != null) {
                        l.onVolume(100 * Math.sqrt(sum / Math.max(1, read / 2)) / Short.MAX_VALUE);
                    }
                    byte[] tag = new byte[read + 1];
                    tag[0] = PCM_44K_16BIT_MONO;
                    System.arraycopy(pcm, 0, tag, 1, read);
                    collecter.collect(new RESFlvData(tag, tag.length, samples * 1000 / rate), FLV_RTMP_PACKET_TYPE_AUDIO);
                    samples += read / 2;
                    // a device's microphone gives its samples no faster than they are spoken
                    long ahead = start + samples * 1000 / rate - System.currentTimeMillis();
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                record.stop();
                record.release();
            }
        }, "res-audio");
        recording.start();
        return true;
    }

    public synchronized boolean stop() {
        recording = null;
        return true;
    }

    public boolean destroy() {
        return stop();
    }
}
