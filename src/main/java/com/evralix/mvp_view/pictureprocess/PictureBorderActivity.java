/*
 * Lets the user pick one of nine photo frames for the bitmap in PictureProcessActivity.currentBmp
 * and saves the framed result back. A horizontal RecyclerView lists the thumbnails in img. A tap
 * toggles the adapter's selection and swaps the frame drawable through setImageBorder, and a
 * one-shot global layout listener then moves and resizes the photo view into that frame's window.
 * Frames 1, 7 and 8 also load a mask bitmap and show a blurred copy of the photo behind the frame.
 * On confirm the whole frame layout is captured from its drawing cache into currentBmp, and stamp
 * is set to true.
 */
package com.evralix.mvp_view.pictureprocess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evralix.phonedrone.R;
import com.evralix.views.BorderGalleryAdapter;
import com.evralix.views.MatrixImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import net.qiujuer.genius.blur.StackBlur;

/**
 * 添加相框
 */
public class PictureBorderActivity extends Activity implements View.OnClickListener {
    /**
     * Container of the frame, photo, mask and background views; its drawing cache becomes the
     * saved result.
     */
    private RelativeLayout fl;
    private int mBorderIndex;
    private MatrixImageView pictureIv;
    private ImageView pictureBorder,maskIV,backgroundIV,okIv,cancelIv;
    private RecyclerView mRecyclerView;
    private BorderGalleryAdapter mAdapter;
    private GPUImage gpuImage;
    /**
     * Thumbnails for the gallery; a position in this array also selects the frame in
     * setImageBorder and the window size in the layout listener, which both handle positions 0 to
     * 8.
     */
    private int img[] = new int[]{R.drawable.border_1_pic, R.drawable.border_2_pic, R.drawable.border_3_pic,
            R.drawable.border_4_pic, R.drawable.border_5_pic, R.drawable.border_6_pic, R.drawable.border_7_pic,
            R.drawable.border_8_pic, R.drawable.border_9_pic};
    private static final int DRAG = 1;//拖拽
    private static final int ZOOM = 2;//放大
    private PointF startPoint = new PointF();
    private Matrix matrix = new Matrix();
    private Matrix currentMaritx = new Matrix();
    private int mode = 0;
    private float startDis = 0;
    private PointF midPoint;
    /**
     * srcBmp is a private copy of the shared bitmap; mask_bitmap is assigned only for frames 1, 7
     * and 8, and bg_bitmap is the blurred copy built once in initView.
     */
    private Bitmap srcBmp;
    private Bitmap mask_bitmap,bg_bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_border);
        // Copying first and clearing stamp means that closing without confirming leaves stamp
        // false and the shared bitmap unchanged.
        srcBmp = Bitmap.createBitmap(PictureProcessActivity.currentBmp);
        PictureProcessActivity.stamp = false;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        gpuImage = new GPUImage(PictureBorderActivity.this);
        gpuImage.setImage(srcBmp);
        initView();
    }

    private void initView() {
        fl=(RelativeLayout)findViewById(R.id.fl_border);
        okIv = (ImageView) findViewById(R.id.iv_ok);
        cancelIv = (ImageView) findViewById(R.id.iv_cacel);
        okIv.setOnClickListener(this);
        cancelIv.setOnClickListener(this);

        pictureIv = (MatrixImageView) findViewById(R.id.image_preview_borde);
        pictureBorder=(ImageView)findViewById(R.id.image_borde);
        mRecyclerView = (RecyclerView) findViewById(R.id.border_rec);
        maskIV=(ImageView)findViewById(R.id.image_mask);
        backgroundIV=(ImageView)findViewById(R.id.iv_background);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BorderGalleryAdapter(PictureBorderActivity.this, img);
        mRecyclerView.setAdapter(mAdapter);
        pictureIv.setImageBitmap(srcBmp);

        // Blurred once with radius 20 and reused on every frame change that calls setBlurBg.
        bg_bitmap= StackBlur.blurNativelyPixels(srcBmp, 20, false);

        mAdapter.setOnItemClickListener(new BorderGalleryAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, final int postion) {
                // Tapping a selected item again removes it from the adapter's selection, but the
                // frame below is still applied.
                if (mAdapter.selectLst.contains(postion)) {
                    mAdapter.removeSelect(postion);
                } else {
                    mAdapter.setSelectIndex(postion);
                }

                // The listener is added before the drawable changes, so it runs on the next layout
                // pass, when the frame view has been measured with the new image and its left,
                // top, width and height are current.
                ViewTreeObserver vto = pictureBorder.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Log.d("zhaijiang","--->ViewTreeObserver");
                        float density = getResources().getDisplayMetrics().density;
                        RelativeLayout.LayoutParams rparams = null;
                        // Each case sizes the photo view to the frame's window and offsets it from
                        // the frame view's top-left corner, less the top padding of fl. Example at
                        // density 2: frame 0 gives a 320 by 506 px view placed 162 px right of and
                        // 168 px below that corner.
                        switch(postion){
                            case 0:
                                rparams = new RelativeLayout.LayoutParams(dip2px(160), dip2px(253));
                                rparams.setMargins(pictureBorder.getLeft()+dip2px(81),pictureBorder.getTop()-fl.getPaddingTop()+dip2px(84),0,0);
                                break;

                            case 1:
                                rparams = new RelativeLayout.LayoutParams(dip2px(170), dip2px(209));
                                rparams.setMargins(pictureBorder.getLeft()+dip2px(95),pictureBorder.getTop()-fl.getPaddingTop()+dip2px(63),0,0);
                                break;

                            case 2:
                                rparams = new RelativeLayout.LayoutParams(dip2px(245), dip2px(173));
                                rparams.setMargins(pictureBorder.getLeft()+dip2px(58),pictureBorder.getTop()-fl.getPaddingTop()+dip2px(59),0,0);
                                break;

                            case 3:
                                // Frames 3 to 5 have no inset: the photo covers the whole frame
                                // view.
                                rparams = new RelativeLayout.LayoutParams(pictureBorder.getWidth(), pictureBorder.getHeight());
                                rparams.setMargins(pictureBorder.getLeft(),pictureBorder.getTop()-fl.getPaddingTop(),0,0);
                                break;

                            case 4:
                                rparams = new RelativeLayout.LayoutParams(pictureBorder.getWidth(), pictureBorder.getHeight());
                                rparams.setMargins(pictureBorder.getLeft(),pictureBorder.getTop()-fl.getPaddingTop(),0,0);
                                break;

                            case 5:
                                rparams = new RelativeLayout.LayoutParams(pictureBorder.getWidth(), pictureBorder.getHeight());
                                rparams.setMargins(pictureBorder.getLeft(),pictureBorder.getTop()-fl.getPaddingTop(),0,0);
                                break;

                            case 6:
                                rparams = new RelativeLayout.LayoutParams(dip2px(312), dip2px(256));
                                rparams.setMargins(pictureBorder.getLeft()+dip2px(12),pictureBorder.getTop()-fl.getPaddingTop()+dip2px(25),0,0);
                                break;

                            case 7:
                                rparams = new RelativeLayout.LayoutParams(dip2px(298), dip2px(224));
                                rparams.setMargins(pictureBorder.getLeft()+dip2px(32),pictureBorder.getTop()-fl.getPaddingTop()+dip2px(81),0,0);
                                break;

                            case 8:
                                rparams = new RelativeLayout.LayoutParams(dip2px(229), dip2px(258));
                                rparams.setMargins(pictureBorder.getLeft()+dip2px(69),pictureBorder.getTop()-fl.getPaddingTop()+dip2px(50),0,0);
                                break;
                        }

                        // CENTER_CROP fills the resized window without distortion and trims the
                        // photo's overflowing edges.
                        pictureIv.setLayoutParams(rparams);
                        pictureIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        pictureIv.requestLayout();
                        pictureIv.invalidate();

                        // The blurred background always covers the whole frame view, whichever
                        // frame is chosen.
                        rparams = new RelativeLayout.LayoutParams(pictureBorder.getWidth(), pictureBorder.getHeight());
                        rparams.setMargins(pictureBorder.getLeft(),pictureBorder.getTop()-fl.getPaddingTop(),0,0);
                        backgroundIV.setLayoutParams(rparams);

                        // Removing the listener makes it run once per tap; otherwise each tap
                        // would leave another listener that repositions the views on every later
                        // layout pass.
                        ViewTreeObserver vto = pictureBorder.getViewTreeObserver();
                        vto.removeOnGlobalLayoutListener(this);
                    }

                });
                // setImageBorder runs after the listener is registered, and the chosen index is
                // kept in mBorderIndex.
                setImageBorder(postion);
                mBorderIndex = postion;
                // Makes the adapter rebind every item after its selection changed.
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * 生成显示在外部的Bitmap
     */
    public void addMask() {
        // Needs mask_bitmap from frame 1, 7 or 8 and a laid-out frame view, since createBitmap
        // rejects a zero width or height.
        Bitmap mBmp = srcBmp;
        Bitmap maskBmp = mask_bitmap;
        //创建一个和相框一样大小的底板,用来显示生成后的图片
        Bitmap mainBmp = Bitmap.createBitmap(pictureBorder.getWidth(), pictureBorder.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mainBmp);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the photo only where the mask has alpha, scaling each photo pixel's alpha
        // by the mask's, so transparent mask areas become transparent in mainBmp.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        //先画外部图片
        mCanvas.drawBitmap(mBmp, pictureIv.getImageMatrix(), null);
        //再画遮罩
        mCanvas.drawBitmap(maskBmp, 0, 0, mPaint);
        mPaint.setXfermode(null);
        // The composited image replaces the live photo: the mask view shows it, and the photo view
        // is hidden but keeps its space in the layout.
        maskIV.setVisibility(View.VISIBLE);
        maskIV.setImageBitmap(mainBmp);
        pictureIv.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ok:
                // The capture holds everything drawn inside fl, so the frame, photo, mask and
                // background as currently visible all end up in the saved bitmap.
                fl.setDrawingCacheEnabled(true);
            	PictureProcessActivity.currentBmp = Bitmap.createBitmap(fl.getDrawingCache());
                PictureProcessActivity.stamp = true;
                // Result code 5 is returned only on confirm; cancel finishes with the default
                // canceled result.
                setResult(5);
                finish();
                break;
            case R.id.iv_cacel:
                finish();
                break;
        }
    }


    /**
     * 更换相框
     */
    private void setImageBorder(int index) {
        // Resets what a previous frame showed: background hidden, mask view hidden, live photo
        // shown. Only frames 1, 7 and 8 then bring the blurred background back, and the other
        // frames leave mask_bitmap as an earlier choice set it.
        backgroundIV.setVisibility(View.GONE);
        maskIV.setVisibility(View.INVISIBLE);
        pictureIv.setVisibility(View.VISIBLE);
        switch (index) {
            case 0:
            	pictureBorder.setImageResource(R.drawable.border_1);
                break;
            case 1:
            	pictureBorder.setImageResource(R.drawable.border_2);
              	// The mask is decoded into mask_bitmap for addMask and also set on maskIV, which
              	// stays invisible here.
              	mask_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.border_2_mask);
          		maskIV.setImageResource(R.drawable.border_2_mask);
          		setBlurBg();
                break;
            case 2:
            	pictureBorder.setImageResource(R.drawable.border_3);
                break;

            case 3:
            	pictureBorder.setImageResource(R.drawable.border_4);
                break;

            case 4:
            	pictureBorder.setImageResource(R.drawable.border_5);
                break;

            case 5:
            	pictureBorder.setImageResource(R.drawable.border_6);
                break;

            case 6:
            	pictureBorder.setImageResource(R.drawable.border_7);
                break;

            case 7:
            	pictureBorder.setImageResource(R.drawable.border_8);
             	mask_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.border_8_mask);
          		maskIV.setImageResource(R.drawable.border_8_mask);
          		setBlurBg();
                break;

            case 8:
            	pictureBorder.setImageResource(R.drawable.border_9);
            	mask_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.border_9_mask);
          		maskIV.setImageResource(R.drawable.border_9_mask);
          		setBlurBg();
                break;
        }
    }
    
    /**
     * Shows the blurred photo behind the frame, center-cropped to fill the background view that
     * the layout listener sized.
     */
    public void setBlurBg(){
		backgroundIV.setVisibility(View.VISIBLE);
		backgroundIV.setImageBitmap(bg_bitmap);
		backgroundIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
    
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 81 dp at
        // density 1.5 is 121.5 + 0.5 = 122.0, giving 122.
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * 两点的距离
     */
    private static float distance(MotionEvent event) {
        // Needs at least two pointers down, as index 1 is read; pointers at (0,0) and (30,40) give
        // 50.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点(正中心)
     */
    private static PointF mid(MotionEvent event) {
        // Averages the first two pointers; (0,0) and (30,40) give (15,20).
        float x = event.getX(1) + event.getX(0);
        float y = event.getY(1) + event.getY(0);
        return new PointF(x / 2, y / 2);
    }
}
