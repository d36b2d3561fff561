package com.evralix.mvp_view.musicEdit;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;

/**
 * The filepicker library's preference, picking one or more folders of the phone's storage, with
 * what the music folder screen needs besides: being told when the picker list closes, and closing
 * it from code.
 */
public class FilePickerPreference extends com.github.angads25.filepicker.view.FilePickerPreference {

    public interface ListDismissListener {
        void listDismiss();
    }

    private FilePickerDialog mDialog;
    private ListDismissListener mListDismissListener;
    /** Set by a pick: the list then closes without the listener, as the picked folders are shown next. */
    private boolean mPicked;

    public FilePickerPreference(Context context) {
        super(context);
    }

    public FilePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListDismissListener(ListDismissListener listener) {
        mListDismissListener = listener;
    }

    /** Opens the folder list; the picked folders reach the change listener joined by ':'. */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.MULTI_MODE;
        properties.selection_type = DialogConfigs.DIR_SELECT;
        // The phone's storage under its "/sdcard" name: MusicListActivity takes the picked paths as
        // "/sdcard/" followed by a folder of external storage.
        properties.root = new File("/sdcard");
        properties.error_dir = properties.root;
        properties.offset = properties.root;
        mPicked = false;
        mDialog = new FilePickerDialog(getContext(), properties);
        mDialog.setDialogSelectionListener(this);
        if (getTitle() != null) {
            mDialog.setTitle(getTitle());
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mPicked) {
                    notifyDismiss();
                }
            }
        });
        mDialog.show();
        return false;
    }

    @Override
    public void onSelectedFilePaths(String[] files) {
        mPicked = true;
        super.onSelectedFilePaths(files);
    }

    /** Closes the list (if still open) and tells the ListDismissListener. */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mPicked = false;
            mDialog.dismiss();
        } else {
            notifyDismiss();
        }
    }

    private void notifyDismiss() {
        if (mListDismissListener != null) {
            mListDismissListener.listDismiss();
        }
    }
}
