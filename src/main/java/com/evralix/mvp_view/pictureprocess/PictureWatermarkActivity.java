/*
 * Lets the user toggle four watermarks (logo, date, author and location) on a copy of the shared
 * PictureProcessActivity.currentBmp. Each toggle redraws every enabled mark from the untouched
 * srcBmp into dstBmp, in the fixed order logo, date, author, location, and shows the result in the
 * preview. OK copies dstBmp back to the shared field and returns result code 4. The location text
 * comes from PictureProcessHelper, which is loaded from the picture path at start-up, with stored
 * city preferences as a fallback.
 */
package com.evralix.mvp_view.pictureprocess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.evralix.config.GduConfig;
import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.phonedrone.R;
import com.evralix.util.CountryUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.spellUtil;
import com.evralix.views.HorizontalListView.HorizontalListView;
import com.evralix.views.HorizontalListView.WatermarkAdapter;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 *
 * @ClassName: PictureWatermarkActivity
 * @Description: 水印页面
 *
 */

public class PictureWatermarkActivity extends Activity implements View.OnClickListener {
    private HorizontalListView watermarkLv;
    private ImageView pictureIv;//图片预览
    private ImageView okIv;
    private ImageView cancelIv;
    /**
     * Never drawn on; each redraw starts from it, so turning a mark off works by redrawing without
     * that mark.
     */
    private Bitmap srcBmp;
    private Bitmap dstBmp;
    private WatermarkAdapter adapter;
    private GPUImage gpuImage;
    private String imgPath;
    /**
     * Holds the on/off state per mark. initMap must fill all four keys before any redraw, because
     * get on a missing key returns null and unboxing it would throw.
     */
    private Map<String, Boolean> watermarkMap = new HashMap<String, Boolean>();
    /**
     * Working result of the current redraw; judge updates it as well as drawWatermark.
     */
    Bitmap bmp;
    private String location;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Adapter positions are 0 logo, 1 date, 2 location and 3 author, the same numbering used by
     * addWatermark and by the removeSelect calls.
     */
    private int[] text = {
            R.string.pp_watermark_logo, R.string.pp_watermark_date,
            R.string.pp_watermark_location, R.string.pp_watermark_author
    };
    private int[] img = {
            R.drawable.watermark_logo, R.drawable.watermark_time,
            R.drawable.watermark_location, R.drawable.watermark_author
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_watermark);
        PictureProcessActivity.stamp = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The path is used both to look up the picture's location and to read its file date.
            imgPath = intent.getExtras().getString("path");
        }
        srcBmp = Bitmap.createBitmap(PictureProcessActivity.currentBmp);
        // With no watermark chosen, OK hands back the picture as it came.
        dstBmp = srcBmp;
        initView();
        gpuImage = new GPUImage(this);
        gpuImage.setImage(srcBmp);

        initMap();
        /**
         * 加载经纬度地理位置
         */
        PictureProcessHelper.setLocationInfo(imgPath, this);
    }
    /**
     * @Description: 初始化view
     *
     */
    private void initView() {
        okIv = (ImageView) findViewById(R.id.iv_ok);
        cancelIv = (ImageView) findViewById(R.id.iv_cacel);
        okIv.setOnClickListener(this);
        cancelIv.setOnClickListener(this);

        watermarkLv = (HorizontalListView) findViewById(R.id.hlst_my_picture_process_list);
        pictureIv = (ImageView) findViewById(R.id.image_preview);
        pictureIv.setImageBitmap(srcBmp);
        adapter = new WatermarkAdapter(this,text,img);
        watermarkLv.setAdapter(adapter);
        watermarkLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pictures wider than six times their height are refused before any selection
                // changes. For example, 1300×200 is refused because 1300 > 1200.
                if(srcBmp.getWidth()>srcBmp.getHeight()*6.0){
                    ToastFactory.toastShort(PictureWatermarkActivity.this,R.string.can_not_add_waterMark);
                    return;
                }
                if (adapter.selectLst.contains(position)){
                    adapter.removeSelect(position);
                }else{
                    adapter.setSelectIndex(position);
                }
                adapter.notifyDataSetChanged();
                addWatermark(position);
            }
        });
    }
    /**
    * @Description: 初始化各个水印标志
    */
    private void initMap() {
        watermarkMap.put("logo",false);
        watermarkMap.put("date",false);
        watermarkMap.put("location",false);
        watermarkMap.put("author",false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_cacel:
            finish();
            break;
        case R.id.iv_ok:
            PictureProcessActivity.currentBmp = Bitmap.createBitmap(dstBmp);
            PictureProcessActivity.stamp = true;
            setResult(4);
            finish();
            break;
        }
    }

    private void addWatermark(int position){
        // Flips the flag for the clicked mark; a position outside 0 to 3 flips nothing but still
        // triggers a redraw.
        switch (position) {
            case 0:
                if(!watermarkMap.get("logo")){
                    watermarkMap.put("logo",true);
                } else {
                    watermarkMap.put("logo",false);
                }
                break;
            case 1:
                if(!watermarkMap.get("date")){
                    watermarkMap.put("date",true);
                } else {
                    watermarkMap.put("date",false);
                }
                break;
            case 2:
                if(!watermarkMap.get("location")){
                    watermarkMap.put("location",true);
                } else {
                    watermarkMap.put("location",false);
                }
                break;
            case 3:
                if(!watermarkMap.get("author")){
                    watermarkMap.put("author",true);
                } else {
                    watermarkMap.put("author",false);
                }
                break;
        }
        drawWatermark();
    }

    private void drawWatermark(){
        bmp = null;
        if(watermarkMap.get("logo")) {
            watermarkMap.put("logo",true);
            // Logo offsets are the configured margins divided by three.
            float logoX = getResources().getDimension(R.dimen.pp_watermark_logo_margin_left)/3;
            float logoY = getResources().getDimension(R.dimen.pp_watermark_logo_margin_top)/3;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_watermark_logo);
            bmp = drawBitmap(srcBmp,bitmap,logoX,logoY);
        } else {
            bmp = srcBmp;
        }

        if(watermarkMap.get("date")) {
            // The date sits near the bottom-right: x is the width minus pp_watermark_date_w, and
            // the text baseline is pp_watermark_date_h above the bottom edge.
            float dateX = srcBmp.getWidth() - getResources().getDimension(R.dimen.pp_watermark_date_w);
            float dateY = srcBmp.getHeight() - getResources().getDimension(R.dimen.pp_watermark_date_h);
            String date = getWaterMarkDate(imgPath);
            bmp = drawTextToPicture(bmp,date,dateX,dateY);
        }
        if(watermarkMap.get("author")) {
            float authorX = getResources().getDimension(R.dimen.common_ui_size_15);
            // Same baseline as the date, but at the left edge.
            float authorY = srcBmp.getHeight() - getResources().getDimension(R.dimen.pp_watermark_date_h);
            UserInfoDao userInfoDao = new UserInfoDao();
            String userName = userInfoDao.getUserInfoproperty("nickname");
            // With no nickname stored, the login screen is opened and the author mark is turned
            // off and un-highlighted instead of being drawn.
            if (userName.equals("")) {
                startActivity(new Intent(this, LoginAndRegisterActivity.class));
                watermarkMap.put("author",false);
                adapter.removeSelect(3);
                adapter.notifyDataSetChanged();
            } else {
                String author = "By:" + userName;
                bmp = drawTextToPicture(bmp,author,authorX,authorY);
            }

        }
        if(watermarkMap.get("location")){
            location = PictureProcessHelper.mLocation;
            judge();
        }
        dstBmp = bmp;
        pictureIv.setImageBitmap(dstBmp);
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of src, with src drawn first and the overlay on top
     * at (x, y). The overlay is recycled here, so callers must not use it afterwards; src is left
     * as it was.
     */
    public Bitmap drawBitmap(Bitmap src, Bitmap watermark, float x, float y){
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(),src.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src,0,0,null);
        canvas.drawBitmap(watermark,x,y,null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        watermark.recycle();
        return bitmap;
    }

    public Bitmap drawLocation(Bitmap src, String location){
        Bitmap watermark = BitmapFactory.decodeResource(getResources(),R.drawable.icon_watermark_location_s);
        float x = getResources().getDimension(R.dimen.common_ui_size_15);
        // The icon's bottom edge and the text baseline both sit two date heights above the bottom,
        // one row above the date and author line. If the height is 1000, date_h is 40 and the icon
        // is 30 tall, the icon's top is at 890 and the baseline is at 920, compared with 960 for
        // the date.
        float y0 = srcBmp.getHeight() - getResources().getDimension(R.dimen.pp_watermark_date_h)*2 - watermark.getHeight();
        float y = srcBmp.getHeight() - getResources().getDimension(R.dimen.pp_watermark_date_h)*2 ;
        src = drawBitmap(src,watermark,x,y0);
        // The text starts to the right of the icon, shifted by pp_watermark_location_icon_wh.
        return drawTextToPicture(src,location,x+getResources().getDimension(R.dimen.pp_watermark_location_icon_wh),y);
    }

    /**
     * Returns a same-size copy with the text drawn in bold white at size 25 with a black shadow.
     * dy is the text baseline, as in Canvas.drawText, and the source bitmap is neither changed nor
     * recycled.
     */
    public Bitmap drawTextToPicture(Bitmap sourceBitmap, String text, float dx, float dy){
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw src into
        Paint p = new Paint();
        p.setDither(true);
        p.setFilterBitmap(true);
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, w, h), new Rect(0, 0,
                w, h), p);
        // draw text at the given position
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        mPaint.setTextSize(25); // 字体大小
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setColor(Color.WHITE);
        // 设置水印底板
        mPaint.setShadowLayer(5, 0, 0, getResources().getColor(R.color.colorBlack));
        canvas.drawText(text,dx, dy, mPaint);// 绘制文字

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * 获取时间

     */
    public String getWaterMarkDate(String imgPath) {
        Date currentDate = new Date(System.currentTimeMillis());
        String currentDateStr = mFormat.format(currentDate);
        // With no path, today's date is used.
        if (!TextUtils.isEmpty(imgPath)) {
            File file = new File(imgPath);
            long fileDate = file.lastModified();

            Date date = new Date(fileDate);
            String dateStr = mFormat.format(date);
            if (dateStr != currentDateStr) {
                return currentDateStr;
            }
            return dateStr;
        }
        return currentDateStr;

    }

    /**
     * Draws the photo's own place when it is known, else the stored city. If neither is there,
     * the location flag and its highlight are cleared and a toast is shown instead of drawing.
     */
    public void judge(){
        if (!location.equals("")){
            bmp = drawLocation(bmp,location);
            return;
        }
        String city = initLocation();
        // When the fallback city is used, the preview and dstBmp are also updated here, before
        // drawWatermark assigns them again.
        if (!city.equals("")){
            bmp = drawLocation(bmp,city);
            pictureIv.setImageBitmap(bmp);
            dstBmp = bmp;
        }else{
            watermarkMap.put("location",false);
            adapter.removeSelect(2);
            adapter.notifyDataSetChanged();
            Toast.makeText(this, R.string.pp_watermark_no_location, Toast.LENGTH_SHORT).show();
        }
    }

    public String initLocation(){
        String result;
        // The GOOGLE_CITY preference is used only when both checks pass; in every other case the
        // GD_CITY preference is read.
        if (PictureProcessHelper.servicesOk(this) && CountryUtils.isVpnUsed()) {
            result = SPUtils.getString(this, GduConfig.GOOGLE_CITY);
        } else {
            Locale locale = getResources().getConfiguration().locale;
            // This holds the country code, not the language, so the CN test is by region.
            String language = locale.getCountry();
            if (language.equals("CN")) {
                result = SPUtils.getString(this, GduConfig.GD_CITY);
            } else {
                result = SPUtils.getString(this, GduConfig.GD_CITY);
                // Outside CN, every 市 is removed from the stored city and the rest is turned into
                // full pinyin; a null or 市-free value is returned unchanged.
                if(result != null && result.contains("市")){
                    result = result.replace("市","");
                    result = spellUtil.getFullPinYin(result);
                }
            }
        }
        return result;
    }

}
