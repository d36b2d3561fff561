/*
 * Previews eleven looks on a bitmap taken from PictureProcessActivity.currentBmp and, on OK,
 * writes the previewed bitmap back to that shared field. onCreate takes the bitmap and clears the
 * stamp flag. It then builds the list and filters in initView and hands the bitmap to a GPUImage
 * instance. Each list click records the index in filterPosition and calls setImageFilter, which
 * shows either the plain bitmap or a render through the matching filter. OK reads the bitmap back
 * from the preview view, sets stamp and returns result code 3; cancel only finishes.
 */
package com.evralix.mvp_view.pictureprocess;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evralix.mvp_view.pictureprocess.filter.FilterBeautiful;
import com.evralix.mvp_view.pictureprocess.filter.FilterBright;
import com.evralix.mvp_view.pictureprocess.filter.FilterFade;
import com.evralix.mvp_view.pictureprocess.filter.FilterLomo;
import com.evralix.mvp_view.pictureprocess.filter.FilterNature;
import com.evralix.mvp_view.pictureprocess.filter.FilterOld;
import com.evralix.mvp_view.pictureprocess.filter.FilterSweet;
import com.evralix.mvp_view.pictureprocess.filter.FilterWhite;
import com.evralix.phonedrone.R;
import com.evralix.views.HorizontalListView.FilterHorizontalAdapter;
import com.evralix.views.HorizontalListView.HorizontalListView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;

public class PictureFilterActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so it outlives this activity; it is written on each list click and is not reset
     * anywhere here.
     */
    public static int filterPosition = 0;

    /**
     * srcBmp is the bitmap every filter renders from; dstBmp is filled only on OK.
     */
    Bitmap srcBmp;
    Bitmap dstBmp;
    GPUImage gpuImage;
    private ImageView myPictureIv;
    private HorizontalListView mFilterList;
    /**
     * Labels and thumbnails are parallel arrays, and their index is the one setImageFilter
     * switches on, so adding a filter means adding to both arrays and adding a case.
     */
    private int text[] = { 
            R.string.pp_original,              
            R.string.pp_image_edit_filter_white,
            R.string.pp_image_edit_filter_sweet,
            R.string.pp_image_edit_filter_beauty,
            R.string.pp_image_edit_filter_lomo,
            R.string.pp_image_edit_filter_nature, 
            R.string.pp_image_edit_filter_restory, 
            R.string.pp_image_edit_filter_light, 
            R.string.pp_image_edit_filter_fade, 
            R.string.pp_image_edit_filter_black_white, 
            R.string.pp_image_edit_filter_edge };
    private int img[] = { R.drawable.filter_img_none, R.drawable.filter_img_white,
                          R.drawable.filter_img_sweet, R.drawable.filter_img_beautiful, 
                          R.drawable.filter_img_lomo, R.drawable.filter_img_nature,                         
                          R.drawable.filter_img_old, R.drawable.filter_img_bright, 
                          R.drawable.filter_img_fade, R.drawable.filter_img_gray, R.drawable.filter_img_edge};
    FilterHorizontalAdapter adapter;
    private ImageView okIv, cancelIv;
    public FilterWhite whiteFilter;
    public FilterSweet sweetFilter;
    public FilterBeautiful beautifulFilter;
    public FilterLomo lomoFilter;
    public FilterNature natureFilter;
    public FilterOld oldFilter;
    public FilterBright brightFilter;
    public FilterFade fadeFilter;
    public GPUImageGrayscaleFilter grayFilter;
    public GPUImageSobelEdgeDetection edgeFilter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_filter);

        srcBmp = Bitmap.createBitmap(PictureProcessActivity.currentBmp);
        // Cleared so the caller sees false unless OK is pressed.
        PictureProcessActivity.stamp = false;
        initView();

        // The only place gpuImage gets its image; setImageFilter relies on this having run before
        // any list click.
        gpuImage = new GPUImage(this);
        gpuImage.setImage(srcBmp);
    }

    private void initView() {
        myPictureIv = (ImageView) findViewById(R.id.image_preview);
        myPictureIv.setImageBitmap(srcBmp);
        okIv = (ImageView) findViewById(R.id.iv_ok);
        cancelIv = (ImageView) findViewById(R.id.iv_cacel);
        okIv.setOnClickListener(this);
        cancelIv.setOnClickListener(this);
        context = this;

        mFilterList = (HorizontalListView) findViewById(R.id.hlst_my_picture_process_list);

        // These null checks matter only if initView runs again on the same instance; on a fresh
        // activity both branches run.
        if (adapter == null) {
            adapter = new FilterHorizontalAdapter(context, text, img);
        }
        
        // One check on whiteFilter guards all ten filters, since the block creates them together.
        if (whiteFilter == null) {
            whiteFilter = new FilterWhite(context);
            sweetFilter = new FilterSweet(context);
            beautifulFilter = new FilterBeautiful(context);
            lomoFilter = new FilterLomo(context);
            natureFilter = new FilterNature(context);
            oldFilter = new FilterOld(context);
            brightFilter = new FilterBright(context);
            fadeFilter = new FilterFade(context);
            grayFilter = new GPUImageGrayscaleFilter();
            edgeFilter = new GPUImageSobelEdgeDetection();
            // Edge lines are drawn with a line size of 1.
            edgeFilter.setLineSize(1);
        }
        mFilterList.setAdapter(adapter);
        adapter.setSelectIndex(0);

        mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The static index and the highlighted item are updated before the preview is
                // rendered and the list redrawn.
                filterPosition = position;
                adapter.setSelectIndex(position);
                setImageFilter(position);
                adapter.notifyDataSetChanged();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_ok:
            // Takes whatever the preview shows: srcBmp if nothing or Original was picked,
            // otherwise the last filtered render. The cast holds because setImageBitmap puts a
            // BitmapDrawable in the view.
            dstBmp = ((BitmapDrawable) myPictureIv.getDrawable()).getBitmap();
            PictureProcessActivity.currentBmp = Bitmap.createBitmap(dstBmp);
            PictureProcessActivity.stamp = true;
            // Result code 3 differs from the crop screen's 2, so the two returns can be told
            // apart.
            setResult(3);
            finish();
            break;
        case R.id.iv_cacel:
            // Cancel leaves currentBmp untouched and stamp false.
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Index 0 shows srcBmp directly, without the GPU; 1 to 10 set the matching filter and render
     * srcBmp through it. A render goes only to the preview and is never fed back into gpuImage, so
     * filters do not stack: picking Lomo after Sweet gives plain Lomo. Any index outside 0 to 10
     * leaves the preview unchanged.
     */
    private void setImageFilter(int i) {
        switch (i) {
        case 0:
            myPictureIv.setImageBitmap(srcBmp);
            break;
        case 1:
            gpuImage.setFilter(whiteFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        case 2:
            gpuImage.setFilter(sweetFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        case 3:
            gpuImage.setFilter(beautifulFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        case 4:
            gpuImage.setFilter(lomoFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        case 5:
            gpuImage.setFilter(natureFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        case 6:
            gpuImage.setFilter(oldFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        case 7:
            gpuImage.setFilter(brightFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        case 8:
            gpuImage.setFilter(fadeFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        case 9:
            gpuImage.setFilter(grayFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        case 10:
            gpuImage.setFilter(edgeFilter);
            myPictureIv.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
            break;
        default:
            break;
        }
    }

}
