/*
 * Shared base for the binding screens: it looks up the back button and the title bar text that
 * subclasses fill in, and sends a back click to exit(). Subclasses call super in findViews,
 * initLisenter and onClick so these fields are set and back keeps working.
 */
package com.evralix.mvp_view.personal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;

public abstract class AbBindActivity extends BaseActivity implements View.OnClickListener{

    protected ImageView mBackImageView;//返回 按钮
    protected TextView mTitleTextView;//绑定界面 的 标题栏
    @Override
    public void findViews() {
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mTitleTextView = (TextView) findViewById(R.id.tv_layout_head_title);
    }

    @Override
    public void initLisenter() {
        mBackImageView.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                exit();
                break;
        }
    }
}
