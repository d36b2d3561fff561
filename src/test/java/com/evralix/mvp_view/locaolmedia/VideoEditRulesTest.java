/*
 * Checks the limits of VideoCutActivity and VideoJoinActivity, each built directly from an Intent
 * after AppStart boots the splash screen. Clips come from VideoEditingTest.clip, which writes the
 * bytes and registers track, length and player with Robolectric's media shadows; a file written
 * without that registration is one the join code treats as not a video. Drags are three touch
 * events sent to a cutter view. Outcomes are read from toasts, the activity's result, the next
 * started Intent and the cut files in the video temp folder.
 */
package com.evralix.mvp_view.locaolmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.evralix.AppStart;
import com.evralix.config.GduConfig;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules video editing rests on: the cut range, files that are not videos, and a joined video's length. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditRulesTest {
    /**
     * The application is used to build the Intents, to read the started-activity queue and to look
     * up string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        AppStart.newProcess();
        AppStart.bootSplash();
    }

    @After
    public void tearDown() {
        // The communication socket is closed after each test.
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
    }

    @Test
    public void cuttersStayInTheClipAndTheCutMustTrimASecondAndKeepOne() throws Exception {
        File clip = VideoEditingTest.clip("DCIM_0003.mp4", new byte[4000], 4000);
        // as the join screen opens it for its second clip
        Intent intent = new Intent(app, VideoCutActivity.class);
        intent.putExtra("path", clip.getPath());
        intent.putExtra("video_id", 1);
        VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().windowFocusChanged(true).get();
        VideoEditingTest.prepared((VideoView) cut.findViewById(R.id.my_video_surface), clip);
        // The number of cut files before any confirm, so the end of the test can show that no new
        // one was made.
        int cutsBefore = cuts();
        View left = cut.findViewById(R.id.iv_left_cutter);
        View right = cut.findViewById(R.id.iv_right_cutter);
        float leftStart = left.getX();
        float rightStart = right.getX();
        // The clip is 4000 ms long, so a strip width divided by 8 stands for 500 ms and divided by
        // 10 for 400 ms, each under a second.
        float strip = cut.findViewById(R.id.iv_my_progress_img).getWidth();

        // neither cutter leaves the strip or passes the other
        drag(left, rightStart + 10);
        drag(right, rightStart + 10);
        drag(right, leftStart - 10);
        // Three drags past the limits leave both cutters at their starting x.
        assertEquals(leftStart, left.getX(), 0);
        assertEquals(rightStart, right.getX(), 0);

        // keeping less than a second is refused
        drag(left, rightStart - strip / 8);
        cut.findViewById(R.id.btn_vc_confirm).performClick();
        assertEquals(cut.getString(R.string.video_cut_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(cut.isFinishing());

        // trimming less than a second keeps the clip as it is
        drag(left, leftStart + strip / 10);
        cut.findViewById(R.id.btn_vc_confirm).performClick();
        assertTrue(cut.isFinishing());
        assertEquals(1, shadowOf(cut).getResultCode());
        assertEquals(clip.getPath(), shadowOf(cut).getResultIntent().getStringExtra("path"));
        assertEquals(cutsBefore, cuts());
    }

    @Test
    public void aFileThatIsNotAVideoIsLeftOutOfTheJoinAndAloneFailsIt() throws Exception {
        // Every sample is 7, so the file handed to the filter screen can be identified as this
        // clip's bytes.
        byte[] samples = new byte[2000];
        Arrays.fill(samples, (byte) 7);
        File video = VideoEditingTest.clip("DCIM_0004.mp4", samples, 2000);
        // notes.mp4 is written but never registered with the media shadows, so it has no track for
        // the join to read.
        File notes = new File(video.getParentFile(), "notes.mp4");
        Files.write(notes.toPath(), "not a video".getBytes());

        VideoJoinActivity join = join(notes, video);
        join.findViewById(R.id.tv_title_bar_right).performClick();
        AppStart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent filter = shadowOf(app).getNextStartedActivity();
        // The joined file holds exactly the one real clip's samples, so the non-video was left
        // out.
        assertArrayEquals(samples, Files.readAllBytes(new File(filter.getStringExtra(VideoFilterActivity.VIDEO_URL)).toPath()));

        File more = new File(video.getParentFile(), "notes2.mp4");
        Files.write(more.toPath(), "no video either".getBytes());
        // With no real video among the two files, the join fails with vj_append_fail and nothing
        // is started.
        join(notes, more).findViewById(R.id.tv_title_bar_right).performClick();
        String failed = app.getString(R.string.vj_append_fail);
        AppStart.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void joinedClipsOverAMinuteAreRefusedWithTheReason() throws Exception {
        // Two clips of 35000 ms each add up to 70000 ms, past the 60-second limit.
        File first = VideoEditingTest.clip("DCIM_0005.mp4", new byte[2000], 35000);
        File second = VideoEditingTest.clip("DCIM_0006.mp4", new byte[2000], 35000);
        join(first, second).findViewById(R.id.tv_title_bar_right).performClick();
        // the message gives the reason: the limit of a joined video's length
        assertEquals(app.getString(R.string.vj_next_tips_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("60 seconds"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The clips cut so far. */
    private static int cuts() {
        // File.list returns null when the temp folder does not exist, which counts as 0 cut files.
        String[] cuts = new File(GduConfig.BaseDirectory, GduConfig.VideoTempFileName).list((dir, name) -> name.startsWith("cut"));
        return cuts == null ? 0 : cuts.length;
    }

    private VideoJoinActivity join(File... files) {
        ArrayList<String> paths = new ArrayList<String>();
        for (File file : files) paths.add(file.getPath());
        // as the Media tab opens it
        Intent intent = new Intent(app, VideoJoinActivity.class);
        intent.putStringArrayListExtra("SelectVideoPath", paths);
        VideoJoinActivity join = Robolectric.buildActivity(VideoJoinActivity.class, intent).setup().get();
        AppStart.idle(500);
        return join;
    }

    /**
     * Sends a down at the cutter's current x, then a move and an up at x, all at y 10 with one
     * timestamp, so the cutter sees a complete drag to x.
     */
    static void drag(View cutter, float x) {
        long now = SystemClock.uptimeMillis();
        cutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cutter.getX(), 10, 0));
        cutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
        cutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
