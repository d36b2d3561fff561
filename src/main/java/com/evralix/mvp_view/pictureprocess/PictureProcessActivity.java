/*
 * Image-editing screen that loads the picture at the path passed as IMAGE_URL, shows it in a
 * zoomable view and offers a horizontal strip of eight tools. Positions 0, 5 and 6 start separate
 * activities that hand their result back through the static currentBmp and stamp fields. The other
 * positions present TuSdk fragments whose edited images come back through delegate callbacks into
 * setResultImg. Every accepted result is pushed onto a BitmapQueueUtils history that drives the
 * undo/redo buttons, and a press-and-hold compare button swaps between the original and the
 * current image. Saving and leaving both run through MyAsyncTask, which either saves and opens the
 * share screen or checks for unsaved edits before finishing.
 */
package com.evralix.mvp_view.pictureprocess;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.evralix.config.GduConfig;
import com.evralix.mvp_view.base.Base2Activity;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.phonedrone.R;
import com.evralix.share.UploadAndSharedActivity;
import com.evralix.util.BitmapQueueUtils;
import com.evralix.util.BitmapUtil;
import com.evralix.util.DialogUtils;
import com.evralix.views.ProcessBottomAdapter;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.edit.TuEditCuterFragment;
import org.lasque.tusdk.impl.components.edit.TuEditCuterOption;
import org.lasque.tusdk.impl.components.filter.TuEditAdjustFragment;
import org.lasque.tusdk.impl.components.filter.TuEditAdjustOption;
import org.lasque.tusdk.impl.components.filter.TuEditFilterFragment;
import org.lasque.tusdk.impl.components.filter.TuEditFilterOption;
import org.lasque.tusdk.impl.components.filter.TuEditSkinFragment;
import org.lasque.tusdk.impl.components.filter.TuEditSkinOption;
import org.lasque.tusdk.impl.components.sticker.TuEditStickerFragment;
import org.lasque.tusdk.impl.components.sticker.TuEditStickerOption;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * 图像处理主界面
 */

public class PictureProcessActivity extends Base2Activity implements View.OnClickListener, View.OnTouchListener, TuFilterResultFragment.TuFilterResultFragmentDelegate, TuEditFilterFragment.TuEditFilterFragmentDelegate, TuEditCuterFragment.TuEditCuterFragmentDelegate, TuEditStickerFragment.TuEditStickerFragmentDelegate {

    private String TAG = "Picture Process";

    /**
     * Intent extra key holding the file path of the image to edit, read once in initViews.
     */
    public static final String IMAGE_URL = "IMAGE_URL";
    /**
     * Read in onActivityResult: when true, the bitmap left in currentBmp by a child activity is
     * recorded as a new edit. Being static, it can be written from outside this instance, and
     * nothing in this class resets it.
     */
    public static Boolean stamp = false;
    /**
     * Replaced with a new helper on every show*Component call, so it always refers to the most
     * recently presented component.
     */
    public TuSdkHelperComponent componentHelper;
    /**
     * Undo/redo history of edit results; its first entry is srcBmp, added in initViews.
     */
    private BitmapQueueUtils bitmapQueueUtils;
    private ImageView ivIcon;// 图片对比按钮的图片
    private ImageView mIv_Quit;
    private RecyclerView mRecyclerView;
    private ProcessBottomAdapter mAdapter;
    /**
     * Default location only; initViews overwrites it with the IMAGE_URL extra, which is null when
     * the intent lacks that extra.
     */
    private String path = GduConfig.BaseDirectory + File.separator + GduConfig.ImageFileName;
    /**
     * Unedited baseline, decoded separately from currentBmp, used by the compare button and by the
     * unchanged-image check on exit.
     */
    private Bitmap srcBmp;
    /**
     * The image being edited, shared statically so launched activities can replace it before
     * returning; every tool and the save task read from it.
     */
    public static Bitmap currentBmp;
    private TextView tv_compare;// 图片对比按钮的文字
    private LinearLayout compareBtn;// 图片对比按钮
    private FrameLayout processFlContainer;
    private TextView rightTv;

    /**
     * Stays false until the first edit is accepted, so pressing compare has no effect while the
     * image is still the original.
     */
    private boolean clickAble;
    private ImageView iv_head_before;
    private ImageView iv_head_after;

    @Override
    protected void onResume() {
        setImmerseLayout(findViewById(R.id.common_title));
        super.onResume();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_picture_process;
    }

    PhotoView myImage;
    GPUImage gpuImage;
    GPUImageFilterGroup filterGroup;

    @Override
    public void findViews() {
        mIv_Quit = (ImageView) findViewById(R.id.iv_exit);
        mRecyclerView = (RecyclerView) findViewById(R.id.common_bottom);
        myImage = (PhotoView) findViewById(R.id.image_preview);
        compareBtn = (LinearLayout) findViewById(R.id.btn_picture_compare);
        processFlContainer = (FrameLayout) findViewById(R.id.fl_process_container);
        iv_head_before = ((ImageView) findViewById(R.id.iv_head_before));
        iv_head_after = ((ImageView) findViewById(R.id.iv_head_after));

        ivIcon = (ImageView) findViewById(R.id.iv_compare);
        tv_compare = (TextView) findViewById(R.id.tv_compare);

    }

    /**
     * Relies on rightTv having already been assigned in initViews, since it is set from
     * getRightTv() there.
     */
    @Override
    public void initLisenter() {
        rightTv.setOnClickListener(this);
        compareBtn.setOnTouchListener(this);
        mIv_Quit.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // currentBmp is static and outlives this instance, so recycling here invalidates the
        // reference for anything else still holding it.
        if(currentBmp!=null&&!currentBmp.isRecycled()){
            currentBmp.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void initViews() {
        bitmapQueueUtils = new BitmapQueueUtils();// 存储每一次的图片处理结果

        Intent intent = getIntent();
        if (null != intent) {
            path = intent.getStringExtra(IMAGE_URL);
        }
        ivIcon.setSelected(true);// 设置图片对比按钮的图片
        tv_compare.setSelected(true);// 设置文字
        iv_head_before.setImageResource(R.drawable.backward_default);
        iv_head_after.setImageResource(R.drawable.forward_default);

        // Decoding the file twice gives two distinct bitmaps, so later edits that replace
        // currentBmp leave srcBmp as an independent original for comparison.
        currentBmp = BitmapUtil.decodeBitmap(path);
        srcBmp = BitmapUtil.decodeBitmap(path);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        BitmapUtil.WithZoomPic(srcBmp, screenWidth);
        myImage.enable();// 开启图片缩放
        // The history starts with the original, so undoing back to the first entry shows the
        // unedited picture.
        bitmapQueueUtils.addBitmap(srcBmp);// 队列中存储的第一个是原始图片

        /** 创建第三方处理类,并关联要处理的图片 */
        gpuImage = new GPUImage(this);
        gpuImage.setImage(currentBmp);
        myImage.setImageBitmap(currentBmp);

        filterGroup = new GPUImageFilterGroup();

        // rightTv is first assigned here and becomes the save button, dispatched in onClick under
        // tv_title_bar_right.
        rightTv = getRightTv();
        rightTv.setText(R.string.pp_image_edit_save);
        rightTv.setVisibility(View.VISIBLE);
        iv_head_after.setOnClickListener(this);
        iv_head_before.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the text and selectImg arrays; the clicked position is passed
        // straight to bottomBtm, so array order must match its cases.
        mAdapter = new ProcessBottomAdapter(this, this.text, this.selectImg);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ProcessBottomAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                bottomBtm(position);
            }
        });
    }

    private int img[] = {
            R.drawable.icon_pp_one_touch_filter,
            R.drawable.icon_pp_adjust,
            R.drawable.icon_pp_adjust_tailoring,
            R.drawable.icon_pp_filter,
            R.drawable.icon_pp_adjuet_watermark,
            R.drawable.icon_pp_border,
            R.drawable.icon_pp_stickers
    };
    /**
     * Parallel to text: index i is the highlighted icon of tool i, and both arrays have eight
     * entries for bottomBtm cases 0 to 7.
     */
    private int selectImg[] = {
            R.drawable.process_beautify,
            R.drawable.process_adjust,
            R.drawable.process_tailoring,
            R.drawable.process_skin,
            R.drawable.process_highlight,
            R.drawable.process_watermark,
            R.drawable.process_border,
            R.drawable.process_stickers
    };
    private int text[] = {
            R.string.pp_one_touch_beautify,
            R.string.pp_adjust,
            R.string.pp_clip,
            R.string.pp_skin,
            R.string.pp_filter,
            R.string.pp_watermarker,
            R.string.pp_border,
            R.string.pp_stickers
    };

    /**
     * 底部点击事件
     */

    public void bottomBtm(int i) {
        // Positions 0, 5 and 6 start activities with request code 0, whose results are handled in
        // onActivityResult. Positions 1 to 4 and 7 present TuSdk fragments that report back
        // through the delegate callbacks. Any other position does nothing.
        switch (i) {
            case 0:
                //一键美化
                startActivityForResult(new Intent(PictureProcessActivity.this, PicturesBeautifyActivity.class), 0);
                break;
            case 1:
                //调节
                showAdjustComponent();
                break;
            case 2:
                //裁剪
                showCuterComponent();
                break;
            case 3:
                //美肤
                showSkinComponent();
                break;
            case 4:
                //滤镜
                showFilterComponent();
                break;
            case 5:
                //水印
                Intent intent = new Intent(PictureProcessActivity.this, PictureWatermarkActivity.class);
                Bundle bundle = new Bundle();
                // Watermark and border receive the file path rather than the in-memory currentBmp,
                // so they start from the file on disk, not from earlier edits.
                bundle.putString("path", path);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;
            case 6:
                //边框
                Intent intent1 = new Intent(PictureProcessActivity.this, PictureBorderActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("path", path);
                intent1.putExtras(bundle1);
                startActivityForResult(intent1, 0);
                break;
            case 7:
                //贴纸
                showStickerComponent();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three launched activities share request code 0, and resultCode is not checked. The
        // view is always refreshed from currentBmp because the child may have replaced it, but the
        // result enters the history and enables compare only when stamp is true.
        if (requestCode == 0) {
            myImage.setImageBitmap(currentBmp);
            if (stamp) {
                ivIcon.setSelected(false);
                tv_compare.setSelected(false);
                bitmapQueueUtils.addBitmap(currentBmp);
                imgQueueHadChange();
                clickAble = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Exit passes an argument, sending MyAsyncTask down its unchanged-check branch; save
        // passes none, which selects the save branch.
        switch (v.getId()) {
            case R.id.iv_exit:
                new MyAsyncTask().execute("1");
                break;
            case R.id.iv_head_after:

                /**取出下一张图片*/
                Bitmap nexdBitmap = bitmapQueueUtils.getNextBitmap();
                currentBmp = nexdBitmap;
                /**显示图片*/
                myImage.setImageBitmap(currentBmp);
                /**修改显示图标状态*/
                imgQueueHadChange();
                break;
            case R.id.iv_head_before:

                /**取出上一张图片*/
                Bitmap lastBitmap = bitmapQueueUtils.getLastBitmap();
                currentBmp = lastBitmap;
                /**显示图片*/
                myImage.setImageBitmap(currentBmp);
                /**修改显示图标状态*/
                imgQueueHadChange();
                break;

            case R.id.tv_title_bar_right://保存
                new MyAsyncTask().execute();
                break;
        }
    }

    /**
     * Pressing the compare button shows srcBmp and releasing restores currentBmp. Both are gated
     * by clickAble, so nothing happens before the first edit.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_picture_compare:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (clickAble) {
                            myImage.setImageBitmap(srcBmp);

                            ivIcon.setSelected(true);// 设置图标
                            tv_compare.setSelected(true);//设置文字
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        if (clickAble) {
                            myImage.setImageBitmap(currentBmp);

                            ivIcon.setSelected(false);// 设置图标
                            tv_compare.setSelected(false);// 设置文字
                        }
                        break;
                    default:
                        break;


                }

                break;


        }

        // Returning true consumes ACTION_DOWN; without that the view would not receive the
        // matching ACTION_UP, and the original image would stay on screen.
        return true;
    }

    /**
     * 显示调节组件
     */
    public void showAdjustComponent() {
        // Each show*Component method follows the same sequence: build the option, create its
        // fragment on currentBmp, register this activity as delegate, and present it modally
        // through a fresh helper. The edited image returns through the delegate callbacks further
        // down.
        TuEditAdjustOption option = new TuEditAdjustOption();
        TuEditAdjustFragment editAdjustFragment = option.fragment();
        editAdjustFragment.setImage(currentBmp);// 指定组件内部修改的图片
        editAdjustFragment.setDelegate(this);// 设置组件类的回调
        componentHelper = new TuSdkHelperComponent(this);
        componentHelper.presentModalNavigationActivity(editAdjustFragment, null, null, false);
    }

    /**
     * 显示美肤组件
     */
    public void showSkinComponent() {
        TuEditSkinOption option = new TuEditSkinOption();
        TuEditSkinFragment editSkinFragment = option.fragment();
        editSkinFragment.setImage(currentBmp);// 指定组件内部修改的图片
        editSkinFragment.setDelegate(this);// 设置组件类的回调
        componentHelper = new TuSdkHelperComponent(this);
        componentHelper.presentModalNavigationActivity(editSkinFragment, null, null, false);
    }

    /**
     * 显示滤镜组件
     */
    public void showFilterComponent() {
        TuEditFilterOption option = new TuEditFilterOption();
        TuEditFilterFragment editFilterFragment = option.fragment();
        editFilterFragment.setImage(currentBmp);// 指定组件内部修改的图片
        editFilterFragment.setDelegate(this);// 设置组件类的回调
        componentHelper = new TuSdkHelperComponent(this);
        componentHelper.presentModalNavigationActivity(editFilterFragment, null, null, false);
    }

    /**
     * 显示裁剪组件
     */
    public void showCuterComponent() {
        TuEditCuterOption option = new TuEditCuterOption();
        // Lets the crop component also rotate and mirror the image, not just crop it.
        option.setEnableTrun(true);// 用户是否可以旋转图片
        option.setEnableMirror(true);// 用户是否可以镜像图片
        TuEditCuterFragment editCuterFragment = option.fragment();
        editCuterFragment.setImage(currentBmp);// 指定组件内部修改的图片
        editCuterFragment.setDelegate(this);//设置组件类的回调
        componentHelper = new TuSdkHelperComponent(this);
        componentHelper.presentModalNavigationActivity(editCuterFragment, null, null, false);
    }

    /**
     * 显示贴纸组件
     */
    public void showStickerComponent() {
        TuEditStickerOption option = new TuEditStickerOption();
        TuEditStickerFragment editStickerFragment = option.fragment();
        editStickerFragment.setImage(currentBmp);// 指定组件内部修改的图片
        editStickerFragment.setDelegate(this);//设置组件类的回调
        componentHelper = new TuSdkHelperComponent(this);
        componentHelper.presentModalNavigationActivity(editStickerFragment, null, null, false);
    }

    /**
     * A true argument means there is nothing unsaved, so the screen finishes at once. Otherwise a
     * two-button confirmation is shown, skipped if the activity is already finishing, and only its
     * confirm button finishes.
     */
    private void back(boolean isFileExist) {
        if (isFileExist) {
            finish();
        } else if (!isFinishing()) {
            final DialogUtils dialog = new DialogUtils(PictureProcessActivity.this);
            dialog.createDialogWith2Btn(getString(R.string.Label_exitEdit), getString(R.string.exitPictureEdit),
                    getString(R.string.Label_cancel), getString(R.string.Label_Sure),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.dialog_btn_cancel:
                                    dialog.cancelDailog();
                                    break;

                                case R.id.dialog_btn_sure://确定返回
                                    dialog.cancelDailog();
                                    finish();
                                    break;

                                default:
                                    break;
                            }

                        }
                    }
            );
        }
    }

    /**
     * 按返回键时触发
     */
    @Override
    public void onBackPressed() {
        Log.e("jdoe", "isShow-------->" + DialogUtils.isLoadShowing());
        // Back is ignored while the loading dialog is up, so a second task cannot start during a
        // save or check. super is never called, so leaving always goes through MyAsyncTask and
        // back().
        if (!DialogUtils.isLoadShowing()) {
            Log.e("jdoe", "--------execute");
            new MyAsyncTask().execute("1");
        }
    }

    /**
     * 每次图片处理队列中内容改变的时候,调用此函数,改变控件显示的状态图标
     */

    private void imgQueueHadChange() {

        /** 改变前进按钮的显示图标*/
        if (bitmapQueueUtils.getGoForwardCount() <= 0) {

            iv_head_after.setImageResource(R.drawable.forward_default);

        } else {

            iv_head_after.setImageResource(R.drawable.after_click);
        }

        /** 改变后退按钮的显示图标*/
        if (bitmapQueueUtils.getCanCancelCount() <= 0) {

            iv_head_before.setImageResource(R.drawable.backward_default);

        } else {

            iv_head_before.setImageResource(R.drawable.before_click);
        }
    }

    /**
     * Common sink for all component results: it makes the result current, shows it, records it in
     * the history, refreshes the arrows and enables compare.
     */
    private void setResultImg(Bitmap bmp) {
        currentBmp = bmp;
        myImage.setImageBitmap(currentBmp);
        ivIcon.setSelected(false);// 设置图标
        tv_compare.setSelected(false);// 设置文字
        bitmapQueueUtils.addBitmap(currentBmp);// 添加处理结果到队列中
        imgQueueHadChange();// 队列中内容改变的通知
        clickAble = true;
    }

    /**
     * Component errors are ignored; the image and history stay as they were.
     */
    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {

    }

    /**
     * The asynchronous callbacks do nothing and return false; the edited image is taken only in
     * the synchronous Edited callbacks below.
     */
    @Override
    public boolean onTuEditCuterFragmentEditedAsync(TuEditCuterFragment fragment, TuSdkResult result) {
        return false;
    }

    @Override
    public boolean onTuEditFilterFragmentEditedAsync(TuEditFilterFragment fragment, TuSdkResult result) {
        return false;
    }

    @Override
    public boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment fragment, TuSdkResult result) {
        return false;
    }

    @Override
    public boolean onTuFilterResultFragmentEditedAsync(TuFilterResultFragment fragment, TuSdkResult result) {
        return false;
    }

    /**
     * Each synchronous callback closes the component's activity first, then passes the edited
     * image to setResultImg.
     */
    @Override
    public void onTuFilterResultFragmentEdited(TuFilterResultFragment fragment, TuSdkResult result) {
        fragment.dismissActivity();
        setResultImg(result.image);
    }

    @Override
    public void onTuEditFilterFragmentEdited(TuEditFilterFragment fragment, TuSdkResult result) {
        fragment.dismissActivity();
        setResultImg(result.image);
    }

    @Override
    public void onTuEditCuterFragmentEdited(TuEditCuterFragment fragment, TuSdkResult result) {
        fragment.dismissActivity();
        setResultImg(result.image);
    }

    @Override
    public void onTuEditStickerFragmentEdited(TuEditStickerFragment fragment, TuSdkResult result) {
        fragment.dismissActivity();
        setResultImg(result.image);
    }

    /**
     * Inner task that runs the save or the unchanged-image check off the main thread. The argument
     * count decides the branch, and type records which branch ran for onPostExecute.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Defaults to 0, meaning save; set to 1 in doInBackground when the check branch runs.
         */
        int type = 0;

        @Override
        protected void onPreExecute() {
            // The loading dialog shown here is what onBackPressed checks through isLoadShowing to
            // block re-entry.
            DialogUtils.createLoadDialog(PictureProcessActivity.this, false);
        }

        @Override
        protected String doInBackground(String... params) {
            if (params == null || params.length == 0) {
                // Save branch: the returned string is later passed on unchanged as IMGPATH and
                // ADDDATA.
                return PictureProcessHelper.saveBmp(path, currentBmp);
            }
            type = 1;
            // A recycled bitmap cannot be compared, so this case counts as unchanged, and "1" lets
            // the screen close without asking.
            if (srcBmp.isRecycled() || currentBmp.isRecycled()) {
                return "1";
            }
            try {
                // Identical pixels mean no edits, so the method returns a non-empty "1". An
                // IllegalStateException from the comparison is logged and falls through to null,
                // which makes back() ask for confirmation.
                if (BitmapUtil.isEquals(srcBmp, currentBmp)) {
                    return "1";
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            DialogUtils.cancelLoadDialog();
            // In the check branch a non-empty result means nothing to lose, for example "1" leads
            // to back(true) and finishes at once; null leads to the dialog.
            if (type == 1) {
                back(!TextUtils.isEmpty(result));
                return;
            }
            // Save branch: opens the share screen with the returned path and sharedTag 2.
            Intent intent1 = new Intent(PictureProcessActivity.this, UploadAndSharedActivity.class);
            intent1.putExtra("IMGPATH", result);
            intent1.putExtra("sharedTag", 2);
            startActivity(intent1);
            Intent intent = new Intent();
            //通过Intent对象返回处理结果，RESULT_OK 的值为 -1
            intent.putExtra("ADDDATA", result);
            // The activity is not finished here, so this result reaches the caller only when the
            // screen later closes.
            setResult(RESULT_OK, intent);
        }

    }

}
