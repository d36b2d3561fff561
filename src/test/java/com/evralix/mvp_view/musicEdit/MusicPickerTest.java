/*
 * Walks the music-picking path with an empty Music folder. The folder picker is started with a
 * video length, its FilePickerPreference is told the folder was picked, and the intent it then
 * starts for a result builds MusicListActivity. The test checks that the loading dialog closes on
 * an empty list, and that going back yields an empty path which the folder picker turns into a
 * cancelled result without data.
 */
package com.evralix.mvp_view.musicEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.evralix.AppStart;
import com.evralix.phonedrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {
    @Test
    public void anEmptyMusicFolderListsNothingAndBackPicksNothing() throws Exception {
        // Permissions are granted before the folder is made and the screens start.
        AppStart.grantPermissions();
        new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
        // the video editor opens the folder picker, where the phone's Music folder is picked
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FloderListActivity.class);
        open.putExtra("videoTime", 7000);
        ActivityController<FloderListActivity> folders = Robolectric.buildActivity(FloderListActivity.class, open).setup();
        FilePickerPreference picker = (FilePickerPreference) folders.get().findPreference("directories");
        // Calls the preference's callback directly, as if /sdcard/Music had been picked in its
        // dialog.
        picker.onSelectedFilePaths(new String[] {"/sdcard/Music"});
        Intent scan = shadowOf(folders.get()).getNextStartedActivityForResult().intent;

        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class, scan).setup().get();
        // The scan runs behind a dialog; the wait ends once the latest dialog is no longer
        // showing.
        AppStart.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) music.findViewById(R.id.lv_music_list)).getCount());

        // back: nothing was picked, and the folder picker hands nothing to the editor
        music.onBackPressed();
        assertEquals("", shadowOf(music).getResultIntent().getStringExtra("filePath"));
        // Feeds the music screen's code and intent back to the folder picker as the result for the
        // scan intent.
        shadowOf(folders.get()).receiveResult(scan, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        AppStart.idle(300);
        // On an empty path the folder picker ends with RESULT_CANCELED and no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(folders.get()).getResultCode());
        assertNull(shadowOf(folders.get()).getResultIntent());
    }
}
