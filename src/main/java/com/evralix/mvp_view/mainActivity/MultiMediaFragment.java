/*
 * Hosts two PictrueFragment grids, photos and videos, in one container and keeps the shown one as
 * currentFragment. It mirrors that grid's select mode in its own selectMode flag. Tab clicks go
 * through switchPage, while the select button and grid selection changes go through setSelectMode
 * and updateEditButton, which drive the main activity's bottom bar. The main activity calls
 * delete, moveMedia2Camera and editPicture; each reads the current grid's selection at call time
 * and then leaves select mode.
 */
package com.evralix.mvp_view.mainActivity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.locaolmedia.VideoJoinActivity;
import com.evralix.mvp_view.pictureprocess.PictureProcessActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.ToastFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Media tab of the main screen: the phone's album of the app's own photos and videos, one
 * tab each. In select mode (a long press, or the select button) the main screen's bottom bar
 * offers delete, copy to the phone's camera album and edit (one photo in the picture editor, up
 * to five videos in the video editor).
 */
public class MultiMediaFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Largest number of videos handed to the video editor at once; selecting more shows a toast
     * instead.
     */
    private static final int MAX_EDIT_VIDEOS = 5;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static MultiMediaFragment multiMediaFragment;

    private TextView photoTab;
    private TextView videoTab;
    private TextView selectTv;
    private PictrueFragment photoFragment;
    private PictrueFragment videoFragment;
    private PictrueFragment currentFragment;
    /**
     * Copy of the current grid's select mode, kept so that setSelectMode can detect a real change
     * and toggle the bottom bar once per change.
     */
    private boolean selectMode;

    public static MultiMediaFragment getInstance() {
        if (multiMediaFragment == null) {
            multiMediaFragment = new MultiMediaFragment();
        }
        return multiMediaFragment;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_multi_media;
    }

    @Override
    public void findViews(View view) {
        photoTab = (TextView) view.findViewById(R.id.tv_media_photo);
        videoTab = (TextView) view.findViewById(R.id.tv_media_video);
        selectTv = (TextView) view.findViewById(R.id.tv_media_select);
    }

    @Override
    public void initViews() {
        // Child fragments are looked up by tag first, so grids already in the child fragment
        // manager are reused rather than added again. New grids are created and added, with the
        // video grid hidden, only when the photo grid is not found.
        photoFragment = (PictrueFragment) getChildFragmentManager().findFragmentByTag("photo");
        videoFragment = (PictrueFragment) getChildFragmentManager().findFragmentByTag("video");
        if (photoFragment == null) {
            photoFragment = newPage(PictrueFragment.TYPE_PICTURE);
            videoFragment = newPage(PictrueFragment.TYPE_VIDEO);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_media_content, photoFragment, "photo")
                    .add(R.id.fl_media_content, videoFragment, "video")
                    .hide(videoFragment)
                    .commit();
        }
        // Every initViews starts on the photo tab with the select label shown.
        currentFragment = photoFragment;
        photoTab.setSelected(true);
        videoTab.setSelected(false);
        selectTv.setText(R.string.media_select);
    }

    private PictrueFragment newPage(int type) {
        PictrueFragment page = new PictrueFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key", type);
        page.setArguments(bundle);
        return page;
    }

    @Override
    public void initLisenter() {
        photoTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        selectTv.setOnClickListener(this);
        photoFragment.setOnSelelctChange(selectChange);
        videoFragment.setOnSelelctChange(selectChange);
    }

    /** Every selection change in a grid; a long press there may have started select mode. */
    private final View.OnClickListener selectChange = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A long press turns on the grid's own select mode without going through this class,
            // so the first change seen after it brings this class and the bar into select mode
            // too.
            if (currentFragment.isSelectMode() && !selectMode) {
                setSelectMode(true);
            }
            updateEditButton();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_media_photo:
                switchPage(photoFragment);
                break;
            case R.id.tv_media_video:
                switchPage(videoFragment);
                break;
            case R.id.tv_media_select:
                setSelectMode(!selectMode);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Leaving the Media tab ends select mode; coming back reloads the shown grid so that files
        // added or removed meanwhile appear.
        if (hidden) {
            setSelectMode(false);
        } else if (currentFragment != null) {
            currentFragment.reload();
        }
    }

    private void switchPage(PictrueFragment page) {
        // Clicking the tab already shown does nothing and keeps the selection.
        if (page == currentFragment) {
            return;
        }
        // Must run before currentFragment is replaced, since setSelectMode acts on
        // currentFragment: this clears the selection of the grid being hidden.
        setSelectMode(false);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.hide(currentFragment).show(page).commit();
        currentFragment = page;
        photoTab.setSelected(page == photoFragment);
        videoTab.setSelected(page == videoFragment);
        page.reload();
    }

    private void setSelectMode(boolean on) {
        if (currentFragment == null) {
            return;
        }
        // Only a real change covers or uncovers the bottom bar. Repeated calls, such as
        // onHiddenChanged(true) outside select mode, just refresh the label and the grid.
        boolean changed = selectMode != on;
        selectMode = on;
        currentFragment.setSelectMode(on);
        int selectText = on ? R.string.Label_cancel : R.string.media_select;
        selectTv.setText(selectText);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (changed && mainActivity != null) {
            mainActivity.coverBottom(on);
            // The second argument tells the bar whether the shown grid holds photos.
            mainActivity.showMediaFragBottom(on, currentFragment.getType() == PictrueFragment.TYPE_PICTURE);
        }
        updateEditButton();
    }

    /** Edit is offered for exactly one photo, or for one or more videos. */
    private void updateEditButton() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null || !selectMode) {
            return;
        }
        // Counts selected media only, not month headers. The flag is true for photos unless
        // exactly one is selected, and true for videos only when none is; e.g. two photos give
        // true, two videos give false.
        int count = currentFragment.getSelectedItems().size();
        if (currentFragment.getType() == PictrueFragment.TYPE_PICTURE) {
            mainActivity.isShowBottomState(count != 1);
        } else {
            mainActivity.isShowBottomState(count == 0);
        }
    }

    /** Asks, then deletes the selected files. */
    public void delete() {
        // The selection is taken when delete is called. The dialog's listener deletes exactly
        // these files when the sure button is pressed; any other button only closes the dialog.
        final List<MultiMediaItemBean> selected = currentFragment.getSelectedItems();
        if (selected.isEmpty()) {
            return;
        }
        final DialogUtils dialog = new DialogUtils(getActivity());
        dialog.createDialogWith2Btn(getString(R.string.WarmPrompt), getString(R.string.media_delete_confirm),
                getString(R.string.Label_cancel), getString(R.string.Label_Sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancelDailog();
                        if (v.getId() == R.id.dialog_btn_sure) {
                            for (MultiMediaItemBean bean : selected) {
                                // The reload after the loop redraws the grid from what is left on
                                // disk.
                                new File(bean.path).delete();
                            }
                            setSelectMode(false);
                            currentFragment.reload();
                        }
                    }
                });
    }

    /** Copies the selected files into the phone's camera album (DCIM/Camera). */
    public void moveMedia2Camera() {
        // The returned list is new and holds the beans themselves, so it keeps them after
        // setSelectMode(false) below clears their isSelect flags.
        final List<MultiMediaItemBean> selected = currentFragment.getSelectedItems();
        if (selected.isEmpty()) {
            return;
        }
        setSelectMode(false);
        final File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        new Thread() {
            @Override
            public void run() {
                cameraDir.mkdirs();
                List<String> copied = new ArrayList<String>();
                for (MultiMediaItemBean bean : selected) {
                    // The copy keeps the source file's name, so a file of that name already in the
                    // Camera folder is overwritten by FileOutputStream.
                    File target = new File(cameraDir, new File(bean.path).getName());
                    if (copyFile(new File(bean.path), target)) {
                        copied.add(target.getPath());
                    }
                }
                // The fragment may have been detached while copying, leaving getActivity null;
                // then neither the scan nor the toast happens.
                if (getActivity() == null) {
                    return;
                }
                // Lets the gallery apps see the new files.
                MediaScannerConnection.scanFile(getActivity(), copied.toArray(new String[0]), null, null);
                // Success means every file was copied; e.g. three selected and two copied shows
                // the failure toast.
                final boolean allCopied = copied.size() == selected.size();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity may be gone by the time the posted
                        // runnable runs.
                        if (getActivity() != null) {
                            int message = allCopied ? R.string.media_copied_to_camera : R.string.media_copy_failed;
                            ToastFactory.toastShort(getActivity(), message);
                        }
                    }
                });
            }
        }.start();
    }

    /** Opens the selected photo in the picture editor, or the selected videos in the video editor. */
    public void editPicture() {
        List<MultiMediaItemBean> selected = currentFragment.getSelectedItems();
        if (selected.isEmpty()) {
            return;
        }
        if (currentFragment.getType() == PictrueFragment.TYPE_PICTURE) {
            // The picture editor takes a single path, so any other photo count returns without
            // leaving select mode.
            if (selected.size() != 1) {
                return;
            }
            Intent intent = new Intent(getActivity(), PictureProcessActivity.class);
            intent.putExtra(PictureProcessActivity.IMAGE_URL, selected.get(0).path);
            startActivity(intent);
        } else {
            if (selected.size() > MAX_EDIT_VIDEOS) {
                ToastFactory.toastShort(getActivity(), R.string.MaxEditVideoNum);
                return;
            }
            ArrayList<String> paths = new ArrayList<String>();
            for (MultiMediaItemBean bean : selected) {
                paths.add(bean.path);
            }
            // The video editor receives the selected paths, in grid order, under the
            // "SelectVideoPath" extra.
            Intent intent = new Intent(getActivity(), VideoJoinActivity.class);
            intent.putStringArrayListExtra("SelectVideoPath", paths);
            startActivity(intent);
        }
        // Reached only after an editor was started; the early returns keep select mode on.
        setSelectMode(false);
    }

    private static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            // Copies in 64 KiB chunks. read returns -1 at end of file, which ends the loop, and
            // only a copy that finishes without an IOException returns true.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing runs after success or failure alike; an IOException while closing is
            // swallowed and does not change the value already being returned.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
