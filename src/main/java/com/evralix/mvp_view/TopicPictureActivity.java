/*
 * Shows a topic's image full screen. It reads the cover and full-image URLs from the intent, and
 * shows an already downloaded full image from local storage or else the cover through ImageLoader.
 * It also asks TopicPicturePresenter for the full image's byte size, which getNetFileLength writes
 * onto the size label. Tapping that label downloads the full image through a lazily created NoHttp
 * queue, after a phone-network confirmation, with a progress text and a cancel icon. A long press
 * offers saving, which downloads the cover under a "thum_" name unless the full image file exists.
 * isDownloading, downloadRequest and sdcardPath are shared by the click handler and the download
 * callbacks. onDestroy stops the queue and drops pending handler messages.
 */
package com.evralix.mvp_view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.config.GduConfig;
import com.evralix.mvp_presenter.TopicPicturePresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.ITopicPictureView;
import com.evralix.phonedrone.R;
import com.evralix.util.BitmapUtil;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.YhLog;
import com.evralix.views.PhotoView.PhotoView;
import com.evralix.views.PhotoView.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;

public class TopicPictureActivity extends BaseActivity implements View.OnClickListener,ITopicPictureView{
     private PhotoView imageView;
     /**
      * IMGURL and CoverURL are the extra keys read in initViews for the full image and the cover.
      */
     public static final String  IMGURL="IMGURL";
     private String imgURL,cover;
     public static final String  CoverURL="CoverURL";
     private TextView downPicProgress;
     private ImageView cancelDown;
     private TextView pic_Size;
     /**
      * Holds the latest request, full image or cover. The cancel icon cancels whichever was
      * created last.
      */
     private DownloadRequest downloadRequest;
     private DownloadQueue downloadQueue;
     /**
      * Last size in megabytes, formatted to one decimal by getNetFileLength.
      */
     private String lengthStr=null;
     /**
      * Expected local path of the full image. It is replaced with the path NoHttp reports once a
      * download finishes.
      */
     private String sdcardPath;
     private DialogUtils dialogUtils;
     private boolean isDownloading;
    private TopicPicturePresenter topicPicturePresenter;
    @Override
    public int getContentView() {
        return R.layout.activity_topic_picture;
    }

    @Override
    public void findViews() {
        pic_Size=(TextView) findViewById(R.id.tv_topicPicture_size);
        downPicProgress=(TextView) findViewById(R.id.tv_topicPicture_downProgress);
        imageView= (PhotoView) findViewById(R.id.pv_topicPicture);
        cancelDown=(ImageView) findViewById(R.id.iv_cancel_down);
    }

    @Override
    public void initViews() {
        // The "--" placeholder stays until getNetFileLength supplies a size.
        pic_Size.setText(getString(R.string.SizePicture,"--"));
        topicPicturePresenter=new TopicPicturePresenter(this);
        cover=getIntent().getStringExtra(CoverURL);
        imgURL=getIntent().getStringExtra(IMGURL);
        topicPicturePresenter.getPictureSize(GduApplication.getSingleApp().getToken(),imgURL);
        cancelDown.setVisibility(View.GONE);
        // The local name drops the query string and turns each slash into an underscore, so
        // "a/b/c.jpg?x=1" becomes "a_b_c.jpg". downLoadImg uses the same rule, so a file it saved
        // is found here next time.
        String imgLocName=imgURL.split("[?]")[0].replace("/","_");
        sdcardPath=GduConfig.BaseDirectory+"/"+GduConfig.ImageDownlaod+"/"+imgLocName;
        File file=new File(sdcardPath);
        // A full image already on disk is decoded directly, and the size label is hidden, so no
        // download is offered.
        if(file.exists()){
           imageView.setImageBitmap(BitmapUtil.decodeBitmap(sdcardPath));
            pic_Size.setVisibility(View.GONE);
        }else{
            YhLog.LogE("cover="+cover);
            ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(cover),imageView,GduApplication.getSingleApp().getImageOption());
        }
        dialogUtils=new DialogUtils(this);
    }

    @Override
    public void initLisenter() {
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A single tap on the photo closes the screen.
                exit();
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TopicPictureActivity.this.saveDialog();
                // Returning true consumes the long press, so no further long-click handling runs.
                return true;
            }
        });
        pic_Size.setOnClickListener(this);
        cancelDown.setOnClickListener(this);
    }

    public void saveDialog(){
        // With no full-image URL, the save dialog is not offered.
        if(TextUtils.isEmpty(imgURL)) return;
        // 是否选择保存取消 2按钮
        dialogUtils.createDialogList2Btn(this,this,getString(R.string.Label_SavePic),getString(R.string.Label_cancel));
    }

    public void createCancelDialog(){
        if(TextUtils.isEmpty(sdcardPath)) return;

        dialogUtils.createDialogList2Btn(GduApplication.getSingleApp(),this,getString(R.string.Label_CancelUpload),getString(R.string.Label_cancel));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_dialog_cancelUpload://保存
                // The full image already on disk counts as saved and only shows a toast. Otherwise
                // the cover is downloaded instead.
                File file=new File(sdcardPath);
                if(file.exists()){
                    ToastFactory.toastShort(this,R.string.Save_success);
                }else{
                    downLoadCover();
                }
                dialogUtils.cancelDailog();
                break;
            case R.id.btn_dialog_cancel:
                dialogUtils.cancelDailog();
                break;
            case R.id.iv_cancel_down://取消下载
                // The cancel icon is visible only between onStart and the finish, cancel or error
                // callbacks of a full-image download.
                downloadRequest.cancel();
                break;
            case R.id.tv_topicPicture_size://开始下载
                // Same phone-network rule as video playback: downloads start at once only when
                // already permitted, else the confirm dialog returns through dialog_btn_sure.
                if(GduApplication.getSingleApp().isCanUsePhoneNet()) {
                    downLoadImg();
                    return;
                }
                dialogUtils.createDialogWith2Btn(getString(R.string.TitlePhoneNet),getString(R.string.PhoneNetContent),getString(R.string.Label_cancel),getString(R.string.Label_Sure),this);
                break;
            case R.id.dialog_btn_sure:
                GduApplication.getSingleApp().setCanUsePhoneNet(true);
                dialogUtils.cancelDailog();
                downLoadImg();
                break;
            case R.id.dialog_btn_cancel:
                dialogUtils.cancelDailog();
                break;
        }
    }

    private void downLoadCover(){
        // The "thum_" prefix keeps the cover apart from the full-image file. "p/q.jpg?s" is saved
        // as "thum_p_q.jpg".
        String imgLocName="thum_"+cover.split("[?]")[0].replace("/","_");//本地保存文件的名字
        String url= RonStringUtils.append2URl(cover);//源文件url
        downloadRequest= NoHttp.createDownloadRequest(url, GduConfig.BaseDirectory+"/"+ GduConfig.ImageDownlaod,imgLocName,false,true);
        // Queued with what id 0. The cover listener only toasts on finish or error and does not
        // touch isDownloading or the progress views.
        getDownloadQueue().add(0, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                Toast.makeText(TopicPictureActivity.this, R.string.Label_DownErr,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                Toast.makeText(TopicPictureActivity.this,R.string.Save_success,Toast.LENGTH_SHORT).show();
                //图片下载完成
            }

            @Override
            public void onCancel(int what) {

            }
        });
    }

    @Override
    public void getNetFileLength(int resultCode, int length) {
        if(ViewHadDestory) return;
        // visitHttpResult sees every code, and the size text is set only on success.
        visitHttpResult(resultCode);
        if(resultCode==0){
            String sizeText;
            // Bytes become megabytes: 2,621,440 bytes gives 2.5, shown as "2.5". Sizes of 0.1 MB
            // or less show "0.1", so 51,200 bytes (about 0.049) shows "0.1". The format uses the
            // default locale.
            float fSize= (float) length/1024/1024;
            lengthStr=String.format("%.1f",fSize);
            if(fSize>0.1){
                sizeText=getString(R.string.SizePicture,lengthStr);
            }else{
                sizeText=getString(R.string.SizePicture,String.valueOf("0.1"));
            }
            pic_Size.setText(sizeText);
        }
    }

    private void downLoadImg(){
        // Blocks a second download while one runs. The flag is set when the download is queued and
        // cleared on finish, error or cancel.
        if(isDownloading){
            dialogUtils.Toast(getString(R.string.isdownloading));
            return;
        }
        isDownloading=true;
        String imgLocName=imgURL.split("[?]")[0].replace("/","_");//本地保存文件的名字
        String url= RonStringUtils.append2URl(imgURL);//源文件url
        downloadRequest= NoHttp.createDownloadRequest(url, GduConfig.BaseDirectory+"/"+ GduConfig.ImageDownlaod,imgLocName,false,true);
        getDownloadQueue().add(0, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                Toast.makeText(TopicPictureActivity.this, R.string.Label_DownErr,Toast.LENGTH_SHORT).show();
                downPicProgress.setVisibility(View.GONE);
                pic_Size.setVisibility(View.VISIBLE);
                cancelDown.setVisibility(View.GONE);
                isDownloading=false;
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                // Resets the progress to 0, swaps the size label for the progress text, and shows
                // the cancel icon.
                downPicProgress.setText(String.valueOf(0));
                downPicProgress.setVisibility(View.VISIBLE);
                pic_Size.setVisibility(View.GONE);
                cancelDown.setVisibility(View.VISIBLE);
                isDownloading=true;
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                downPicProgress.setText(String.valueOf(progress)+"%");
            }

            @Override
            public void onFinish(int what, String filePath) {
                downPicProgress.setText(getString(R.string.Label_HadSuccess));
                // The success text stays for one second, then handle hides the progress text and
                // cancel icon.
                handle.sendEmptyMessageDelayed(0,1000);
                ImageLoader.getInstance().displayImage("file://"+filePath,imageView,GduApplication.getSingleApp().getImageOption());
                // The save action then finds the file and only reports success.
                sdcardPath=filePath;
                //图片下载完成
                isDownloading=false;
            }

            @Override
            public void onCancel(int what) {
                // Restores the size label so the download can be started again.
                downPicProgress.setVisibility(View.GONE);
                downPicProgress.setText(String.valueOf(0));
                pic_Size.setVisibility(View.VISIBLE);
                cancelDown.setVisibility(View.GONE);
                isDownloading=false;
            }
        });
    }

    /**
     * Returns false when the source is missing or not a regular file. It creates the destination
     * directory if needed, then returns renameTo's result for the same file name inside it.
     */
    public boolean moveFile(String srcFileName, String destDirName) {
        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile())
            return false;
        File destDir = new File(destDirName);
        if (!destDir.exists())
            destDir.mkdirs();
        return srcFile.renameTo(new File(destDirName + File.separator
                + srcFile.getName()));
    }

    /**
     * Created during construction on the main thread, so its handleMessage runs there and may
     * change views.
     */
    private Handler handle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            downPicProgress.setVisibility(View.GONE);
            cancelDown.setVisibility(View.GONE);
        }
    };

    private DownloadQueue getDownloadQueue(){
        // Created on the first download. onDestroy cleans it up only if it exists.
        if(downloadQueue==null) downloadQueue=NoHttp.newDownloadQueue();
        return downloadQueue;
    }

    @Override
    protected void onDestroy() {
        if(downloadQueue!=null){
            // Cancels queued and running downloads before stopping the queue. Nulling it lets a
            // later call create a fresh one.
            downloadQueue.cancelAll();
            downloadQueue.stop();
            downloadQueue=null;
        }
        // Drops the pending delayed hide message so it cannot touch views after destroy.
        handle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
