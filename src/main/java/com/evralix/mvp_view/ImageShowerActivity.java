/*
 * Displays the image at the "headurl" extra full screen through the shared ImageLoader. The
 * head-picture display options are used when the "ID" extra equals ID_HEAD, and the general image
 * options otherwise. A tap anywhere on the image calls exit.
 */
package com.evralix.mvp_view;

import android.view.View;
import android.widget.ImageView;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.phonedrone.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one picture full screen; a tap closes it. Extras: "headurl" the picture's full URL and
 * "ID" what it is (1 a user's head picture).
 */
public class ImageShowerActivity extends BaseActivity {

    public static final String ID = "ID";
    public static final String HEADURL = "headurl";
    public static final int ID_HEAD = 1;

    private ImageView imageView;

    @Override
    public int getContentView() {
        return R.layout.activity_image_shower;
    }

    @Override
    public void findViews() {
        imageView = (ImageView) findViewById(R.id.iv_image_shower);
    }

    @Override
    public void initViews() {
        String url = getIntent().getStringExtra(HEADURL);
        // A missing ID extra reads as 0, so the general image options apply unless the caller
        // passes ID_HEAD.
        boolean isHead = getIntent().getIntExtra(ID, 0) == ID_HEAD;
        ImageLoader.getInstance().displayImage(url, imageView, isHead
                ? GduApplication.getSingleApp().getOptionsHead()
                : GduApplication.getSingleApp().getImageOption());
    }

    @Override
    public void initLisenter() {
        // The image fills the screen, so this listener makes any tap on it close the viewer.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }
}
