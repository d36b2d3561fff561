package com.evralix.util.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.evralix.phonedrone.R;
import com.evralix.util.dialog.GeneralDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app needs (storage and location). When all are granted
 * the callback's onSuccessful runs. When one is refused a dialog offers the app's system
 * settings, opened with request code REQUEST_SETTINGS so the activity can ask again on return;
 * cancelling it calls onFailure.
 */
public class PermissionHelp {

    public static final int REQUEST_SETTINGS = 300;
    private static final int REQUEST_PERMISSIONS = 301;
    private static final String FRAGMENT_TAG = "PermissionHelp";

    public interface PermissionCallback {
        void onSuccessful();

        void onFailure();
    }

    private final Context context;
    private PermissionCallback callback;
    private GeneralDialog settingsDialog;

    public PermissionHelp(Context context) {
        this.context = context;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    private static String[] neededPermissions() {
        List<String> list = new ArrayList<>();
        // Android 13 and later never grant the old storage permissions; apps use their own
        // folders and the media store there.
        if (Build.VERSION.SDK_INT < 33) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        return list.toArray(new String[0]);
    }

    private String[] missingPermissions() {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : neededPermissions()) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    /** Asks for the permissions not granted yet; the answer goes to the callback. */
    public void applyPermission() {
        String[] missing = missingPermissions();
        if (missing.length == 0) {
            if (callback != null) {
                callback.onSuccessful();
            }
            return;
        }
        FragmentManager fm = ((Activity) context).getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.help = this;
        fragment.requestPermissions(missing, REQUEST_PERMISSIONS);
    }

    private void onResult(int[] grantResults) {
        // No answer at all means the request was interrupted: treated as refused.
        if (grantResults.length == 0) {
            showSettingsDialog();
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showSettingsDialog();
                return;
            }
        }
        if (callback != null) {
            callback.onSuccessful();
        }
    }

    private void showSettingsDialog() {
        settingsDialog = new GeneralDialog(context, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                ((Activity) context).startActivityForResult(intent, REQUEST_SETTINGS);
            }

            @Override
            public void negativeOnClick() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
        settingsDialog.setCancelable(false);
        settingsDialog.setTitleText(R.string.Label_Permission_Title);
        settingsDialog.setContentText(R.string.Label_Permission_Content);
        settingsDialog.setPositiveButtonText(R.string.Label_Permission_Setting);
        settingsDialog.show();
    }

    public void onDestroy() {
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
        settingsDialog = null;
        callback = null;
    }

    /** Invisible fragment that receives the answer to the permission request. */
    public static class RequestFragment extends Fragment {
        PermissionHelp help;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_PERMISSIONS && help != null) {
                help.onResult(grantResults);
            }
        }
    }
}
