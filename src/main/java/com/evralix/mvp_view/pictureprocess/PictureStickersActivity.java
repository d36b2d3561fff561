/*
 * Lets the user place up to ten stickers on a copy of the shared PictureProcessActivity.currentBmp
 * and, on OK, writes the composed picture back with result code 6. The editing surface cannot be
 * sized until the layout has been measured, so a Timer ticks every second and posts to a
 * main-thread Handler until the sticker container reports a non-zero width; only then does
 * fillContent build the OperateView. Every click path checks operateView for null, because clicks
 * can arrive before that polling finishes.
 */
package com.evralix.mvp_view.pictureprocess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evralix.phonedrone.R;
import com.evralix.util.BitmapUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.ViewUtils;
import com.evralix.views.HorizontalListView.HorizontalListView;
import com.evralix.views.HorizontalListView.StaickerAdapter;
import com.js.photosdk.operate.ImageObject;
import com.js.photosdk.operate.OperateUtils;
import com.js.photosdk.operate.OperateView;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 *
 * @ClassName: PictureStickersActivity
 * @Description: 贴纸页面
 *
 */

public class PictureStickersActivity extends Activity implements View.OnClickListener{
    private HorizontalListView stickersLv;
    private ImageView pictureIv;//图片预览
    private StaickerAdapter stickersAdapter;
    private ImageView okIv;
    private ImageView cancelIv;
    private GPUImage gpuImage;
    /**
     * Private copy of the incoming picture; fillContent may replace it with a cropped square.
     */
    private Bitmap srcBmp;
    private LinearLayout stickerContainer;
    /**
     * Count of stickers currently placed, kept between 0 and 10 by the item-click and delete
     * listeners.
     */
    private int addNum;
    private OperateUtils operateUtils;
    private DialogUtils dialogUtils;
    private Bitmap bitmap;
    private OperateView operateView;



    /**
     * Thumbnails shown in the horizontal list; entry i of imgs pairs with the full sticker at
     * entry i of imgStickers.
     */
    private int[] imgs = {
            R.drawable.stickers_1_pic, R.drawable.stickers_2_pic, R.drawable.stickers_3_pic,
            R.drawable.stickers_4_pic, R.drawable.stickers_5_pic, R.drawable.stickers_6_pic,
            R.drawable.stickers_7_pic, R.drawable.stickers_8_pic, R.drawable.stickers_9_pic,
            };
    private int[] imgStickers = {
            R.drawable.stickers_1, R.drawable.stickers_2, R.drawable.stickers_3,
            R.drawable.stickers_4, R.drawable.stickers_5, R.drawable.stickers_6,
            R.drawable.stickers_7, R.drawable.stickers_8, R.drawable.stickers_9,
    };

    /**
     * Created while the Activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views.
     */
    final Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Width stays 0 until layout has run; the poll keeps waiting until then, then
                    // stops the timer so the surface is built once.
                    if (stickerContainer.getWidth() != 0) {
                        Log.i("LinearLayoutW", stickerContainer.getWidth()+"");
                        Log.i("LinearLayoutH", stickerContainer.getHeight()+"");
                        timer.cancel();
                        fillContent();
                    }
                    break;
            }
        }
    };
    Timer timer = new Timer();
    /**
     * Runs on the Timer's background thread, so it only posts message 1 and leaves the view work
     * to myHandler.
     */
    TimerTask task = new TimerTask() {

        public void run() {
            Message message = new Message();
            message.what = 1;
            myHandler.sendMessage(message);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_stickers);

        // The copy is taken so that edits here do not change the shared bitmap before OK is
        // pressed.
        srcBmp = Bitmap.createBitmap(PictureProcessActivity.currentBmp);
        // The flag is cleared on entry and set again only in btnSave, so leaving by cancel or back
        // reports no change.
        PictureProcessActivity.stamp = false;
        operateUtils = new OperateUtils(this);
        initView();
        gpuImage = new GPUImage(this);
        gpuImage.setImage(srcBmp);
        // First poll after 10 ms, then once every 1000 ms until the container has a width.
        timer.schedule(task,10, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops polling and drops any queued tick so fillContent cannot run after the Activity is
        // gone.
        timer.cancel();
        myHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * 删除贴图监听，删除贴图时减少已添加的贴图数量
     */
    private void deleteListener(){
        if(operateView!=null){
            operateView.setOnDeleteStickerListener(new OperateView.OnDeleteStickerListener() {
                @Override
                public void onClick() {
                    // Floored at zero so the count never goes negative.
                    if(addNum>0){
                        addNum--;
                    }
                }
            });
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        stickerContainer = (LinearLayout) findViewById(R.id.fl_stickers);
        okIv = (ImageView) findViewById(R.id.iv_ok);
        cancelIv = (ImageView) findViewById(R.id.iv_cacel);
        okIv.setOnClickListener(this);
        cancelIv.setOnClickListener(this);

        stickersLv = (HorizontalListView) findViewById(R.id.hlst_my_picture_process_list);


        dialogUtils = new DialogUtils(this);

        stickersAdapter = new StaickerAdapter(this,imgs);
        stickersLv.setAdapter(stickersAdapter);
        stickersLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (operateView == null) {
                    return;
                }
                // The count rises before the limit check; an eleventh click gives 11, which is
                // clamped back to 10 with a toast, and no sticker is added.
                addNum++;
                if (stickersAdapter.selectLst.contains(position)){
                    stickersAdapter.removeSelect(position);
                }else{
                    stickersAdapter.setSelectIndex(position);
                }
                if(addNum<=10){
                    setImageStickers(position);
                    stickersAdapter.notifyDataSetChanged();
                }else {
                    addNum = 10;
                    dialogUtils.Toast(getString(R.string.most_10));
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cacel:
                finish();
                break;
            case R.id.iv_ok:
                btnSave();
                break;
        }
    }

    /**
     * 保存贴图
     */
    private void btnSave() {
        // Does nothing until fillContent has created the surface.
        if (operateView == null) {
            return;
        }
        operateView.save();
        // The capture is taken after save() so it includes whatever save() puts on the view.
        Bitmap bitmap= getBitmapByView(operateView);
        if(bitmap!=null){
            // A copy goes into the shared field; stamp and result code 6 tell the caller the
            // picture changed.
            PictureProcessActivity.currentBmp = Bitmap.createBitmap(bitmap);
            PictureProcessActivity.stamp = true;
            setResult(6);
            finish();
        }

    }
    /**
     * @Description: 截取view
     * @param v
     *
     */
    public Bitmap getBitmapByView(View v) {
        // The view must already be laid out: Bitmap.createBitmap throws if either size is zero.
        int width = v.getWidth();
        int height = v.getHeight();
        Bitmap loverBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(loverBitmap);
        v.draw(canvas);
        return loverBitmap;
    }
    /**
     * Decodes the full-size sticker and lets OperateUtils wrap it as a movable item on the
     * surface.
     */
    private void addpic(int id) {
        Bitmap bm= BitmapFactory.decodeResource(getResources(), id);
        ImageObject item = operateUtils.getImageObject(bm, operateView,5, 150,100);
        operateView.addItem(item);

    }

    private void fillContent() {
        // Only the border_1 drawable's height is used, as the target passed to BitmapUtil.big.
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.border_1);
        int bitmap3height = bitmap3.getHeight();
        int bitmap3width = bitmap3.getWidth();
        Bitmap content;

        // Pictures more than six times wider than tall are cut to a square. For example, 1200×100
        // gives a 100×100 square, which is scaled to the window width, such as 1080×1080.
        if(srcBmp.getWidth()>srcBmp.getHeight()*6){
            // 超宽图片截取左侧正方形区域
            int length = srcBmp.getHeight();
            srcBmp = Bitmap.createBitmap(srcBmp,0,0,length,length);
            content =  WithZoomPic(srcBmp,ViewUtils.getWindowWidth(this));
        } else{
            content = BitmapUtil.big(srcBmp,bitmap3height);
        }

        operateView = new OperateView(this, content);
        // The surface is given exactly the content bitmap's size, so the later capture matches the
        // picture.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(content.getWidth(), content.getHeight());
        operateView.setLayoutParams(params);
        stickerContainer.addView(operateView);
        operateView.setMultiAdd(true);
        deleteListener();
    }

    /**
     * Scales both axes by width / bitmap width, so the aspect ratio is kept. A 100×100 bitmap at
     * width 1080 uses factor 10.8.
     */
    public Bitmap WithZoomPic(Bitmap bitmap, int width) {
        int wh = bitmap.getWidth();
        int ht = bitmap.getHeight();
        float zoomWidth = (float) width /wh ;
        float zoomHeight = zoomWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(zoomWidth, zoomHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, wh, ht, matrix, true);
    }

    private void setImageStickers(int position){
        // List positions 0 to 8 select the matching full sticker; any other position adds nothing.
        switch (position) {
            case 0:
                addpic(imgStickers[0]);


                break;
            case 1:
                addpic(imgStickers[1]);

                break;
            case 2:
                addpic(imgStickers[2]);

                break;
            case 3:
                addpic(imgStickers[3]);
                break;
            case 4:
                addpic(imgStickers[4]);

                break;
            case 5:
                addpic(imgStickers[5]);

                break;
            case 6:
                addpic(imgStickers[6]);
                break;
            case 7:
                addpic(imgStickers[7]);
                break;
            case 8:
                addpic(imgStickers[8]);
                break;
            default:
                break;

        }
    }

}
