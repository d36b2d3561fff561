package com.evralix.mvp_view;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;

/**
 * Static about screen. Only the title is set here; the layout supplies everything else.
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

    }

    @Override
    public int getContentView()
    {
        return R.layout.activity_about_gdu;
    }
}
