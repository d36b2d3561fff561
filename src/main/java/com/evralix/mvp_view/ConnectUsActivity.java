/*
 * Shows three contact lines whose texts come from string resources. A tap on one becomes an
 * implicit intent: a mail draft, the dialer or a browser view. initLisenter routes all three views
 * to onClick, which builds each intent from the same resources the labels show.
 */
package com.evralix.mvp_view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;

/**
 * Contact details of the maker's support: mail, phone and web site. A tap writes the mail, dials
 * the number or opens the site.
 */
public class ConnectUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_email, tv_phone, tv_web;

    @Override
    public int getContentView() {
        return R.layout.activity_connect_us;
    }

    @Override
    public void findViews() {
        tv_email = (TextView) findViewById(R.id.tv_connectUs_email);
        tv_phone = (TextView) findViewById(R.id.tv_connectUs_phone);
        tv_web = (TextView) findViewById(R.id.tv_connectUs_web);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_ConnectUS));
        tv_email.setText(R.string.contact_email);
        tv_phone.setText(R.string.contact_phone);
        tv_web.setText(R.string.contact_website);
    }

    @Override
    public void initLisenter() {
        tv_email.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_web.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_connectUs_email:
                // ACTION_SENDTO with a mailto: URI lets only mail apps handle it, and the address
                // is the same resource shown in tv_email.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
                break;
            case R.id.tv_connectUs_phone:
                // ACTION_DIAL only fills in the dialer and does not place the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_phone)));
                break;
            // Any other id lands here, and tv_web is the only other view given this listener, so
            // its site resource is opened as a URI.
            default:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.contact_website)));
                break;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
