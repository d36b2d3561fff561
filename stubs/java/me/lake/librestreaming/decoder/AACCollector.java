/* Replacement for librestreaming's AAC reader (RTMP push library, not served by any registry): really reads the ADTS
 * frames of an .aac file and hands their raw AAC data on at the pace the track plays. */
package me.lake.librestreaming.decoder;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import me.lake.librestreaming.rtmp.RESFlvData;

/** Background music source for the push: one frame (1024 samples) after another, then onAACEnd. */
public class AACCollector {

    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};

    public interface OnAACCollectorListener {
        void onAACRead(RESFlvData flvData);

        void onAACEnd();
    }

    private volatile OnAACCollectorListener listener;
    private volatile Thread reader;

    /** Where the library keeps its own copy of the music; nothing is copied here. */
    public void setAACPath(String path) {
    }

    public void setOnAACCollectorListener(OnAACCollectorListener listener) {
        this.listener = listener;
    }

    public synchronized void start(final String musicPath) {
        onStop();
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(musicPath);
            }
        }, "aac-collector");
        reader.start();
    }

    private void read(String musicPath) {
        Thread self = Thread.currentThread();
        long start = System.currentTimeMillis();
        long dts = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(musicPath))) {
            byte[] header = new byte[7];
            while (reader == self) {
                try {
                    in.readFully(header);
                } catch (IOException end) {
                    break;
                }
                if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF0) != 0xF0) {
                    break;
                }
                int frameLength = (header[3] & 0x03) << 11 | (header[4] & 0xFF) << 3 | (header[5] & 0xE0) >> 5;
                int headerLength = (header[1] & 0x01) == 0 ? 9 : 7;
                in.skipBytes(headerLength - 7);
                byte[] raw = new byte[frameLength - headerLength];
                in.readFully(raw);
                int sampleRate = SAMPLE_RATES[Math.min((header[2] >> 2) & 0x0F, SAMPLE_RATES.length - 1)];
                long wait = start + dts - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                OnAACCollectorListener l = listener;
                if (l != null && reader == self) {
                    l.onAACRead(new RESFlvData(raw, raw.length, dts));
                }
                dts += 1024 * 1000L / sampleRate;
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            // No such file, or stopped: the track ends here.
        }
        OnAACCollectorListener l = listener;
        if (l != null && reader == self) {
            l.onAACEnd();
        }
    }

    public synchronized void onStop() {
        Thread running = reader;
        reader = null;
        if (running != null) {
            running.interrupt();
        }
    }
}
