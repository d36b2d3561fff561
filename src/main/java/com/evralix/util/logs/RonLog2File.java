/*
 * A single shared instance from getSingle owns at most one open writer. saveData opens it on the
 * first line after creation or after stopSave, naming the file after that moment, so each run of
 * lines up to stopSave becomes one file. All three methods are synchronized, so lines from
 * different threads are written whole, one after another.
 */
package com.evralix.util.logs;

import com.evralix.config.GduConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines to a file under the app's folder (Log/RonLog_<start time>.txt), each line
 * with its time. stopSave closes the file; the next line starts a new one.
 */
public class RonLog2File {

    private static RonLog2File single;

    private Writer writer;
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized saveData.
     */
    private final SimpleDateFormat lineTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    private RonLog2File() {
    }

    public static synchronized RonLog2File getSingle() {
        if (single == null) {
            single = new RonLog2File();
        }
        return single;
    }

    public synchronized void saveData(String msg) {
        try {
            if (writer == null) {
                File dir = new File(GduConfig.BaseDirectory, "Log");
                dir.mkdirs();
                String name = "RonLog_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
                // Opened in append mode, so reopening within the same second, which gives the same
                // name, adds to that file instead of overwriting it.
                writer = new FileWriter(new File(dir, name), true);
            }
            writer.write(lineTime.format(new Date()) + " " + msg + "\n");
            // Flushed after each line so the lines are in the file even if stopSave is never
            // called.
            writer.flush();
        } catch (IOException e) {
            // If opening failed, writer stays null and the next call tries again; the lost line is
            // only reported to the log.
            RonLog.LogE("RonLog2File", e.toString());
        }
    }

    public synchronized void stopSave() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                RonLog.LogE("RonLog2File", e.toString());
            }
            // Cleared even when close failed, so the next saveData always starts a new file.
            writer = null;
        }
    }
}
