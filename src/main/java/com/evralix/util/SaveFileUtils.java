/*
 * Appends raw byte records to a dated file in a ChannelLog folder under the configured base
 * directory, reopening the file for each write.
 */
package com.evralix.util;

import com.evralix.config.GduConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends test records (Wi-Fi channel readings) to a text file, one file a day, under
 * BaseDirectory/ChannelLog.
 */
public class SaveFileUtils {

    private final File file;

    public SaveFileUtils() {
        File dir = new File(GduConfig.BaseDirectory, "ChannelLog");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The date is read once here, so an instance kept past midnight still appends to the
        // earlier day's file.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        file = new File(dir, "channel_" + day + ".txt");
    }

    /**
     * Synchronized, so calls on one instance never interleave their bytes; a failed write is only
     * printed, so callers learn nothing of it.
     */
    public synchronized void saveFile(byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
