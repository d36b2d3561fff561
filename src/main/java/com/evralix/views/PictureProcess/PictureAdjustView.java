/*
 * Lets the user tune brightness, contrast and saturation with three seek bars, and redraws the
 * picture through GPUImage on every bar move. The filters and their current values are static, so
 * they are shared by all instances and survive recreation of the view; only the first inflation
 * creates them. setImageView must supply the ImageView and GPUImage before any bar moves, because
 * each progress change calls drawBitmapGPU, which uses both. Each bar's progress is kept in an
 * instance field and mapped to a filter value at redraw time.
 */
package com.evralix.views.PictureProcess;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evralix.phonedrone.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class PictureAdjustView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBar brightnessSkb;
    private SeekBar contrastSkb;
    private SeekBar satuationSkb;
    private GPUImage gpuImage;
    private ImageView myPictureIv;
    /**
     * Created once, in onFinishInflate, while brightnessFilter is still null. Later instances
     * reuse these objects along with their last settings.
     */
    public static GPUImageBrightnessFilter brightnessFilter;
    public static GPUImageContrastFilter contrastFilter;
    public static GPUImageSaturationFilter saturationFilter;
    public static GPUImageFilterGroup filterGroup;
    /**
     * Default values and the progress mappings in drawBitmapGPU: brightness 0, contrast 1 and
     * saturation 1 match progress 50.
     */
    public static float brightValue =0;
    public static float contrastValue = 1;
    public static float saturationValue = 1;
    /**
     * These are per instance, so unlike the static values they start again at 50 in each new view.
     */
    public int brightProgress=50;
    public int saturationProgress=50;
    public int contrastProgress=50;
    public PictureAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        brightnessSkb = (SeekBar)findViewById(R.id.skb_adjust_brightness);
        contrastSkb = (SeekBar)findViewById(R.id.skb_adjust_contrast);
        satuationSkb = (SeekBar)findViewById(R.id.skb_adjust_saturation);
        
        brightnessSkb.setProgress(brightProgress);
        contrastSkb.setProgress(contrastProgress);
        satuationSkb.setProgress(saturationProgress);
        // The listeners come after the start positions, so nothing draws before setImageView.
        brightnessSkb.setOnSeekBarChangeListener(this);
        contrastSkb.setOnSeekBarChangeListener(this);
        satuationSkb.setOnSeekBarChangeListener(this);
        // This one null check guards all four objects because they are always created together
        // here.
        if(brightnessFilter==null){
	        brightnessFilter = new GPUImageBrightnessFilter(brightValue);
	        contrastFilter = new GPUImageContrastFilter(contrastValue);
	        saturationFilter = new GPUImageSaturationFilter(saturationValue);
	        filterGroup = new GPUImageFilterGroup();
        }
        super.onFinishInflate();
    }

    public void setImageView(ImageView myPictureIv,GPUImage gpuImage){
        this.myPictureIv = myPictureIv;
        this.gpuImage=gpuImage;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The changed bar is found by reference, and the other two progress fields keep their
        // values, so the redraw combines all three. fromUser is ignored, so programmatic
        // setProgress calls made after the listeners are set also redraw.
        if(seekBar==satuationSkb){
            saturationProgress = progress;
        }else if(seekBar==brightnessSkb){
            brightProgress = progress;
        }else if(seekBar==contrastSkb){
            contrastProgress = progress;
        }
        drawBitmapGPU();
    }

    /**
     * Nothing is needed on touch start or stop, because every change is handled in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    private void drawBitmapGPU() {
        // Worked values: brightness progress 75 gives 0.5 and 0 gives -1. Contrast progress 50
        // gives 1.0. Saturation progress 100 gives 2.0.
        brightValue =(float) (brightProgress - 50) / 50;
        contrastValue = (float) contrastProgress/50;
        saturationValue =(float)saturationProgress/50;
        brightnessFilter.setBrightness(brightValue);
        contrastFilter.setContrast(contrastValue);
        saturationFilter.setSaturation(saturationValue);
        // The group is emptied and refilled so the same three filters are not appended again on
        // each move. They are applied in the order brightness, contrast, saturation.
        filterGroup.getFilters().clear();
        filterGroup.addFilter(brightnessFilter);
        filterGroup.addFilter(contrastFilter);
        filterGroup.addFilter(saturationFilter);
        gpuImage.setFilter(filterGroup);
        // The filtered result goes to the ImageView while gpuImage keeps its own image. Each
        // redraw therefore filters the same source instead of stacking effects.
        myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }
}
