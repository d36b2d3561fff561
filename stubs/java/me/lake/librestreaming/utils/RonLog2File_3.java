/* Stand-in for librestreaming's frame logger (not served by any registry): really writes each frame as a hex line to a file. */
package me.lake.librestreaming.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends one line per saved frame, "time,hex bytes", to RonLog/frames_3_&lt;start time&gt;.txt on
 * external storage. stopSave closes the file; the next save opens a new one.
 */
public class RonLog2File_3 {

    private static RonLog2File_3 single;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    private Writer writer;

    public static synchronized RonLog2File_3 getSingle() {
        if (single == null) {
            single = new RonLog2File_3();
        }
        return single;
    }

    public synchronized void saveData2(byte[] data, int offset, int length) {
        try {
            if (writer == null) {
                File dir = new File(Environment.getExternalStorageDirectory(), "RonLog");
                dir.mkdirs();
                String name = "frames_3_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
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
