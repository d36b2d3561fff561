/*
 * Downloads the drone's log archive end to end. A TemporaryFolder's root is handed to DroneHttp, a
 * Drone link and that HTTP server start next to the BackEnd, and the main screen is taken through
 * mainScreenLinked. The test writes one log file, walks from the My tab to settings to the log
 * screen by building each activity from the intent the previous one started, and starts the
 * download. It then unpacks the gzip archive and reads the tar entry's name and data; tearDown
 * ends the link before stopping the three servers.
 */
package com.evralix.mvp_view.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evralix.AppStart;
import com.evralix.config.GduConfig;
import com.evralix.mvp_view.AppSetActivity;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.standin.Drone;
import com.evralix.standin.DroneHttp;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

/** The drone's logs, downloaded from the screen that the My tab's settings open. */
@RunWith(RobolectricTestRunner.class)
public class DownGDULogsActivityTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    private BackEnd backEnd;
    private Drone link;
    private DroneHttp drone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        link = new Drone();
        link.pointAppAtThis();
        drone = new DroneHttp(card.getRoot());
        drone.pointAppAtThis();
        AppStart.newProcess();
        // Unlike the other screens' tests, the main screen is taken only after the link and HTTP
        // server are up.
        main = AppStart.mainScreenLinked().get();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(main);
        AppStart.endLink();
        link.stop();
        drone.stop();
        backEnd.stop();
    }

    @Test
    public void logArchiveDownloadsToThePhone() throws Exception {
        card.newFolder("logs");
        String log = "take-off 10:01\nlanded 10:09\n";
        Files.write(new File(card.getRoot(), "logs/flight.log").toPath(), log.getBytes(StandardCharsets.UTF_8));
        // The archive is written under a fixed name in BaseDirectory; deleting it first keeps an
        // old file from passing the checks.
        File archive = new File(GduConfig.BaseDirectory, "gdulog.tar.gz");
        archive.delete();

        main.findViewById(R.id.ll_mainBottom_My).performClick();
        AppStart.idle(300);
        main.findViewById(R.id.iv_my_head_set).performClick();
        // Robolectric records started activities without running them, so each screen is built
        // here from its predecessor's intent.
        Activity settings = Robolectric.buildActivity(AppSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.rl_gduLog_layout).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        DownGDULogsActivity logs = Robolectric.buildActivity(DownGDULogsActivity.class, opened).setup().get();
        logs.findViewById(R.id.btn_beginDown).performClick();
        // The send button turns visible when the download is done, so its visibility is the wait
        // condition.
        AppStart.waitFor(() -> logs.findViewById(R.id.btn_sendOut).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, logs.findViewById(R.id.btn_sendOut).getVisibility());
        byte[] tar = gunzip(archive);
        // A tar entry begins with a 512-byte header whose first field is the name, and the data
        // starts in the next block at offset 512; the first 10 bytes reading flight.log show the
        // entry is stored without the logs/ folder.
        assertEquals("flight.log", new String(tar, 0, 10, StandardCharsets.US_ASCII));
        assertEquals(log, new String(tar, 512, log.length(), StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole stream into memory in 4 KB pieces; read returns -1 at the end, which the > 0
     * test also stops on.
     */
    private static byte[] gunzip(File file) throws Exception {
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
