/*
 * Shows a directory picker as soon as the screen is created; a picked directory starts
 * MusicListActivity with that value as scanPath and the videoTime extra received here. The chosen
 * track comes back in onActivityResult, which copies filePath and isShort into this activity's own
 * result when the path is non-empty and then dismisses the picker. When the picker list is
 * dismissed, this activity finishes.
 */
package com.evralix.mvp_view.musicEdit;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evralix.phonedrone.R;
import com.evralix.util.SPUtils;

public class FloderListActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private  final String SCAN_PATH = "scanPath";
    private  final String VIDEOTIME = "videoTime";
    private  final String FILEPATH  = "filePath";
    private final String ISSHORT = "isShort";

    private FilePickerPreference fileDialog;

    private int videoTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.activity_floder_list);
        initView();
    }

    //初始化view
    private void initView() {
        fileDialog = (FilePickerPreference) findPreference("directories");
        fileDialog.setOnPreferenceChangeListener(this);
        // Invoked directly with a null argument during setup, rather than waiting for a tap on the
        // preference.
        fileDialog.onPreferenceClick(null);
        fileDialog.setListDismissListener(new FilePickerPreference.ListDismissListener() {
            @Override
            public void listDismiss() {
                FloderListActivity.this.finish();
            }
        });

        if(getIntent() != null){
            videoTime = getIntent().getIntExtra(VIDEOTIME,0);
        }

        // MusicListActivity sets this flag back to true once it accepts a track.
        SPUtils.put(this, "isSelect", false);     //重置音乐选中标识

    }




    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells the preference framework not to store newValue; the picked value
        // is only forwarded as scanPath.
        if (preference.getKey().equals("directories")) {
            String key = (String) newValue;
            Intent i = new Intent(this, MusicListActivity.class);
            i.putExtra(SCAN_PATH,key);
            i.putExtra(VIDEOTIME,videoTime);
            startActivityForResult(i,2);
        }

        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            // MusicListActivity sends an empty path on back press, so no result is set here in
            // that case, but the picker is still dismissed.
            if(!data.getStringExtra(FILEPATH).equals("")){
                Intent intent = new Intent();
                intent.putExtra(FILEPATH, data.getStringExtra(FILEPATH));
                intent.putExtra(ISSHORT,data.getBooleanExtra(ISSHORT,false));
                setResult(RESULT_OK,intent);
            }

            fileDialog.dismiss();

        }

    }


}
