/* Stand-in for librestreaming's frame logger (not served by any registry): really writes each frame as a hex line to a file. */
package me.lake.librestreaming.utils;

import android.os.Environment;

import com.evralix.gdulive.RonLog2File_2;

import java.io.File;

/**
 * Appends one line per saved frame, "time,hex bytes", to RonLog/frames_3_&lt;start time&gt;.txt on
 * external storage, the way the app's own RonLog2File_2 does. stopSave closes the file; the next
 * save opens a new one.
 */
public class RonLog2File_3 extends RonLog2File_2 {

    private static RonLog2File_3 single;

    private RonLog2File_3() {
        super(new File(Environment.getExternalStorageDirectory(), "RonLog"), "frames_3_");
    }

    public static synchronized RonLog2File_3 getSingle() {
        if (single == null) {
            single = new RonLog2File_3();
        }
        return single;
    }
}
