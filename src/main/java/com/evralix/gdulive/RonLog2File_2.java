package com.evralix.gdulive;

import com.evralix.config.GduConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Frame logger for the test environment: appends one line per saved frame, "time,hex bytes", to
 * Log/frames_2_&lt;start time&gt;.txt under the app's base directory. stopSave closes the file; the
 * next save opens a new one.
 */
public class RonLog2File_2 {

    private static RonLog2File_2 single;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    private final File dir;
    private final String prefix;
    private Writer writer;

    private RonLog2File_2() {
        this(new File(GduConfig.BaseDirectory, "Log"), "frames_2_");
    }

    /** A logger writing its files, named prefix + start time, into dir. */
    protected RonLog2File_2(File dir, String prefix) {
        this.dir = dir;
        this.prefix = prefix;
    }

    public static synchronized RonLog2File_2 getSingle() {
        if (single == null) {
            single = new RonLog2File_2();
        }
        return single;
    }

    public synchronized void saveData2(byte[] data, int offset, int length) {
        try {
            if (writer == null) {
                dir.mkdirs();
                String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
                writer = new FileWriter(new File(dir, name), true);
            }
            StringBuilder line = new StringBuilder(timeFormat.format(new Date())).append(',');
            for (int i = offset; i < offset + length; i++) {
                line.append(String.format("%02X", data[i] & 0xFF));
                if (i < offset + length - 1) {
                    line.append(' ');
                }
            }
            writer.write(line.append('\n').toString());
            writer.flush();
        } catch (IOException e) {
            writer = null;
        }
    }

    public synchronized void stopSave() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
