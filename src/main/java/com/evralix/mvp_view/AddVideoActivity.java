/*
 * Hosts a PictrueFragment in which the user picks media items to add as videos, and returns the
 * picked file paths to the caller. The launching intent gives the number of items already chosen,
 * and this number is also passed to the fragment. One click listener serves both the fragment's
 * selection changes and the confirm button, and it keeps selectData and the button label up to
 * date. Confirming either shows a warning when the total would pass 5, or sets RESULT_OK with the
 * paths under "path" and closes.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.mainActivity.PictrueFragment;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class AddVideoActivity extends BaseFragActivity
{
    /**
     * The same key is used for the intent extra read in initViews and for the fragment argument.
     */
    public static final String HadSelectNum = "HadSelectNum";
    private PictrueFragment  pictrueFragment;
    private Button           okSelect;
    private List<MultiMediaItemBean> selectData;
    private int              hadSelectNum;

    @Override
    public void findViews()
    {
        okSelect = (Button) findViewById(R.id.btn_sureSelectNum);
    }

    private void updateOkBtn()
    {
        // The label shows how many items are currently selected and is refreshed after every
        // change.
        okSelect.setText(getString(R.string.Label_SureAddVideoNum, selectData.size()));
    }

    private DialogUtils dialogUtils;
    private void selectOk()
    {
        // For example, with 3 items already chosen and 3 selected now, 6 > 5, so the dialog
        // reports 5 - 3 = 2 slots left. With 2 selected, the total is 5 and the result is
        // returned.
        if ((hadSelectNum+selectData.size())>5)
        {
            // The dialog helper is created on first use and then reused.
            if (null==dialogUtils)
                dialogUtils = new DialogUtils(this);
            dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt),
                    getString(R.string.dialogContent_add,5-hadSelectNum),
                    getString(R.string.Label_Sure)
            );
        }else {
            Intent intent = new Intent();
            List<String> paths = new ArrayList<>();
            for (MultiMediaItemBean bean : selectData)
            {
                paths.add(bean.path);
            }
            // The cast holds because paths was created as an ArrayList just above.
            intent.putStringArrayListExtra("path", (ArrayList<String>) paths);
            setResult(RESULT_OK, intent);
            exit();
        }
    }

    @Override
    public void initViews()
    {
        // selectData must exist before updateOkBtn runs below and before the fragment can report
        // any selection.
        selectData = new ArrayList<>();
        setTitle(getString(R.string.Label_AddVideo));
        pictrueFragment = new PictrueFragment();
        // The fragment gets the same listener as the confirm button, and onClick tells the two
        // apart by view id.
        pictrueFragment.setOnSelelctChange(onClickListener);
        Bundle bundle = new Bundle();
        bundle.putInt("key", 2);
        bundle.putBoolean("addVideo", true);
        hadSelectNum = getIntent().getIntExtra(HadSelectNum, 0);
        bundle.putInt(HadSelectNum, hadSelectNum);
        pictrueFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.framelayout, pictrueFragment);
        ft.commit();
        updateOkBtn();
    }

    @Override
    public void initLisenter()
    {
        okSelect.setOnClickListener(onClickListener);

    }

    @Override
    public int getContentView()
    {
        return R.layout.activity_add_video;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.btn_sureSelectNum)
            {
                selectOk();
            } else
            {
                // Any view other than the confirm button is expected to carry a MultiMediaItemBean
                // tag whose isSelect already holds the new state.
                MultiMediaItemBean bean = (MultiMediaItemBean) v.getTag();
                if (bean.isSelect)
                {
                    // The contains check stops an item from being added twice if it is reported as
                    // selected again.
                    if (selectData.contains(bean))
                        return;
                    selectData.add(bean);
                } else
                {
                    selectData.remove(bean);
                }
                updateOkBtn();
            }
        }
    };
}
