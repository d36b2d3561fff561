/*
 * Lets the user tune brightness, contrast and saturation of the bitmap held in
 * PictureProcessActivity.currentBmp, and on confirm writes the filtered copy back. onCreate copies
 * the shared bitmap and clears PictureProcessActivity.stamp, and initView binds the views and
 * seeds the bars. Every bar change then runs drawBitmapGPU, which pushes the three values into
 * static GPUImage filters. One filter group drives both the on-screen GPUImageView and an
 * off-screen GPUImage over the same source, so the confirmed bitmap is rendered with the settings
 * shown in the preview. Only the confirm path sets stamp back to true.
 */
package com.evralix.mvp_view.pictureprocess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evralix.phonedrone.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 图片调整
 */
public class PictureAdjustActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private GPUImageView pictureIv;
    private ImageView okIv, cancelIv;
    private SeekBar brightnessSkb, contrastSkb,satuationSkb;
    /**
     * Off-screen renderer over srcBmp; onClick reads the final bitmap from it, not from the
     * on-screen view.
     */
    private GPUImage gpuImage;
    private LinearLayout mll_ClickOk,mll_ClickCancel;

    private String path;
    Bitmap srcBmp;
    Bitmap dstBmp;
    /**
     * Per-instance bar positions; every opening starts all three at 50, the neutral point of the
     * mapping in drawBitmapGPU.
     */
    public int brightProgress=50;
    public int saturationProgress=50;
    public int contrastProgress=50;

    /**
     * Static, so these values and filter objects outlive the activity and are shared by every
     * instance; the filters keep the last drawn settings until drawBitmapGPU runs again.
     */
    public static float brightValue;
    public static float saturationValue=1.0f;
    public static float contrastValue=1.0f;
    public static GPUImageSaturationFilter saturationFilter;
    public static GPUImageContrastFilter contrastFilter;
    public static GPUImageBrightnessFilter brightnessFilter;
    public static GPUImageFilterGroup filterGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_adjust);
        // Works on a copy so that cancelling leaves the shared bitmap untouched; its width and
        // height also set the preview ratio below.
        srcBmp = Bitmap.createBitmap(PictureProcessActivity.currentBmp);
        PictureProcessActivity.stamp = false;
        initView();
        // Matching the view's ratio to the bitmap keeps the preview from being stretched.
        pictureIv.setRatio((float) srcBmp.getWidth() / srcBmp.getHeight());
        pictureIv.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        pictureIv.setImage(srcBmp);
    }

    private void initView() {
        pictureIv = (GPUImageView) findViewById(R.id.image_preview);
        mll_ClickOk=(LinearLayout)findViewById(R.id.ll_click_ok);
        mll_ClickCancel=(LinearLayout)findViewById(R.id.ll_click_cacel);
        okIv = (ImageView) findViewById(R.id.iv_ok);
        cancelIv = (ImageView) findViewById(R.id.iv_cacel);
        brightnessSkb = (SeekBar) findViewById(R.id.skb_adjust_brightness);
        contrastSkb = (SeekBar) findViewById(R.id.skb_adjust_contrast);
        satuationSkb = (SeekBar) findViewById(R.id.skb_adjust_saturation);
        // Listeners are attached before the progress is set below, so a value change there already
        // triggers drawBitmapGPU.
        initListener();
        gpuImage = new GPUImage(PictureAdjustActivity.this);
        //初始化原图
        gpuImage.setImage(srcBmp);

        // The filters are built only once per process; later openings reuse the static instances.
        // They must exist before the bars move, as each move draws through them.
        if (brightnessFilter == null) {
            brightnessFilter = new GPUImageBrightnessFilter(brightValue);
            contrastFilter = new GPUImageContrastFilter(contrastValue);
            saturationFilter = new GPUImageSaturationFilter(saturationValue);
            filterGroup = new GPUImageFilterGroup();
        }

        brightnessSkb.setProgress(brightProgress);
        contrastSkb.setProgress(contrastProgress);
        satuationSkb.setProgress(saturationProgress);

    }

    private void initListener() {
        brightnessSkb.setOnSeekBarChangeListener(this);
        contrastSkb.setOnSeekBarChangeListener(this);
        satuationSkb.setOnSeekBarChangeListener(this);

        okIv.setOnClickListener(this);
        cancelIv.setOnClickListener(this);
        mll_ClickOk.setOnClickListener(this);
        mll_ClickCancel.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ok:
            case R.id.ll_click_ok:
                // Renders srcBmp off-screen through whatever filter group drawBitmapGPU last gave
                // gpuImage.
                dstBmp = gpuImage.getBitmapWithFilterApplied();
                // The stored bitmap is a further copy, and stamp is raised only here, so the
                // cancel path keeps the false value set in onCreate.
                PictureProcessActivity.currentBmp = Bitmap.createBitmap(dstBmp);
                PictureProcessActivity.stamp = true;
                finish();
                break;
            case R.id.iv_cacel:
            case R.id.ll_click_cacel:
                finish();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the moved bar's field changes, and the other two keep their values; the redraw runs
        // for changes made in code as well as user drags.
        if (seekBar == satuationSkb) {
            saturationProgress = progress;
        }
        if (seekBar == brightnessSkb) {
            brightProgress = progress;
        }
        if (seekBar == contrastSkb) {
            contrastProgress = progress;
        }
        drawBitmapGPU();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void drawBitmapGPU(){
        // Brightness: 0 gives -0.5, 100 gives 0.5. Contrast and saturation: 0 gives 0.0, 50 gives
        // 1.0 (unchanged), 100 gives 2.0.
        brightValue=(brightProgress-50f)/100f;
        // Example: bars at 75 give contrast 1.5 and saturation 1.5, while brightness at 75 gives
        // 0.25.
        contrastValue=(float)contrastProgress/50f;
        saturationValue=(float)saturationProgress/50f;
        brightnessFilter.setBrightness(brightValue);
        contrastFilter.setContrast(contrastValue);
        saturationFilter.setSaturation(saturationValue);

        // A fresh group is built on each call around the same three filter instances, applied in
        // the order brightness, contrast, saturation.
        filterGroup = new GPUImageFilterGroup();

        filterGroup.addFilter(brightnessFilter);
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(saturationFilter);

        //生成filter作用的Bitmap
        pictureIv.setFilter(filterGroup);
        // The preview view above and this off-screen renderer receive the same group, so what
        // onClick saves matches what is shown.
        gpuImage.setFilter(filterGroup);
    }

}
