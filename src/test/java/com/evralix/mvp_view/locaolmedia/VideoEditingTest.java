/*
 * Runs the full editing path from the main screen. Two clips are picked in the Media tab and
 * opened in VideoJoinActivity, the second is cut in VideoCutActivity, and a third is added through
 * AddVideoActivity. The joined file then goes through VideoFilterActivity, with music picked
 * through FloderListActivity and MusicListActivity, before it is saved. Each child screen is built
 * by hand from the Intent that next takes off the application's started-activity queue, and its
 * result is passed back with receiveResult, so next must be called once per start, in order. Every
 * file the app reads is first registered through host, and the file bytes are compared at the end;
 * clip, host and prepared are also used by VideoEditRulesTest.
 */
package com.evralix.mvp_view.locaolmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evralix.AppStart;
import com.evralix.config.GduConfig;
import com.evralix.mvp_view.AddVideoActivity;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.mvp_view.musicEdit.FilePickerPreference;
import com.evralix.mvp_view.musicEdit.FloderListActivity;
import com.evralix.mvp_view.musicEdit.MusicListActivity;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;
import com.evralix.util.StringUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEditingTest {
    private BackEnd backEnd;
    /**
     * The main screen is kept so tearDown can unregister it from EventBus.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        // a player used in the wrong state reports an error, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        AppStart.newProcess();
        main = AppStart.mainScreen().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(main);
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
    }

    @Test
    public void joinedCutAndSavedVideoShowsInTheMediaTab() throws Exception {
        // The seeds 1, 2 and 3 give each clip its own byte pattern, and the sizes 3000, 5000 and
        // 2000 differ, so the joined bytes show which clip lies where.
        byte[] first = bytes(3000, 1);
        byte[] second = bytes(5000, 2);
        File firstClip = clip("DCIM_0001.mp4", first, 4000);
        File secondClip = clip("DCIM_0002.mp4", second, 4000);
        byte[] third = bytes(2000, 3);
        File thirdClip = clip("DCIM_0003.mp4", third, 2000);
        // The clips get distinct modification times: the second is newest, the first a minute
        // older and the third two minutes older.
        firstClip.setLastModified(secondClip.lastModified() - 60000);
        thirdClip.setLastModified(secondClip.lastModified() - 120000);

        // Media tab, videos, select both, edit
        tap(R.id.ll_mainBottom_Media);
        tap(R.id.tv_media_video);
        AppStart.waitFor(() -> find(main.getWindow().getDecorView(), secondClip.getPath()) != null);
        AppStart.idle(500);
        tap(R.id.tv_media_select);
        tapItem(firstClip);
        tapItem(secondClip);
        tap(R.id.iv_mediaFragBottom_video);
        Intent joinIntent = next();
        // The paths the Media tab passed are read back, so the cut and the final checks use the
        // same files.
        List<String> clips = joinIntent.getStringArrayListExtra("SelectVideoPath");
        VideoJoinActivity join = Robolectric.buildActivity(VideoJoinActivity.class, joinIntent).setup().get();
        AppStart.idle(500);

        // cut the second clip
        join.findViewById(R.id.iv_video2).performClick();
        Intent cutIntent = next();
        VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class, cutIntent).setup().windowFocusChanged(true).get();
        prepared((VideoView) cut.findViewById(R.id.my_video_surface), new File(clips.get(1)));
        View left = cut.findViewById(R.id.iv_left_cutter);
        View right = cut.findViewById(R.id.iv_right_cutter);
        float from = left.getX();
        // The left cutter moves a quarter of the way to the right one; on the 4000 ms clip that
        // trims 1000 ms and keeps 3000 ms, the length host then registers for the cut file.
        VideoEditRulesTest.drag(left, from + (right.getX() - from) / 4);
        cut.findViewById(R.id.btn_vc_confirm).performClick();
        AppStart.waitFor(cut::isFinishing);
        File cutClip = new File(shadowOf(cut).getResultIntent().getStringExtra("path"));
        assertEquals(1, shadowOf(cut).getResultCode());
        // the host takes the cut file's samples as its track
        host(cutClip, Files.readAllBytes(cutClip.toPath()), 3000);
        // The cut's result code and Intent are delivered to the join screen as its returned
        // result, then the loop is idled so the join updates.
        shadowOf(join).receiveResult(cutIntent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        AppStart.idle(500);

        // add a third clip
        join.findViewById(R.id.iv_video_add).performClick();
        Intent addIntent = next();
        AddVideoActivity add = Robolectric.buildActivity(AddVideoActivity.class, addIntent).setup().get();
        // The add screen fills its list later, so the test waits until the third clip's item
        // appears before tapping it.
        AppStart.waitFor(() -> find(add.getWindow().getDecorView(), thirdClip.getPath()) != null);
        find(add.getWindow().getDecorView(), thirdClip.getPath()).performClick();
        add.findViewById(R.id.btn_sureSelectNum).performClick();
        shadowOf(join).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppStart.idle(500);

        // next: the clips are joined and the filter screen opens
        join.findViewById(R.id.tv_title_bar_right).performClick();
        AppStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent filterIntent = next();
        File joined = new File(filterIntent.getStringExtra(VideoFilterActivity.VIDEO_URL));
        // The joined file's bytes and its 9000 ms length are registered before the filter screen
        // opens, so the screen's player and extractor can read it.
        host(joined, Files.readAllBytes(joined.toPath()), 9000);

        // the filter screen previews the joined video, and saves it
        ActivityController<VideoFilterActivity> filterScreen = Robolectric.buildActivity(VideoFilterActivity.class, filterIntent).setup();
        VideoFilterActivity filter = filterScreen.get();
        AppStart.idle(1000);
        // the joined length: the first clip, the cut one (3 s of 4) and the added one
        assertEquals("/" + StringUtils.time2MS(9), ((TextView) filter.findViewById(R.id.tv_all_time)).getText().toString());
        // the Music tab: a music of the phone's Music folder, longer than the video, picked through the music picker,
        // opens on the trim panel with its name
        File song = new File(Environment.getExternalStorageDirectory(), "Music/walk.m4a");
        song.getParentFile().mkdirs();
        // 44100 × 4 bytes of AAC samples at 44100 Hz stereo, with the duration set as 20000000 µs
        // in the format and 20000 ms in the metadata: 20 s against the 9 s video.
        Files.write(song.toPath(), bytes(44100 * 4, 4));
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 20000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), audio, Files.readAllBytes(song.toPath()));
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        filter.findViewById(R.id.tv_LabelMusic).performClick();
        AdapterView<?> musicTypes = (AdapterView<?>) filter.findViewById(R.id.HlistView_MusicTypes);
        // The music type at position 5 is the one that starts the music picker whose Intent next
        // takes.
        musicTypes.performItemClick(musicTypes, 5, 5);
        Intent pick = next();
        ActivityController<FloderListActivity> folders = Robolectric.buildActivity(FloderListActivity.class, pick).setup();
        ((FilePickerPreference) folders.get().findPreference("directories")).onSelectedFilePaths(new String[] {"/sdcard/Music"});
        // Picking the Music folder starts MusicListActivity with this scan Intent.
        Intent scan = next();
        MusicListActivity musicList = Robolectric.buildActivity(MusicListActivity.class, scan).setup().get();
        ListView songs = (ListView) musicList.findViewById(R.id.lv_music_list);
        AppStart.waitFor(() -> songs.getCount() == 1);
        songs.performItemClick(null, 0, 0);
        // Results are passed back in reverse order: the song list's result to the folder list,
        // then the folder list's to the filter screen.
        shadowOf(folders.get()).receiveResult(scan, shadowOf(musicList).getResultCode(), shadowOf(musicList).getResultIntent());
        shadowOf(filter).receiveResult(pick, shadowOf(folders.get()).getResultCode(), shadowOf(folders.get()).getResultIntent());
        AppStart.waitFor(() -> filter.findViewById(R.id.ll_music_edit).isShown());
        assertTrue(filter.findViewById(R.id.ll_music_edit).isShown());
        assertEquals("walk.m4a", ((TextView) filter.findViewById(R.id.tv_currentPlayMusicName)).getText().toString());
        // a filter, the effects and the watermark: the engine's licence refuses filters and effects, and
        // the stand-in draws none of them
        AdapterView<?> filters = (AdapterView<?>) filter.findViewById(R.id.hlst_fiter_theme);
        // A filter at position 1, the effect page, the review tap and the filter page are all
        // exercised before the save, which must still produce the joined bytes unchanged.
        filters.performItemClick(filters, 1, 1);
        filter.findViewById(R.id.tv_LabelEffect).performClick();
        filter.findViewById(R.id.rl_review_filter).performClick();
        filter.findViewById(R.id.tv_LabelFiter).performClick();
        AppStart.idle(500);
        filter.findViewById(R.id.tv_title_bar_right).performClick();
        AppStart.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The saved file's path comes from the IMGPATH extra of the screen started after the save.
        File saved = new File(next().getStringExtra("IMGPATH"));
        filterScreen.pause().stop().destroy();

        // the host's sample times are all 0, so the cut kept every sample of the clip (see README);
        // the joined and the saved file hold the samples of the first clip, the cut one and the added one
        assertArrayEquals(Files.readAllBytes(new File(clips.get(1)).toPath()), Files.readAllBytes(cutClip.toPath()));
        byte[] expected = concat(concat(Files.readAllBytes(new File(clips.get(0)).toPath()), Files.readAllBytes(cutClip.toPath())), third);
        assertArrayEquals(expected, Files.readAllBytes(joined.toPath()));
        assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
        // The cut file equals the whole second clip, so the saved length is 3000 + 5000 + 2000 =
        // 10000 bytes.
        assertEquals(first.length + second.length + third.length, saved.length());

        // back in the Media tab, the saved video is listed
        tap(R.id.tv_media_photo);
        tap(R.id.tv_media_video);
        AppStart.waitFor(() -> find(main.getWindow().getDecorView(), saved.getPath()) != null);
        assertNotNull(find(main.getWindow().getDecorView(), saved.getPath()));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads a with zeros up to the full length, and arraycopy then fills that tail with
        // b.
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        AppStart.idle(300);
    }

    /**
     * Waits for the item to appear, fails with the clip's name if it never does, then taps it.
     */
    private void tapItem(File clip) {
        AppStart.waitFor(() -> find(main.getWindow().getDecorView(), clip.getPath()) != null);
        View item = find(main.getWindow().getDecorView(), clip.getPath());
        assertNotNull(clip.getName(), item);
        item.performClick();
        AppStart.idle(100);
    }

    /**
     * Depth-first search for the first view whose tag is a MultiMediaItemBean with this path;
     * returns null when none matches.
     */
    private static View find(View view, String path) {
        if (view.getTag() instanceof MultiMediaItemBean && path.equals(((MultiMediaItemBean) view.getTag()).path)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), path);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call takes the next start, and
     * null comes back when none is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Each byte is i*7 + seed cut to 8 bits; with seed 1, i = 37 gives 260, which is stored as 4.
     */
    private static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 7 + seed);
        return data;
    }

    /** A clip in the phone's video folder; the host is given its track, length and player, as Robolectric takes them. */
    static File clip(String name, byte[] samples, int durationMs) throws IOException {
        // Clips are written into the media folder under BaseDirectory, the folder the Media tab is
        // shown to list.
        File file = new File(GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), samples);
        host(file, samples, durationMs);
        return file;
    }

    static void host(File file, byte[] samples, int durationMs) {
        // The duration is converted from milliseconds into the microseconds of KEY_DURATION with a
        // long multiply, so 4000 ms becomes 4000000 µs and long clips cannot overflow an int.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // The player info gives the duration and a preparation delay of 0, so prepare on this path
        // completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** The video view's player has prepared the clip (the host's part). */
    static void prepared(VideoView view, File clip) throws IOException {
        // The clip must have been hosted first, or prepare finds no media info for it; the
        // prepared player is then handed to the listener the VideoView holds.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip.getPath());
        player.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }
}
