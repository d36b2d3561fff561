package com.evralix.mvp_view;

import android.content.Intent;
import android.view.View;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;

/**
 * Static about screen. Only the title and the link to the user agreement are set here; the layout supplies
 * everything else.
 */
public class AboutGduActivtiy extends BaseActivity
{
    @Override
    public void findViews()
    {

    }

    @Override
    public void initViews()
    {
        setTitle(getString(R.string.Label_aboutGDU));
    }

    @Override
    public void initLisenter()
    {
        findViewById(R.id.tv_aboutGdu_agreement).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(AboutGduActivtiy.this, AreementActivity.class));
            }
        });
    }

    @Override
    public int getContentView()
    {
        return R.layout.activity_about_gdu;
    }
}
