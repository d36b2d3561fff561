/*
 * Lets the user crop the picture held in PictureProcessActivity.currentBmp, either freely or
 * locked to a preset aspect ratio, and writes the crop back to that shared field. onCreate clears
 * the shared stamp flag and prepares a working bitmap in initBitmap. initView then reshapes very
 * wide images, loads the crop view and wires the ratio list and the buttons. Confirming replaces
 * currentBmp, sets stamp and returns result code 2; cancelling only finishes, so stamp stays
 * false.
 */
package com.evralix.mvp_view.pictureprocess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evralix.phonedrone.R;
import com.evralix.util.ViewUtils;
import com.evralix.util.logs.YhLog;
import com.evralix.views.CropImage.CropImageView;
import com.evralix.views.HorizontalListView.HorizontalListView;
import com.evralix.views.HorizontalListView.HorizontalListViewAdapter;

public class PictureCropActivity extends Activity implements View.OnClickListener {

    /**
     * Working bitmap shown in the crop view; it may be the shared bitmap itself, an upscaled copy,
     * or the square rebuilt in initView.
     */
    Bitmap srcBmp;
    private LinearLayout mll_ClickCacel;
    private LinearLayout mll_ClickOk;
    /**
     * Labels, icons and ratios are parallel arrays indexed by list position; entry 0 is the
     * free-ratio option, and initView fills its label from resources.
     */
    private String text[] = {"","1:1","4:3","3:4","16:9", "9:16"};
    private int imgs[] = {R.drawable.play_back_image_edit_scale_original, R.drawable.play_back_image_edit_scale_1_1,
                          R.drawable.play_back_image_edit_scale_4_3,R.drawable.play_back_image_edit_scale_3_4,
                          R.drawable.play_back_image_edit_scale_16_9,R.drawable.play_back_image_edit_scale_9_16};
    /**
     * Width-to-height ratios, so 4f/3f is about 1.333; entry 0 never reaches the crop view because
     * position 0 turns the fixed ratio off.
     */
    private float imgscale[] = {0, 1, 4f/3f, 3f/4f, 16f/9f, 9f/16f};
    private HorizontalListView myClipList;
    private CropImageView cropImageView;
    private ImageView okTv, cancelTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_crop);

        // Cleared first so the caller sees false unless OK is pressed.
        PictureProcessActivity.stamp = false;
        initBitmap(PictureProcessActivity.currentBmp);

        initView();
    }
    
    private void initBitmap(Bitmap bmp) {
        Matrix matrix = new Matrix();
        // Example: window width 1080 and bitmap width 540 give 2.0, so the bitmap is scaled to
        // 1080 wide; bitmaps at least as wide as the window are kept as the same object, unscaled.
        float scaleFactor = (float)ViewUtils.getWindowWidth(PictureCropActivity.this) / (float)bmp.getWidth();
        // If the image is too small, changing the size of it.
        if (scaleFactor > 1) {
            matrix.postScale(scaleFactor, scaleFactor);
            srcBmp = Bitmap.createBitmap(bmp,
                    0,
                    0,
                    bmp.getWidth(),
                    bmp.getHeight(),
                    matrix,
                    true);
        } else {
            srcBmp = bmp;
        }
    }

    private void initView() {// 初始化
        mll_ClickCacel = (LinearLayout) findViewById(R.id.ll_click_cacel);
        mll_ClickOk = (LinearLayout) findViewById(R.id.ll_click_ok);

        okTv = (ImageView) findViewById(R.id.iv_ok);
        cancelTv = (ImageView) findViewById(R.id.iv_cacel);

        okTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        mll_ClickOk.setOnClickListener(this);
        mll_ClickCacel.setOnClickListener(this);

        myClipList = (HorizontalListView) findViewById(R.id.hlst_my_clip);

        cropImageView = (CropImageView) findViewById(R.id.clip_img);
        cropImageView.setGuidelines(2);
        // An image more than six times wider than tall, e.g. 7000x1000, is replaced by its
        // leftmost 1000x1000 square, which WithZoomPic then scales by 7000/1000 = 7 to 7000x7000.
        if (srcBmp.getWidth() > srcBmp.getHeight()*6) {
            int width = srcBmp.getWidth();
            int height = srcBmp.getHeight();
            srcBmp = Bitmap.createBitmap(srcBmp, 0, 0, height, height);
            srcBmp = WithZoomPic(srcBmp, width);
            YhLog.LogE("全景照片");
        }
        cropImageView.setImageBitmap(srcBmp);

        text[0] = getString(R.string.pp_original);
        HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(this, text, imgs);
        myClipList.setAdapter(adapter);
        adapter.setSelectIndex(0);

        myClipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                adapter.setSelectIndex(position);
                adapter.notifyDataSetChanged();

                if (position == 0) {
                    cropImageView.setFixedAspectRatio(false);// 原来的比例
                } else {
                    cropImageView.setFixedAspectRatio(true);
                    // The ratio goes in as x with 1 as y, so 16:9 becomes about 1.778 by 1.
                    cropImageView.setAspectRatio(imgscale[position], 1);
                }
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * initView passes the original image width as screenWidth, not a screen size.
     */
    public Bitmap WithZoomPic(Bitmap bm, int screenWidth) {

        // 获取这个图片的宽和高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Integer division truncates, so width 1000 and screenWidth 6500 give a factor of 6, not
        // 6.5.
        int times = screenWidth / width;
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(times, times);
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        return bitmap;
    }

    @Override
    public void onClick(View v) {// 确定与取消按钮的事件
        switch (v.getId()) {
        case R.id.iv_ok:
        case R.id.ll_click_ok:
            // Stores a bitmap built from the crop in the shared field, and the stamp flag set next
            // tells the caller the picture changed.
            PictureProcessActivity.currentBmp = Bitmap.createBitmap(cropImageView.getCroppedImage().getBitmap());
            PictureProcessActivity.stamp = true;
            setResult(2);
            finish();
            break;
        case R.id.iv_cacel:
        case R.id.ll_click_cacel:
            // Cancel leaves currentBmp untouched and stamp false.
            finish();
            break;
        default:
            break;
        }

    }
}
