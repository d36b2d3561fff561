/*
 * Runs a one-shot skin-smoothing GPU filter on the bitmap shared through
 * PictureProcessActivity.currentBmp, while an animation surface plays over it. onCreate sizes the
 * animation view to the screen width at the picture's aspect ratio, takes the source bitmap and
 * clears the stamp flag. initView posts BEAUTIFY_START a second later; its handler starts the
 * animation and filters the picture, and on success BEAUTIFY_FINISH shows the confirm bar after
 * one more second. Confirming writes a copy of the filtered bitmap back to currentBmp and sets
 * stamp, while cancelling only finishes.
 */
package com.evralix.mvp_view.pictureprocess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evralix.mvp_view.pictureprocess.StarAnimation.GalleryAnimationView;
import com.evralix.mvp_view.pictureprocess.filter.FilterSkinSmooth;
import com.evralix.phonedrone.R;
import com.evralix.util.ViewUtils;
import com.evralix.views.CropImage.CropImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class PicturesBeautifyActivity extends Activity implements View.OnClickListener {
    private CropImageView cropImageView;
    private ImageView myImage;
    private LinearLayout mll_ClickCacel;
    private LinearLayout mll_ClickOk;
    private LinearLayout mll_confirmBar;
    private ImageView okIv, cancelIv;
    private Bitmap srcBmp;
    private GPUImageFilterGroup filterGroup;
    private GalleryAnimationView mGalleryAnimationView;
    private GPUImage gpuImage;
    public static Bitmap bitmapWithFilterApplied;
    public static final int BEAUTIFY_START = 1;
    public static final int BEAUTIFY_FINISH = 2;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and both
     * messages, including the filtering itself, run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BEAUTIFY_START:
                    mGalleryAnimationView.start();
                    oneTouchBeauty();
                    break;
                case BEAUTIFY_FINISH:
                    mll_confirmBar.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.init(this);
        setContentView(R.layout.activity_picture_beautify);
        mGalleryAnimationView = (GalleryAnimationView) findViewById(R.id.photo_surface_view);
        mGalleryAnimationView.setZOrderOnTop(true);
        mGalleryAnimationView.getHolder().setFormat(PixelFormat.TRANSLUCENT);//设置画布背景透明
        // currentBmp must already be set by the launching screen. Example: a 1000x500 picture on a
        // 1080-pixel-wide window gives scale 1.08 and a 1080x540 view. The height is truncated by
        // the int cast.
        int w = PictureProcessActivity.currentBmp.getWidth();
        int h = PictureProcessActivity.currentBmp.getHeight();
        double scale = ViewUtils.getWindowWidth(this) * 1.0 / w;
        int newWidth = ViewUtils.getWindowWidth(this);
        int newHeight = (int) (h * scale);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mGalleryAnimationView.setLayoutParams(params);
        srcBmp = Bitmap.createBitmap(PictureProcessActivity.currentBmp);
        // Cleared up front so that leaving by cancel, back or a failed filter leaves it false.
        // Only the confirm click sets it to true.
        PictureProcessActivity.stamp=false;

        findView();
        initView();
    }

    public void findView() {
        cropImageView = (CropImageView) findViewById(R.id.clip_img);
        myImage = (ImageView) findViewById(R.id.image_preview);
        mll_ClickCacel = (LinearLayout) findViewById(R.id.ll_click_cacel);
        mll_ClickOk = (LinearLayout) findViewById(R.id.ll_click_ok);
        mll_confirmBar = (LinearLayout) findViewById(R.id.rl_confirm_bar);
        okIv = (ImageView) findViewById(R.id.iv_ok);
        cancelIv = (ImageView) findViewById(R.id.iv_cacel);
        // Kept hidden until BEAUTIFY_FINISH, which is sent only after bitmapWithFilterApplied has
        // been set. This keeps the confirm click from copying a missing result.
        mll_confirmBar.setVisibility(View.INVISIBLE);
        okIv.setOnClickListener(this);
        cancelIv.setOnClickListener(this);
        mll_ClickCacel.setOnClickListener(this);
        mll_ClickOk.setOnClickListener(this);

    }

    public void initView() {
        filterGroup = new GPUImageFilterGroup();
        gpuImage = new GPUImage(this);
        gpuImage.setImage(srcBmp);
        myImage.setImageBitmap(srcBmp);
        // The one-second delay lets the screen show the unfiltered preview before the animation
        // and filtering begin.
        handler.sendEmptyMessageDelayed(BEAUTIFY_START, 1000);
    }

    /**
     * @Description:  一键美颜
     */
    private void oneTouchBeauty() {
        GPUImageFilter filter1;
        filter1 = new FilterSkinSmooth(getApplicationContext());
        // Emptying the group first means each run applies exactly one smoothing filter rather than
        // stacking filters from earlier runs.
        filterGroup.getFilters().clear();
        filterGroup.addFilter(filter1);
        gpuImage.setFilter(filterGroup);
        // The image is set again after the filter so that getBitmapWithFilterApplied renders
        // srcBmp through the new group.
        gpuImage.setImage(srcBmp);
        try {
            // The field is static, so if this throws it is cleared and the confirm bar stays hidden.
            bitmapWithFilterApplied = gpuImage.getBitmapWithFilterApplied();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            bitmapWithFilterApplied = null;
            return;
        }
        // srcBmp now holds the smoothed picture, so any later run would smooth the
        // already-filtered result again.
        srcBmp = bitmapWithFilterApplied;
        handler.sendEmptyMessageDelayed(BEAUTIFY_FINISH, 1000);
        myImage.setImageBitmap(srcBmp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_click_cacel:
            case R.id.iv_cacel:
                mGalleryAnimationView.onDestroy();
                finish();
                break;
            case R.id.iv_ok:
            case R.id.ll_click_ok:
                PictureProcessActivity.stamp=true;
                // A copy of the filtered bitmap replaces the shared picture. This is reached only
                // once the confirm bar has appeared after a successful filter.
                PictureProcessActivity.currentBmp=Bitmap.createBitmap(bitmapWithFilterApplied);
                mGalleryAnimationView.onDestroy();
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops a still-pending BEAUTIFY_START or BEAUTIFY_FINISH so neither filtering nor view
        // updates run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        mGalleryAnimationView.onDestroy();
        super.onDestroy();
    }
}
