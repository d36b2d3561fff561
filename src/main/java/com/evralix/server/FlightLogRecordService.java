package com.evralix.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Started with action "record_log" when the motors unlock: writes the drone's position, height
 * and distance once a second to a text file in the drone log folder, until the drone has been
 * locked for LOCKED_SECONDS or the link is lost, then stops itself.
 */
public class FlightLogRecordService extends Service {
    public static final String ACTION_RECORD_LOG = "record_log";
    /**
     * Consecutive locked seconds needed to end a recording; a single unlocked sample resets the
     * count.
     */
    private static final int LOCKED_SECONDS = 10;

    /**
     * Alive only while a recording runs; onStartCommand checks it so repeated start requests
     * during a flight keep one file.
     */
    private Thread recordThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECORD_LOG.equals(intent.getAction())
                && (recordThread == null || !recordThread.isAlive())) {
            recordThread = new Thread(recordRun, "FlightLogRecord");
            recordThread.start();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it, so a
        // killed recording is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recordThread != null) {
            // The interrupt makes Thread.sleep throw, so the thread leaves its loop, closes the
            // file and stops the service.
            recordThread.interrupt();
        }
        super.onDestroy();
    }

    private final Runnable recordRun = new Runnable() {
        @Override
        public void run() {
            File dir = new File(GduConfig.BaseDirectory + File.separator + GduConfig.DroneFlogFile);
            dir.mkdirs();
            // The name takes the start time to the second, formatted in Locale.US, so each
            // recording gets its own file with ASCII digits.
            String name = "flight_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
            FileWriter writer = null;
            try {
                writer = new FileWriter(new File(dir, name));
                writer.write("time,latitude,longitude,height,distance\n");
                int lockedSeconds = 0;
                // Example: with the link up and planeHadLock true throughout, rows are written at
                // counts 0 to 9, and the loop ends after the tenth row, about ten seconds after
                // locking.
                while (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && lockedSeconds < LOCKED_SECONDS) {
                    writer.write(time.format(new Date()) + "," + GlobalVariable.GPS_Lat + "," + GlobalVariable.GPS_Lon
                            + "," + GlobalVariable.height_drone + "," + GlobalVariable.flyDistance + "\n");
                    // Each row is flushed, so the file holds every second written so far even if
                    // the process dies.
                    writer.flush();
                    lockedSeconds = GlobalVariable.planeHadLock ? lockedSeconds + 1 : 0;
                    Thread.sleep(1000);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                // stopped with the service
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached after any ending of the loop, including the interrupt from onDestroy.
            stopSelf();
        }
    };
}
