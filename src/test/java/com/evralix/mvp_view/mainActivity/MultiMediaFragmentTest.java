/*
 * setUp starts a BackEnd and a new process, writes two photo files of 1000 and 2000 bytes, closes
 * the video overlay, opens the Media tab and drains the activities the main screen started. Each
 * test gets its page's RecyclerView through grid, which waits for an expected item count, finds a
 * row by the file name in its tag, and clicks or long-clicks it. tearDown unregisters the
 * activity, drops the socket, stops the BackEnd and deletes both photos; a file a test adds itself
 * is deleted inside that test.
 */
package com.evralix.mvp_view.mainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.AppStart;
import com.evralix.config.GduConfig;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.ImageShowerActivity;
import com.evralix.mvp_view.PlayWebVideoActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.standin.BackEnd;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The Media tab: the phone's own photos and videos listed, opened, deleted and copied to the camera folder. */
@RunWith(RobolectricTestRunner.class)
public class MultiMediaFragmentTest {
    /**
     * Photo and video folders under GduConfig.BaseDirectory, where the tests put files for the tab
     * to list.
     */
    private final File photos = new File(GduConfig.BaseDirectory, GduConfig.ImageFileName);
    private final File videos = new File(GduConfig.BaseDirectory, GduConfig.MediaFileName);
    private BackEnd backEnd;
    private MainActivity main;
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        backEnd = new BackEnd();
        backEnd.pointAppAtThis();
        AppStart.newProcess();
        main = AppStart.mainScreen().get();
        photos.mkdirs();
        // Different sizes give the two photos different content, so the copy test's byte
        // comparison would notice a mix-up.
        first = file(photos, "IMG_20261201_100000000.jpg", 1000);
        second = file(photos, "IMG_20261202_100000000.jpg", 2000);
        main.findViewById(R.id.close_video_imageview).performClick();
        main.findViewById(R.id.ll_mainBottom_Media).performClick();
        // Empties Robolectric's queue of started activities, so getNextStartedActivity in a test
        // sees only what that test's click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened by itself
        }
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(main);
        GduApplication.getSingleApp().gduCommunication.disconnSocket();
        backEnd.stop();
        // File.delete returns false without throwing for a file already gone, as after the delete
        // test.
        first.delete();
        second.delete();
    }

    @Test
    public void phonePhotoDeletedIsGoneFromTheList() throws Exception {
        // The adapter counts one item more than the files (3 for two photos, 2 for one video), so
        // the counts used here include that extra item.
        RecyclerView grid = grid("photo", 3);
        // The long click selects the photo for the bottom bar's delete button, which opens a
        // dialog confirmed through dialog_btn_sure.
        cell(grid, first.getName()).performLongClick();
        main.findViewById(R.id.iv_mediaFragBottom_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        // Deletion completes asynchronously; the wait is for the count to drop from 3 to 2.
        AppStart.waitFor(() -> grid.getAdapter().getItemCount() == 2);

        // Only the long-clicked file leaves the disk.
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void tappedPhotoOpensAndTappedVideoPlays() throws Exception {
        cell(grid("photo", 3), second.getName()).performClick();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageShowerActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("file://" + second.getPath(), shown.getStringExtra(ImageShowerActivity.HEADURL));

        // Created after setUp, so this test deletes it itself in finally.
        File video = file(videos, "VID_20261203_100000000.mp4", 3000);
        try {
            // Switches the tab to its video page.
            main.findViewById(R.id.tv_media_video).performClick();
            cell(grid("video", 2), video.getName()).performClick();
            Intent played = shadowOf(main).getNextStartedActivity();
            assertEquals(PlayWebVideoActivity.class.getName(), played.getComponent().getClassName());
            assertEquals("file://" + video.getPath(), played.getStringExtra("IMGURL"));
        } finally {
            video.delete();
        }
    }

    @Test
    public void photoCopiedToTheCameraFolder() throws Exception {
        // Copy target is DCIM/Camera with the same name; deleting it first keeps a copy from an
        // earlier run from ending the wait.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + first.getName());
        copy.delete();
        cell(grid("photo", 3), first.getName()).performLongClick();
        main.findViewById(R.id.ibtn_copy2camera).performClick();
        // Waits for equal length, then compares every byte; the source must still exist
        // afterwards, so copying does not move it.
        AppStart.waitFor(() -> copy.length() == first.length());

        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(first.exists());
    }

    /**
     * Writes size zero bytes except the middle one, set to the low byte of size (1000 gives 0xE8),
     * and creates the folder first, since setUp does not create the video folder.
     */
    private static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] bytes = new byte[size];
        bytes[size / 2] = (byte) size;
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The grid of the tab's page ("photo" or "video"), once it shows the given number of rows. */
    private RecyclerView grid(String page, int rows) {
        AppStart.idle(200);
        // Finds the page fragment by tag in the Media fragment's child manager and takes its
        // root's first child as the grid, so the page layout must keep the RecyclerView at index
        // 0.
        View root = MultiMediaFragment.getInstance().getChildFragmentManager().findFragmentByTag(page).getView();
        RecyclerView grid = (RecyclerView) ((ViewGroup) root).getChildAt(0);
        // Waits for the count, then idles again so rows are laid out and have view holders for
        // cell to read.
        AppStart.waitFor(() -> grid.getAdapter().getItemCount() == rows);
        AppStart.idle(200);
        return grid;
    }

    /**
     * Walks adapter positions and matches the name in the row's MultiMediaItemBean tag; rows
     * tagged with anything else are skipped.
     */
    private static View cell(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View view = grid.findViewHolderForAdapterPosition(i).itemView;
            if (view.getTag() instanceof MultiMediaItemBean && name.equals(((MultiMediaItemBean) view.getTag()).name)) {
                return view;
            }
        }
        throw new AssertionError(name + " not shown");
    }
}
