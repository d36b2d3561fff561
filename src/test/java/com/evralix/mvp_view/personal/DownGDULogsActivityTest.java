package com.evralix.mvp_view.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evralix.AppStart;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.AppSetActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.SocketCallBack;
import com.evralix.standin.BackEnd;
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
    private DroneHttp drone;
    private MainActivity main;
    private GduCommunication link;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        drone = new DroneHttp(card.getRoot());
        drone.pointAppAtThis();
        AppStart.newProcess();
        main = AppStart.mainScreen().get();
        link = GduApplication.getSingleApp().gduCommunication;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(main);
        GduApplication.getSingleApp().gduCommunication = link;
        link.disconnSocket();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        drone.stop();
        backEnd.stop();
    }

    @Test
    public void logArchiveDownloadsToThePhone() throws Exception {
        card.newFolder("logs");
        String log = "take-off 10:01\nlanded 10:09\n";
        Files.write(new File(card.getRoot(), "logs/flight.log").toPath(), log.getBytes(StandardCharsets.UTF_8));
        File archive = new File(GduConfig.BaseDirectory, "gdulog.tar.gz");
        archive.delete();
        // The drone link stands for this: the drone answers the "pack the logs" command (0x15) with 0 = done.
        GduApplication.getSingleApp().gduCommunication = new GduCommunication() {
            @Override
            public void clearUpLogs(SocketCallBack cb) {
                cb.callBack((byte) 0, null);
            }
        };

        main.findViewById(R.id.ll_mainBottom_My).performClick();
        AppStart.idle(300);
        main.findViewById(R.id.iv_my_head_set).performClick();
        Activity settings = Robolectric.buildActivity(AppSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.rl_gduLog_layout).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        DownGDULogsActivity logs = Robolectric.buildActivity(DownGDULogsActivity.class, opened).setup().get();
        // The link stands for this too: it sets the state when the drone's reports arrive (GduUDPSocket). Held only for
        // the tap, as the Device tab's version polling would otherwise ask the closed link again and again.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;
        logs.findViewById(R.id.btn_beginDown).performClick();
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        AppStart.waitFor(() -> logs.findViewById(R.id.btn_sendOut).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, logs.findViewById(R.id.btn_sendOut).getVisibility());
        byte[] tar = gunzip(archive);
        assertEquals("flight.log", new String(tar, 0, 10, StandardCharsets.US_ASCII));
        assertEquals(log, new String(tar, 512, log.length(), StandardCharsets.UTF_8));
    }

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
